/*
 * Lists Equipment entries with terminal, a type label derived from the identifier, user name and
 * password, and a remove button. Remove asks for confirmation and then calls the DeleteEquipment
 * web service with the house key and equipment id. On success it clears Configs.list_equipment,
 * calls SheBeiGuanLi._initData, drops the row from this adapter's list and posts
 * MSG_DETELE_EQUIPMENT so mHander refreshes the list. On failure it posts the server's message as
 * MSG_TOAST for a toast.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.functions.SheBeiGuanLi;
import com.brirolor.util.PromptTool;
import com.brirolor.ws.WSHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class EquipmentAdapter extends BaseAdapter {
	private List<Equipment> list;
	private Main mMain;
	/**
	 * Built with Handler's no-argument constructor, so it is bound to the Looper of the thread
	 * that constructs the adapter; the web-service callback reaches the list only through it.
	 */
	private mHander mHander = new mHander();

	/**
	 * Message codes understood by mHander's dispatchMessage.
	 */
	private final static int MSG_DETELE_EQUIPMENT = 101;
	private static final int MSG_TOAST = 103;
	public EquipmentAdapter(Main c, List<Equipment> list) {
		this.mMain = c;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared across rows and overwritten on each getView, so they only refer to the row being
	 * bound.
	 */
	private TextView tv_equipmentname, tv_equipmenttype, tv_equipmentusername, tv_name;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			// A non-null convertView was inflated here before and still shows its old row until
			// each field below is set again.
			view = View.inflate(mMain, R.layout.she_bei_guan_li_item, null);
		} else {
			view = convertView;
		}
		tv_equipmentname = (TextView) view.findViewById(R.id.tv_equipmentname);
		tv_equipmenttype = (TextView) view.findViewById(R.id.tv_equipmenttype);
		tv_equipmentusername = (TextView) view
				.findViewById(R.id.tv_equipmentusername);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_equipmentpwd = (TextView) view
				.findViewById(R.id.tv_equipmentpwd);
		ImageView iv_remove_equipment = (ImageView) view
				.findViewById(R.id.iv_remove_equipment);
		ImageView iv_equipment = (ImageView) view
				.findViewById(R.id.iv_equipment);
		
		final Equipment info = list.get(position);
		if (info != null) {
			tv_equipmentname.setText(info.getEquipmentTerminal());
			String type = "";
			// Identifiers are compared in order; one matching none leaves the type empty and
			// tv_name as it was on the recycled row.
			if (info.getEquipmentIdentify().equals("000000-A")) {
				type = mMain.getResources().getString(R.string.U9TCP);
				tv_name.setText(R.string.she_bei_yong_hu_ming_);
			} else if (info.getEquipmentIdentify().equals("000000-B")) {
				type = mMain.getResources().getString(R.string.U9UDP);
				tv_name.setText(R.string.she_bei_yong_hu_ming_);
			} else if (info.getEquipmentIdentify().equals("32")) {
				type = mMain.getResources().getString(R.string.H3);
				tv_name.setText(R.string.she_bei_yong_hu_ming_);
			} else if (info.getEquipmentIdentify().equals("99")) {
				type = mMain.getResources().getString(R.string.F);
				tv_name.setText(R.string.she_bei_yong_hu_ming_);
			} else if (info.getEquipmentIdentify().equals("33")) {
				type =  mMain.getResources().getString(R.string.onvif);
				tv_name.setText(R.string.she_bei_yong_hu_ming_);
			}  else if (info.getEquipmentIdentify().equals("34")) {
				// This identifier uses a literal type label and a "UID:" caption instead of string
				// resources.
				type =  "H3(P2P)";
				tv_name.setText("UID:");
			}
			// Type id 4 selects the gateway logo; every other type gets the camera image.
			if(info.getEquipmentTypeID()==4){
				iv_equipment.setBackgroundResource(R.drawable.gatewaylogo);
			}else{
				iv_equipment.setBackgroundResource(R.drawable.she_xiang_tou2);
			}
			tv_equipmenttype.setText(type);
			tv_equipmentusername.setText(info.getEquipmentName());
			tv_equipmentpwd.setText(info.getEquipmentPWD());
		}
		iv_remove_equipment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alter = new AlertDialog.Builder(mMain);
				alter.setTitle(R.string.ti_shi);
				alter.setMessage(R.string.shi_fou_shan_chu_she_bei);
				alter.setPositiveButton(mMain.getResources().getString(R.string.que_ding),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// The prompt's cancel listener stops every WSHelper thread and
								// navigates back, so cancelling abandons the pending delete
								// request.
								mMain.showPrompt(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface arg0) {
										WSHelper.stopAllThread();
										mMain.back();
									}
								});
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("houseKey", Configs.houseInfo.getHouseKey());
								params.put("equipmentID", info.getEquipmentID());
								WSHelper.WSParams ps = new WSHelper.WSParams(
										"http://service.example/",
										"DeleteEquipment", Configs.wsUrl, params);
								// The callback hides the prompt first and then reads isOk and
								// message from the SOAP reply; Boolean.parseBoolean gives true
								// only for "true" in any letter case, so any other value counts as
								// failure.
								WSHelper.callWS(ps, new WSHelper.WSCallBack() {
									@Override
									public void callBack(Object obj) {
										mMain.hidePrompt();
										SoapObject soapObj = (SoapObject) obj;
										boolean isSuccess = Boolean
												.parseBoolean(soapObj
														.getPropertyAsString("isOk"));
										String msg = soapObj
												.getPropertyAsString("message");
										if (isSuccess) {
										   // The global equipment list is cleared and reloaded
										   // before the local row is removed; position is the
										   // value captured when this row was bound.
										   Configs.list_equipment.clear();
										   SheBeiGuanLi._initData();
											list.remove(position);
											// Posting through the handler moves
											// notifyDataSetChanged onto the handler's thread; the
											// position is passed as obj but the handler does not
											// read it.
											mHander.obtainMessage(
													MSG_DETELE_EQUIPMENT,
													position).sendToTarget();

										} else {
											mHander.obtainMessage(MSG_TOAST,
													msg).sendToTarget();
										}
									}

								});
							}
						});
				// The negative button does nothing beyond the dialog's own dismissal.
				alter.setNegativeButton(mMain.getResources().getString(R.string.qu_xiao),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alter.create().show();
			}
		});
		return view;
	}
	private class mHander extends Handler {
		/**
		 * dispatchMessage is overridden, so super runs the normal callback and handleMessage path
		 * before the switch below.
		 */
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			
			case MSG_DETELE_EQUIPMENT:
				notifyDataSetChanged();
				break;
			
			case MSG_TOAST:
				String message = (String) msg.obj;
				PromptTool.showToast(message);
				break;
			default:
				break;

			}
		};
	}
	
}
