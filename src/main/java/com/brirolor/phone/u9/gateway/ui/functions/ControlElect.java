/*
 * Runs the smart-home screen, which lists a gateway's rooms, devices and scenes and sends control
 * commands to them. The transport depends on the selected gateway: a SOAP web service
 * (Configs.controlMode 1), UDP relayed through a DDNS server on port 9888 (mode 2), or UDP sent
 * straight to the gateway on the LAN (mode 3). The spinner built by setDeviceList picks the
 * gateway and the mode, then serach and searchallinfo fetch the data. Web results come back in
 * WSHelper callbacks; UDP replies come back through the static onRecord, which parses room,
 * device, scene, IR and version packets. Parsed results go to MyHandler as message codes, so
 * views, dialogs and prompts change on the thread that built this object. Much state lives in
 * static Configs fields, so mode, addresses and password must be set before a request is built.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.ConSceneAdapter;
import com.brirolor.phone.u9.gateway.adapter.ConSceneAdapterLAN;
import com.brirolor.phone.u9.gateway.adapter.Electicadapter;
import com.brirolor.phone.u9.gateway.adapter.ElecticadapterLAN;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.AlarmDevInfo;
import com.brirolor.phone.u9.gateway.entity.ConditionInfo;
import com.brirolor.phone.u9.gateway.entity.DevInfo;
import com.brirolor.phone.u9.gateway.entity.Eq_CtrModel;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.entity.EquipmentInfo;
import com.brirolor.phone.u9.gateway.entity.GatewayInfo;
import com.brirolor.phone.u9.gateway.entity.RoomInfo;
import com.brirolor.phone.u9.gateway.entity.Roomdev;
import com.brirolor.phone.u9.gateway.entity.Scene;
import com.brirolor.phone.u9.gateway.entity.Sondev;
import com.brirolor.phone.u9.gateway.enums.Elec;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.enums.TermState;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.video.ShowU9Video;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;
import com.brirolor.util.PromptTool;
import com.brirolor.ws.WSHelper;
import com.brirolor.ws.WSHelper.WSCallBack;
import com.brirolor.ws.WSHelper.WSParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.ksoap2.serialization.SoapObject;

/**
 * 智能家居
 */
public class ControlElect implements IFunction, SurfaceHolder.Callback {

    /**
     * Static, together with mInstance, so that the static onRecord entry points can reach the
     * activity of the most recently constructed screen.
     */
    private static Main mMain = null;

    /**
     * Set in the constructor to the newest instance. Both static onRecord methods forward to it
     * and do nothing while it is null.
     */
    private static ControlElect mInstance = null;

    private Spinner spinner_device;
    private Electicadapter electicadapter;
    private View lloCurLayout;
    private final String TAG = "ControlElect";
    private int scaleWidth, scaleHeight;
    private GridView gv_controlsence;
    private ListView gv_controlelectic;
    private List<Roomdev> list_roomdev;
    private List<Scene> list_scene;
    private List<Sondev> list_sondev;
    /**
     * sondev holds a copy of every sub-device from the web result. sondev2 keeps only the types
     * getroomdev displays. On the web path, list positions from clicks and adapters index into
     * sondev2.
     */
    private List<Sondev> sondev;
    private List<Sondev> sondev2;
    private ConSceneAdapter sceneAdapter;
    private TextView tv_control_qjms, tv_control_jdkz;
    private Dialog dialog;
    /**
     * Offset added to the slider value when an air conditioner is set: 15 after the cooling
     * button, 30 after heating. The status sent is progress + 1 + moshi. Progress 10 therefore
     * gives 26 when cooling and 41 when heating.
     */
    private int moshi = 15;
    private SurfaceView sufVideo;
    private SurfaceHolder mSFH;
    private ShowU9Video showVideo;
    private SharedPreferences sp;
    private SharedPreferences gatewaysp;
    /**
     * Sub-device returned by a successful ControlSonDev call. Its status is copied into sondev2
     * through MSG_CONTROL.
     */
    private Sondev control_sondev;
    /**
     * Set true once the web service confirms a scene command.
     */
    private boolean isScence = false;
    private Handler mHandler;
    /**
     * Result of the web device-info fetch. Its getDevID value is sent with every web control and
     * scene call, so those calls need a finished searchallinfo first.
     */
    private Eq_CtrModel devallinfo;
    /**
     * Created lazily by the 259 handler message and reused afterwards; message 260 dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * ID of the gateway chosen in the spinner, also reloaded from the "firstID" preference. The
     * web branch of searchallinfo uses an empty value to choose SearchFirstDevAllInfo.
     */
    private String devID = "";
    private List<AlarmDevInfo> lists;
    /**
     * Devices collected from every device packet of the current fetch, without duplicates, and
     * redistributed over the rooms after each packet.
     */
    private List<DevInfo> perDev = new ArrayList<DevInfo>();
    /**
     * Completion flags for the three multi-packet replies. Each is reset by getData and set when
     * that reply's packet bitmap is full.
     */
    private boolean finishRecRoom;
    private boolean finishRecDev;
    private boolean finishRecSecene;
    /**
     * IR remote devices parsed by dealirData. They are merged into room device lists and kept
     * across fetches until the gateway changes or the screen is rebuilt.
     */
    private List<DevInfo> controlDev = new ArrayList<DevInfo>();
    /**
     * Maps a request tag to the device it concerns. An entry is added only when getTag gets a
     * non-null device, and TimeOutHandle removes it after RESPONSE_TIME.
     */
    private Map<Integer, DevInfo> lastStates;
    private UDPProtocol udpProtocol = new UDPProtocol();
    /**
     * Message codes for MyHandler. Codes 259 and 260 are also used as literals for showing and
     * hiding the progress dialog, so a new code must avoid those two and the codes declared at the
     * end of the class.
     */
    private static final int MSG_ROOM = 10;
    private static final int MSG_TOAST = 20;
    private static final int MSG_LIGHT = 30;
    private static final int MSG_CURTAIN = 40;
    private static final int MSG_AIR = 50;
    /**
     * One flag per packet index of the current multi-packet reply, sized from the first packet's
     * count. null means no packet of that kind has arrived since getData.
     */
    private boolean[] receiveRoomPacket;
    private boolean[] receiveDevPacket;
    private boolean[] receiveSecenePacket;
    private static final int MSG_TV = 60;
    private static final int MSG = 90;
    private static final int MSG_SHOW_VIDE_VIEW = 80;
    private static final int MSG_CONTROL = 70;
    private static final int MSG_TITLE = 100;
    private static final int MSG_CONTROLSECENE = 140;
    /**
     * Milliseconds each TimeOutHandle sleeps before it discards the record of its request, i.e. 12
     * s.
     */
    private final int RESPONSE_TIME = 12000;
    /**
     * Zero-length array used only as a monitor. getTag and the timeout threads both take it before
     * touching timeOutThread and lastStates.
     */
    private byte[] lock = new byte[0];
    private static final int MSG_SECENE = 130;
    /**
     * When true, expiring TimeOutHandles leave both maps untouched.
     */
    private boolean isEnd;
    /**
     * Scratch list. It is cleared and refilled for each scene packet, then appended to
     * Configs.mScenes.
     */
    private List<ConditionInfo> mScenesInfo = new ArrayList<ConditionInfo>();
    /**
     * Pending timeout threads keyed by request tag, created lazily in getTag.
     */
    private Map<Integer, TimeOutHandle> timeOutThread;
    /**
     * Rooms gathered across all room packets of one fetch. dealRoomData publishes it as
     * Configs.roomInfo.
     */
    private List<RoomInfo> updateRoom;
    /**
     * Gateways sorted by name and copied into Configs.udpGatewayInfos when MSG_GET_UDP_GATELIST is
     * handled.
     */
    private List<GatewayInfo> gatewayInfos = new ArrayList<GatewayInfo>();
    /**
     * Set when the gateway confirms a scene activation with status 0. The next device-tab click
     * then reloads everything instead of reusing lanDevInfos, because the scene may have changed
     * device states.
     */
    private boolean isControlScene = false;

    // 请求超时后清除该请求的记录
    private class TimeOutHandle extends Thread {
        /**
         * Request tag from UDPProtocol.getId. It is the key this thread removes from timeOutThread
         * and lastStates when its wait ends.
         */
        private int tag;
        /**
         * Becomes true only if the full wait passed and the records were removed under the lock.
         */
        private boolean isTimeout;

        public TimeOutHandle(int tag) {
            this.tag = tag;
        }

        public boolean isTimeout() {
            return isTimeout;
        }

        /**
         * Sleeps RESPONSE_TIME, then drops its tag's records while holding lock, so it cannot
         * interleave with getTag. An interrupt during the sleep lands in the empty catch, which
         * skips the removal.
         */
        @Override
        public void run() {
            try {
                sleep(RESPONSE_TIME);
                synchronized (lock) {
                    if (!this.isInterrupted() && !isEnd) {

                        if (timeOutThread != null) {
                            timeOutThread.remove(tag);
                        }
                        if (lastStates != null) {
                            DevInfo dev = lastStates.remove(tag);
                        }
                        Main.instance.mCurentFunction.getFunctionType();
                        isTimeout = true;
                    }
                }
            } catch (InterruptedException e) {

            }
        }
    }


    /**
     * The video surface gets the full container width and half of its height. Static Configs state
     * is reset so that scenes, IR data and the version of an earlier gateway are not reused. The
     * gateway list is then loaded from the web service when logged in, or from saved LAN gateways
     * otherwise.
     */
    public ControlElect(Main main, int mViewContainerWidth, int mViewContainerHeight) {
        mMain = main;
        mInstance = this;
        sp = mMain.getSharedPreferences("cfg", Context.MODE_PRIVATE);
        gatewaysp = mMain.getSharedPreferences("gatewaylist", Context.MODE_PRIVATE);
        scaleWidth = mViewContainerWidth;
        scaleHeight = (mViewContainerHeight / 2);
        mHandler = new MyHandler();
        lloCurLayout = mMain.inflate(R.layout.controlelectric);
        spinner_device = (Spinner) lloCurLayout.findViewById(R.id.spinner_device);

        // dealSceneData appends to this list packet by packet, and getDevAndRoom requests scenes
        // only while it is empty, so it must start empty.
        if (Configs.mScenes == null) {
            Configs.mScenes = new ArrayList<ConditionInfo>();
        } else {
            Configs.mScenes.clear();
        }
        if (controlDev == null) {
            controlDev = new ArrayList<DevInfo>();
        } else {
            controlDev.clear();
        }
        // An empty keyState makes getDevAndRoom request IR key states again.
        if (Configs.keyState != null && Configs.keyState.size() > 0) {
            Configs.keyState.clear();
        } else {
            Configs.keyState = new ArrayList<Integer>();
        }
        // An empty devVersion makes the spinner handler query the gateway version before
        // searching.
        Configs.devVersion = "";
        setView();
        if (Configs.isLogin) {
            getequipment();
        } else {
            setDeviceList();
        }
    }

    @Override
    public View getView() {
        return lloCurLayout;
    }

    @Override
    public String getTitle() {
        return mMain.getString(R.string.zhi_neng_jia_ju);
    }

    @Override
    public int getParentType() {
        return 101;
    }

    /**
     * Delayed background work compares the current function's type with 110 to tell whether this
     * screen is still shown before it acts.
     */
    @Override
    public int getFunctionType() {
        return 110;
    }

    /**
     * Only the video stream needs stopping; it exists only after getVideoInfo created it.
     */
    @Override
    public void release() {
        if (showVideo != null) {
            showVideo.release();
        }
    }

