/*
 * Runs the app's single-window navigation. Each screen is an IFunction object whose view is
 * swapped into one FrameLayout, chosen by an integer type code in skipTo. openFunction pushes the
 * current screen onto a stack before switching. back pops that stack when the popped screen
 * matches the current screen's parent type; otherwise it rebuilds the parent from scratch.
 * onCreate builds web-service URLs from a saved domain, publishes them and this Activity through
 * the static Configs fields, and picks a start screen from the "main" intent extra; when logged
 * in, it also starts the push service and a UDP heartbeat thread. MyHandler carries toasts and
 * progress dialogs onto the main thread for SOAP callbacks.
 */
package com.brirolor.phone.u9.gateway.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.exception.CommonException;
import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.entity.WarLog;
import com.brirolor.phone.u9.gateway.push.Utils;
import com.brirolor.phone.u9.gateway.service.UHomeService;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.service.UpdateService;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.ui.functions.AddEquipment;
import com.brirolor.phone.u9.gateway.ui.functions.AddSceneLinkage;
import com.brirolor.phone.u9.gateway.ui.functions.AddTimeTask;
import com.brirolor.phone.u9.gateway.ui.functions.Alarm;
import com.brirolor.phone.u9.gateway.ui.functions.AlarmDetail;
import com.brirolor.phone.u9.gateway.ui.functions.AlterPwd2;
import com.brirolor.phone.u9.gateway.ui.functions.AlterScene;
import com.brirolor.phone.u9.gateway.ui.functions.AlterSheBei;
import com.brirolor.phone.u9.gateway.ui.functions.AlterTimeScene;
import com.brirolor.phone.u9.gateway.ui.functions.ConditionControl;
import com.brirolor.phone.u9.gateway.ui.functions.ControlElect;
import com.brirolor.phone.u9.gateway.ui.functions.DeviceSetting;
import com.brirolor.phone.u9.gateway.ui.functions.Electricity;
import com.brirolor.phone.u9.gateway.ui.functions.EquipmentGanged;
import com.brirolor.phone.u9.gateway.ui.functions.GatewayGuanLi;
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
import com.brirolor.phone.u9.gateway.ui.functions.InsertMini;
import com.brirolor.phone.u9.gateway.ui.functions.InsertSheBei;
import com.brirolor.phone.u9.gateway.ui.functions.LANControl;
import com.brirolor.phone.u9.gateway.ui.functions.QingJingMoShi;
import com.brirolor.phone.u9.gateway.ui.functions.RoomSetting;
import com.brirolor.phone.u9.gateway.ui.functions.SceneMode;
import com.brirolor.phone.u9.gateway.ui.functions.Security;
import com.brirolor.phone.u9.gateway.ui.functions.SetGateway;
import com.brirolor.phone.u9.gateway.ui.functions.SheBeiDetail;
import com.brirolor.phone.u9.gateway.ui.functions.SheBeiGuanLi;
import com.brirolor.phone.u9.gateway.ui.functions.SystemSetting;
import com.brirolor.phone.u9.gateway.ui.functions.SystemSetting2;
import com.brirolor.phone.u9.gateway.ui.functions.SystemUpdate;
import com.brirolor.phone.u9.gateway.ui.functions.TVControl;
import com.brirolor.phone.u9.gateway.ui.functions.TimingTask;
import com.brirolor.phone.u9.gateway.ui.functions.UseCondition;
import com.brirolor.phone.u9.gateway.ui.functions.UseTV;
import com.brirolor.phone.u9.gateway.ui.functions.VideoSurveillance;
import com.brirolor.phone.u9.gateway.ui.functions.ZhiNengJiaJu;
import com.brirolor.phone.u9.gateway.ui.functions.ZhuCe;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.util.PromptTool;
import com.brirolor.util.SysApplication;
import com.brirolor.util.TCLog;
import com.brirolor.ws.WSHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.ksoap2.serialization.SoapObject;

/**
 * 主界面
 */
public class Main extends Activity implements View.OnClickListener
{

    /**
     * Tag for the navigation trace logged at the start of every skipTo call.
     */
    private final String TAG = Main.class.getSimpleName();

    /**
     * Alias for this Activity, used inside anonymous classes and threads, where a bare this would
     * refer to the inner object instead.
     */
    private final Main ME = this;

    /**
     * Back stack of earlier screens. Only openFunction pushes onto it. back pops one entry per
     * call and clears it completely when the popped screen is not the expected parent.
     */
    private final Stack<IFunction> mFunctions = new Stack<IFunction>();

    /**
     * Dialog most recently created by MyHandler. Each show message replaces it, hidePrompt sets it
     * to null before dismissing, and onBackPressed cancels it if still showing.
     */
    public ProgressDialog progressDialog;

    /* 服务 */
    public UHomeServiceImpl uHomeServiceImpl;

    /**
     * Kept as a field so exitConfirm can stop the same push service that onCreate started.
     */
    private Intent uHomeService;

    /* 顶部按钮 */
    private Button btnBack;
    /**
     * Shown only when the current screen reports hasCallback. A click on it calls callBack(null)
     * on that screen.
     */
    private Button btnRefresh;
    /**
     * Title bar text, written by updateView from getTitle and by the setTitle override below.
     */
    public TextView txtTitle;

    /* 当前View */
    private FrameLayout mViewContainer;

    /**
     * Screen now shown in mViewContainer. It stays null until the first successful skipTo;
     * updateView throws if it is still null.
     */
    public IFunction mCurentFunction;

    /* 主菜单 */
    private Dialog mMainMenu;

    /**
     * Supplies the heartbeat payload that sendHeartbeat sends every cycle.
     */
    private UDPProtocol udpProtocol;

    /** Handler MSG */
    private static final int HANDLER_MSG_SHOW_PROMPT = 1000;

    /**
     * Expects msg.obj to be an ImageView and the message data to hold a Bitmap under the key "bm".
     */
    private static final int HANDLER_MSG_SET_USER_IMG = 1001;

    /** 显示等待框：可以取消 */
    private static final int HANDLER_MSG_SHOW_PROGRESS = 11;

    /** 显示等待框：无法取消，无提示 */
    private static final int HANDLER_MSG_SHOW_PROGRESS_E = 12;

    /** 显示等待框：可以取消 */
    private static final int HANDLER_MSG_SHOW_PROGRESS_2 = 13;

