/*
 * Collects registration details, lets the user pick a community and room through callbacks from
 * other functions, and registers the household through the ToReg web method. After a successful
 * registration, the handler logs in with the same credentials through ToLogin and stores the house
 * info, session ID, user name and password in Configs.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.WS_HouseInfo;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.ws.WSHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 用户注册
 */
public class ZhuCe implements IFunction {
	private View lloCurLayout;
	private Button bt_queren_zhuce;
	private Main mMain;
	private int GO_FUNCTION_TYPE;
	private EditText et_name;
	private EditText et_pwd;
	private EditText et_address;
	private EditText et_phone;
	private EditText et_shequ;
	private EditText real_name;
	private LinearLayout ll_shequ;
	private String commID = "";
	private String commname = "";
	private String roomAddress = "";
	private String dataType = "";
	private boolean isOK;
	/**
	 * Set only by the login reply; the registration and room callbacks each declare their own
	 * local isSuccess.
	 */
	private boolean isSuccess=false;
	/**
	 * These hold the credentials of a successful registration until the handler's login call reads
	 * them.
	 */
	private String  mName = "";
	private String  mPassword = "";
	private static final int MSG_MAIN = 10;
	private Handler mHandler = new MyHandler();
	
	public ZhuCe(Main main, Bundle data) {
		mMain = main;
		zhu_ce_view(data);
	}

	@Override
	public View getView() {
		return lloCurLayout;
	}

	@Override
	public int getParentType() {
		// 101 is the function type returned by ZhiNengJiaJu, so that screen is this one's parent.
		return 101;
	}

	@Override
	public int getFunctionType() {
		return 1130;
	}

	@Override
	public  void release() {

	}
	
	/**
	 * Receives picker results: dataType shequ carries commID and commname, and fangjian carries
	 * roomAddress. A null Bundle does nothing.
	 */
	public void callBack(Bundle data) {
		if(data!=null){
			dataType = data.getString("dataType");
				if ("shequ".equals(dataType)) {
					String oldcommnameString =commname;
					commID = data.getString("commID");
					commname = data.getString("commname");
					if(commID!=null){
						getRoomByCommunitiesData();
					}
					// Choosing a different community clears the room address. A null commname also
					// counts as different, because equals with null returns false.
					if (!oldcommnameString.equals(commname)) {
						et_address.setText("");
					}
					if (commID!=null && commID.length()>0) {
						et_shequ.setText(commname);
					}
				}
			if ("fangjian".equals(dataType)) {	
				roomAddress = data.getString("roomAddress");
				et_address.setText(roomAddress);
			}
		}
	}
	
	public boolean hasCallback() {
		return true;
	}
	
	public  String getTitle() {
		return  mMain.getString(R.string.yong_hu_zhu_ce);
		
	}
	