    /**
     * Called when the screen is shown again. It shows the loading prompt and reloads the gateway
     * list the same way the constructor does.
     */
    @Override
    public void callBack(Bundle data) {
        mMain.showPrompt(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        if (Configs.isLogin) {
            getequipment();
        } else {
            setDeviceList();
        }
    }

    @Override
    public boolean hasCallback() {
        return true;
    }

    /**
     * Looks up the views and wires their listeners. The device list starts visible and the scene
     * grid hidden. The two tab texts swap their highlight colours and decide which adapter fills
     * each list.
     */
    public void setView() {
        sufVideo = (SurfaceView) lloCurLayout.findViewById(R.id.surface_video);
        mSFH = sufVideo.getHolder();
        // Registering this object keeps mSFH in step with the surface lifecycle; getVideoInfo
        // waits for it.
        mSFH.addCallback(this);

        tv_control_qjms = (TextView) lloCurLayout.findViewById(R.id.tv_control_qjms);
        tv_control_qjms.setBackgroundResource(R.color.green1);
        tv_control_jdkz = (TextView) lloCurLayout.findViewById(R.id.tv_control_jdkz);
        gv_controlelectic = (ListView) lloCurLayout.findViewById(R.id.gv_controlelectic);
        gv_controlsence = (GridView) lloCurLayout.findViewById(R.id.gv_controlsence);
        gv_controlsence.setVisibility(View.GONE);
        gv_controlelectic.setVisibility(View.VISIBLE);
        gv_controlelectic.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Evaluates as (!isNew && mode 2) || mode 1. Web-service control is used in mode
                // 1, and in mode 2 when the reported gateway version matched the fixed list in
                // _onRecord. Positions then index sondev2; in every other case they index
                // lanDevInfos.
                if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {
                    // Types 7 and 10 open the curtain dialog, 8 and 23 the air dialog, and 18 the
                    // TV dialog. Any other type opens nothing.
                    switch (sondev2.get(position).getOp_deviceType()) {
//					控制窗帘---设备类型7
                        case 7:
                            mHandler.obtainMessage(MSG_CURTAIN, position).sendToTarget();
                            break;
                        case 8:
                            mHandler.obtainMessage(MSG_AIR, position).sendToTarget();
                            break;
                        case 10:
                            mHandler.obtainMessage(MSG_CURTAIN, position).sendToTarget();
                            break;
                        //电视 --设备类型18
                        case 18:
                            mHandler.obtainMessage(MSG_TV, position).sendToTarget();
                            break;
                        //暖气 设备类型23
                        case 23:
                            mHandler.obtainMessage(MSG_AIR, position).sendToTarget();
                            break;
                        default:
                            break;
                    }
                } else {
//				直接走局域网
                    switch (lanDevInfos.get(position).getDevCode()) {
//						地暖
                        case 1:
                            mMain.skipTo(928, null);
                            break;
//						涌水器
                        case 2:
                            mMain.skipTo(929, null);
                            break;
//						新风
                        case 3:
                            mMain.skipTo(930, null);
                            break;
//						茶吧机
                        case 4:
                            mMain.skipTo(931, null);
                            break;
//						DVD
                        case 5:

                            // A code-5 device whose ID is neither 5 nor 6 opens nothing.
                            if (lanDevInfos.get(position).getDevId() == 5) {
                                mMain.skipTo(932, null);
                            } else if (lanDevInfos.get(position).getDevId() == 6) {
                                mMain.skipTo(933, null);
                            }
                            break;
//								窗帘
                        case 7:
                            mHandler.obtainMessage(MSG_CURTAIN, position).sendToTarget();
                            break;
                        case 8:
                            mHandler.obtainMessage(MSG_AIR, position).sendToTarget();
                            break;
                        case 10:
                            mHandler.obtainMessage(MSG_CURTAIN, position).sendToTarget();
                            break;
                        //电视 --设备类型18
                        case 18:
                            mHandler.obtainMessage(MSG_TV, position).sendToTarget();
                            break;
                        //暖气 设备类型23
                        case 23:
                            mHandler.obtainMessage(MSG_AIR, position).sendToTarget();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Switches to the scene grid. The web path shows list_scene; the UDP paths show
        // Configs.mScenes, which dealSceneData fills.
        tv_control_qjms.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_control_jdkz.setBackgroundResource(R.color.order_title2);
                tv_control_qjms.setBackgroundResource(R.color.orange1);
                tv_control_jdkz.setVisibility(View.VISIBLE);
                gv_controlsence.setVisibility(View.VISIBLE);
                gv_controlelectic.setVisibility(View.GONE);
                if (Configs.isLogin) {
                    if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {
                        // list_scene is null until a web fetch succeeds, so the grid is emptied
                        // and a prompt is shown instead.
                        if (list_scene == null) {
                            mMain.sendHandlerPrompt(R.string.she_bei_bu_zai_xian);
                            gv_controlsence.setAdapter(null);
                        } else {
                            sceneAdapter = new ConSceneAdapter(mMain);
                            sceneAdapter.setList(list_scene);
                            gv_controlsence.setAdapter(sceneAdapter);
                        }
                    } else {
                        sceneAdapterLAN = new ConSceneAdapterLAN(mMain);
                        sceneAdapterLAN.setList(Configs.mScenes);
                        gv_controlsence.setAdapter(sceneAdapterLAN);
                    }
                } else {
                    sceneAdapterLAN = new ConSceneAdapterLAN(mMain);
                    sceneAdapterLAN.setList(Configs.mScenes);
                    gv_controlsence.setAdapter(sceneAdapterLAN);
                }

            }
        });
        // Activates the tapped scene. The web path calls ControlSence. The UDP paths send
        // openScene, and the gateway's reply arrives as ELEC_RETACTISCENE through
        // controlSceneData.
        gv_controlsence.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                mMain.showPrompt(new OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                if (Configs.isLogin) {
                    if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {
                        // Each branch waits 3 s on a new thread before sending. The web path hides
                        // the prompt in its callback; the UDP paths hide it through hidePrompt,
                        // which waits another 5 s.
                        new Thread() {
                            public void run() {
                                try {
                                    sleep(3000);

                                    Map<String, Object> params = new HashMap<String, Object>();
                                    params.put("houseKey", Configs.houseInfo.getHouseKey());
                                    params.put("devID", devallinfo.getDevID());
                                    params.put("senceID ", list_scene.get(position).getSceneID());
                                    WSParams ps = new WSParams("http://ws.homecontrol.example/", "ControlSence", Configs.wsUrl, params);
                                    WSHelper.callWS(ps, new WSCallBack() {

                                        @Override
                                        public void callBack(Object obj) {
                                            if (obj != null) {
                                                SoapObject soapObj = (SoapObject) obj;
                                                boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
                                                String msg = soapObj.getPropertyAsString("message");
                                                if (isSuccess) {
                                                    isScence = true;
                                                    mMain.sendHandlerPrompt(R.string.cao_zuo_cheng_gong);
                                                } else {
                                                    mMain.sendHandlerPrompt(msg);
                                                }
                                            } else {
                                                mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
                                            }
                                            mMain.hidePrompt();
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            ;
                        }.start();
                    } else {
                        new Thread() {
                            public void run() {
                                try {
                                    sleep(3000);
                                    // Mode 2 wraps the request with targetIP and targetPort, which
                                    // the DDNS relay at ddnsIp port 9888 needs for forwarding.
                                    // Mode 3 sends to the gateway address. getTag(null) registers
                                    // a timeout with no device record.
                                    if (Configs.controlMode == 2) {
                                        UHomeServiceImpl.sendUDPData(Configs.ddnsIp,
                                                9888, udpProtocol.openScene(
                                                        Configs.targetIP, Configs.targetPort,
                                                        Configs.gPassword, Configs.mScenes.get(position)
                                                                .getSceneId(), getTag(null)));
                                    } else if (Configs.controlMode == 3) {
                                        UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.openScene(Configs.gPassword, Configs.mScenes.get(position).getSceneId(),
                                                getTag(null)));
                                    }
                                    hidePrompt();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            ;
                        }.start();
                    }
                } else {
                    new Thread() {
                        public void run() {
                            try {
                                sleep(3000);
                                UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
                                        udpProtocol.openScene(Configs.gPassword, Configs.mScenes.get(position)
                                                .getSceneId(), getTag(null)));
                                hidePrompt();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        ;
                    }.start();
                }


            }

        });

        // Switches back to the device list, highlighting this tab and hiding the scene grid.
        tv_control_jdkz.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_control_jdkz.setBackgroundResource(R.color.orange1);
                tv_control_qjms.setBackgroundResource(R.color.order_title2);
                gv_controlsence.setVisibility(View.GONE);
                gv_controlelectic.setVisibility(View.VISIBLE);
                if (Configs.isLogin) {
                    if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {
                        electicadapter = new Electicadapter(mMain, sondev2);
                        gv_controlelectic.setAdapter(electicadapter);
                    } else {
                        // After a confirmed scene the list is fetched again, because states may
                        // have changed. The flag is cleared first so the next click reuses the
                        // fresh data.
                        if (isControlScene == false) {
                            electicadapterLAN = new ElecticadapterLAN(mMain, lanDevInfos);
                            gv_controlelectic.setAdapter(electicadapterLAN);
                        } else {
                            isControlScene = false;
                            mMain.showPrompt(new OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {

                                }
                            });
                            searchallinfo();
                        }
                    }
                } else {
                    if (isControlScene == false) {
                        electicadapterLAN = new ElecticadapterLAN(mMain, lanDevInfos);
                        gv_controlelectic.setAdapter(electicadapterLAN);
                    } else {
                        isControlScene = false;
                        mMain.showPrompt(new OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });
                        searchallinfo();
                    }
                }

            }
        });


    }