    /**
     * Created in onCreate on the main thread. Its handleMessage therefore runs on that thread,
     * which makes it the route by which background callbacks reach dialogs and toasts.
     */
    private Handler mHandler;

    /**
     * Volatile so the heartbeat thread sees the false written by onDestroy. The loop checks it
     * only after each 60-second sleep, so the thread can outlive the Activity by up to that long.
     */
    private volatile boolean ifSend = true;

    public LinearLayout spinner;

    /** FUNCTION 对应的TYPE */
    public static final int FUNCTION_TYPE_APPLIANCE_MAIN = 101;

    /**
     * Type codes are what screens return from getFunctionType and getParentType. skipTo maps most
     * of them to a screen class; a code with no case there, such as this one, leaves the current
     * screen unchanged.
     */
    public static final int FUNCTION_TYPE_APPLIANCE_CONTROL = 102;

    /**
     * No case in skipTo handles this code, so requesting it shows nothing new.
     */
    public static final int FUNCTION_TYPE_APPLIANCE_VIDEO = 103;

    public static final int FUNCTION_TYPE_QINGJINGMOSHI = 104;

    /**
     * Opened when the "main" extra is 5, but only in the logged-in branch of onCreate. back from
     * this screen exits the whole app while Configs.isPush is set.
     */
    public static final int FUNCTION_TYPE_ALARM = 105;

    public static final int FUNCTION_TYPE_SHEBEIGUANLI = 106;

    /**
     * When this is the current screen, a scan result arriving in onActivityResult triggers
     * InsertSheBei._getData.
     */
    public static final int FUNCTION_TYPE_INSERT_SEHBEI = 107;
    /**
     * skipTo reads a Serializable Equipment under key "equipment" from the Bundle, so this type
     * needs non-null data.
     */
    public static final int FUNCTION_TYPE_SHEBEI_DETAIL = 108;

    /**
     * Needs an Equipment under key "equipment", like the detail screen. It is also the second
     * screen refreshed by a scan result in onActivityResult.
     */
    public static final int FUNCYION_TYPE_ALTER_SHEBEI = 109;

    /**
     * The only screen built with the container's size. If skipTo runs before the first layout
     * pass, width and height are both read as 0.
     */
    public static final int FUNCTION_TYPE_CONTROL_ELECT = 110;

    /**
     * skipTo reads a Serializable WarLog under key "warlog", so callers must pass a Bundle holding
     * it.
     */
    public static final int FUNCTION_TYPE_ALARM_DETAIL = 111;

    public static final int FUNCTION_TYPE_VIDEO = 112;

    public static final int FUNCTION_TYPE_INSERT_MINI = 113;

    /* 用户模块 */
    public static final int FUNCTION_TYPE_USER_INFO = 1100;

    /* 用户----修改密码 */
    public static final int FUNCTION_TYPE_ALTER_PASSWORD = 1110;

    /* 用户----修改用户信息 */
    public static final int FUNCTION_TYPE_ALTER_USERINFO = 1120;

    /* 用户----注册 */
    public static final int FUNCTION_TYPE_USER_ZHU_CE = 1130;

    /* 用户----积分 */
    public static final int FUNCTION_TYPE_INTEGRAL = 1140;

    /* 系统设置 */
    public static final int FUNCTION_TYPE_SYSTEM_SETTING = 900;

    /**
     * The 900-range codes are the settings family. Most map one-to-one to a screen class in
     * skipTo; 902 has no case there.
     */
    public static final int FUNCTION_TYPE_SYSTEM_UPDATE = 901;

    public static final int FUNCTION_TYPE_DOMAIN_SETTING = 902;

    /**
     * Each of these settings codes is built in skipTo with only the Activity as argument, so none
     * needs a Bundle.
     */
    public static final int FUNCTION_TYPE_ROOM = 903;

    /**
     * Opened when the "main" extra is 3. back from this screen goes to CC3XSplashScreen and
     * finishes this Activity while Configs.isfirst is true.
     */
    public static final int FUNCTION_TYPE_GATEWAY = 904;

    public static final int FUNCTION_TYPE_DEVICE = 905;

    public static final int FUNCTION_TYPE_SCENEMODE = 906;

    /**
     * Forwards the caller's Bundle unchanged to the AlterScene constructor.
     */
    public static final int FUNCTION_TYPE_ALTERSCENE = 907;

    public static final int FUNCTION_TYPE_TIMINGTASK = 908;
    /**
     * Forwards the caller's Bundle unchanged to the AddTimeTask constructor.
     */
    public static final int FUNCTION_TYPE_ADDTIMETASK = 909;

    public static final int FUNCTION_TYPE_INFRA_RED = 910;

    public static final int FUNCTION_TYPE_CONDITIONCONTROL = 911;

    public static final int FUNCTION_TYPE_TVCONTROL = 912;

    public static final int FUNCTION_TYPE_USECONDITION = 913;

    public static final int FUNCTION_TYPE_USETV = 914;

    public static final int FUNCTION_TYPE_LAN = 915;

    public static final int FUNCTION_TYPE_GATEWAYGUANLI = 916;

    public static final int FUNCTION_TYPE_SETGATEWAY = 917;

    public static final int FUNCTION_TYPE_ADDEQUIPMENT = 918;

    public static final int FUNCTION_TYPE_SECURITY = 919;

    public static final int FUNCTION_TYPE_ELECTRICITY = 920;

    public static final int FUNCTION_TYPE_SYSTEM_SETTING2 = 921;

    /**
     * Codes 922 to 927 open the infrared Learn screens, and 928 to 933 open the matching Control
     * screens.
     */
    public static final int FUNCTION_TYPE_INFRARED_DVD = 922;
    public static final int FUNCTION_TYPE_INFRARED_TOPBOX = 923;
    public static final int FUNCTION_TYPE_INFRARED_TV = 924;
    public static final int FUNCTION_TYPE_INFRARED_AIR = 925;
    public static final int FUNCTION_TYPE_INFRARED_CUSTOM1 = 926;
    public static final int FUNCTION_TYPE_INFRARED_CUSTOM2 = 927;
    public static final int FUNCTION_TYPE_INFRARED_AIR_CONTROL = 928;
    public static final int FUNCTION_TYPE_INFRARED_TV_CONTROL = 929;
    public static final int FUNCTION_TYPE_INFRARED_TOPBOX_CONTROL = 930;
    public static final int FUNCTION_TYPE_INFRARED_DVD_CONTROL = 931;
    public static final int FUNCTION_TYPE_INFRARED_CUSTOM1_CONTROL = 932;
    public static final int FUNCTION_TYPE_INFRARED_CUSTOM2_CONTROL = 933;
    /**
     * Both the back key and the title-bar back button ask for confirmation before leaving this
     * screen.
     */
    public static final int FUNCTION_TYPE_NEWALTERSCENE = 934;

