/*
 * Lists gateways by terminal and name and marks the default one. The default is the entry whose
 * name equals the "firstID" string in the private "cfg" preferences, read once in the constructor.
 * That row's button is greyed and not clickable; every other row's button writes its name as
 * firstID and goes back.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.util.PromptTool;

import java.util.List;

public class GatewayGuanLiAdapter extends BaseAdapter {
	private List<Equipment> list;
	private Main mMain;
	private mHander mHander = new mHander();
	private SharedPreferences sp;
	private Button btnset;
	/**
	 * Snapshot of the preference taken at construction; a later change is not seen by this adapter
	 * instance.
	 */
	private String devID="";

	private final static int MSG_DETELE_EQUIPMENT = 101;
	private static final int MSG_TOAST = 103;

	public GatewayGuanLiAdapter(Main c, List<Equipment> list) {
		this.mMain = c;
		this.sp = mMain.getSharedPreferences("cfg", Main.MODE_PRIVATE);
		this.devID = sp.getString("firstID", "");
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

	private TextView tv_equipmentname, tv_equipmentid;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			// Recycled rows keep the button's old text, colour, tag and listener, so both branches
			// below reset what they rely on.
			view = View.inflate(mMain, R.layout.gateway_guan_li_item, null);
		} else {
			view = convertView;
		}
		tv_equipmentname = (TextView) view.findViewById(R.id.tv_equipmentname);
		tv_equipmentid = (TextView) view.findViewById(R.id.tv_equipmentid);
		btnset = (Button) view.findViewById(R.id.btnset);
		final Equipment info = list.get(position);
		if (info != null) {
			tv_equipmentname.setText(info.getEquipmentTerminal());
			tv_equipmentid.setText(info.getEquipmentName());			
			if(devID.equals(info.getEquipmentName())){
				btnset.setText(R.string.yi_shi_mo_ren_she_bei);
				// The button's original colours are saved in its tag the first time it is greyed,
				// so a recycled button can restore them in the else branch.
				if (btnset.getTag() == null) {
					btnset.setTag(btnset.getTextColors());
				}
				btnset.setTextColor(mMain.getResources().getColor(R.color.gray));
				// A listener left from an earlier binding stays attached; clickable false keeps it
				// from firing.
				btnset.setClickable(false);
			}else{
				// setOnClickListener below also makes the view clickable, so this call and that
				// one agree.
				btnset.setClickable(true);
				if (btnset.getTag() instanceof ColorStateList) {
					btnset.setTextColor((ColorStateList) btnset.getTag());
				}
				btnset.setText(R.string.she_zhi_mo_ren_she_bei);
				btnset.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						SharedPreferences.Editor edit=sp.edit();
						edit.putString("firstID", info.getEquipmentName());
						// commit writes the preference synchronously before navigating back.
						edit.commit();
						mMain.back();
					}
				});
			}
		}
	
		return view;
	}

	private class mHander extends Handler {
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