    /**
     * Asks the web service for the house's video equipment and starts a stream for the first
     * entry, unless that entry is type 4. The callback runs off the UI thread, so it only posts
     * MSG_SHOW_VIDE_VIEW to reveal the surface.
     */
    private void getVideoInfo() {
        Map<String, Object> params_spjk = new HashMap<String, Object>();
        params_spjk.put("houseKey", Configs.houseInfo.getHouseKey());
        WSParams ps_spjk = new WSParams("http://ws.homecontrol.example/", "SearchEquipmentForU9", Configs.wsUrl, params_spjk);
        WSHelper.callWS(ps_spjk, new WSCallBack() {

            @Override
            public void callBack(Object obj) {
                if (obj != null) {
                    SoapObject soapObj = (SoapObject) obj;
                    boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
                    if (isSuccess) {
                        SoapObject soapobj_spjk = (SoapObject) soapObj.getProperty("tag");
                        List<Equipment> list_spjk = getequipmentInfo(soapobj_spjk);
                        if (list_spjk != null && !list_spjk.isEmpty() && list_spjk.get(0).getEquipmentTypeID() != 4) {
                            mHandler.obtainMessage(MSG_SHOW_VIDE_VIEW).sendToTarget();
                            Equipment e = list_spjk.get(0);

                            EquipmentInfo equ = new EquipmentInfo();
                            equ.setHouseId(e.getEquipmentHouseID());
                            equ.setIp(e.getEquipmentIP());
                            equ.setPort(Integer.parseInt(e.getEquipmentPort()));
                            equ.setVideoPort(Integer.parseInt(e.getEquipmentPort1()));
                            equ.setUserName(e.getEquipmentName());
                            equ.setPwd(e.getEquipmentPWD());
                            // 等待视频界面创建完成
                            for (int i = 0; i < 3 && mSFH == null; i++) {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e1) {
                                }
                            }
                            if (mSFH != null) {
                                // The old stream is released first, so only one ShowU9Video uses
                                // the surface.
                                if (showVideo != null) {
                                    showVideo.release();
                                }
                                // Video callbacks map numeric codes to prompts; codes not listed
                                // are ignored.
                                showVideo = new ShowU9Video(scaleWidth, scaleHeight, mSFH, equ, 121, new ShowU9Video.Callback() {

                                    @Override
                                    public void onMsg(int msg) {
                                        switch (msg) {
                                            case 700:
                                                mMain.sendHandlerPrompt(R.string.zhao_pian_yi_cun_yu_uhome_wen_jian_jia);
                                                break;
                                            case 701:
                                                mMain.sendHandlerPrompt(R.string.pai_zhao_shi_bai);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onExit(int msg) {
                                        switch (msg) {
                                            case 259:
                                                mMain.sendHandlerPrompt(R.string.zhong_kong_ji_zheng_mang);
                                                break;
                                            case 260:
                                                mMain.sendHandlerPrompt(R.string.shi_pin_yan_zheng_cuo_wu);
                                                break;
                                            case 261:
                                                mMain.sendHandlerPrompt(R.string.ju_jue_lian_jie);
                                                break;
                                            case 600:
                                                mMain.sendHandlerPrompt(R.string.she_bei_yi_tuo_ji);
                                                break;
                                        }
                                    }

                                });
                            }
                        }
                    }
                    // Reached for any non-null response, successful or not.
                    mMain.hidePrompt();
                }
            }
        });
    }

    /**
     * Turns each child of the SOAP "tag" object into an Equipment. A child that fails to convert
     * is logged and skipped. Returns null, not an empty list, when the input is null or has no
     * children, so callers must test for null.
     */
    public List<Equipment> getequipmentInfo(SoapObject quipmentInfos) {
        List<Equipment> list = null;
        SoapObject sobj;
        if (quipmentInfos != null) {
            int count = quipmentInfos.getPropertyCount();
            if (count > 0) {
                list = new ArrayList<Equipment>();
                for (int i = 0; i < count; i++) {
                    try {
                        sobj = (SoapObject) quipmentInfos.getProperty(i);
                        list.add(new Equipment(sobj));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }


    /**
     * Reloads rooms, devices and scenes for the selected gateway. Mode 1, and mode 2 with an old
     * gateway version, use one web call. Other logged-in modes and the logged-out case use UDP
     * requests, with a watchdog thread for the case where no room ever arrives.
     */
    public void searchallinfo() {
        clearData();
        System.out.println("Configs.isNew-->searchallinfo-->" + Configs.isNew + "-->Configs.controlMode-->" + Configs.controlMode);
        if (Configs.isLogin) {
            if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {
                System.out.println("走外网");
                // The saved firstID selects SearchDevAllInfo for that gateway. When nothing was
                // saved, SearchFirstDevAllInfo is called without a devID.
                devID = sp.getString("firstID", "");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("houseKey", Configs.houseInfo.getHouseKey());
                System.out.println(devID + "00    " + devID.equals(""));
                String methodName;
                if (!devID.equals("")) {
                    params.put("devID", devID);
                    methodName = "SearchDevAllInfo";
                } else {
                    methodName = "SearchFirstDevAllInfo";
                }
                // Nulling the lists first means a failed call leaves nothing stale; the scene tab
                // checks list_scene for null.
                list_roomdev = null;
                list_scene = null;
                list_sondev = null;
                WSParams ps = new WSParams("http://ws.homecontrol.example/", methodName, Configs.wsUrl, params);
                WSHelper.callWS(ps, new WSCallBack() {

                    @Override
                    public void callBack(Object obj) {
                        if (obj != null) {
                            SoapObject soapObj = (SoapObject) obj;
                            boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
                            String msg = soapObj.getPropertyAsString("message");
                            if (isSuccess) {
                                try {
                                    SoapObject soapobj = (SoapObject) soapObj.getProperty("tag");
                                    devallinfo = new Eq_CtrModel(soapobj);
                                    list_roomdev = devallinfo.getCurListRoom();
                                    list_scene = devallinfo.getCurListScene();
                                    list_sondev = devallinfo.getCursondev();
                                    // MSG_RECEIVE_FINISH is posted on success, on failure and on a
                                    // null response, so the list is rebuilt each time. Only an
                                    // exception while parsing skips it.
                                    mHandler.obtainMessage(MSG_RECEIVE_FINISH).sendToTarget();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                mHandler.obtainMessage(MSG_RECEIVE_FINISH).sendToTarget();
                            }
                        } else {
                            mHandler.obtainMessage(MSG_RECEIVE_FINISH).sendToTarget();
                        }
                    }
                });
            } else if (Configs.controlMode == 2 || Configs.controlMode == 3) {
                System.out.println("转发获取");
                devID = sp.getString("firstID", "");
                // Watchdog: after 3 s, if this screen is still current (type 110) and no room has
                // arrived, MSG_TITLE builds the list from whatever exists and shows a prompt.
                new Thread() {
                    public void run() {
                        try {
                            sleep(3000);
                            if (Main.instance.mCurentFunction.getFunctionType() != 110) {
                                return;
                            }
                            if (Configs.roomInfo == null || Configs.roomInfo.size() == 0) {
                                mHandler.obtainMessage(MSG_TITLE).sendToTarget();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }.start();
                getData();
            }
        } else {
            // Without login only the LAN gateway is used, with the same watchdog as the relayed
            // path.
            System.out.println("直接走局域网");
            devID = sp.getString("firstID", "");
            new Thread() {
                public void run() {
                    try {
                        sleep(3000);
                        if (Main.instance.mCurentFunction.getFunctionType() != 110) {
                            return;
                        }
                        if (Configs.roomInfo == null || Configs.roomInfo.size() == 0) {
                            mHandler.obtainMessage(MSG_TITLE).sendToTarget();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }.start();
            getData();
        }
    }

    /**
     * Empties the per-fetch accumulators, creating them when null. dealRoomData later replaces
     * Configs.roomInfo with updateRoom, so after the first room packet both names refer to one
     * list.
     */
    private void clearData() {
        if (lists == null) {
            lists = new ArrayList<AlarmDevInfo>();
        } else {
            lists.clear();
        }
        if (updateRoom == null) {
            updateRoom = new ArrayList<RoomInfo>();
        } else {
            updateRoom.clear();
        }
        if (perDev == null) {
            perDev = new ArrayList<DevInfo>();
        } else {
            perDev.clear();
        }
        if (Configs.roomInfo == null) {
            Configs.roomInfo = new ArrayList<RoomInfo>();
        } else {
            Configs.roomInfo.clear();
        }
    }


    /**
     * Resets the packet bitmaps and completion flags so the first packet of each kind sizes a new
     * bitmap. A bitmap left over from an earlier fetch would reject the new packets as duplicates.
     * The requests are sent only after the reset.
     */
    private void getData() {
        receiveRoomPacket = null;
        receiveDevPacket = null;
        receiveSecenePacket = null;
        finishRecRoom = false;
        finishRecDev = false;
        finishRecSecene = false;

        clearData();
        getDevAndRoom();
    }


    /**
     * Draws a fresh ID from UDPProtocol.getId and starts a TimeOutHandle for it. When dev is
     * non-null, the device is also recorded in lastStates under that ID. Both maps are created
     * lazily and changed only under lock. Every call starts a thread that sleeps RESPONSE_TIME.
     */
    @SuppressLint("UseSparseArrays")
    private int getTag(DevInfo dev) {
        int tag = UDPProtocol.getId();
        synchronized (lock) {
            if (timeOutThread == null) {
                timeOutThread = new HashMap<Integer, TimeOutHandle>();
            }
            TimeOutHandle t = new TimeOutHandle(tag);
            timeOutThread.put(tag, t);
            t.start();
            if (dev != null) {
                if (lastStates == null) {
                    lastStates = new HashMap<Integer, DevInfo>();
                }
                lastStates.put(tag, dev);
            }
        }
        return tag;
    }

//对接收的数据进行处理
    public static void onRecord(ReceiveData recData) {
        // Static entry point for received UDP packets; it forwards each packet to the current
        // instance.
        if (mInstance != null) {
            mInstance._onRecord(recData);
        }
    }

    public void _onRecord(ReceiveData recData) {
        // Dispatches a packet by its type int at offset 8. For TP_ELECTRIC the tag is at 12 and
        // the command at 16; for TP_ZNBOX the sub-command is at 12. Mode 1 handles only the
        // terminal answer below.
        System.out.println("Configs.controlMode---->:" + Configs.controlMode);
        byte[] buff = recData.getData();
        // Answer to the queryTerminal sent from the spinner, checked on the raw buffer in every
        // mode. State is at 32, the IPv4 address at 24–27 and the port at 28. Only an online
        // terminal updates targetIP and targetPort, which every relayed request needs.
        if (ByteConvert.getInt(buff, 8) == PackType.TP_GETUSERIP.getValue()) {
            try {
                int devState = ByteConvert.getInt(buff, 32);
                if (devState == TermState.TERM_ONLINE.getValue()) {
                    byte[] ipByte = new byte[4];
                    System.arraycopy(buff, 24, ipByte, 0, 4);
                    InetAddress netAddress = InetAddress.getByAddress(ipByte);
                    Configs.targetIP = netAddress.getHostAddress();
                    Configs.targetPort = ByteConvert.getInt(buff, 28);
                    System.out.println("ip为-->" + Configs.targetIP + "端口为-->" + Configs.targetPort + "是否在线：" + ByteConvert.getInt(buff, 32));
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        // In mode 2 the first 20 bytes of a packet come before the gateway's own packet. They are
        // cut off so the offsets used below match those of mode 3.
        if (Configs.controlMode == 2) {
            byte[] buffDDNS;
            buffDDNS = new byte[buff.length - 20];
            System.arraycopy(buff, 20, buffDDNS, 0, buffDDNS.length);
            int type = ByteConvert.getInt(buffDDNS, 8);
            int cmd = ByteConvert.getInt(buffDDNS, 16);
            int tag = ByteConvert.getInt(buffDDNS, 12);
            if (type == PackType.TP_ELECTRIC.getValue()) {
                // Each reply command goes to its parser with the gateway packet, so offsets inside
                // the parsers are relative to the gateway packet.
                if (cmd == Elec.ELEC_RETROOM.getValue()) {
                    dealRoomData(buffDDNS, tag);
                } else if (cmd == Elec.ELEC_RETDEVICE.getValue()) {
                    dealDevData(buffDDNS, tag);
                } else if (cmd == Elec.ELEC_RETSTATUS.getValue()) {
                    dealDevInfoData(buffDDNS);
                } else if (cmd == Elec.ElEC_RETSCENCE.getValue()) {
                    dealSceneData(buffDDNS, tag);
                } else if (cmd == Elec.ELEC_RETACTISCENE.getValue()) {
                    controlSceneData(buffDDNS);
                }
            } else if (type == PackType.TP_ZNBOX.getValue()) {
                // TP_ZNBOX packets carry their sub-command at offset 12, where TP_ELECTRIC packets
                // keep the tag.
                int verCmd = ByteConvert.getInt(buffDDNS, 12);
//				版本号包
                if (verCmd == Gateway.CMD_ZNBOX_VER_REP.getValue()) {
                    System.out.println("收到版本号包");
                    // The version reply holds IR state at 52, IR power at 60, and a 32-byte GBK
                    // version text from offset 16, trimmed.
                    Configs.IRstate = ByteConvert.getInt(buffDDNS, 52);
                    Configs.IRpower = ByteConvert.getInt(buffDDNS, 60);
                    System.out.println("Configs.IRstate:" + Configs.IRstate);
                    System.out.println("Configs.IRpower:" + Configs.IRpower);
                    try {
                        Ver = new String(buffDDNS, 16, 32, "GBK").trim();
                        Configs.devVersion = Ver;
                        // A version equal to one of these nine strings sets isNew false, which
                        // sends mode-2 control through the web service. Any other text sets isNew
                        // true. MSG_RECEIVE_FINISH asks for IR remotes only when isNew is set and
                        // IRstate is 1.
                        if ("TC-U9WG-B-G10-HW-V10".equals(Ver) || "TC-U9WG-B-V10".equals(Ver) || "TC-U9WG-B-CZ-G10-V10".equals(Ver) || "TC-U9WG-B-HW-V10".equals(Ver)
                                || "TC-U9WG-B-G10-HW-V11".equals(Ver) || "TC-U9WG-B-V11".equals(Ver) || "TC-U9WG-B-CZ-G10-V11".equals(Ver) || "TC-U9WG-B-HW-V11".equals(Ver)
                                || "TC-U9WG-B-CZ-V11".equals(Ver)) {
                            Configs.isNew = false;
                        } else {
                            Configs.isNew = true;
                        }
                        System.out.println("程序版本号:-->" + Ver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (verCmd == Gateway.CMD_ZNBOX_GET_IR_REMOTE_REP.getValue()) {
                    dealirData(buffDDNS);
                } else if (verCmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
//				收到红外控制包
                    if (ByteConvert.getInt(buffDDNS, 16) > 0) {
                        if (Configs.keyState != null && Configs.keyState.size() > 0) {
                            for (int i = 0; i < ByteConvert.getInt(buffDDNS, 16) && i * 4 + 24 <= buffDDNS.length; i++) {
                                if (!Configs.keyState.contains(ByteConvert.getInt(buffDDNS, i * 4 + 20))) {
                                    Configs.keyState.add(ByteConvert.getInt(buffDDNS, i * 4 + 20));
                                    System.out.println("收到：" + ByteConvert.getInt(buffDDNS, i * 4 + 20));
                                }
                            }
                        } else {
                            Configs.keyState = new ArrayList<Integer>();
                            for (int i = 0; i < ByteConvert.getInt(buffDDNS, 16) && i * 4 + 24 <= buffDDNS.length; i++) {
                                Configs.keyState.add(ByteConvert.getInt(buffDDNS, i * 4 + 20));
                                System.out.println("收到：" + ByteConvert.getInt(buffDDNS, i * 4 + 20));
                            }
                        }
                    } else {
                        if (Configs.keyState != null && Configs.keyState.size() > 0) {
                            Configs.keyState.clear();
                        } else {
                            Configs.keyState = new ArrayList<Integer>();
                        }
                    }
                }
            }
        } else if (Configs.controlMode == 3) {
            // Mode 3 packets have no 20-byte prefix, so the same offsets apply to buff directly;
            // this branch mirrors the mode 2 one.
            int type = ByteConvert.getInt(buff, 8);
            int cmd = ByteConvert.getInt(buff, 16);
            int tag = ByteConvert.getInt(buff, 12);
            if (type == PackType.TP_ELECTRIC.getValue()) {
                if (cmd == Elec.ELEC_RETROOM.getValue()) {
                    dealRoomData(buff, tag);
                } else if (cmd == Elec.ELEC_RETDEVICE.getValue()) {
                    dealDevData(buff, tag);
                } else if (cmd == Elec.ELEC_RETSTATUS.getValue()) {
                    dealDevInfoData(buff);
                } else if (cmd == Elec.ElEC_RETSCENCE.getValue()) {
                    dealSceneData(buff, tag);
                } else if (cmd == Elec.ELEC_RETACTISCENE.getValue()) {
                    controlSceneData(buff);
                }
            } else if (type == PackType.TP_ZNBOX.getValue()) {
                int verCmd = ByteConvert.getInt(buff, 12);
//				版本号包
                if (verCmd == Gateway.CMD_ZNBOX_VER_REP.getValue()) {
                    System.out.println("收到版本号包");
                    Configs.IRstate = ByteConvert.getInt(buff, 52);
                    Configs.IRpower = ByteConvert.getInt(buff, 60);
                    System.out.println("Configs.IRstate:" + Configs.IRstate);
                    System.out.println("Configs.IRpower:" + Configs.IRpower);
                    try {
                        Ver = new String(buff, 16, 32, "GBK").trim();
                        Configs.devVersion = Ver;
                        if ("TC-U9WG-B-G10-HW-V10".equals(Ver) || "TC-U9WG-B-V10".equals(Ver) || "TC-U9WG-B-CZ-G10-V10".equals(Ver) || "TC-U9WG-B-HW-V10".equals(Ver)
                                || "TC-U9WG-B-G10-HW-V11".equals(Ver) || "TC-U9WG-B-V11".equals(Ver) || "TC-U9WG-B-CZ-G10-V11".equals(Ver) || "TC-U9WG-B-HW-V11".equals(Ver)
                                || "TC-U9WG-B-CZ-V11".equals(Ver)) {
                            Configs.isNew = false;
                        } else {
                            Configs.isNew = true;
                        }
                        System.out.println("程序版本号:-->" + Ver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (verCmd == Gateway.CMD_ZNBOX_GET_IR_REMOTE_REP.getValue()) {
                    dealirData(buff);
                } else if (verCmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
//				收到红外控制包
                    if (ByteConvert.getInt(buff, 16) > 0) {
                        if (Configs.keyState != null && Configs.keyState.size() > 0) {
                            for (int i = 0; i < ByteConvert.getInt(buff, 16) && i * 4 + 24 <= buff.length; i++) {
                                if (!Configs.keyState.contains(ByteConvert.getInt(buff, i * 4 + 20))) {
                                    Configs.keyState.add(ByteConvert.getInt(buff, i * 4 + 20));
                                    System.out.println("收到：" + ByteConvert.getInt(buff, i * 4 + 20));
                                }
                            }
                        } else {
                            Configs.keyState = new ArrayList<Integer>();
                            for (int i = 0; i < ByteConvert.getInt(buff, 16) && i * 4 + 24 <= buff.length; i++) {
                                Configs.keyState.add(ByteConvert.getInt(buff, i * 4 + 20));
                                System.out.println("收到：" + ByteConvert.getInt(buff, i * 4 + 20));
                            }
                        }
                    } else {
                        if (Configs.keyState != null && Configs.keyState.size() > 0) {
                            Configs.keyState.clear();
                        } else {
                            Configs.keyState = new ArrayList<Integer>();
                        }
                    }
                }
            }
        }
    }

    //	对红外数据进行处理
    private synchronized void dealirData(byte[] receiveData) {

        System.out.println("收到红外遥控器回包");

        // The remote count is at 16. Each remote is a 28-byte record from offset 20: ID int, code
        // int and a 16-byte GBK name. A record is read only if it ends inside the buffer (i*28+44
        // <= length), so two remotes need 76 bytes.
        int remoteCnt = ByteConvert.getInt(receiveData, 16);
        DevInfo dev;
        if (remoteCnt > 0) {
            for (int i = 0; i < remoteCnt && i * 28 + 44 <= receiveData.length; i++) {
                try {
                    dev = new DevInfo();
                    dev.setDevId(ByteConvert.getInt(receiveData, i * 28 + 20));
                    dev.setDevCode(ByteConvert.getInt(receiveData, i * 28 + 24));
                    dev.setDevName(new String(receiveData, i * 28 + 28, 16, "GBK").trim());
                    // Every remote is placed in room 1 with status 100, so IR remotes appear only
                    // under the room whose ID is 1.
                    dev.setRoomId(1);
                    dev.setStatus(100);
                    // contains relies on DevInfo.equals, so a remote parsed again is not added
                    // twice. A blank name skips the record.
                    if (!controlDev.contains(dev) && !dev.getDevName().equals("")) {
                        controlDev.add(dev);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Rooms that already have a device list get only the remotes they lack. Rooms without
            // one get a new list with their matching remotes.
            for (RoomInfo roomInfo : Configs.roomInfo) {
                if (roomInfo.getDevs() != null) {
                    for (DevInfo devInfo : controlDev) {
                        if (roomInfo.getRoomId() == devInfo.getRoomId()) {
                            if (!roomInfo.getDevs().contains(devInfo)) {
                                roomInfo.getDevs().add(devInfo);
                            }
                        }
                    }
                } else {
                    List<DevInfo> devInfos = new ArrayList<DevInfo>();
                    for (DevInfo devInfo : controlDev) {
                        if (roomInfo.getRoomId() == devInfo.getRoomId()) {
                            devInfos.add(devInfo);
                        }
                    }
                    roomInfo.setDevs(devInfos);
                }
            }
            for (DevInfo devInfo : controlDev) {
                System.out.println("devInfo-->ID:-->" + devInfo.getDevId());
                System.out.println("devInfo-->Code:-->" + devInfo.getDevCode());
                System.out.println("devInfo-->name:-->" + devInfo.getDevName());
            }
        }
        // MSG_ROOM is posted even when the count was zero, so the list is rebuilt after every IR
        // reply.
        mHandler.obtainMessage(MSG_ROOM).sendToTarget();
    }

    private synchronized void controlSceneData(byte[] receiveData) {
        System.out.println("收到情景控制包");
        // The result int at 20 goes to MSG_CONTROLSECENE. There -1 and -2 give error prompts and 0
        // marks the scene as applied.
        int status = ByteConvert.getInt(receiveData, 20);
        mHandler.obtainMessage(MSG_CONTROLSECENE, status).sendToTarget();
    }

    //	对需要更新的单个设备进行处理
    private synchronized void dealDevInfoData(byte[] receiveData) {
        System.out.println("收到操作设备包");
        // The device ID is at 20 and the status at 28. The Bundle is attached as msg data, which
        // the MSG_DEAL_DEV_INFO case reads.
        int devID = ByteConvert.getInt(receiveData, 20);
        int status = ByteConvert.getInt(receiveData, 28);
        Bundle bundle = new Bundle();
        bundle.putInt("devID", devID);
        bundle.putInt("status", status);
        Message handlermsg = mHandler.obtainMessage(MSG_DEAL_DEV_INFO, bundle);
        handlermsg.setData(bundle);
        handlermsg.sendToTarget();
    }

    //	房间处理
    private synchronized void dealRoomData(byte[] receiveData, int tag) {
        System.out.println("收到房间回包");
        // A packet must reach at least the room count at 24–27; shorter ones are dropped.
        if (receiveData.length < 28) {
            return;
        }
        RoomInfo room = null;
        // The packet count and the 1-based index are shorts at 20–21 and 22–23. An index of 0, or
        // one above the count, is rejected.
        short packetCnt = ByteConvert.getShort(receiveData[20], receiveData[21]);
        short packetIdx = ByteConvert.getShort(receiveData[22], receiveData[23]);
        Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx " + packetIdx);
        if (packetCnt < packetIdx || packetIdx < 1) {
            return;
        }
        // The first packet of a fetch sizes the bitmap from its count. A later packet whose index
        // is beyond it or already seen is dropped. With count 3 and arrivals 2, 1, 2, 3, the
        // second 2 is ignored and the set completes on 3.
        if (receiveRoomPacket == null) {
            receiveRoomPacket = new boolean[packetCnt];
        } else if (packetIdx > receiveRoomPacket.length || receiveRoomPacket[packetIdx - 1]) {
            return;
        }
        int roomCnt = ByteConvert.getInt(receiveData, 24);
        System.out.println("-----roomCnt------" + roomCnt);
        // A count of -1 returns before the packet is marked, so that packet never counts toward
        // completion.
        if (roomCnt == -1) {
            return;
        }

        // Rooms are 20-byte records from offset 28: ID int, then a 16-byte GBK name. Record i ends
        // at i*20+48, so two rooms need 68 bytes.
        for (int i = 0; i < roomCnt && i * 20 + 48 <= receiveData.length; i++) {
            try {
                room = new RoomInfo();
                room.setRoomId(ByteConvert.getInt(receiveData, i * 20 + 28));
                room.setRoomName(new String(receiveData, i * 20 + 32, 16, "GBK").trim());
                System.out.println("-----------房间名称--------------" + room.getRoomName());
                updateRoom.add(room);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Publishing updateRoom makes rooms from every packet of this fetch add up in
        // Configs.roomInfo.
        Configs.roomInfo = updateRoom;
        receiveRoomPacket[packetIdx - 1] = true;
        boolean finish = true;
        for (boolean flag : receiveRoomPacket) {
            if (!flag) {
                finish = flag;
                break;
            }
        }
        finishRecRoom = finish;
        // MSG_RECEIVE_FINISH is posted only once every room packet is in; it starts building the
        // device list.
        if (finishRecRoom) {
            mHandler.obtainMessage(MSG_RECEIVE_FINISH).sendToTarget();
        }
    }

    /**
     * Parses device packets into perDev and hands perDev out to the rooms. Devices are attached
     * only to rooms already in Configs.roomInfo, so room packets need to come first. Completing
     * the device set posts no message.
     */
    private synchronized void dealDevData(byte[] receiveData, int tag) {
        System.out.println("收到设备回包");
        if (receiveData.length < 28) {
            return;
        }
        short packetCnt = 0;
        short packetIdx = 0;
        DevInfo devInfo = null;
        packetCnt = ByteConvert.getShort(receiveData[20], receiveData[21]);
        packetIdx = ByteConvert.getShort(receiveData[22], receiveData[23]);
        Log.d(TAG, "device data [ packetCnt " + packetCnt + " packetIdx " + packetIdx);
        if (packetCnt < packetIdx || packetIdx < 1) {
            return;
        }
        if (receiveDevPacket == null) {
            receiveDevPacket = new boolean[packetCnt];
        } else if (packetIdx > receiveDevPacket.length || receiveDevPacket[packetIdx - 1]) {
            return;
        }
        int devCnt = ByteConvert.getInt(receiveData, 24);
        System.out.println("-----devCnt------" + devCnt);
        if (devCnt == -1) {
            return;
        }
        // Devices are 32-byte records from 28: ID, unit and code ints, a 16-byte GBK name at +12,
        // then room and status shorts at +28 and +30. One device needs 60 bytes.
        for (int i = 0; i < devCnt && i * 32 + 60 <= receiveData.length; i++) {
            try {
                devInfo = new DevInfo();
                devInfo.setDevId(ByteConvert.getInt(receiveData, i * 32 + 28));
                devInfo.setDevUnit(ByteConvert.getInt(receiveData, i * 32 + 32));
                devInfo.setDevCode(ByteConvert.getInt(receiveData, i * 32 + 36));
                devInfo.setDevName(new String(receiveData, i * 32 + 40, 16, "GBK").trim());
                devInfo.setRoomId(ByteConvert.getShort(receiveData[i * 32 + 56], receiveData[i * 32 + 57]));
                devInfo.setStatus(ByteConvert.getShort(receiveData[i * 32 + 58], receiveData[i * 32 + 59]));
                if (!perDev.contains(devInfo) && !devInfo.getDevName().equals("")) {
                    perDev.add(devInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each packet replaces every room's list with a fresh one built from perDev. Anything
        // merged in earlier, such as IR remotes, is gone until it is merged again.
        for (RoomInfo roomInfo : Configs.roomInfo) {
            List<DevInfo> devInfos = new ArrayList<DevInfo>();
            for (DevInfo devInfo2 : perDev) {
                if (roomInfo.getRoomId() == devInfo2.getRoomId()) {
                    devInfos.add(devInfo2);
                }
            }
            roomInfo.setDevs(devInfos);
        }
        receiveDevPacket[packetIdx - 1] = true;
        boolean finish = true;
        for (boolean flag : receiveDevPacket) {
            if (!flag) {
                finish = flag;
                break;
            }
        }
        finishRecDev = finish;
    }

    /**
     * Scene packets use the room layout: 20-byte records from offset 28 with an ID int and a
     * 16-byte GBK name. Unlike rooms, a packet with a scene or packet count of zero or less is
     * dropped before it is tracked.
     */
    private synchronized void dealSceneData(byte[] receiveData, int tag) {
        System.out.println("收到情景回包");
        if (receiveData.length < 28) {
            return;
        }
        short packetCnt = ByteConvert.getShort(receiveData[20], receiveData[21]);
        short packetIdx = ByteConvert.getShort(receiveData[22], receiveData[23]);
        int sceneCnt = ByteConvert.getInt(receiveData, 24);
        Log.v(TAG, "packetCnt=" + packetCnt + " packetIdx=" + packetIdx
                + " sceneCnt=" + sceneCnt);
        if (sceneCnt <= 0 || packetCnt <= 0 || packetIdx < 1 || packetIdx > packetCnt) {
            return;
        }
        if (receiveSecenePacket == null) {
            receiveSecenePacket = new boolean[packetCnt];
        } else if (packetIdx > receiveSecenePacket.length || receiveSecenePacket[packetIdx - 1]) {
            return;
        }
        receiveSecenePacket[packetIdx - 1] = true;
        mScenesInfo.clear();
        for (int i = 0; i < sceneCnt && i * 20 + 48 <= receiveData.length; i++) {
            try {
                ConditionInfo cond = new ConditionInfo();
                cond.setSceneId(ByteConvert.getInt(receiveData, i * 20 + 28));
                cond.setSceneName(new String(receiveData, i * 20 + 32, 16, "GBK").trim());
                System.out.println("-----------情景模式---------------" + cond.getSceneName());
                mScenesInfo.add(cond);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Appending to Configs.mScenes makes all packets add up. That list stays filled across
        // fetches, so getDevAndRoom does not ask for scenes again.
        Configs.mScenes.addAll(mScenesInfo);
        receiveSecenePacket[packetIdx - 1] = true;
        boolean finish = true;
        for (boolean flag : receiveSecenePacket) {
            if (!flag) {
                finish = flag;
                break;
            }
        }
        finishRecSecene = finish;
        // A complete set posts MSG_SECENE, which rebuilds the scene grid from Configs.mScenes.
        if (finishRecSecene) {
            mHandler.obtainMessage(MSG_SECENE).sendToTarget();
        }
    }


    //控制设备接口
    public static void onRecord(int position, int status) {
        // Static entry that forwards a device command to the current instance. position indexes
        // sondev2 or lanDevInfos, depending on the same mode test that control uses.
        if (mInstance != null) {
            mInstance.control(position, status);
        }
    }

//    设备控制接口
    public void control(final int position, final int status) {
        mMain.showPrompt(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        // Web path: ControlSonDev gets the sub-device's operate ID, the wanted status and the
        // gateway ID from devallinfo. The returned Sondev's status, not the requested one, is
        // written back through MSG_CONTROL.
        if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("houseKey", Configs.houseInfo.getHouseKey());
            params.put("opid", sondev2.get(position).getOperate_id());
            params.put("status", status);
            params.put("devID", devallinfo.getDevID());
            WSParams ps = new WSParams("http://ws.homecontrol.example/", "ControlSonDev", Configs.wsUrl, params);
            WSHelper.callWS(ps, new WSCallBack() {

                @Override
                public void callBack(Object obj) {
                    try {
                        if (obj != null) {
                            SoapObject soapObj = (SoapObject) obj;
                            boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
                            String msg = soapObj.getPropertyAsString("message");
                            if (isSuccess) {
                                SoapObject soapobj = (SoapObject) soapObj.getProperty("tag");
                                control_sondev = new Sondev(soapobj);
                                Bundle data = new Bundle();
                                System.out.println(control_sondev.getStatus());
                                data.putInt("status", status);
                                data.putInt("position", position);
                                data.putInt("sondev_status", control_sondev.getStatus());
                                Message handlermsg = mHandler.obtainMessage(MSG_CONTROL, control_sondev);
                                handlermsg.setData(data);
                                handlermsg.sendToTarget();
                            } else {
                                mMain.sendHandlerPrompt(msg);
                            }
                        } else {
                            mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mMain.hidePrompt();
                }
            });
        } else {
            // On the UDP path, the room and device bitmaps and flags are cleared before the
            // command is sent.
            receiveRoomPacket = null;
            finishRecRoom = false;
            finishRecDev = false;
            receiveDevPacket = null;
            System.out.println("port:-->" + Configs.gPort);
            System.out.println("Configs.targetIP:-->" + Configs.targetIP + "targetPort:-->" + Configs.targetPort);
            System.out.println("Configs.ddnsIp:-->" + Configs.ddnsIp);
            // The device ID and unit come from lanDevInfos[position]. The gateway answers with
            // ELEC_RETSTATUS, which dealDevInfoData turns into MSG_DEAL_DEV_INFO to update the
            // stored status. Any other mode sends nothing.
            if (Configs.controlMode == 2) {
                UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888, udpProtocol.ctlDevice(Configs.targetIP, Configs.targetPort, Configs.gPassword,
                        lanDevInfos.get(position).getDevId(), lanDevInfos.get(position).getDevUnit(), Configs.devID, status, getTag(null)));
            } else if (Configs.controlMode == 3) {
                UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.ctlDevice(Configs.gPassword, lanDevInfos.get(position).getDevId(), lanDevInfos.get(position).getDevUnit(),
                        Configs.devID, status, getTag(null)));
            }
            // The prompt is hidden after 5 s whether or not a reply arrived.
            hidePrompt();
        }
    }

    //空调
    public void adjust_condinationer(Message msg) {
        // Opens the air-conditioner dialog for the device at the posted position. The status
        // encodes power, mode and temperature: 0 is off, and 16 to 45 combine the mode offset with
        // a temperature.
        final int air_position = (Integer) msg.obj;
        int air_pro;
        if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {
            air_pro = sondev2.get(air_position).getStatus();
        } else {
            air_pro = lanDevInfos.get(air_position).getStatus();
        }
        // Status -2 counts as offline and 0 as off. Any other value outside 16..45 becomes 26. For
        // example 50 is replaced by 26 and then shown as cooling at 26℃.
        if (air_pro != -2 && air_pro != 0 && (air_pro < 16 || air_pro > 45)) {
            air_pro = 26;
        }
        if (air_pro == -2) {
            mMain.sendHandlerPrompt(R.string.gai_she_bei_bu_zai_xian);
        } else {
            dialog = new Dialog(mMain, R.style.MyDialog);
            View view = View.inflate(mMain,
                    R.layout.airconditioner, null);
            final ImageView btn_air_no = (ImageView) view.findViewById(R.id.btn_air_no);
            final ImageView btn_air_off = (ImageView) view.findViewById(R.id.btn_air_off);
            TextView txton = (TextView) view.findViewById(R.id.txton);
            TextView txtoff = (TextView) view.findViewById(R.id.txtoff);
            final ImageView air_up = (ImageView) view.findViewById(R.id.img_up);
            final ImageView air_down = (ImageView) view.findViewById(R.id.img_down);
            Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            final SeekBar seekbar_air = (SeekBar) view.findViewById(R.id.seekbar_air);
            final TextView air_status = (TextView) view.findViewById(R.id.air_status);
            RelativeLayout rloSwitch = (RelativeLayout) view.findViewById(R.id.rloSwitch);
            final TextView txtZhiLen = (TextView) view.findViewById(R.id.txtZhiLen);
            final TextView txtZhiRe = (TextView) view.findViewById(R.id.txtZhiRe);
            final TextView txtMoShi = (TextView) view.findViewById(R.id.txtMoShi);
            txtZhiLen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtMoShi.setText(R.string.zhi_len);
                    txtZhiRe.setBackgroundColor(Color.GRAY);
                    txtZhiLen.setBackgroundResource(R.drawable.bt_greenbg);
                    moshi = 15;
                }
            });
            txtZhiRe.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtMoShi.setText(R.string.zhi_re);
                    txtZhiRe.setBackgroundResource(R.drawable.bt_bg);
                    txtZhiLen.setBackgroundColor(Color.GRAY);
                    moshi = 30;
                }
            });

            // A positive status shows the "on" icon; the confirm button later reads that icon's
            // visibility to choose between a setting and 0.
            if (air_pro > 0) {
                btn_air_no.setVisibility(View.VISIBLE);
                btn_air_off.setVisibility(View.GONE);
            } else {
                btn_air_no.setVisibility(View.GONE);
                btn_air_off.setVisibility(View.VISIBLE);
            }
            // A status above 30 is read as heating and shown as status − 15, so 41 shows 26°C.
            // Otherwise it is cooling and shown as is, with 0 shown as 16℃.
            if (air_pro > 30) {
                txtMoShi.setText(R.string.zhi_re);
                txtZhiRe.setBackgroundResource(R.drawable.bt_bg);
                txtZhiLen.setBackgroundColor(Color.GRAY);
                moshi = 30;
                if (air_pro == -2) {
                    air_status.setText(R.string.gai_she_bei_bu_zai_xian);
                } else {
                    air_status.setText(air_pro - 15 + "°C");
                }
            } else {
                txtMoShi.setText(R.string.zhi_len);
                txtZhiRe.setBackgroundColor(Color.GRAY);
                txtZhiLen.setBackgroundResource(R.drawable.bt_greenbg);
                moshi = 15;
                if (air_pro == -2) {
                    air_status.setText(R.string.gai_she_bei_bu_zai_xian);
                }
                if (air_pro == 0) {
                    air_status.setText("16℃");
                } else {
                    air_status.setText(air_pro + "℃");
                }
            }
            // The slider is set to status − moshi − 1: 41 − 30 − 1 = 10 when heating, 26 − 15 − 1
            // = 10 when cooling. For status 0 this gives −16, which SeekBar clamps to its minimum.
            seekbar_air.setProgress(air_pro - moshi - 1);
            if (air_pro == -2) {
                air_status.setText(R.string.gai_she_bei_bu_zai_xian);
            }
            // Turning off resets the display to 16℃ with progress 0. Turning on resets it to 26℃
            // with progress 10, matching progress + 16.
            rloSwitch.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (btn_air_no.getVisibility() == View.VISIBLE) {
                        btn_air_no.setVisibility(View.GONE);
                        btn_air_off.setVisibility(View.VISIBLE);
                        air_status.setText("16℃");
                        seekbar_air.setProgress(0);
                    } else {
                        btn_air_off.setVisibility(View.GONE);
                        btn_air_no.setVisibility(View.VISIBLE);
                        air_status.setText("26℃");
                        seekbar_air.setProgress(10);
                    }
                }
            });
            txton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    btn_air_no.setVisibility(View.VISIBLE);
                    btn_air_off.setVisibility(View.GONE);
                }
            });
            txtoff.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    btn_air_no.setVisibility(View.GONE);
                    btn_air_off.setVisibility(View.VISIBLE);
                }
            });
            seekbar_air.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label is always progress + 16, whatever the mode, so progress 10 shows
                    // 26℃.
                    air_status.setText(progress + 16 + "℃");
                }
            });
            air_up.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The arrow buttons move one step but stop at 16 going up and at 1 going down;
                    // dragging the slider is not limited this way.
                    if (seekbar_air.getProgress() < 16) {
                        int value = seekbar_air.getProgress() + 1;
                        seekbar_air.setProgress(value);
                    }
                }
            });
            air_down.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (seekbar_air.getProgress() > 1) {
                        int value = seekbar_air.getProgress() - 1;
                        seekbar_air.setProgress(value);
                    }
                }
            });
            btnConfirm.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With power on, the status sent is progress + 1 + moshi; progress 10 in
                    // heating sends 41. With power off it sends 0.
                    if (btn_air_no.getVisibility() == View.VISIBLE) {
                        control(air_position, seekbar_air.getProgress() + 1 + moshi);
                    } else {
                        control(air_position, 0);
                    }
                    dialog.cancel();
                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.setContentView(view);
            dialog.show();
        }
    }

    //灯
    public void adjust_light(Message msg) {
        // Opens the on/off dialog for a light. Status -2 counts as offline. Any positive status
        // shows the "on" icon; 100 turns the light on and 0 turns it off.
        int light_pro;
        final int light_position = (Integer) msg.obj;
        if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {
            light_pro = sondev2.get(light_position).getStatus();
        } else {
            light_pro = lanDevInfos.get(light_position).getStatus();
        }

        if (light_pro == -2) {
            mMain.sendHandlerPrompt(R.string.gai_she_bei_bu_zai_xian);
        } else {
            dialog = new Dialog(mMain, R.style.MyDialog);
            View view = View.inflate(mMain, R.layout.light, null);
            TextView txtDevName = (TextView) view.findViewById(R.id.txtDevName);
            TextView txton = (TextView) view.findViewById(R.id.txton);
            TextView txtoff = (TextView) view.findViewById(R.id.txtoff);
            RelativeLayout rloSwitch = (RelativeLayout) view.findViewById(R.id.rloSwitch);
            Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            final ImageView btn_no = (ImageView) view.findViewById(R.id.btn_no);
            final ImageView btn_off = (ImageView) view.findViewById(R.id.btn_off);

            if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {
                txtDevName.setText(sondev2.get(light_position).getDevName());
            } else {
                txtDevName.setText(lanDevInfos.get(light_position).getDevName());
            }
            btnConfirm.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Confirm sends the state the icons show. The switch area and the on/off texts
                    // send at once and close the dialog.
                    if (btn_no.getVisibility() == View.GONE) {
                        control(light_position, 0);
                    } else {
                        control(light_position, 100);
                    }
                    dialog.cancel();
                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            if (light_pro > 0) {
                btn_no.setVisibility(View.VISIBLE);
                btn_off.setVisibility(View.GONE);
            } else {
                btn_no.setVisibility(View.GONE);
                btn_off.setVisibility(View.VISIBLE);
            }
            rloSwitch.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (btn_no.getVisibility() == View.GONE) {
                        btn_no.setVisibility(View.VISIBLE);
                        btn_off.setVisibility(View.GONE);
                        control(light_position, 100);
                        dialog.cancel();
                    } else {
                        control(light_position, 0);
                        dialog.cancel();
                        btn_no.setVisibility(View.GONE);
                        btn_off.setVisibility(View.VISIBLE);
                    }
                }
            });
            txton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    control(light_position, 100);
                    dialog.cancel();
                    btn_no.setVisibility(View.VISIBLE);
                    btn_off.setVisibility(View.GONE);
                }
            });
            txtoff.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    control(light_position, 0);
                    dialog.cancel();
                    btn_no.setVisibility(View.GONE);
                    btn_off.setVisibility(View.VISIBLE);
                }
            });

            dialog.setContentView(view);
            dialog.show();
        }
    }

    //电视
    public void adjust_tv(Message msg) {
        // Opens the TV dialog. Power uses 100 and 0 like the light. Channel up/down, volume
        // up/down and mute send 27, 28, 29, 30 and 16 as the status through control, each showing
        // the loading prompt.
        int tv_pro;
        final int tv_position = (Integer) msg.obj;
        if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {
            tv_pro = sondev2.get(tv_position).getStatus();
        } else {
            tv_pro = lanDevInfos.get(tv_position).getStatus();
        }
        if (tv_pro == -2) {
            mMain.sendHandlerPrompt(R.string.gai_she_bei_bu_zai_xian);
        } else {
            dialog = new Dialog(mMain, R.style.MyDialog);
            View view_tv = View.inflate(mMain, R.layout.tv_dialog, null);
            RelativeLayout rloSwitch = (RelativeLayout) view_tv.findViewById(R.id.rloSwitch);
            final ImageView btn_TV_no = (ImageView) view_tv.findViewById(R.id.btn_TV_no);
            final ImageView btn_TV_off = (ImageView) view_tv.findViewById(R.id.btn_TV_off);
            TextView txton = (TextView) view_tv.findViewById(R.id.txton);
            TextView txtoff = (TextView) view_tv.findViewById(R.id.txtoff);
            ImageView channel_up = (ImageView) view_tv.findViewById(R.id.channel_up);
            ImageView channel_down = (ImageView) view_tv.findViewById(R.id.channel_down);
            ImageView sound_up = (ImageView) view_tv.findViewById(R.id.sound_up);
            ImageView sound_down = (ImageView) view_tv.findViewById(R.id.sound_down);
            ImageView imgSilence = (ImageView) view_tv.findViewById(R.id.imgSilence);
            Button btnConfirm = (Button) view_tv.findViewById(R.id.btnConfirm);
            Button btnCancel = (Button) view_tv.findViewById(R.id.btnCancel);
            imgSilence.setBackgroundResource(R.drawable.sound);
            channel_up.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The extra buttons only send while the "on" icon is visible; otherwise they
                    // prompt.
                    if (btn_TV_no.getVisibility() == View.VISIBLE) {
                        control(tv_position, 27);
                    } else {
                        mMain.sendHandlerPrompt(R.string.qing_xian_kai_qi_shi_bei);
                    }
                }
            });
            channel_down.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (btn_TV_no.getVisibility() == View.VISIBLE) {
                        control(tv_position, 28);
                    } else {
                        mMain.sendHandlerPrompt(R.string.qing_xian_kai_qi_shi_bei);
                    }
                }
            });
            sound_up.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (btn_TV_no.getVisibility() == View.VISIBLE) {
                        control(tv_position, 29);
                    } else {
                        mMain.sendHandlerPrompt(R.string.qing_xian_kai_qi_shi_bei);
                    }
                }
            });
            sound_down.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (btn_TV_no.getVisibility() == View.VISIBLE) {
                        control(tv_position, 30);
                    } else {
                        mMain.sendHandlerPrompt(R.string.qing_xian_kai_qi_shi_bei);
                    }
                }
            });
            imgSilence.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (btn_TV_no.getVisibility() == View.VISIBLE) {
                        control(tv_position, 16);
                    } else {
                        mMain.sendHandlerPrompt(R.string.qing_xian_kai_qi_shi_bei);
                    }
                }
            });
            // Confirm sends nothing, because each button has already sent its command.
            btnConfirm.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            if (tv_pro > 0) {
                btn_TV_no.setVisibility(View.VISIBLE);
                btn_TV_off.setVisibility(View.GONE);
            } else {
                btn_TV_no.setVisibility(View.GONE);
                btn_TV_off.setVisibility(View.VISIBLE);
            }
            rloSwitch.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (btn_TV_no.getVisibility() == View.VISIBLE) {
                        btn_TV_no.setVisibility(View.GONE);
                        btn_TV_off.setVisibility(View.VISIBLE);
                        dialog.cancel();
                        control(tv_position, 0);
                    } else {
                        btn_TV_off.setVisibility(View.GONE);
                        btn_TV_no.setVisibility(View.VISIBLE);
                        dialog.cancel();
                        control(tv_position, 100);
                    }
                }
            });
            txton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    btn_TV_off.setVisibility(View.GONE);
                    btn_TV_no.setVisibility(View.VISIBLE);
                    dialog.cancel();
                    control(tv_position, 100);
                }
            });
            txtoff.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    btn_TV_no.setVisibility(View.GONE);
                    btn_TV_off.setVisibility(View.VISIBLE);
                    dialog.cancel();
                    control(tv_position, 0);
                }
            });
            dialog.setContentView(view_tv);
            dialog.show();
        }
    }

    //窗帘
    public void adjust(Message msg) {
        // Opens the curtain dialog. The status is used directly as the slider position and shown
        // as a percentage. The offline check returns before the dialog object is created.
        View view = View.inflate(mMain, R.layout.chuanlian, null);
        TextView txtDevName = (TextView) view.findViewById(R.id.txtDevName);
        final SeekBar seekbar_curtain = (SeekBar) view.findViewById(R.id.seekbar_curtain);
        ImageView img_up = (ImageView) view.findViewById(R.id.img_up);
        ImageView img_down = (ImageView) view.findViewById(R.id.img_down);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        final TextView curtain_status = (TextView) view.findViewById(R.id.curtain_status);
        final int position = (Integer) msg.obj;
        int pro;
        if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {
            pro = sondev2.get(position).getStatus();
            if (sondev2.get(position).getStatus() == -2) {
                mMain.sendHandlerPrompt(R.string.gai_she_bei_bu_zai_xian);
                return;
            } else {
                txtDevName.setText(sondev2.get(position).getDevName());
            }
        } else {
            pro = lanDevInfos.get(position).getStatus();
            if (lanDevInfos.get(position).getStatus() == -2) {
                mMain.sendHandlerPrompt(R.string.gai_she_bei_bu_zai_xian);
                return;
            } else {
                txtDevName.setText(lanDevInfos.get(position).getDevName());
            }
        }
        dialog = new Dialog(mMain, R.style.MyDialog);
        // A status of 0 is shown as "OFF" and any other as a percentage, e.g. 40 shows 40%.
        seekbar_curtain.setProgress(pro);
        curtain_status.setText(pro + "%");
        if (pro == -2) {
            curtain_status.setText(R.string.gai_she_bei_bu_zai_xian);
        } else if (pro == 0) {
            curtain_status.setText("OFF");
        } else {
            curtain_status.setText(pro + "%");
        }
        seekbar_curtain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                curtain_status.setText(progress + "%");
            }
        });
        img_up.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each arrow tap moves the slider by 10. SeekBar clamps values outside its range,
                // so taps past either end change nothing.
                int value = seekbar_curtain.getProgress() + 10;
                seekbar_curtain.setProgress(value);
            }
        });
        img_down.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int value = seekbar_curtain.getProgress() - 10;
                seekbar_curtain.setProgress(value);
            }
        });
        btnConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The slider value is sent as the new status, e.g. 70 for a curtain set to 70%.
                control(position, seekbar_curtain.getProgress());
                dialog.cancel();
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Rebuilds the device list adapter. The web path filters the web sub-devices by type. The UDP
     * and LAN paths flatten every room's device list in room order and keep only known device
     * codes. An empty result shows a prompt but still installs an empty adapter.
     */
    public void getroomdev() {
        if (Configs.isLogin) {
            if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {
                gv_controlelectic.setAdapter(null);

                sondev = new ArrayList<Sondev>();
                sondev2 = new ArrayList<Sondev>();
                if (list_sondev != null) {
                    for (int j = 0; j < list_sondev.size(); j++) {
                        sondev.add(list_sondev.get(j));
                    }
                }
                if (sondev != null && sondev.size() > 0) {
                    for (int i = 0; i < sondev.size(); i++) {
                        int type = sondev.get(i).getOp_deviceType();
                        // Ten web types are shown: 0, 6, 7, 8, 9, 10, 18, 21, 22 and 23. The item
                        // click handler opens dialogs only for some of them.
                        if (type == 6 || type == 7
                                || type == 8 || type == 10
                                || type == 18 || type == 0
                                || type == 9 || type == 21
                                || type == 22 || type == 23) {
                            sondev2.add(sondev.get(i));
                        }
                    }
                } else {
                    mMain.sendHandlerPrompt(R.string.zan_wu_she_bei);
                }
                if (sondev2.size() == 0) {
                    mMain.sendHandlerPrompt(R.string.zan_wu_she_bei);
                }
                electicadapter = new Electicadapter(mMain, sondev2);
                gv_controlelectic.setAdapter(electicadapter);
                mMain.hidePrompt();
            } else {
                gv_controlelectic.setAdapter(null);

                if (Configs.roomInfo != null && Configs.roomInfo.size() > 0) {
                    // lanDevInfos is cleared and refilled in place, because adapters and click
                    // handlers keep using this same list object.
                    lanDevInfos.clear();
                    for (int i = 0; i < Configs.roomInfo.size(); i++) {
                        if (Configs.roomInfo.get(i).getDevs() != null) {
                            for (DevInfo devInfo : Configs.roomInfo.get(i).getDevs()) {
                                // Kept LAN codes are 0 to 10, 18, 21, 22 and 23; codes 1 to 4 and
                                // 5 lead to their own screens when clicked.
                                if (devInfo.getDevCode() == 1 || devInfo.getDevCode() == 2 || devInfo.getDevCode() == 3
                                        || devInfo.getDevCode() == 4 || devInfo.getDevCode() == 5 || devInfo.getDevCode() == 6
                                        || devInfo.getDevCode() == 7 || devInfo.getDevCode() == 8
                                        || devInfo.getDevCode() == 10 || devInfo.getDevCode() == 18
                                        || devInfo.getDevCode() == 0
                                        || devInfo.getDevCode() == 9 || devInfo.getDevCode() == 21
                                        || devInfo.getDevCode() == 22 || devInfo.getDevCode() == 23) {
                                    lanDevInfos.add(devInfo);
                                }
                            }
                        }
                    }
                } else {
                    lanDevInfos.clear();
                    mMain.sendHandlerPrompt(R.string.zan_wu_she_bei);
                }
                if (lanDevInfos.size() == 0) {
                    mMain.sendHandlerPrompt(R.string.zan_wu_she_bei);
                }
                electicadapterLAN = new ElecticadapterLAN(mMain, lanDevInfos);
                gv_controlelectic.setAdapter(electicadapterLAN);
                mMain.hidePrompt();
            }
        } else {
            gv_controlelectic.setAdapter(null);
            if (Configs.roomInfo != null && Configs.roomInfo.size() > 0) {
                lanDevInfos.clear();
                for (int i = 0; i < Configs.roomInfo.size(); i++) {
                    if (Configs.roomInfo.get(i).getDevs() != null) {
                        for (DevInfo devInfo : Configs.roomInfo.get(i).getDevs()) {
                            if (devInfo.getDevCode() == 1 || devInfo.getDevCode() == 2 || devInfo.getDevCode() == 3
                                    || devInfo.getDevCode() == 4 || devInfo.getDevCode() == 5 || devInfo.getDevCode() == 6
                                    || devInfo.getDevCode() == 7 || devInfo.getDevCode() == 8
                                    || devInfo.getDevCode() == 10 || devInfo.getDevCode() == 18
                                    || devInfo.getDevCode() == 0
                                    || devInfo.getDevCode() == 9 || devInfo.getDevCode() == 21
                                    || devInfo.getDevCode() == 22 || devInfo.getDevCode() == 23) {
                                lanDevInfos.add(devInfo);
                            }
                        }
                    }
                }
            } else {
                lanDevInfos.clear();
                mMain.sendHandlerPrompt(R.string.zan_wu_she_bei);
            }

            if (lanDevInfos.size() == 0) {
                mMain.sendHandlerPrompt(R.string.zan_wu_she_bei);
            }
            electicadapterLAN = new ElecticadapterLAN(mMain, lanDevInfos);
            gv_controlelectic.setAdapter(electicadapterLAN);
            mMain.hidePrompt();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // mSFH follows the surface. getVideoInfo starts a stream only while it is non-null, and
        // surfaceDestroyed sets it back to null.
        mSFH = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSFH = holder;

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSFH = null;

    }

    /**
     * Loads the house's equipment from the web service into Configs.list_equipment. Entries of
     * type 4 are also turned into GatewayInfo records with ID from the equipment name, name from
     * the terminal field, and IP and password copied.
     */
    private void getequipment() {
        mMain.showPrompt();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("houseKey", Configs.houseInfo.getHouseKey());
        WSParams ps = new WSParams("http://ws.homecontrol.example/", "SearchEquipment", Configs.wsUrl, params);
        WSHelper.callWS(ps, new WSCallBack() {

            @Override
            public void callBack(Object obj) {
                if (obj != null) {
                    SoapObject soapObj = (SoapObject) obj;
                    boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
                    String msg = soapObj.getPropertyAsString("message");
                    if (isSuccess) {
                        SoapObject soapobj_equipment = (SoapObject) soapObj.getProperty("tag");
                        // Both shared lists are cleared before refilling, so a failed parse leaves
                        // them empty rather than stale.
                        Configs.list_equipment.clear();
                        Configs.webGatewayInfos.clear();
                        List<Equipment> equipments = getequipmentInfo2(soapobj_equipment);
                        if (equipments != null) {
                            Configs.list_equipment.addAll(equipments);
                        }

                        for (Equipment equipment : Configs.list_equipment) {
//							筛选出网关
                            if (equipment.getEquipmentTypeID() == 4) {
                                GatewayInfo gatewayInfo = new GatewayInfo();
                                gatewayInfo.setGatewayID(equipment.getEquipmentName());
                                gatewayInfo.setGatewayIP(equipment.getEquipmentIP());
                                gatewayInfo.setGatewayName(equipment.getEquipmentTerminal());
                                gatewayInfo.setGatewayPW(equipment.getEquipmentPWD());
                                Configs.webGatewayInfos.add(gatewayInfo);
                            }
                        }
                        // MSG is posted whatever the outcome, so the spinner is always rebuilt,
                        // possibly with only the placeholder, and the gateway list is saved.
                        mHandler.obtainMessage(MSG).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MSG).sendToTarget();
                    }
                } else {
                    mHandler.obtainMessage(MSG).sendToTarget();
                }
            }
        });
    }

    /**
     * Same conversion as getequipmentInfo: failed children are skipped, and the result is null
     * when there are no children.
     */
    public List<Equipment> getequipmentInfo2(SoapObject quipmentInfos) {
        List<Equipment> list = null;
        SoapObject sobj;
        if (quipmentInfos != null) {
            int count = quipmentInfos.getPropertyCount();
            if (count > 0) {
                list = new ArrayList<Equipment>();
                for (int i = 0; i < count; i++) {
                    try {
                        sobj = (SoapObject) quipmentInfos.getProperty(i);
                        list.add(new Equipment(sobj));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    /**
     * Fills the gateway spinner and installs the listener that decides how to reach the chosen
     * gateway. Logged out, saved LAN gateways are listed; logged in, equipment of types 3 and 4 is
     * listed. The saved firstID is preselected, and Spinner reports that initial selection to the
     * listener, which starts the first load.
     */
    private void setDeviceList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMain, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final List<String> deviceID = new ArrayList<String>();


        // A one-entry placeholder adapter, used when there is nothing to list. deviceID then stays
        // empty.
        final String[] m = {mMain.getResources().getString(R.string.zan_wu_she_bei)};
        final ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
                mMain, android.R.layout.simple_spinner_item, m);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (!Configs.isLogin) {
            for (int i = 0; i < Configs.spGatewayInfos.size(); i++) {
                adapter.add(Configs.spGatewayInfos.get(i).getGatewayName());
                deviceID.add(Configs.spGatewayInfos.get(i).getGatewayID());
            }
            if (deviceID.size() == 0) {
                spinner_device.setAdapter(adapter2);
            } else {
                spinner_device.setAdapter(adapter);
                for (int i = 0; i < deviceID.size(); i++) {
                    if (sp.getString("firstID", "").equals(deviceID.get(i))) {
                        spinner_device.setSelection(i);
                    }
                }
            }
        } else {
            if (Configs.list_equipment == null || Configs.list_equipment.size() == 0) {
                spinner_device.setAdapter(adapter2);
            } else {
                for (int i = 0; i < Configs.list_equipment.size(); i++) {
//				设备类型为4===>网关
                    if (Configs.list_equipment.get(i).getEquipmentTypeID() == 4 || Configs.list_equipment.get(i).getEquipmentTypeID() == 3) {
                        adapter.add(Configs.list_equipment.get(i).getEquipmentTerminal());
                        deviceID.add(Configs.list_equipment.get(i).getEquipmentName());
                    }
                }
                if (deviceID.size() == 0) {
                    spinner_device.setAdapter(adapter2);
                } else {
                    spinner_device.setAdapter(adapter);
                    for (int i = 0; i < deviceID.size(); i++) {
                        if (sp.getString("firstID", "").equals(deviceID.get(i))) {
                            spinner_device.setSelection(i);
                        }
                    }
                }
            }
        }
        spinner_device.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       final int position, long id) {
                mMain.showPrompt(new OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                // With no real entries the placeholder is selected, and the else branch at the end
                // falls back to mode 1 and searches.
                if (deviceID.size() > 0) {
                    Editor editor = sp.edit();
                    // Choosing a different gateway clears scenes, IR remotes and the version, so
                    // they are fetched fresh for the new gateway.
                    if (!deviceID.get(position).equals(sp.getString("firstID", ""))) {
                        if (Configs.mScenes == null) {
                            Configs.mScenes = new ArrayList<ConditionInfo>();
                        } else {
                            Configs.mScenes.clear();
                        }
                        if (controlDev == null) {
                            controlDev = new ArrayList<DevInfo>();
                        } else {
                            controlDev.clear();
                        }
                        Configs.devVersion = "";
                    }
                    System.out.println("deviceID:" + deviceID);
                    editor.putString("firstID", deviceID.get(position));
                    editor.commit();
                    System.out.println(deviceID.get(position) + "firstID");
                    devID = deviceID.get(position);
                    if (Configs.isLogin) {
//						解析域名
                        final String ddnsString = "ddns.homecontrol.example";
                        // Resolves the DDNS host on a background thread and asks the relay for the
                        // terminal's address. targetIP and targetPort are cleared first so no
                        // relayed request reuses the old gateway's target; _onRecord fills them
                        // from the reply.
                        Configs.ddnsIp = null;
                        new Thread() {
                            public void run() {
                                InetAddress address;
                                try {
                                    address = InetAddress.getByName(ddnsString);
                                    Configs.ddnsIp = address.getHostAddress();
                                    System.out.println("解析的域名ip为：----》" + Configs.ddnsIp);
//								向ddns服务器发送数据
                                    UDPProtocol udpProtocol = new UDPProtocol();
                                    System.out.println("sendDDNSUDP-->ip:-->" + Configs.ddnsIp + "devId:-->" + deviceID.get(position));
                                    Configs.targetIP = null;
                                    Configs.targetPort = 0;
                                    UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888,
                                            udpProtocol.queryTerminal(deviceID.get(position)));
                                } catch (UnknownHostException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        // A gateway also found by UDP discovery is controlled over the LAN (mode
                        // 3), using the discovered IP and the password from the web list.
                        if (Configs.udpGatewayInfos.size() > 0) {
                            boolean isBoth = false;
                            for (GatewayInfo gatewayInfo : Configs.udpGatewayInfos) {
                                System.out.println("ControlElect-->GatewayID" + gatewayInfo.getGatewayID());
                                if (deviceID.get(position).equals(gatewayInfo.getGatewayID())) {
                                    Configs.gAddress = gatewayInfo.getGatewayIP();
                                    isBoth = true;
                                    break;
                                }
                            }
                            if (isBoth) {
                                for (GatewayInfo gatewayInfo : Configs.webGatewayInfos) {
                                    System.out.println("ControlElect-->GatewayID" + gatewayInfo.getGatewayID());
                                    if (deviceID.get(position).equals(gatewayInfo.getGatewayID())) {
                                        Configs.devID = gatewayInfo.getGatewayID();
                                        Configs.gPassword = gatewayInfo.getGatewayPW();
                                        Configs.gName = gatewayInfo.getGatewayName();
                                    }
                                }
                                Configs.controlMode = 3;
                                // With no version yet the gateway is treated as old until the
                                // version reply arrives; the query goes to the LAN address.
                                if ("".equals(Configs.devVersion)) {
//									直接局域网获取版本号包
                                    Configs.isNew = false;
                                    getDevVersionForLoal();
                                }
                                serach();
                                System.out.println("ControlElect-->局域网控制");
                            } else {
                                // Otherwise equipment of type 3 with this name selects the web
                                // service (mode 1); anything else uses the relay (mode 2) with the
                                // web list's credentials.
                                boolean ifDevC = false;
                                for (Equipment equipment : Configs.list_equipment) {
                                    if (devID.equals(equipment.getEquipmentName())) {
                                        if (equipment.getEquipmentTypeID() == 3) {
                                            ifDevC = true;
                                        }
                                    }
                                }
                                if (ifDevC) {
                                    Configs.controlMode = 1;
                                    serach();
                                    System.out.println("ControlElect-->外网控制");
                                } else {
                                    Configs.controlMode = 2;
                                    for (GatewayInfo gatewayInfo : Configs.webGatewayInfos) {
                                        System.out.println("ControlElect-->GatewayID" + gatewayInfo.getGatewayID());
                                        if (deviceID.get(position).equals(gatewayInfo.getGatewayID())) {
                                            Configs.devID = gatewayInfo.getGatewayID();
                                            Configs.gPassword = gatewayInfo.getGatewayPW();
                                            Configs.gName = gatewayInfo.getGatewayName();
                                        }
                                    }
                                    if ("".equals(Configs.devVersion)) {
//										获取网关版本号
                                        new Thread() {
                                            public void run() {
                                                try {
                                                    sleep(1000);
                                                    Configs.isNew = false;
                                                    getDevVersionForward();
                                                    serach();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            ;
                                        }.start();
                                    } else {
                                        serach();
                                    }
                                }
                            }
                        } else {
                            boolean ifDevC = false;
                            for (Equipment equipment : Configs.list_equipment) {
                                if (devID.equals(equipment.getEquipmentName())) {
                                    if (equipment.getEquipmentTypeID() == 3) {
                                        ifDevC = true;
                                    }
                                }
                            }
                            if (ifDevC) {
                                Configs.controlMode = 1;
                                serach();
                                System.out.println("ControlElect-->直接外网控制");
                            } else {
                                Configs.controlMode = 2;
                                for (GatewayInfo gatewayInfo : Configs.webGatewayInfos) {
                                    System.out.println("ControlElect-->GatewayID" + gatewayInfo.getGatewayID());
                                    if (deviceID.get(position).equals(gatewayInfo.getGatewayID())) {
                                        Configs.devID = gatewayInfo.getGatewayID();
                                        Configs.gPassword = gatewayInfo.getGatewayPW();
                                        Configs.gName = gatewayInfo.getGatewayName();
                                    }
                                }
                                if ("".equals(Configs.devVersion)) {
//									获取网关版本号
                                    new Thread() {
                                        public void run() {
                                            try {
                                                sleep(1000);
                                                Configs.isNew = false;
                                                getDevVersionForward();
                                                serach();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        ;
                                    }.start();
                                } else {
                                    serach();
                                }
                            }
                        }
                    } else {
                        // Logged out, only the LAN is used. Address, ID, password and name all
                        // come from the saved LAN gateway entry.
                        Configs.controlMode = 3;
                        for (GatewayInfo gatewayInfo : Configs.spGatewayInfos) {
                            System.out.println("ControlElect-->直接局域网控制-->GatewayID" + gatewayInfo.getGatewayID());
                            if (deviceID.get(position).equals(gatewayInfo.getGatewayID())) {
                                Configs.gAddress = gatewayInfo.getGatewayIP();
                                Configs.devID = gatewayInfo.getGatewayID();
                                Configs.gPassword = gatewayInfo.getGatewayPW();
                                Configs.gName = gatewayInfo.getGatewayName();
                            }
                        }
                        if ("".equals(Configs.devVersion)) {
//							直接局域网获取版本号包
                            Configs.isNew = false;
                            getDevVersionForLoal();
                        }
                        serach();
                        System.out.println("ControlElect-->直接局域网控制");
                    }
                } else {
                    Configs.controlMode = 1;
                    serach();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Serialises Configs.webGatewayInfos with Java serialisation, Base64-encodes it, and stores it
     * under "gatewaylistKEY" in the "gatewaylist" preferences. A reader must decode Base64 and use
     * ObjectInputStream. An element that is not Serializable makes writeObject throw an
     * IOException, which is caught, and nothing is stored.
     */
    public void saveGatewayListSP() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(Configs.webGatewayInfos);
            String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
            Editor editor = gatewaysp.edit();
            editor.putString("gatewaylistKEY", productBase64);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts message 259. MyHandler creates the progress dialog with the first listener it receives
     * and reuses that dialog later.
     */
    public void showPrompt(OnCancelListener listener) {
        mHandler.obtainMessage(259, listener).sendToTarget();
    }

    /**
     * Hides the main prompt 5 s later on a separate thread, which leaves time for UDP replies to
     * arrive.
     */
    public void hidePrompt() {
        new Thread() {
            public void run() {
                try {
                    sleep(5000);
                    mMain.hidePrompt();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * After 500 ms, asks the gateway's LAN address for its version. The reply sets IRstate,
     * IRpower, devVersion and isNew in _onRecord.
     */
    public void getDevVersionForLoal() {
        new Thread() {
            public void run() {
                try {
                    sleep(500);
                    System.out.println("getDevVersionForLoal-->通过局域网发包获取网关版本");
                    UDPProtocol udpProtocol = new UDPProtocol();
                    UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getVer(Configs.devID));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ;
        }.start();
    }

    /**
     * Runs on the caller's thread and reads targetIP and targetPort as they are now; they are null
     * and 0 until the terminal query has been answered.
     */
    public void getDevVersionForward() {
        System.out.println("getDevVersionForLoal-->通过转发发包获取网关版本");
        System.out.println("getDevVersionForward-->Configs.ddnsIp:-->" + Configs.ddnsIp);
        System.out.println("getDevVersionForward--> Configs.targetIP:-->" + Configs.targetIP);
        System.out.println("getDevVersionForward-->Configs.targetPort:-->" + Configs.targetPort);
        UDPProtocol udpProtocol = new UDPProtocol();
        UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888, udpProtocol.getVer(Configs.targetIP, Configs.targetPort, Configs.devID));
    }

    /**
     * Sends the UDP list requests on a background thread. The device list is always requested.
     * Scenes are requested only while Configs.mScenes is empty, and IR key states only while
     * Configs.keyState is empty, which requires keyState to be non-null.
     */
    public void getDevAndRoom() {
        new Thread() {
            public void run() {
                try {
                    if (Configs.controlMode == 2) {
                        UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888,
                                udpProtocol.getDeviceList(Configs.targetIP, Configs.targetPort,
                                        Configs.gPassword, 0, Configs.devID, getTag(null)));
                        if (Configs.mScenes.size() == 0) {
                            UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888,
                                    udpProtocol.getSceneList(Configs.targetIP, Configs.targetPort,
                                            Configs.gPassword, 0, getTag(null)));
                        }
                        if (Configs.keyState.size() == 0) {
                            UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888,
                                    udpProtocol.getir(Configs.targetIP, Configs.targetPort, Configs.devID, Configs.gPassword));
                        }
                    } else if (Configs.controlMode == 3) {
                        UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
                                udpProtocol.getDeviceList(Configs.gPassword, 0,
                                        Configs.devID, getTag(null)));
                        if (Configs.mScenes.size() == 0) {
                            UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
                                    udpProtocol.getSceneList(Configs.gPassword, 0, getTag(null)));
                        }
                        if (Configs.keyState.size() == 0) {
                            UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
                                    udpProtocol.getir(Configs.devID, Configs.gPassword));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ;
        }.start();
    }

    /**
     * Runs searchallinfo 1.5 s later on a background thread, so whatever was just set for the
     * chosen gateway is in place first.
     */
    public void serach() {
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1500);
                    searchallinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ;
        }.start();

    }

    /**
     * Receives every result posted by the callbacks, packet parsers and delayed threads, and
     * changes views, dialogs and shared lists on the thread that built this object. Delayed work
     * that has to wait again, as in MSG_RECEIVE_FINISH, moves to a new thread and posts back here.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {

            switch (msg.what) {
                case MSG_SECENE:
                    sceneAdapterLAN = new ConSceneAdapterLAN(mMain);
                    sceneAdapterLAN.setList(Configs.mScenes);
                    gv_controlsence.setAdapter(sceneAdapterLAN);
                    break;
                case MSG_ROOM:
                    getroomdev();
                    break;
                case MSG_TOAST:
                    String message = (String) msg.obj;
                    PromptTool.showToast(message);
                    break;
                case MSG_TITLE:
                    getroomdev();
                    mMain.sendHandlerPrompt(R.string.huo_qu_bu_dao_she_bei);
                    break;
                case MSG_CURTAIN:
                    adjust(msg);
                    break;
                case MSG_AIR:
                    adjust_condinationer(msg);
                    break;
                case MSG_TV:
                    adjust_tv(msg);
                    break;
                case MSG_LIGHT:
                    adjust_light(msg);
                    break;
                case MSG_SHOW_VIDE_VIEW:
                    sufVideo.setVisibility(View.VISIBLE);
                    break;
                // The dialog is built once, with the listener from the first message. Later 259
                // messages only show it again and ignore their listener.
                case 259:
                    if (progressDialog == null) {
                        OnCancelListener listener = (OnCancelListener) msg.obj;
                        progressDialog = new ProgressDialog(mMain);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setOnCancelListener(listener);
                        progressDialog.setMessage(mMain.getString(R.string.jia_zai_zhong));
                        progressDialog.show();
                        break;
                    }
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    break;
                case 260:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                // Web-path control result: the status returned by the server replaces the stored
                // one, then the list is rebuilt.
                case MSG_CONTROL:
                    Bundle data = msg.getData();
                    int position = data.getInt("position");
                    int status = data.getInt("status");
                    int sondev_status = data.getInt("sondev_status");
                    sondev2.get(position).setStatus(sondev_status);
                    getroomdev();
                    break;
                // Follows getequipment: builds the spinner from the refreshed lists, then saves
                // the gateway list.
                case MSG:
                    setDeviceList();
                    saveGatewayListSP();
                    break;
                case MSG_CONTROLSECENE:
                    mMain.hidePrompt();
                    int sence = (Integer) msg.obj;
                    // Values other than -1, -2 and 0 only hide the prompt.
                    switch (sence) {
                        case -1:
                            mMain.sendHandlerPrompt(R.string.mi_ma_cuo_wu);
                            break;
                        case -2:
                            mMain.sendHandlerPrompt("情景模式不存在");
                            break;

                        case 0:
                            isControlScene = true;
                            mMain.sendHandlerPrompt(R.string.cao_zuo_cheng_gong);
                            break;
                    }
                    break;
                case MSG_DEAL_DEV_INFO:
                    Bundle dataBundle = msg.getData();
                    int dealDevInfoId = dataBundle.getInt("devID");
                    int dealDevInfoStatus = dataBundle.getInt("status");
                    System.out.println("dealDevInfoId-->" + dealDevInfoId);
                    System.out.println("dealDevInfoStatus-->" + dealDevInfoStatus);
                    // 0~100 为正常状态，其余为错误码
                    int resultCode = dealDevInfoStatus;
                    if (dealDevInfoStatus == 0 || dealDevInfoStatus == 100 || dealDevInfoStatus > 0 && dealDevInfoStatus < 100) {
                        resultCode = 1;
                    }
                    switch (resultCode) {
                        case -1:
                            mMain.sendHandlerPrompt("设备不存在");
                            break;
                        case -2:
                            mMain.sendHandlerPrompt("设备脱机");
                            break;
                        case -3:
                            mMain.sendHandlerPrompt("MD5密码不对");
                            break;
                        case 1:
                            for (DevInfo devInfo : lanDevInfos) {
                                if (devInfo.getDevId() == dealDevInfoId) {
                                    // Devices with codes 1 to 5 keep their stored status; only
                                    // other matching devices take the reported value before the
                                    // list is rebuilt.
                                    if (devInfo.getDevCode() != 1
                                            && devInfo.getDevCode() != 2
                                            && devInfo.getDevCode() != 3
                                            && devInfo.getDevCode() != 4
                                            && devInfo.getDevCode() != 5) {
                                        devInfo.setStatus(dealDevInfoStatus);
                                    }
                                }
                            }
                            getroomdev();
                            break;
                    }
                    break;
                // Runs after a complete web fetch or room set. It waits 1.5 s on a new thread,
                // then builds the list. For new gateways with IRstate 1 it first merges known IR
                // remotes, or requests them if none are known yet.
                case MSG_RECEIVE_FINISH:
                    new Thread() {
                        public void run() {
                            try {
                                sleep(1500);
                                System.out.println("Configs.isNew___________________:" + Configs.isNew);
                                System.out.println("controlDev______________________:" + controlDev.size());
                                System.out.println("Configs.controlMode______________________:" + Configs.controlMode);
                                if (Configs.controlMode == 1) {
                                    mHandler.obtainMessage(MSG_ROOM).sendToTarget();
                                } else if (Configs.controlMode == 2) {
                                    // IR remotes already known are merged into the rooms by room
                                    // ID and the list is built at once, with no new request.
                                    if (Configs.isNew && Configs.IRstate == 1) {
                                        if (controlDev.size() != 0) {
                                            for (RoomInfo roomInfo : Configs.roomInfo) {
                                                if (roomInfo.getDevs() != null) {
                                                    for (DevInfo devInfo : controlDev) {
                                                        if (roomInfo.getRoomId() == devInfo.getRoomId()) {
                                                            roomInfo.getDevs().add(devInfo);
                                                        }
                                                    }
                                                } else {
                                                    List<DevInfo> devInfos = new ArrayList<DevInfo>();
                                                    for (DevInfo devInfo : controlDev) {
                                                        if (roomInfo.getRoomId() == devInfo.getRoomId()) {
                                                            devInfos.add(devInfo);
                                                        }
                                                    }
                                                    roomInfo.setDevs(devInfos);
                                                }
                                            }
                                            mHandler.obtainMessage(MSG_ROOM).sendToTarget();
                                            return;
                                        }
                                        System.out.println("转发获取红外遥控器信息");
                                        UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888,
                                                udpProtocol.irGetControl(Configs.targetIP,
                                                        Configs.targetPort, Configs.gPassword, Configs.devID, 1));
                                        // If no remote has arrived 1.5 s after the request, the
                                        // list is built without them; otherwise dealirData has
                                        // already posted MSG_ROOM.
                                        new Thread() {
                                            public void run() {
                                                try {
                                                    sleep(1500);
                                                    if (controlDev == null || controlDev.size() == 0) {
                                                        mHandler.obtainMessage(MSG_ROOM).sendToTarget();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }.start();
                                    } else {
                                        mHandler.obtainMessage(MSG_ROOM).sendToTarget();
                                    }
                                } else if (Configs.controlMode == 3) {
                                    if (Configs.isNew && Configs.IRstate == 1) {
                                        if (controlDev.size() != 0) {
                                            for (RoomInfo roomInfo : Configs.roomInfo) {
                                                if (roomInfo.getDevs() != null) {
                                                    for (DevInfo devInfo : controlDev) {
                                                        if (roomInfo.getRoomId() == devInfo.getRoomId()) {
                                                            roomInfo.getDevs().add(devInfo);
                                                        }
                                                    }
                                                } else {
                                                    List<DevInfo> devInfos = new ArrayList<DevInfo>();
                                                    for (DevInfo devInfo : controlDev) {
                                                        if (roomInfo.getRoomId() == devInfo.getRoomId()) {
                                                            devInfos.add(devInfo);
                                                        }
                                                    }
                                                    roomInfo.setDevs(devInfos);
                                                }
                                            }
                                            mHandler.obtainMessage(MSG_ROOM).sendToTarget();
                                            return;
                                        }
                                        System.out.println("获取红外遥控器信息");
                                        UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
                                                udpProtocol.irGetControl(Configs.gPassword,
                                                        Configs.devID, 1));
                                        new Thread() {
                                            public void run() {
                                                try {
                                                    sleep(1500);
                                                    if (controlDev == null || controlDev.size() == 0) {
                                                        mHandler.obtainMessage(MSG_ROOM).sendToTarget();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }.start();
                                    } else {
                                        mHandler.obtainMessage(MSG_ROOM).sendToTarget();
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                // Exchange sort by gateway name in ascending compareTo order, then a copy into
                // Configs.udpGatewayInfos. Names [C, A, B] become [A, C, B] after i = 0, then [A,
                // B, C] after i = 1.
                case MSG_GET_UDP_GATELIST:
                    Configs.udpGatewayInfos.clear();
                    for (int i = 0; i < gatewayInfos.size(); i++) {
                        for (int j = i + 1; j < gatewayInfos.size(); j++) {
                            if (gatewayInfos.get(i).getGatewayName()
                                    .compareTo(gatewayInfos.get(j).getGatewayName()) > 0) {
                                GatewayInfo temp = gatewayInfos.get(i);
                                gatewayInfos.set(i, gatewayInfos.get(j));
                                gatewayInfos.set(j, temp);
                            }
                        }
                    }
                    Configs.udpGatewayInfos.addAll(gatewayInfos);
                    break;
            }
        }

    }

    /**
     * MSG_DEAL_DEV_INFO and MSG_RECEIVE_FINISH share the handler's code space with the constants
     * at the top of the class.
     */
    private static final int MSG_DEAL_DEV_INFO = 120;
    private static final int MSG_RECEIVE_FINISH = 110;
    /**
     * Device list for modes 2 and 3. In the UDP cases, click positions, control and the dialogs
     * index into it. getroomdev refills it in place, and MSG_DEAL_DEV_INFO updates its statuses.
     */
    private List<DevInfo> lanDevInfos = new ArrayList<DevInfo>();
    private ElecticadapterLAN electicadapterLAN;
    /**
     * Last version text parsed from a version reply; it is also copied to Configs.devVersion.
     */
    private String Ver = "";
    private ConSceneAdapterLAN sceneAdapterLAN;
    private static final int MSG_GET_UDP_GATELIST = 150;

}
