/*
 * Shows the alarm log list for the current house and a checkbox that binds or unbinds this user
 * and channel to the house login. initData sends two SOAP requests: SearchWarLog, keyed by house
 * key, fills list_warlog, and BD_CheckLoginname_BDName sets the checkbox. Replies reach the views
 * through MyHandler messages. Tapping a row opens function 111 with the chosen WarLog. Toggling
 * the checkbox asks for confirmation, then calls the add or delete service, and the checkbox is
 * set back if the user declines or the service fails.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.WarlogAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.WarLog;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.util.PromptTool;
import com.brirolor.ws.WSHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 安防报警
 */
public class Alarm implements IFunction {

	/**
	 * Message codes MyHandler switches on; MSG_CHECK_YES and MSG_CHECK_NO only set the checkbox,
	 * while MSG_WARLOG rebuilds the list adapter from list_warlog.
	 */
	private static final int MSG_WARLOG = 10, MSG_TOAST = 20,
			MSG_CHECK_YES = 30, MSG_CHECK_NO = 40;

	private Main mMain;
	private Handler mHandler;
	private LinearLayout lloCurLayout;
	private ListView lv_warlog;
	private WarlogAdapter adapter_warlog;
	/**
	 * Stays null until a SearchWarLog reply succeeds, and becomes null again when a reply has no
	 * entries; MyHandler then clears the list adapter.
	 */
	private List<WarLog> list_warlog = null;
	private CheckBox bdCheckBox;

	@Override
	public void release() {

	}

	public Alarm(Main main) {
		mMain = main;
		// The handler must exist before afbj_view runs, because initData's callbacks post to it;
		// it is bound to the looper of the thread running the constructor.
		mHandler = new MyHandler();
		afbj_view();
	}

	@Override
	public View getView() {
		// Forces the list rows to redraw each time the screen is shown.
		lv_warlog.invalidate();
		lv_warlog.invalidateViews();
		return lloCurLayout;
	}

	@Override
	public void callBack(Bundle data) {
		// Reloads both the log list and the binding state by repeating the two initData requests.
		initData();
	}

	@Override
	public boolean hasCallback() {
		return true;
	}

	@Override
	public String getTitle() {
		return mMain.getString(R.string.an_fang_bao_jing);
	}

	@Override
	public int getParentType() {
		return 101;
	}

	@Override
	public int getFunctionType() {
		// AlarmDetail reports this value as its parent type, and its own type 111 is the one row
		// taps open.
		return 105;
	}

	/**
	 * 安防报警视图
	 */
	public void afbj_view() {
		// initSource must run first, since initData's reply handling and lisener both use
		// lv_warlog and bdCheckBox.
		initSource();
		initData();
		lisener();
	}