    /**
     * Codes 935 and 936 are the last two cases in the skipTo switch.
     */
    public static final int FUNCTION_TYPE_EQUIPMENTGANGED = 935;
    public static final int FUNCTION_TYPE_SCENELINKAGE = 936;

    /**
     * Sets up the state every screen relies on, then chooses the first screen from the int extra
     * "main" (default 1). The views and mHandler are bound before any skipTo call, because
     * updateView writes to the container, title and buttons and prompts go through mHandler.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers this Activity with SysApplication, whose exit() is later called from
        // exitConfirm and from back on the alarm screen.
        SysApplication.getInstance().addActivity(this); // 加入Activity列表

        // Static handles let other classes reach this Activity. Each newly created Main overwrites
        // both.
        instance = this;
        Configs.instance = this;

        uHomeServiceImpl = new UHomeServiceImpl(ME);

        // getExternalCacheDir may return null; string concatenation then prints "null" rather than
        // throwing.
        String path = getExternalCacheDir() + "";
        System.out.println(path);
        uHomeService = new Intent(ME, UHomeService.class); // 推送服务

        setContentView(R.layout.uhome_main);

        // The private "cfg" preferences store the service domain and the last house ID. onResume
        // reads the same object back.
        sp = getSharedPreferences("cfg", MODE_PRIVATE);

        String domain = sp.getString("domain", "www.service.example");

        // 新闻url地址
        Configs.newsUrl = "http://" + domain + "/webservice/ForNews/NewWebService.asmx";

        // 房屋服务url地址
        Configs.wsUrl = "http://" + domain + "/Webservice/UHomeHouse_Service.asmx";

        // 团购url地址
        Configs.tgUrl = "http://" + domain + "/WebService/HouseGroupBuyService.asmx";

        // 物业管理url地址
        Configs.hdUrl = "http://" + domain + "/WebService/PropertyManageService.asmx";

        // CRM服务url地址
        Configs.addressUrl = "http://" + domain + "/WebService/CRMService.asmx";

        // The bare domain is kept as well, apart from the full URLs.
        Configs.wsDomain = domain;

        // Must run before any HANDLER_MSG_SHOW_PROMPT message is handled, because MyHandler shows
        // every prompt through PromptTool.showToast.
        PromptTool.initPromptTool(getApplicationContext());

        // Built before the login branch below, whose heartbeat thread calls
        // udpProtocol.heartbeat().
        udpProtocol = new UDPProtocol();

        mViewContainer = (FrameLayout) findViewById(R.id.floContainer);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        spinner = (LinearLayout) findViewById(R.id.spinner);
        // 生成一个处理消息的Handler
        mHandler = new MyHandler();

        // Only the int extra "main" is read from this intent, in both login branches.
        Intent intent = getIntent();
        // Loads the cached log text into the Utils static field when the Activity starts.
        Utils.logStringCache = Utils.getLogText(getApplicationContext());
        getPackageName();

        // Both branches select a screen from "main". Only the logged-in branch handles value 5,
        // fetches equipment for value 2, starts the push service and starts the heartbeat. Any
        // other value shows no screen and leaves mCurentFunction null.
        if (Configs.isLogin)
        {

            // Saves a non-empty house ID so onResume can put it back into Configs.houseInfo later.
            // A null or empty ID leaves the previously saved one in place.
            if (Configs.houseInfo.getHouseID() != null
                    && !"".equals(Configs.houseInfo.getHouseID()))
            {
                SharedPreferences.Editor editor = sp.edit();

                editor.putString("houseID", Configs.houseInfo.getHouseID());
                // commit writes synchronously, so the ID is stored before this method continues.
                editor.commit();
            }

            /**
             * 根据传过来的值（int类型）来确定跳转到哪个页面
             */
            int is = intent.getIntExtra("main", 1);

            // Value 1, also the default when the extra is absent, opens the
            // FUNCTION_TYPE_APPLIANCE_MAIN screen.
            if (is == 1)
            {
                skipTo(FUNCTION_TYPE_APPLIANCE_MAIN, null);// 跳到智能家居页面
            }
            else if (is == 2)
            {
                // For value 2, the equipment list is fetched on a background thread if it is
                // empty. Control then passes to CC3XSplashScreen with extra "CC3X" = 1 and this
                // Activity finishes; the fetch keeps running and fills Configs.list_equipment when
                // the reply arrives.
                if (Configs.list_equipment == null || Configs.list_equipment.size() == 0)
                    _getequipment();
                Intent configIntent = new Intent(this,
                        CC3XSplashScreen.class);
                configIntent.putExtra("CC3X", 1);
                startActivity(configIntent);
                finish();

            }
            else if (is == 3)
            {
                skipTo(FUNCTION_TYPE_GATEWAY, null);
            }
            else if (is == 4)
            {
                skipTo(FUNCTION_TYPE_SYSTEM_SETTING, null);
            }
            else if (is == 5)
            {
                skipTo(FUNCTION_TYPE_ALARM, null);
            }

