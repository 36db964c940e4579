/*
 * Holds process-wide settings and session state as static fields that any class may read or
 * overwrite. Storage paths hang off the external storage root: CFG_DIR is that root plus /UHome,
 * and the cache, screenshot and update folders sit under it with trailing slashes, so a root of
 * /sdcard gives /sdcard/UHome/imgCache/. The two update addresses append
 * System.currentTimeMillis() once, when the class is first loaded, so every request in that
 * process carries the same query value. Lists created here start empty and can be added to at
 * once; the others stay null until some caller assigns them.
 */
package com.brirolor.phone.u9.gateway.config;

import android.os.Environment;

import com.brirolor.phone.u9.gateway.entity.Advertisement;
import com.brirolor.phone.u9.gateway.entity.AlarmDevInfo;
import com.brirolor.phone.u9.gateway.entity.ConditionInfo;
import com.brirolor.phone.u9.gateway.entity.DevInfo;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.entity.GatewayInfo;
import com.brirolor.phone.u9.gateway.entity.IrRedInfo;
import com.brirolor.phone.u9.gateway.entity.RoomInfo;
import com.brirolor.phone.u9.gateway.entity.WS_HouseInfo;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.util.ArrayList;
import java.util.List;

public class Configs {

	// 配置文件
	public static final String CFG_DIR = Environment.getExternalStorageDirectory().getPath() + "/UHome";

	// SD路径
	public static final String SD_DIR = Environment.getExternalStorageDirectory().getPath();
	// 图片缓存
	public static final String IMG_CACHE_DIR = CFG_DIR + "/imgCache/";
	// 截屏存储路径
	public static final String SCREENSHOT_DIR = CFG_DIR + "/screenshot/";
	// 更新路径
	public static final String UPDATE_DIR = CFG_DIR + "/update/";
	// 更新版本信息地址
	public static final String JSON_DIR = "http://updates.example/img/DevPluginFile/phoneApp/ver_Gateway.json?t=" + System.currentTimeMillis();
	// 更新程序地址
	public static final String NEWAPK_DIR = "http://updates.example/img/DevPluginFile/phoneApp/Gateway.apk?s=" + System.currentTimeMillis();

	// 版本号
	public static int version;
	public static String hdUrl;
	public static boolean isDebug;
	public static int isfreshen = 0;
	public static boolean isinupdate = false;

	// 弹框提示下载是否数据更新 1 Yes 2 No
	public static int ishint = 2;

	// 主界面实例
	public static Main instance;

	// 用户名和用户ID
	public static String userName;
	public static String userId;
	public static String pwd;
	public static String jifen;
	public static String wyUrl;
	public static String wsUrl;
	public static String addressUrl;
	public static String newsUrl;
	public static String tgUrl;
	public static String wsDomain;
	/**
	 * Port 7800 is the default until another value is assigned.
	 */
	public static int gPort = 7800;
	public static String gAddress;
	public static String gName;
	//网关密码
	public static String gPassword;
	
	// 用户选择的小区信息
	public static WS_HouseInfo houseInfo;
	/**
	 * These lists are shared by every screen, so clearing or refilling one changes what all
	 * readers see.
	 */
	public static List<DevInfo> deviceInfo = new ArrayList<DevInfo>();
	public static List<ConditionInfo> mScenes = new ArrayList<ConditionInfo>();
	// 网络通信任务数
	public static int taskCnt = 0;

	/**
	 * Gateway entries are kept in separate lists, each starting empty and shared across the
	 * process.
	 */
	public static List<GatewayInfo> spGatewayInfos = new ArrayList<GatewayInfo>();
	public static List<GatewayInfo> udpGatewayInfos = new ArrayList<GatewayInfo>();
	public static List<GatewayInfo> webGatewayInfos = new ArrayList<GatewayInfo>();
	public static List<GatewayInfo> localGatewayInfos = new ArrayList<GatewayInfo>();
	public static List<GatewayInfo> compareLocalGatewayInfos = new ArrayList<GatewayInfo>();

	// 设备信息
	public static List<Equipment> list_equipment = new ArrayList<Equipment>();
	/**
	 * Unlike the mutable fields around it, this id is final and stays fixed at six zeros.
	 */
	public static final String DEFAULT_LOCAL_ID = "000000";
	public static String targetIP;
	public static int targetPort;
	public static GatewayInfo gatewayInfo;
	// wifi信息
	public static String ssid = "";
	/**
	 * key and devID start as empty strings rather than null, so string calls on them do not throw
	 * before they are assigned.
	 */
	public static String key = "";
	public static String devID = "";

	/**
	 * 是否第一次进情景界面
	 */
	public static boolean isfirst = false;
	/**
	 * 是否有添加设备情景界面
	 */
	public static boolean isAdd = false;
	/**
	 * UE5x 学习状态
	 */
	public static int IRstate = 0;
	/**
	 * 学习的设备
	 */
	public static int IRpower = 0;

	/*
	 * 广告页面数据集合
	 */
	public static List<Advertisement> ConADs;

	/*
	 * 返回标记 1 优惠活动界面进入
	 */
	public static int isReturn = 1;
	/*
	 * 二维码返回的 UID
	 */
	public static String UIDscan = "";
	/*
	 * 判断是否登陆
	 */
	public static boolean isLogin = false;
	public static boolean isNew = false;

	// DDNS 域名
	public static String ddnsIp;
	// 遥控缓存
	public static List<IrRedInfo> topBoxRedInfos;
	/**
	 * The remote-control caches start null, so callers must assign a list before iterating or
	 * adding to it.
	 */
	public static List<IrRedInfo> airRedInfos;
	public static List<IrRedInfo> tvRedInfos;
	public static List<IrRedInfo> dvdRedInfos;
	public static List<IrRedInfo> com1RedInfos;
	public static List<IrRedInfo> com2RedInfos;
	public static String devVersion = "";

	/**
	 * controlMode starts at 1 until another value is assigned.
	 */
	public static int controlMode = 1;

	public static List<Integer> keyState = new ArrayList<Integer>();

	public static boolean isPush = false;
	//接警中心
	public static List<AlarmDevInfo> alarmDevInfos;
	//接警中心
	public static String channelId;
	/**
	 * roomInfo stays null until a caller assigns it.
	 */
	public static List<RoomInfo> roomInfo;
	
}
