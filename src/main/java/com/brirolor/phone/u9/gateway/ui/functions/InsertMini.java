/*
 * Shows a form for adding a device from a name, a number and a password, and registers it through
 * the InsertEquipment web service. When all three fields are filled, the confirm button opens a
 * cancellable progress prompt. It then builds a single-quoted JSON record whose plug id, host,
 * ports and type are fixed, and sends that record with the current house key. On success the
 * service callback posts MSG_INSERT to MyHandler, which confirms and navigates to function 106. On
 * failure the server's message or a generic failure string goes to Main.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.util.PromptTool;
import com.brirolor.ws.WSHelper;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 添加设备
 */
public class InsertMini implements IFunction
{
	private View lloCurLayout;
	private Main mMain;
	private EditText et_shebeiname;
	private EditText et_shebeipwd;
	private EditText et_devid;
	private Button ensure_shebei;

	private final static int MSG_INSERT = 10;
	private final static int MSG_TOAST = 20;

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds this
	 * object.
	 */
	private Handler mHandler = new MyHandler();

	public InsertMini(Main main)
	{
		mMain = main;
		// The layout is inflated here in the constructor, so getView has a view to return as soon
		// as the object exists.
		add_equipment();
	}

	@Override
	public View getView()
	{
		return lloCurLayout;
	}

	@Override
	public int getParentType()
	{
		return 106;
	}

	@Override
	public int getFunctionType()
	{
		return 113;
	}

	public boolean hasCallback()
	{
		return false;
	}

	@Override
	public void release()
	{

	}

	public void callBack(Bundle data)
	{

	}

	@Override
	public String getTitle()
	{
		return mMain.getString(R.string.tian_jia_she_bei);
	}

	/**
	 * 转义单引号字符串中的反斜杠和单引号
	 */
	private static String escapeJson(CharSequence value)
	{
		// Backslashes are doubled before quotes are escaped, so the backslash added before a quote
		// is not doubled again; for example a'b becomes a\'b and a\b becomes a\\b.
		return value.toString().replace("\\", "\\\\").replace("'", "\\'");
	}

	public void add_equipment()
	{
		lloCurLayout = mMain.inflate(R.layout.add_mini);
		et_shebeiname = (EditText) lloCurLayout.findViewById(R.id.et_shebeiname);
		et_devid = (EditText) lloCurLayout.findViewById(R.id.et_devid);
		et_shebeipwd = (EditText) lloCurLayout.findViewById(R.id.et_shebeipwd);
		ensure_shebei = (Button) lloCurLayout.findViewById(R.id.ensure_shebei);

		ensure_shebei.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only empty text is rejected; a field holding just spaces passes this check.
				if (et_shebeiname.getText().toString().equals("") || et_devid.getText().toString().equals("") || et_shebeipwd.getText().toString().equals(""))
				{
					PromptTool.showToast(R.string.tian_jia_xin_xi_bu_neng_wei_kong);
				}
				else
				{

					mMain.showPrompt(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							// Cancelling the prompt stops every web-service thread and leaves this
							// screen.
							WSHelper.stopAllThread();
							mMain.back();
						}
					});

					// Only the name, number and password come from the user, and each is escaped
					// so a quote cannot end its string early; EQ_Type is written as the bare
					// number 4.
					String json = "{'EQ_Start':true,'EQ_DevPlugID':'" + "000000-A" + "','EQ_Name':'" + escapeJson(et_shebeiname.getText()) + "','EQ_DDNS':'" + "www.service.example" + "','EQ_Port1':'" + "9888" + "','EQ_Port2':'" + "8800" + "','EQ_Num':'" + escapeJson(et_devid.getText())
							+ "','EQ_PWD':'" + escapeJson(et_shebeipwd.getText()) + "','EQ_Type':" + 4 + "}";

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("houseKey", Configs.houseInfo.getHouseKey());
					params.put("eqJSON", json);

					WSHelper.WSParams ps = new WSHelper.WSParams("http://www.service.example/", "InsertEquipment", Configs.wsUrl, params);

					WSHelper.callWS(ps, new WSHelper.WSCallBack()
					{
						public void callBack(Object obj)
						{
							if (obj != null)
							{
								SoapObject soapObj = (SoapObject) obj;

								// Boolean.parseBoolean yields true only for "true", ignoring case;
								// any other value, including null, counts as failure.
								boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
								String msg = soapObj.getPropertyAsString("message");

								if (isSuccess)
								{
									mHandler.obtainMessage(MSG_INSERT).sendToTarget();
								}
								else
								{
									mMain.sendHandlerPrompt(msg);
								}
							}
							else
								mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
							// Runs after both the success and failure branches, so the prompt is
							// always hidden once the call returns.
							mMain.hidePrompt();
						}
					});
				}
			}
		});
	}

	/**
	 * 处理添加结果的Handler
	 */
	private class MyHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_INSERT:
				mMain.sendHandlerPrompt(R.string.tian_jia_cheng_gong);
				// After success the screen moves to 106, the same id getParentType reports.
				mMain.skipTo(106, null);
				break;
			case MSG_TOAST:
				// MSG_TOAST expects msg.obj to be a String, and the cast throws otherwise.
				String message = (String) msg.obj;
				PromptTool.showToast(message);
				break;
			}
		}
	}
}