	private void zhu_ce_view(Bundle data){
		lloCurLayout = (View) mMain.inflate(R.layout.user_zhuce);
		et_name = (EditText) lloCurLayout.findViewById(R.id.et_name);
		et_pwd = (EditText) lloCurLayout.findViewById(R.id.et_pwd);
		real_name = (EditText) lloCurLayout.findViewById(R.id.real_name);
		et_phone = (EditText) lloCurLayout.findViewById(R.id.et_phone);
		et_shequ = (EditText) lloCurLayout.findViewById(R.id.et_shequ);
		et_address = (EditText) lloCurLayout.findViewById(R.id.et_address);
		bt_queren_zhuce = (Button) lloCurLayout.findViewById(R.id.bt_queren_zhuce);
		
		bt_queren_zhuce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String name = et_name.getText().toString();
				final String pwd = et_pwd.getText().toString();
				
				String realname = real_name.getText().toString();
				String phone = et_phone.getText().toString();
				et_shequ.getText().toString();
				String dz = et_address.getText().toString();
				char[] array = name.toCharArray();
				// A char passes only if casting it to byte and back leaves it unchanged, which
				// holds for values 0 to 127. For example, 'a' (97) passes, while 'é' (233) becomes
				// byte -23 and then char 0xFFE9, so it is rejected, as are Chinese characters.
				for (int i = 0; i < array.length; i++){         //检测用户名是否是中文
			         if ((char)(byte)(array[i]) != array[i])
			         { 
			        	 mMain.sendHandlerPrompt(R.string.yong_hu_ming_bu_neng_shi_zhong_wen);
			        	 return;
			         }
			    }
				mMain.showPrompt();
				// JSONObject.quote wraps and escapes each value, so quotes or backslashes in the
				// input cannot break the JSON. commID is still empty if no community was picked.
				String json = "{\"H_Name\":"+JSONObject.quote(realname)+",\"H_LoginName\":"+JSONObject.quote(name)+",\"H_LoginPwd\":"+JSONObject.quote(pwd)+",\"H_CommunityID\":"+JSONObject.quote(commID)+",\"H_Mobile\":"+JSONObject.quote(phone)+",\"H_Address\":"+JSONObject.quote(dz)+"}";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("houseJSON", json);
				WSHelper.WSParams ps = new WSHelper.WSParams("http://service.example/", "ToReg",Configs.wsUrl, params);
				WSHelper.callWS(ps, new WSHelper.WSCallBack() {
					@Override
					public void callBack(Object obj) {
						if(obj!=null){
							SoapObject soapObj = (SoapObject) obj;
							boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
							System.out.println(isSuccess);
							String msg = soapObj.getPropertyAsString("message");
							if(isSuccess){
								mName = name;
								mPassword = pwd;
								mMain.sendHandlerPrompt(R.string.zhu_ce_cheng_gong);
								// Login is done by the handler. The prompt shown above stays up on
								// this path until the login reply hides it.
								mHandler.obtainMessage(MSG_MAIN).sendToTarget();
								
							}else{
								mMain.hidePrompt();
								mMain.sendHandlerPrompt(msg);
							}
						}else{
							mMain.hidePrompt();
							mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
						}
						
					}
				});
			}
 		});
		
		
	}
	
	/**
	 * Requests the rooms of the chosen community from the address service. Cancelling the progress
	 * dialog stops every web-service thread and leaves this screen.
	 */
	private void getRoomByCommunitiesData() {
		mMain.showPrompt(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				WSHelper.stopAllThread();
				mMain.back();
			}
		});
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("co_autoid", commID);
		WSHelper.WSParams ps = new WSHelper.WSParams("http://service.example/",
				"GetAllRoomByCommunityID", Configs.addressUrl,
				params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
					System.out.println(isSuccess);
					String msg = soapObj.getPropertyAsString("message");
					if (isSuccess) {
						SoapObject obj1 = (SoapObject) soapObj.getProperty("tag");
						// Only the first child of tag is inspected: isOK becomes true when it has
						// any properties and false when it is empty. With no children, isOK keeps
						// its previous value.
						for (int i = 0; i < obj1.getPropertyCount();i++) {
							if (i == 0) {	
								SoapObject obj2 = (SoapObject) obj1.getProperty(i);
								if (obj2.getPropertyCount()>0) {
									isOK = true;
								}else {
									isOK = false;
								}

							}
						}
					}else {
						mMain.sendHandlerPrompt(msg);
					}
				}else {
					mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
				}
				// The progress dialog is hidden after every reply, whether it succeeded, failed or
				// was null.
				mMain.hidePrompt();
			}
		});
	}

	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MAIN:
				// Logs in with the credentials saved by the registration callback.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("loginName", mName);
				params.put("loginPwd", mPassword);
				WSHelper.WSParams ps = new WSHelper.WSParams("http://service.example/", "ToLogin",Configs.wsUrl, params);
				WSHelper.callWS(ps, new WSHelper.WSCallBack() {
					@Override
				public void callBack(Object obj) {
					
						if(obj!=null){
							try{
								SoapObject soapObj = (SoapObject) obj;
								isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
								
								if(isSuccess){
									SoapObject soapobj = (SoapObject) soapObj.getProperty("tag");
									WS_HouseInfo houseInfo = new WS_HouseInfo(soapobj);
									// Configs.houseInfo and the session ID come from the tag
									// object. A failed login sets houseInfo to null, and a parsing
									// exception is only logged.
									Configs.houseInfo = houseInfo;
									WSHelper.setSessionId(houseInfo.getHouseKey());	
									Configs.userName = mName;
									Configs.pwd = mPassword;
								}else{
									Configs.houseInfo = null;
									
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							
						}
						
						mMain.hidePrompt();
					}
					
					
				});
				// back runs as soon as callWS returns, not from inside the login callback.
				mMain.back();
				break;

			default:
				break;
			}
		}
	}
}