	/**
	 * 监听器
	 */
	private void lisener() {
		lv_warlog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle data = new Bundle();
				// Indexes the same list the current adapter was built from, so the row position
				// matches the entry; WarLog is cast to Serializable to fit in the Bundle.
				data.putSerializable("warlog", (Serializable) list_warlog.get(position));
				mMain.openFunction(111, data);
			}
		});

		bdCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				// isChecked already reflects the toggle this click caused, so checked means the
				// user asked to bind and unchecked means unbind.
				if (cb.isChecked()) {
					new AlertDialog.Builder(mMain)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(R.string.ti_shi)
							.setMessage(mMain.getString(R.string.shi_fou_bang_ding))
							.setNegativeButton(R.string.qu_xiao, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Declining the bind puts the checkbox back to unchecked.
									bdCheckBox.setChecked(false);
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									// Dismissing the dialog without a button also undoes the
									// toggle.
									bdCheckBox.setChecked(false);
								}
							})
							.setPositiveButton(R.string.que_ding,new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// The checkbox stays checked only if the server
											// agrees; AddLoginname posts MSG_CHECK_NO on any
											// failure.
											AddLoginname();
										}
									}).show();
				} else {
					// Mirror of the bind branch: declining or dismissing re-checks the box, and
					// confirming calls DelLoginname.
					new AlertDialog.Builder(mMain)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(R.string.ti_shi)
							.setMessage(mMain.getString(R.string.shi_fou__no_bang_ding))
							.setNegativeButton(R.string.qu_xiao, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									bdCheckBox.setChecked(true);
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									bdCheckBox.setChecked(true);
								}
							})
							.setPositiveButton(R.string.que_ding,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									DelLoginname();
								}
							}).show();
				}
			}
		});
	}

	// 绑定登陆用户
	private void AddLoginname() {
		mMain.showPrompt(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		Map<String, Object> params = new HashMap<String, Object>();
		// The add, delete and check calls send the same three values: house login name,
		// Configs.userId as bdname and Configs.channelId as bdcode.
		params.put("loginname", Configs.houseInfo.getHouseLoginName());
		params.put("bdname", Configs.userId);
		params.put("bdcode", Configs.channelId);
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.service.example/",
				"BD_AddLoginname_BDName", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					// Boolean.parseBoolean treats anything but "true" (any case), including null,
					// as failure.
					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					if (isSuccess) {
						mMain.sendHandlerPrompt(R.string.bang_ding_cheng_gong);
					} else {
						mMain.sendHandlerPrompt(msg);
						// A refused bind shows the server's message and unchecks the box.
						mHandler.obtainMessage(MSG_CHECK_NO).sendToTarget();
					}
				} else {
					// With no reply object the box is unchecked without a message.
					mHandler.obtainMessage(MSG_CHECK_NO).sendToTarget();
				}
			}
		});
	}

	// 取消绑定登陆用户
	private void DelLoginname() {
		mMain.showPrompt(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginname", Configs.houseInfo.getHouseLoginName());
		params.put("bdname", Configs.userId);
		params.put("bdcode", Configs.channelId);
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.service.example/",
				"BD_DelLoginname_BDName", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					if (isSuccess) {
						mMain.sendHandlerPrompt(R.string.jie_bang_cheng_gong);
					} else {
						mMain.sendHandlerPrompt(msg);
						// A refused unbind shows the server's message and re-checks the box.
						mHandler.obtainMessage(MSG_CHECK_YES).sendToTarget();
					}
				} else {
					mHandler.obtainMessage(MSG_CHECK_YES).sendToTarget();
				}
			}
		});
	}

	// 获取控件
	private void initSource() {

		lloCurLayout = (LinearLayout) mMain.inflate(R.layout.warlog_list);

		lv_warlog = (ListView) lloCurLayout.findViewById(R.id.lv_warlog);
		bdCheckBox = (CheckBox) lloCurLayout.findViewById(R.id.cb_bd);

	}

	/**
	 * 请求数据
	 */
	private void initData() {

		// One prompt covers both requests below, and each reply hides it, so the first reply to
		// arrive dismisses it.
		mMain.showPrompt(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("houseKey", Configs.houseInfo.getHouseKey());

		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.service.example/", "SearchWarLog",
				Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				if (obj != null) {

					SoapObject soapObj = (SoapObject) obj;

					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");

					if (isSuccess) {

						// The "tag" property holds the log entries, one child SoapObject per
						// entry.
						SoapObject soapobj_afbj = (SoapObject) soapObj
								.getProperty("tag");

						// list_warlog is replaced before MSG_WARLOG is posted so the handler
						// builds the adapter from the new list.
						list_warlog = getWarLogInfo(soapobj_afbj);

						mHandler.obtainMessage(MSG_WARLOG).sendToTarget();
					} else {
						// On a refused search the list shown before is kept.
						mMain.sendHandlerPrompt(msg);
					}
				} else {
					mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
				}

				mMain.hidePrompt();
			}
		});

		// Sent straight after the log request without waiting for its reply; either reply may come
		// first.
		Map<String, Object> bdparams = new HashMap<String, Object>();
		bdparams.put("loginname", Configs.houseInfo.getHouseLoginName());
		bdparams.put("bdname", Configs.userId);
		bdparams.put("bdcode", Configs.channelId);
		WSHelper.WSParams bdps = new WSHelper.WSParams("http://www.service.example/",
				"BD_CheckLoginname_BDName", Configs.wsUrl, bdparams);
		WSHelper.callWS(bdps, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				if (obj != null) {

					SoapObject soapObj = (SoapObject) obj;

					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");

					if (isSuccess) {
						mHandler.obtainMessage(MSG_CHECK_YES).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_CHECK_NO).sendToTarget();
					}
				} else {
					// With no reply the checkbox keeps whatever state it had.
					mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
				}

				mMain.hidePrompt();
			}
		});

	}

	/**
	 * 获取报警日志
	 * 
	 * @param warlogInfos
	 *            warlog soapobject
	 * @return list_warlog 报警日志列表
	 */
	public List<WarLog> getWarLogInfo(SoapObject warlogInfos) {
		// Returns null, not an empty list, when the input is null or has no properties.
		List<WarLog> list = null;

		if (warlogInfos != null) {

			int count = warlogInfos.getPropertyCount();
			if (count > 0) {
				list = new ArrayList<WarLog>();
				WarLog warlog;
				for (int i = 0; i < count; i++) {
					// Each entry is parsed on its own: with 3 children where the second fails, the
					// list holds 2; if all fail, an empty list is returned.
					try {
						SoapObject sobj_log = (SoapObject) warlogInfos
								.getProperty(i);
						warlog = new WarLog(sobj_log);
						list.add(warlog);

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
		}

		return list;
	}

	// ////////////////////////////////////////////////////////////
	// 消息管理
	// ////////////////////////////////////////////////////////////
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Every message hides the prompt first, whatever its code.
			mMain.hidePrompt();
			switch (msg.what) {

			case MSG_WARLOG:
				// A null list clears the adapter, leaving the list empty.
				if (list_warlog != null) {
					adapter_warlog = new WarlogAdapter(mMain, list_warlog);
					lv_warlog.setAdapter(adapter_warlog);
				} else {
					lv_warlog.setAdapter(null);
				}
				break;
			case MSG_TOAST:
				String message = (String) msg.obj;
				PromptTool.showToast(message);
				break;
			case MSG_CHECK_YES:
				bdCheckBox.setChecked(true);
				break;
			case MSG_CHECK_NO:
				bdCheckBox.setChecked(false);
				break;

			default:
				break;
			}

		}
	}

}