            // Configs.ishint works as a once-per-process flag. At 1 it starts the push service and
            // becomes 2, so a later onCreate does not start the service again.
            if (instance != null && Configs.ishint == 1)
            {
                startService(uHomeService); // 打开推送服务
                Configs.ishint = 2;
            }
            System.out.println(Configs.ishint);
            // 调用UDPProtocol心跳
            final String nameURL = "www.service.example";
            // Host lookup is network I/O, which Android forbids on the main thread, so it runs on
            // its own thread. The resolved address goes to sendHeartbeat, which starts yet another
            // thread for the loop. If the name does not resolve, no heartbeat runs.
            new Thread() {
                @Override
                public void run()
                {
                    try
                    {
                        String remoteIp = InetAddress.getByName(nameURL).getHostAddress();
                        // 发送心跳
                        sendHeartbeat(remoteIp);
                    }
                    catch (UnknownHostException e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start();

        }
        else if (!Configs.isLogin)
        {
            // Logged-out branch: the same screen choice for values 1 to 4, with no equipment
            // fetch, push service or heartbeat.
            int is = intent.getIntExtra("main", 1);

            if (is == 1)
            {
                skipTo(FUNCTION_TYPE_APPLIANCE_MAIN, null);// 跳到智能家居页面
            }
            else if (is == 2)
            {
                // Value 2 hands off to CC3XSplashScreen and finishes, just as in the logged-in
                // branch.
                Intent configIntent = new Intent(this,
                        CC3XSplashScreen.class);
                configIntent.putExtra("CC3X", 1);
                startActivity(configIntent);
                finish();

            }
            else if (is == 3)
            {
                skipTo(FUNCTION_TYPE_GATEWAY, null);
            }
            else if (is == 4)
            {
                skipTo(FUNCTION_TYPE_SYSTEM_SETTING, null);
            }

        }
    }

    /**
     * Action accepted by the filter in registerBoradcastReceiver and checked again in onReceive.
     */
    private final String ACTION_NAME = "brirolor.u9.broadcast.bd.push";

    /**
     * Assigned in onCreate. onResume reads it, which works because Android always calls onCreate
     * before the first onResume.
     */
    private SharedPreferences sp;

    /**
     * Registers mBroadcastReceiver for ACTION_NAME. The receiver unregisters itself on its first
     * broadcast, so each call here handles exactly one broadcast; call again to catch the next
     * one.
     */
    public void registerBoradcastReceiver()
    {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    // 定义接收广播的属性
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Unregisters before doing anything else, so broadcasts arriving after this one are
        // ignored until the next registration. It reads "result", "userId" and "channelId" from
        // the extras. If "result" is missing, getBoolean returns false and the bind prompt is
        // shown.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            unregisterReceiver(this);
            String action = intent.getAction();
            if (action.equals(ACTION_NAME))
            {
                Bundle bundle = intent.getExtras();

                boolean result = bundle.getBoolean("result");
                final String userId = bundle.getString("userId");
                final String channelId = bundle.getString("channelId");

                System.out.println("result:-->" + result + "--userId:-->" + userId
                        + "--channelId:-->" + channelId);
                // 判断服务器是否已经成功绑定推送通道ID（false：未绑定；true：已经绑定过）
                if (!result)
                {
                    // The dialog uses the static instance as its context, not the receiver's
                    // Context argument.
                    new AlertDialog.Builder(instance)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(
                                    R.string.ti_shi)
                            .setMessage(instance.getString(R.string.shi_fou_yao_bang_ding_tuisong))
                            .setNegativeButton(
                                    R.string.qu_xiao, null)
                            .setPositiveButton(R.string.que_ding, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // 根据用户选择进行通道ID绑定
                                    addLoginname(Configs.houseInfo.getHouseName(), userId,
                                            channelId);

                                }
                            })
                            .show();
                }
            }
        }
    };

    /**
     * 绑定设备（推送）
     * 
     * @param loginname 房屋名（未使用）
     * @param bdname 用户Id
     * @param bdcode 推送通道Id
     */
    private void addLoginname(String loginname, String bdname, String bdcode)
    {

        // Shows the non-cancellable wait dialog. Every branch of the callback below ends in
        // sendHandlerPrompt, which hides it again.
        showPrompt();

        Map<String, Object> params = new HashMap<String, Object>();
        // The login name sent comes from Configs.houseInfo, not from the loginname parameter.
        params.put("loginname", Configs.houseInfo.getHouseLoginName());
        params.put("bdname", bdname);
        params.put("bdcode", bdcode);

        // Calls the SOAP method BD_AddLoginname_BDName in the given namespace, at Configs.wsUrl.
        WSHelper.WSParams ps = new WSHelper.WSParams("http://www.service.example/", "BD_AddLoginname_BDName",
                Configs.wsUrl, params);

        // Results are reported through sendHandlerPrompt, which posts the toast to mHandler rather
        // than changing views directly.
        WSHelper.callWS(ps, new WSHelper.WSCallBack() {

            @Override
            public void callBack(Object obj)
            {

                if (null != obj)
                {
                    SoapObject soapObj = (SoapObject) obj;

                    // Boolean.parseBoolean gives true only for "true", ignoring case. Any other
                    // "isOk" text, including null, counts as failure.
                    boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
                    String msg = soapObj.getPropertyAsString("message");

                    if (isSuccess)
                    {
                        // 绑定成功！
                        sendHandlerPrompt(R.string.bang_ding_cheng_gong);

                    }
                    else
                    {
                        // 绑定失败！+ 错误信息
                        sendHandlerPrompt(getString(R.string.bang_ding_shi_bai) + msg);
                    }
                }
                else
                {
                    // 绑定失败！无返回值...
                    sendHandlerPrompt(R.string.bang_ding_shi_bai_);
                }

            }

        });
    }

    /**
     * 发送心跳UDP包的的Thread线程
     * 
     * @param remoteIp 主机Ip
     */
    private void sendHeartbeat(final String remoteIp)
    {
        // Sends one heartbeat to UDP port 9888 and then sleeps 60 seconds, so packets go out at
        // about 0 s, 60 s, 120 s and so on. An interrupt during the sleep is logged and the next
        // packet is sent at once. The loop ends at the first check after ifSend becomes false.
        new Thread(new Runnable() {

            @Override
            public void run()
            {
                /**
                 * 每60秒发送一次UDP包
                 */
                while (ifSend)
                {
                    try
                    {
                        UHomeServiceImpl.sendUDPData(remoteIp, 9888,
                                udpProtocol.heartbeat());
                        Thread.sleep(60000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Same as skipTo with a null Bundle. Types whose case reads from the Bundle, such as the alarm
     * detail or equipment detail codes, must use the two-argument form instead.
     */
    public void skipTo(int viewID)
    {
        skipTo(viewID, null);
    }

    /**
     * 查询设备
     */
    public void _getequipment()
    {
        // Runs getequipment off the calling thread. Nothing waits for it; results appear in
        // Configs.list_equipment when the reply is parsed.
        new Thread() {
            @Override
            public void run() {
                getequipment();
            }
        }.start();
    }

    /**
     * Static reference to the latest created Main, set at the start of onCreate.
     */
    public static Main instance;

    /**
     * 查询设备 详情
     */
    private void getequipment()
    {

        // Sends the house key to SearchEquipment. On an "isOk" reply, the contents of
        // Configs.list_equipment are replaced by the parsed "tag" children. A null reply or a
        // failure leaves the list untouched.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("houseKey", Configs.houseInfo.getHouseKey());

        WSHelper.WSParams ps = new WSHelper.WSParams("http://www.service.example/", "SearchEquipment",
                Configs.wsUrl, params);

        WSHelper.callWS(ps, new WSHelper.WSCallBack() {

            @Override
            public void callBack(Object obj)
            {
                if (obj != null)
                {
                    SoapObject soapObj = (SoapObject) obj;
                    boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
                    soapObj.getPropertyAsString("message");

                    if (isSuccess)
                    {
                        SoapObject soapobj_equipment = (SoapObject) soapObj.getProperty("tag");
                        // The list is cleared before parsing. If the "tag" element is null or has
                        // no children, the list ends up empty.
                        Configs.list_equipment.clear();
                        List<Equipment> equipments = getequipmentInfo(soapobj_equipment);
                        if (equipments != null)
                        {
                            Configs.list_equipment.addAll(equipments);
                        }

                    }
                }
            }

        });
    }

    /**
     * 解析设备列表
     */
    public List<Equipment> getequipmentInfo(SoapObject quipmentInfos)
    {
        // Returns null, not an empty list, when the input is null or has no children. Each child
        // that fails the cast or the Equipment constructor is logged and skipped: three children
        // with one bad entry give a list of two.
        List<Equipment> list = null;
        int count;
        if (quipmentInfos != null)
        {
            count = quipmentInfos.getPropertyCount();

            if (count > 0)
            {
                list = new ArrayList<Equipment>();
                for (int i = 0; i < count; i++)
                {
                    try
                    {
                        SoapObject sobj = (SoapObject) quipmentInfos.getProperty(i);
                        list.add(new Equipment(sobj));// 将SoapObject参数传入指定对象的构造方法进行封装

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    /**
     * 跳转到指定的页面
     * 
     * @param viewID
     * @param data
     */
    public void skipTo(int viewID, Bundle data)
    {
        // Closes the main menu, then builds a fresh screen only when the requested type differs
        // from the current one. Asking for the current type keeps the existing object as it is.
        // mFunctions is not touched here, so a plain skipTo replaces the current screen without
        // saving it for back.
        Log.d(TAG, " skip to funtion=" + viewID);
        new Intent(ME, LoginActivity.class);
        if (mMainMenu != null)
        {
            mMainMenu.dismiss();
        }
        if (mCurentFunction == null || mCurentFunction.getFunctionType() != viewID)
        {
            switch (viewID)
            {
                case FUNCTION_TYPE_CONTROL_ELECT:
                    // The size is read when the switch runs and passed to ControlElect once. A
                    // later resize does not reach that screen through this code.
                    int width = mViewContainer.getWidth();
                    int height = mViewContainer.getHeight();
                    Log.e("mViewContainer", "width " + width + " height " + height);
                    mCurentFunction = new ControlElect(ME, width, height);
                    updateView();
                    break;
                case FUNCTION_TYPE_APPLIANCE_MAIN:
                    mCurentFunction = new ZhiNengJiaJu(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_ALARM:
                    mCurentFunction = new Alarm(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_ALARM_DETAIL:
                    // Throws NullPointerException if data is null; getSerializable returns null
                    // when the key is missing.
                    WarLog warlog = (WarLog) data.getSerializable("warlog");
                    mCurentFunction = new AlarmDetail(ME, warlog);
                    updateView();
                    break;
                case FUNCTION_TYPE_SHEBEIGUANLI:
                    mCurentFunction = new SheBeiGuanLi(ME);
                    updateView();
                    break;

                case FUNCTION_TYPE_QINGJINGMOSHI:
                    mCurentFunction = new QingJingMoShi(ME);
                    updateView();
                    break;

                case FUNCTION_TYPE_VIDEO:
                    mCurentFunction = new VideoSurveillance(ME);
                    updateView();
                    break;

                case FUNCTION_TYPE_INSERT_SEHBEI:

                    mCurentFunction = new InsertSheBei(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_INSERT_MINI:

                    mCurentFunction = new InsertMini(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_SHEBEI_DETAIL:
                    Equipment assetDetil = (Equipment) data.getSerializable("equipment");

                    mCurentFunction = new SheBeiDetail(ME, assetDetil);
                    updateView();
                    break;
                case FUNCYION_TYPE_ALTER_SHEBEI:
                    Equipment equipment = (Equipment) data.getSerializable("equipment");

                    mCurentFunction = new AlterSheBei(ME, equipment);
                    updateView();
                    break;


                /******************************* 系统设置 ***************************************/

                case FUNCTION_TYPE_SYSTEM_SETTING:
                    mCurentFunction = new SystemSetting(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_SYSTEM_SETTING2:
                    mCurentFunction = new SystemSetting2(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_SYSTEM_UPDATE:
                    mCurentFunction = new SystemUpdate(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_ROOM:
                    mCurentFunction = new RoomSetting(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_GATEWAY:
                    mCurentFunction = new GatewayList(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_DEVICE:
                    mCurentFunction = new DeviceSetting(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_SCENEMODE:
                    mCurentFunction = new SceneMode(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_ALTERSCENE:
                    // The Bundle goes to AlterScene unchanged, so whatever keys that screen reads
                    // must come from the caller of openFunction or skipTo.
                    mCurentFunction = new AlterScene(ME, data);
                    updateView();
                    break;
                case FUNCTION_TYPE_NEWALTERSCENE:
                    mCurentFunction = new AlterTimeScene(ME, data);
                    updateView();
                    break;
                case FUNCTION_TYPE_TIMINGTASK:
                    mCurentFunction = new TimingTask(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_ADDTIMETASK:
                    mCurentFunction = new AddTimeTask(ME, data);
                    updateView();
                    break;
                case FUNCTION_TYPE_INFRA_RED:
                    mCurentFunction = new Infra_red(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_CONDITIONCONTROL:
                    mCurentFunction = new ConditionControl(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_TVCONTROL:
                    mCurentFunction = new TVControl(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_USECONDITION:
                    mCurentFunction = new UseCondition(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_USETV:
                    mCurentFunction = new UseTV(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_LAN:
                    mCurentFunction = new LANControl(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_GATEWAYGUANLI:
                    mCurentFunction = new GatewayGuanLi(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_SETGATEWAY:
                    mCurentFunction = new SetGateway(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_ADDEQUIPMENT:
                    mCurentFunction = new AddEquipment(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_SECURITY:
                    mCurentFunction = new Security(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_ELECTRICITY:
                    mCurentFunction = new Electricity(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_INFRARED_DVD:
                    mCurentFunction = new InfraredDVDLearn(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_INFRARED_TOPBOX:
                    mCurentFunction = new InfraredTopBoxLearn(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_INFRARED_TV:
                    mCurentFunction = new InfraredTVLearn(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_INFRARED_AIR:
                    mCurentFunction = new InfraredAIRLearn(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_INFRARED_CUSTOM1:
                    mCurentFunction = new InfraredCustom1Learn(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_INFRARED_CUSTOM2:
                    mCurentFunction = new InfraredCustom2Learn(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_INFRARED_AIR_CONTROL:
                    mCurentFunction = new InfraredAIRControl(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_INFRARED_TV_CONTROL:
                    mCurentFunction = new InfraredTVControl(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_INFRARED_TOPBOX_CONTROL:
                    mCurentFunction = new InfraredTopBoxControl(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_INFRARED_DVD_CONTROL:
                    mCurentFunction = new InfraredDVDControl(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_INFRARED_CUSTOM1_CONTROL:
                    mCurentFunction = new InfraredCustom1Control(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_INFRARED_CUSTOM2_CONTROL:
                    mCurentFunction = new InfraredCustom2Control(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_EQUIPMENTGANGED:
                    mCurentFunction = new EquipmentGanged(ME);
                    updateView();
                    break;

                case FUNCTION_TYPE_ALTER_PASSWORD:
                    mCurentFunction = new AlterPwd2(ME);
                    updateView();
                    break;
                case FUNCTION_TYPE_USER_ZHU_CE:
                    mCurentFunction = new ZhuCe(ME, data);
                    updateView();
                    break;
                case FUNCTION_TYPE_SCENELINKAGE:
                    mCurentFunction = new AddSceneLinkage(ME);
                    updateView();
                    break;
            }
        }

    }

    /**
     * 打开新的Funtion
     * 
     * @param viewID
     * @param data
     */
    public void openFunction(int viewID, Bundle data)
    {
        // Pushes the current screen, possibly null before the first screen exists, then switches
        // to the new one. If viewID equals the current type, nothing is pushed and nothing
        // changes. The pushed object is what back restores when the new screen names it as parent.
        if (mCurentFunction == null || mCurentFunction.getFunctionType() != viewID)
        {
            mFunctions.push(mCurentFunction);
            skipTo(viewID, data);
        }
    }

    public void back()
    {
        // Same as back with no result Bundle, so a restored screen gets no callBack call.
        TCLog.i("back", "backFunction  null");
        back(null);
    }

    /**
     * 返回上一层
     */
    public void back(Bundle data)
    {
        // Releases the current screen first, then checks two exits: the gateway screen while
        // Configs.isfirst returns to the splash screen, and the alarm screen while Configs.isPush
        // exits the app. Otherwise it goes to the parent type. Example: a screen with parent 101
        // over a stack whose top is a 101 screen restores that object. If the top were a 900
        // screen instead, the stack is cleared and a new 101 screen is built.
        if (mCurentFunction != null)
        {
            mCurentFunction.release();
            int typeID = mCurentFunction.getParentType();

            if (mCurentFunction.getFunctionType() == FUNCTION_TYPE_GATEWAY && Configs.isfirst)
            {// 跳转到首页

                Intent configIntent = new Intent(this,
                        CC3XSplashScreen.class);
                startActivity(configIntent);
                finish();
                return;
            }
            if (mCurentFunction.getFunctionType() == FUNCTION_TYPE_ALARM && Configs.isPush)
            {// 从推送页面点击返回
                SysApplication.getInstance().exit();// 退出程序
                return;
            }

            if (typeID != 1)
            {
                // An empty stack means no saved parent, so the parent is built anew through skipTo
                // and any data Bundle is dropped.
                if (mFunctions.isEmpty())
                {
                    skipTo(typeID);
                    return;
                }

                IFunction tmpFunc = mFunctions.pop();

                // Restoring reuses the earlier object with its state, and updateView puts its view
                // back in the container.
                if (tmpFunc.getFunctionType() == typeID)
                {
                    mCurentFunction = tmpFunc;
                    updateView();

                    if (data != null)
                    {
                        // Result data goes to the restored screen through callBack; the refresh
                        // button sends the same call with null.
                        mCurentFunction.callBack(data);
                    }
                }
                else
                {
                    // A mismatch means the saved history no longer fits this path. Dropping all of
                    // it avoids restoring screens further down that belong to a different path.
                    mFunctions.clear();

                    if (data != null)
                    {
                        skipTo(typeID, data);
                        return;
                    }

                    skipTo(typeID);
                }

                return;
            }

        }

        // Reached only when no screen is current or its parent type is 1; the user is then asked
        // whether to quit the app.
        exitConfirm();
    }

    /**
     * 更新界面：title，btnBack，btnRefresh etc.
     */
    public void updateView()
    {
        // Puts the current screen's view into the container and sets the title and the two buttons
        // from its flags. The refresh button follows hasCallback; the back button is shown
        // whenever getParentType is not 0. On the FUNCTION_TYPE_APPLIANCE_MAIN screen both get
        // different icons, and onClick sends that back button to system settings.
        if (mCurentFunction == null)
        {
            throw new CommonException("Current Function is null!");
        }
        mViewContainer.removeAllViews();
        mViewContainer.addView(mCurentFunction.getView());
        txtTitle.setText(mCurentFunction.getTitle());

        if (mCurentFunction.hasCallback())
        {
            btnRefresh.setVisibility(View.VISIBLE);
            if (mCurentFunction.getFunctionType() == FUNCTION_TYPE_APPLIANCE_MAIN)
            {
                btnRefresh.setBackgroundResource(R.drawable.xiangdao);
            }
            else
            {
                btnRefresh.setBackgroundResource(R.drawable.bt_refresh_style);
            }

        }
        else
        {
            // INVISIBLE rather than GONE, so the title bar layout keeps its shape when the button
            // is hidden.
            btnRefresh.setVisibility(View.INVISIBLE);
        }

        if (mCurentFunction.getParentType() != 0)
        {
            btnBack.setVisibility(View.VISIBLE);
            if (mCurentFunction.getFunctionType() == FUNCTION_TYPE_APPLIANCE_MAIN)
            {
                btnBack.setBackgroundResource(R.drawable.set);
            }
            else
            {
                btnBack.setBackgroundResource(R.drawable.bt_return);
            }
        }
        else
        {
            btnBack.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 发送提示，显示提示Message，关闭等待框
     */
    public void sendHandlerPrompt(int messageId)
    {
        // 显示提示Message
        mHandler.obtainMessage(HANDLER_MSG_SHOW_PROMPT, messageId, -1).sendToTarget();
        // 关闭等待框
        hidePrompt();
    }

    /**
     * 发送提示，显示提示Message，关闭等待框
     */
    public void sendHandlerPrompt(String prompt)
    {
        // 显示提示Message
        mHandler.obtainMessage(HANDLER_MSG_SHOW_PROMPT, prompt).sendToTarget();
        // 关闭等待框
        hidePrompt();
    }

    /**
     * 显示等待框：可以取消
     */
    public void showPrompt(DialogInterface.OnCancelListener listener)
    {
        // Queues the cancellable wait dialog. Cancelling it, by the back key or onBackPressed,
        // calls the given listener.
        mHandler.obtainMessage(HANDLER_MSG_SHOW_PROGRESS, listener).sendToTarget();
    }

    /**
     * 显示等待框：可以取消
     */
    public void showPrompt2(DialogInterface.OnCancelListener listener)
    {
        // Same as showPrompt with a listener, but with a different message string.
        mHandler.obtainMessage(HANDLER_MSG_SHOW_PROGRESS_2, listener).sendToTarget();
    }

    /**
     * 显示等待框：不可取消
     */
    public void showPrompt()
    {
        // Queues a wait dialog that the back key cannot dismiss. It closes only through hidePrompt
        // or a later show message.
        mHandler.obtainMessage(HANDLER_MSG_SHOW_PROGRESS_E).sendToTarget();
    }

    public void hidePrompt()
    {
        // The field is cleared before the 500 ms sleep. A show message handled during that wait
        // stores its new dialog in the field, and this call does not dismiss that one.
        ProgressDialog pb = progressDialog;
        progressDialog = null;
        try
        {
            // Blocks the calling thread for half a second before the captured dialog is dismissed.
            Thread.sleep(500);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        if (pb != null && pb.isShowing())
        {
            pb.dismiss();
        }
    }

    /**
     * 按下返回键，返回上一层
     */
    @Override
    public void onBackPressed()
    {
        // 停止等待框
        if (progressDialog != null && progressDialog.isShowing())
        {
            // cancel rather than dismiss, so the dialog's cancel listener from showPrompt runs.
            progressDialog.cancel();
        }
        // 提示是否退出
        if (mCurentFunction.getFunctionType() == FUNCTION_TYPE_NEWALTERSCENE)
        {
            // On the scene-editing screen, leaving needs confirmation; choosing cancel keeps the
            // screen as it is.
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.ti_shi)
                    .setMessage(getString(R.string.shi_fou_yao_tui_chu))
                    .setNegativeButton(R.string.qu_xiao, null)
                    .setPositiveButton(R.string.que_ding, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            back();
                        }

                    })
                    .show();
        }
        else
        {
            back();
        }
    }

    private void exitConfirm()
    {
        // On confirm, it clears the shared Configs data, stops the push service and UpdateService,
        // and exits through SysApplication. Cancel only closes the dialog.
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.ti_shi)
                .setMessage(getString(R.string.que_ding_tui_chu_cheng_xu))
                .setNegativeButton(R.string.qu_xiao, null)
                .setPositiveButton(R.string.que_ding, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                        Log.e("isexit", "已经退出");
                        // 清空参数数据
                        Configs.list_equipment.clear();
                        Configs.houseInfo = null;
                        Configs.ConADs = null;

                        stopService(uHomeService);
                        stopService(new Intent(ME, UpdateService.class)); // 关闭更新服务

                        SysApplication.getInstance().exit();
                    }
                })
                .show();
    }

    /**
     * Safe to call when no menu has been created, since the field is checked for null first.
     */
    public void hideMainMenu()
    {
        if (mMainMenu != null)
        {
            mMainMenu.dismiss();
        }
    }

    public View inflate(int resId)
    {
        // Uses a null parent, so the layout_ attributes on the inflated root are ignored until the
        // view is added to a container.
        return getLayoutInflater().inflate(resId, null);
    }

    /**
     * 处理提示和等待框消息的Handler
     */
    private class MyHandler extends Handler
    {

        /**
         * Runs on the main thread. The prompt case prefers a String in obj and otherwise treats
         * arg1 as a string resource id. Each progress case dismisses any previous dialog before
         * creating a new one, so only one dialog from these messages is tracked at a time.
         */
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_MSG_SHOW_PROMPT:

                    String promptMsg;
                    if (msg.obj != null)
                    {
                        promptMsg = (String) msg.obj;
                    }
                    else
                    {
                        promptMsg = getString(msg.arg1);
                    }
                    PromptTool.showToast(promptMsg);

                    break;
                // 显示等待框（可以取消）
                case HANDLER_MSG_SHOW_PROGRESS:

                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }

                    DialogInterface.OnCancelListener progressListener = (DialogInterface.OnCancelListener) msg.obj;

                    // The field now points to the new dialog, so hidePrompt and onBackPressed act
                    // on this one.
                    ProgressDialog pd = progressDialog = new ProgressDialog(ME);
                    pd.setIndeterminate(true);
                    pd.setCanceledOnTouchOutside(false);
                    pd.setOnCancelListener(progressListener);
                    pd.setMessage(getString(R.string.jia_zai_zhong));
                    pd.show();
                    break;
                // 显示等待框（不可以取消）
                case HANDLER_MSG_SHOW_PROGRESS_E:
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }

                    ProgressDialog pd2 = progressDialog = new ProgressDialog(ME);
                    pd2.setIndeterminate(true);
                    // Only this variant disables cancelling, so the back key leaves it on screen.
                    // The other two can be cancelled and then call their listener.
                    pd2.setCancelable(false);
                    pd2.setCanceledOnTouchOutside(false);
                    pd2.setMessage(getString(R.string.jia_zai_zhong));
                    pd2.show();
                    break;
                // 显示等待框（可以取消）
                case HANDLER_MSG_SHOW_PROGRESS_2:

                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }

                    DialogInterface.OnCancelListener progressListener2 = (DialogInterface.OnCancelListener) msg.obj;

                    ProgressDialog pd3 = progressDialog = new ProgressDialog(ME);
                    pd3.setIndeterminate(true);
                    pd3.setCanceledOnTouchOutside(false);
                    pd3.setOnCancelListener(progressListener2);
                    pd3.setMessage(getString(R.string.tishi1));
                    pd3.show();
                    break;
                case HANDLER_MSG_SET_USER_IMG:

                    ImageView imgIcn = (ImageView) msg.obj;
                    Bitmap bm = (Bitmap) msg.getData().getParcelable("bm");
                    imgIcn.setImageBitmap(bm);
                    break;
            }
        }
    }

    /********************************************************************* SYSTEM *******************************************************************/

    private static final int SCANNIN_GREQUEST_CODE = 2;

    public String secType;

    /**
     * Hides the soft keyboard for any click, then handles the refresh and back buttons. Clicks
     * from other views do nothing further.
     */
    @Override
    public void onClick(View v)
    {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId())
        {
            case R.id.btnRefresh:

                if (mCurentFunction != null)
                {
                    // The refresh button is how a screen is asked to reload, with no Bundle.
                    mCurentFunction.callBack(null);
                }
                break;


            case R.id.btnBack:

                // From the FUNCTION_TYPE_APPLIANCE_MAIN screen, the back button opens system
                // settings through skipTo, not openFunction, so nothing is pushed. Going back from
                // settings therefore finds an empty stack and builds its parent type anew.
                if (mCurentFunction.getFunctionType() == FUNCTION_TYPE_APPLIANCE_MAIN)
                {
                    // updateView for the new screen sets this button's visibility again from that
                    // screen's parent type.
                    btnBack.setVisibility(View.INVISIBLE);
                    skipTo(FUNCTION_TYPE_SYSTEM_SETTING);
                }
                else
                {
                    if (mCurentFunction.getFunctionType() == FUNCTION_TYPE_NEWALTERSCENE)
                    {
                        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle(R.string.ti_shi)
                                .setMessage(getString(R.string.shi_fou_yao_tui_chu))
                                .setNegativeButton(R.string.qu_xiao, null)
                                .setPositiveButton(R.string.que_ding, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        back();
                                    }

                                })
                                .show();
                    }
                    else
                    {
                        back();
                    }
                }
                break;
        }
    }

    @Override
    public void setTitle(CharSequence text)
    {
        // Writes to the custom title bar text instead of the window title.
        txtTitle.setText(text);
    }

    @Override
    protected void onResume()
    {
        // Puts the saved house ID back into the shared house info each time the Activity resumes.
        // If none was ever saved, the ID becomes the empty string.
        super.onResume();
        if (Configs.isLogin && Configs.houseInfo != null)
        {
            String houseID = sp.getString("houseID", "");
            Configs.houseInfo.setHouseID(houseID);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Item id 2 is exit and id 3 is logout; onOptionsItemSelected switches on these same ids.
        menu.add(0, 2, 1, instance.getResources().getString(R.string.tui_chu));

        menu.add(0, 3, 1, instance.getResources().getString(R.string.zhu_xiao));

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Always returns false, even after handling an item.
        switch (item.getItemId())
        {
            case 2:

                exitConfirm();
                break;

            case 3:
                if (Configs.isLogin)
                {
                    // Must run before houseInfo is set to null below, because DelLoginname reads
                    // the house login name while it builds its request parameters.
                    DelLoginname();
                }
                // 清空数据
                Configs.list_equipment.clear();
                // Logout clears the gateway info as well, which exitConfirm does not, and then
                // goes to LoginActivity instead of exiting.
                Configs.spGatewayInfos.clear();
                Configs.houseInfo = null;
                Configs.ConADs = null;

                // 跳转到登录页面
                Intent intent = new Intent(ME, LoginActivity.class);
                startActivity(intent);
                finish(); // finish当前Activity
                break;
        }
        return false;
    }

    /**
     * 推送删除通道ID（注销时）
     */
    private void DelLoginname()
    {
        // Asks the server to remove the push binding, using the user and channel ids saved in
        // Configs, by calling BD_DelLoginname_BDName at Configs.wsUrl.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("loginname", Configs.houseInfo.getHouseLoginName());
        params.put("bdname", Configs.userId);
        params.put("bdcode", Configs.channelId);

        WSHelper.WSParams ps = new WSHelper.WSParams("http://www.service.example/", "BD_DelLoginname_BDName",
                Configs.wsUrl, params);

        WSHelper.callWS(ps, new WSHelper.WSCallBack() {

            @Override
            public void callBack(Object obj)
            {

                if (null != obj)
                {
                    SoapObject soapObj = (SoapObject) obj;

                    // The reply is parsed, but this method does nothing further with the result.
                    Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
                    soapObj.getPropertyAsString("message");

                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Request code 2 carries a scanned value: it is stored in Configs.UIDscan and either
        // InsertSheBei or AlterSheBei reloads, depending on the current screen. For any other
        // request code, RESULT_OK opens registration and pushes the current screen. A result code
        // of 1 jumps to the int extra "skipTo" unless it is -1. Other result codes are ignored.
        int skipTo;
        switch (requestCode)
        {

            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK)
                {

                    Bundle bundle = data.getExtras();
                    Configs.UIDscan = bundle.getString("result");
                    System.out.println(bundle.getString("result") + "----------------");

                    // Only these two screens react to a scan; on any other screen the value is
                    // stored but nothing reloads.
                    if (mCurentFunction.getFunctionType() == FUNCTION_TYPE_INSERT_SEHBEI)
                    {
                        InsertSheBei._getData();
                    }
                    else if (mCurentFunction.getFunctionType() == FUNCYION_TYPE_ALTER_SHEBEI)
                    {
                        AlterSheBei._getData();
                    }
                }
                break;

            default:
                switch (resultCode)
                {

                    case RESULT_OK:

                        openFunction(FUNCTION_TYPE_USER_ZHU_CE, null);

                        break;

                    case 1:
                        // -1 is both the default when the extra is missing and the value that
                        // means no jump.
                        skipTo = data.getIntExtra("skipTo", -1);

                        if (skipTo != -1)
                        {
                            skipTo(skipTo);
                        }
                        break;
                }

                break;
        }

    }

    @Override
    protected void onDestroy()
    {
        // Cleared before super.onDestroy so the heartbeat thread ends at its next loop check
        // instead of running on.
        ifSend = false;
        super.onDestroy();
    }
}
