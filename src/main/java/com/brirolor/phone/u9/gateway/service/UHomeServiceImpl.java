/*
 * Sends UDP packets through a shared queue and routes every received packet to the screen that
 * should handle it. The constructor registers itself as the static instance, so the static
 * sendUDPData methods work only after one has been constructed; until then they return false
 * without sending. The queue calls back disposeUdpData, which picks a receiver from the context's
 * toString text: the login screen gets every packet, otherwise the function type of
 * Main.instance.mCurentFunction selects one or two static onRecord handlers. Sending is
 * asynchronous, so true means the packet was queued, not delivered.
 */
package com.brirolor.phone.u9.gateway.service;

import android.content.Context;

import com.brirolor.phone.u9.gateway.adapter.DeviceAdapter;
import com.brirolor.phone.u9.gateway.adapter.GatewayAdapter;
import com.brirolor.phone.u9.gateway.adapter.RoomAdapter;
import com.brirolor.phone.u9.gateway.adapter.SceneModeAdapter;
import com.brirolor.phone.u9.gateway.ui.LoginActivity;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.functions.AddEquipment;
import com.brirolor.phone.u9.gateway.ui.functions.AddSceneLinkage;
import com.brirolor.phone.u9.gateway.ui.functions.AddTimeTask;
import com.brirolor.phone.u9.gateway.ui.functions.AlterScene;
import com.brirolor.phone.u9.gateway.ui.functions.AlterTimeScene;
import com.brirolor.phone.u9.gateway.ui.functions.ConditionControl;
import com.brirolor.phone.u9.gateway.ui.functions.ControlElect;
import com.brirolor.phone.u9.gateway.ui.functions.DeviceSetting;
import com.brirolor.phone.u9.gateway.ui.functions.Electricity;
import com.brirolor.phone.u9.gateway.ui.functions.EquipmentGanged;
import com.brirolor.phone.u9.gateway.ui.functions.GatewayList;
import com.brirolor.phone.u9.gateway.ui.functions.Infra_red;
import com.brirolor.phone.u9.gateway.ui.functions.InfraredAIRControl;
import com.brirolor.phone.u9.gateway.ui.functions.InfraredAIRLearn;
import com.brirolor.phone.u9.gateway.ui.functions.InfraredCustom1Control;
import com.brirolor.phone.u9.gateway.ui.functions.InfraredCustom1Learn;
import com.brirolor.phone.u9.gateway.ui.functions.InfraredCustom2Control;
import com.brirolor.phone.u9.gateway.ui.functions.InfraredCustom2Learn;
import com.brirolor.phone.u9.gateway.ui.functions.InfraredDVDControl;
import com.brirolor.phone.u9.gateway.ui.functions.InfraredDVDLearn;
import com.brirolor.phone.u9.gateway.ui.functions.InfraredTVControl;
import com.brirolor.phone.u9.gateway.ui.functions.InfraredTVLearn;
import com.brirolor.phone.u9.gateway.ui.functions.InfraredTopBoxControl;
import com.brirolor.phone.u9.gateway.ui.functions.InfraredTopBoxLearn;
import com.brirolor.phone.u9.gateway.ui.functions.QingJingMoShi;
import com.brirolor.phone.u9.gateway.ui.functions.RoomSetting;
import com.brirolor.phone.u9.gateway.ui.functions.SceneMode;
import com.brirolor.phone.u9.gateway.ui.functions.Security;
import com.brirolor.phone.u9.gateway.ui.functions.SetGateway;
import com.brirolor.phone.u9.gateway.ui.functions.SheBeiDetail;
import com.brirolor.phone.u9.gateway.ui.functions.SystemSetting;
import com.brirolor.phone.u9.gateway.ui.functions.SystemSetting2;
import com.brirolor.phone.u9.gateway.ui.functions.TVControl;
import com.brirolor.phone.u9.gateway.ui.functions.TimingTask;
import com.brirolor.phone.u9.gateway.ui.functions.UseCondition;
import com.brirolor.phone.u9.gateway.ui.functions.UseTV;
import com.brirolor.phone.u9.gateway.ui.functions.ZhiNengJiaJu;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.udp.UDPPD;
import com.brirolor.protocol.udp.UDPQueue;
import com.brirolor.protocol.util.ByteConvert;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class UHomeServiceImpl implements UDPQueue.Dispatcher {

	/**
	 * Most recently constructed instance; each new construction replaces it, and its queue serves
	 * all static sends.
	 */
	private static UHomeServiceImpl mInstance;

	private Context mContext;

	private UDPQueue mUDPQueue;

	/**
	 * A failure creating the queue is printed and swallowed, leaving mUDPQueue null while
	 * mInstance already points here.
	 */
	public UHomeServiceImpl(Context context) {
		mContext = context;
		mInstance = this;
		try {
			mUDPQueue = new UDPQueue(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the host name or dotted address and delegates; a lookup failure returns false.
	 */
	public static boolean sendUDPData(String pIP, int pPort, byte[] pData) {
		boolean ret = false;
		try {
			ret = sendUDPData(InetAddress.getByName(pIP), pPort, pData);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Wraps destination and payload in a UDPPD task and hands it to the queue; returns false only
	 * when no instance exists.
	 */
	public static boolean sendUDPData(InetAddress pIP, int pPort, byte[] pData) {
		boolean ret = false;
		if (mInstance != null) {
			UDPPD pd = new UDPPD(pIP, pPort, pData);
			mInstance.mUDPQueue.addTask(pd);
			ret = true;
		}
		return ret;
	}
	
	@Override
	public void disposeUdpData(ReceiveData recData) {
		// 得到当前运行的Activity
		String contextString = this.mContext.toString();
		// Takes the text between the last '.' and the '@' of the default Object.toString form, so
		// "com.x.ui.LoginActivity@41a2" gives "LoginActivity".
		String activityName = contextString.substring(contextString.lastIndexOf(".") + 1, 
				contextString.indexOf("@"));
		// On the login screen the current function type is not consulted; all packets go to
		// LoginActivity.
		if("LoginActivity".equals(activityName)){//登陆界面
			LoginActivity.onRecord(recData);
		}else {//其他界面
			byte[] data = recData.getData();
			recData.getAddress();
			// 拨开UDP包中的8个无用字节
			int type = ByteConvert.getInt(data, 8);
			
			// Requires Main.instance and its current function to be set whenever a non-login
			// context is active.
			int mCurViewType = Main.instance.mCurentFunction.getFunctionType();
			// The packet type read above is only logged; routing depends on which screen is
			// showing, not on the packet contents.
			System.out.println("---------------包的类型------------------"+type);
			// Cases are screen function types; while a screen without a case is showing, the
			// default branch drops the packet.
			switch (mCurViewType) {
			case 101:// 智能家居
				ZhiNengJiaJu.onRecord(recData);
				break;
			case 104:// 情景模式
				QingJingMoShi.onRecord(recData);
				break;
			case 908:// 定时任务
				TimingTask.onRecord(recData);
				break;
			case 110:// 电器控制
				ControlElect.onRecord(recData);
				break;
			case 906:// 移动设备情景模式
				// The screen is notified before its list adapter, with the same packet object.
				SceneMode.onRecord(recData);
				SceneModeAdapter.onRecord(recData);
				break;
			case 904:// 网关列表
				// Order is reversed here: the adapter sees the packet before the screen.
				GatewayAdapter.onRecord(recData);
				GatewayList.onRecord(recData);
				break;
				
			case 913:// 使用情况记录
				UseCondition.onRecord(recData);
				break;  
			case 914:// 选择电视
				UseTV.onRecord(recData);
				break;
			case 907:// 编辑情景模式
				AlterScene.onRecord(recData);
				break;
			case 905:// 移动设备添加设备
				DeviceSetting.onRecord(recData);
				DeviceAdapter.onRecord(recData);
				break;
			case 903:// 添加房间
				RoomSetting.onRecord(recData);
				RoomAdapter.onRecord(recData);
				break;
			case 108://控制设备的详细页面
				SheBeiDetail.onRecord(recData);
				break;
			case 900:// 设置
				SystemSetting.onRecord(recData);
				break;
			case 917://网关设置
				System.out.println("FUNCTION_TYPE_SETGATEWAY");
				SetGateway.onRecord(recData);
				break;
			case 918://添加设备
				AddEquipment.onRecord(recData);
				break;
			case 919://安全功能界面
				Security.onRecord(recData);
				break;
			case 920://电量界面
				Electricity.onRecord(recData);
				break;
			case 921://系统设置
				SystemSetting2.onRecord(recData);
				break;
			// Codes 922 to 927 go to the infrared learning screens and 928 to 933 to the matching
			// control screens, one receiver each.
			case 922://DVD学习页面
				InfraredDVDLearn.onRecord(recData);
				break;
			case 923://机顶盒学习页面
				InfraredTopBoxLearn.onRecord(recData);
				break;
			case 924://电视学习页面
				InfraredTVLearn.onRecord(recData);
				break;
			case 925://空调学习页面
				InfraredAIRLearn.onRecord(recData);
				break;
			case 926://自定义学习页面1
				InfraredCustom1Learn.onRecord(recData);
				break;
			case 927://自定义学习页面2
				InfraredCustom2Learn.onRecord(recData);
				break;
			case 928://控制空调页面
				InfraredAIRControl.onRecord(recData);
				break;
			case 929://控制电视页面
				InfraredTVControl.onRecord(recData);
				break;
			case 930://控制机顶盒页面
				InfraredTopBoxControl.onRecord(recData);
				break;
			case 931://控制DVD页面
				InfraredDVDControl.onRecord(recData);
				break;
			case 932://控制自定义页面1
				InfraredCustom1Control.onRecord(recData);
				break;
			case 933://控制自定义页面2
				InfraredCustom2Control.onRecord(recData);
				break;	
			case 910:// 跳转到红外控制页面
				Infra_red.onRecord(recData);
				break;				
			case 912:// 选择电视品牌页面
				TVControl.onRecord(recData);
				break;
			case 911:// 选择空调品牌页面
				ConditionControl.onRecord(recData);
				break;
			case 909:// 添加定时任务的页面
				AddTimeTask.onRecord(recData);
				break;
			case 934:// 更改情景的页面
				AlterTimeScene.onRecord(recData);
				break;
			case 935:// 设备联动页面
				EquipmentGanged.onRecord(recData);
				break;
			case 936:// 添加情景联动页面
				AddSceneLinkage.onRecord(recData);
				break;	
			default:
				break;
			}
		}
		
	}

}
