/*
 * Runs the screen for editing one timed scene. It loads rooms, devices, infrared remotes with
 * their keys, and the scene's timed entries from the gateway over UDP, shows the entries in a
 * list, and sends the edited list back in chunks of 20. Replies arrive through the static onRecord
 * entry, which forwards them to the instance held in mInstance; each multi-packet handler marks
 * received packets in a boolean array and posts a message to MyHandler once the set is complete.
 * MyHandler then sends the next request, so with infrared enabled loading runs as a chain: rooms,
 * infrared controller state, six key groups in turn, then the scene entries. State is shared
 * through static Configs fields and the static lists mlists and infos, and the list adapter is
 * built on mlists.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.TimeSceneDeviceAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.DevInfo;
import com.brirolor.phone.u9.gateway.entity.IrRedInfo;
import com.brirolor.phone.u9.gateway.entity.RoomInfo;
import com.brirolor.phone.u9.gateway.entity.TimeSceneDevice;
import com.brirolor.phone.u9.gateway.enums.Elec;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 修改时间情景
 */
public class AlterTimeScene implements IFunction, View.OnClickListener {
    private static final String TAG = "SceneMode";

    /**
     * Root view inflated in the constructor and handed out by getView; init looks up the buttons
     * and list inside it.
     */
    private View CurLayout;
    /**
     * Builds every request payload sent from this screen, including get and set scene, key queries
     * and the infrared controller query.
     */
    private UDPProtocol udpProtocol = null;
    private Main mMain;
    private Handler mHandler;
    /**
     * Read from the opening bundle and passed in every scene get, set and empty-scene request, so
     * all traffic here targets one scene.
     */
    private int sceneID;
    private String sceneName = "";
    /**
     * Rooms gathered from room packets. After the first room packet Configs.roomInfo refers to
     * this same list, so clearing it in clearData also empties the shared room list.
     */
    private List<RoomInfo> updateRoom = new ArrayList<RoomInfo>();
    /**
     * One flag per room reply packet, allocated from the packet count of the first accepted
     * packet; null means no room packet has been accepted yet in this load.
     */
    private boolean[] receiveRoomPacket;

    /**
     * Devices from device packets plus infrared remotes from dealirData, published as
     * Configs.deviceInfo, which the add button requires to be non-empty.
     */
    private List<DevInfo> allDev = new ArrayList<DevInfo>();
    private boolean[] receiveDevPacket;
    /**
     * Set to true once every device packet has been marked as received.
     */
    private boolean finishDev;
    /**
     * Each of the six key groups (air, TV, set-top box, DVD, custom 1, custom 2) has the same
     * trio: a per-packet received array, a list of parsed keys, and a completion flag set by its
     * deal method.
     */
    private boolean[] receiveAirInfraredPacket;
    private List<IrRedInfo> airRedInfos = new ArrayList<IrRedInfo>();
    private boolean finishAirRecInfraredKey;
    private boolean[] receiveTVInfraredPacket;
    private List<IrRedInfo> tvRedInfos = new ArrayList<IrRedInfo>();
    private boolean finishTVRecInfraredKey;
    private boolean[] receiveTopBoxInfraredPacket;
    private List<IrRedInfo> topBoxRedInfos = new ArrayList<IrRedInfo>();
    private boolean finishTopBoxRecInfraredKey;
    private boolean[] receiveDVDInfraredPacket;
    private List<IrRedInfo> dvdRedInfos = new ArrayList<IrRedInfo>();
    private boolean finishDVDRecInfraredKey;
    private boolean[] receiveCOM1InfraredPacket;
    private List<IrRedInfo> com1RedInfos = new ArrayList<IrRedInfo>();
    private boolean finishCOM1RecInfraredKey;
    private boolean[] receiveCOM2InfraredPacket;
    private List<IrRedInfo> com2RedInfos = new ArrayList<IrRedInfo>();
    private boolean finishCOM2RecInfraredKey;

    /**
     * Maps a request tag to the device given to getTag; TimeOutHandle removes the entry when that
     * tag times out.
     */
    private Map<Integer, DevInfo> lastStates;
    /**
     * Set by dealTimeSceneData when every scene-entry packet has arrived; the watchdog thread
     * started in inData reads it to decide whether to show the failure prompt.
     */
    private boolean finishRecInfrared;//时间情景是否接收完毕

    /**
     * Message codes below are posted by packet handlers or button actions and handled by
     * MyHandler, which performs the UI update or sends the next request in the loading chain.
     */
    private static final int MSG = 10;// 操作情景
    private static final int MSG_TITLE = 20;//获取不到时间情景提示信息
    private static final int MSGAIR = 30;// 操作空调红外按键
    private static final int MSGTV = 40;// 操作电视机红外按键
    private static final int MSGTOPBOX = 50;// 操作机顶盒红外按键
    private static final int MSGDVD = 60;// 操作DVD红外按键
    private static final int MSGCOM1 = 70;// 操作自定义1红外按键
    private static final int MSGCOM2 = 80;// 操作自定义2红外按键
    private static final int MSGSAVE = 90;// 保存日程表提示信息
    private static final int MSGDATA = 100;// 时间情景接收完毕，刷新列表
    private static final int MSGSENDSCENE = 110;//发送时间情景命令
    private static final int MSGHY = 111;//发送获取红外控制器命令
    private static final int MSGHYAJ = 113;// 获取红外控制器状态后接着发送按键
    private static final int MSGHYYXXAJ = 112;// 获取红外控制器状态后、获取按键

    /**
     * Static so the static onRecord can reach the current screen; set in the constructor and
     * callBack, cleared in release only when it still points at this instance.
     */
    private static AlterTimeScene mInstance;
    /**
     * Milliseconds each TimeOutHandle sleeps before it declares its request tag timed out.
     */
    private static final int RESPONSE_TIME = 5000;
    private boolean isEnd;
    /**
     * Zero-length array used only as a monitor, guarding timeOutThread and lastStates between
     * getTag and the TimeOutHandle threads.
     */
    private byte[] lock = new byte[0];
    /**
     * Key group numbers 1 to 6 sent in getKeyInformationByRemoteID. The same values 1 to 6 select
     * the deal method in _onRecord, so operate1 requests are answered through dealAirKey, operate2
     * through dealTVKey, and so on.
     */
    private int operate1 = 1;
    private int operate2 = 2;
    private int operate3 = 3;
    private int operate4 = 4;
    private int operate5 = 5;
    private int operate6 = 6;
    /**
     * Chunk indices reported missing by the last save reply, filled by saveTimeSceneData and read
     * when MyHandler handles a save status of 1.
     */
    private int[] lost;
    private TimeSceneDeviceAdapter deviceAdapter;
    /**
     * Backing list of the list adapter. It is only refilled from infos followed by
     * notifyDataSetChanged, so the view reflects infos after MSG or MSGDATA.
     */
    public static List<TimeSceneDevice> mlists = new ArrayList<TimeSceneDevice>(); // 列表数据
    /**
     * Working list of scene entries, filled by dealTimeSceneData and the add button. The add
     * button stops at 100 entries.
     */
    public static List<TimeSceneDevice> infos = new ArrayList<TimeSceneDevice>();
    /**
     * Incremented once per row added with the add button; being static, it is shared by every
     * instance.
     */
    public static int num = 0;
    private Button btnAdd;
    private Button btnSave;
    private ListView lvScene;
    private boolean isBack;

    /**
     * Each retransmit timer is created by the first accepted packet of its kind and runs its task
     * once after a delay; cancelTimers cancels all of them and resets them to null.
     */
    private Timer timeSceneTimer = null;//定时情景重发定时器
    private Timer airTimer = null;//空调重发定时器
    private Timer tvTimer = null;//电视机重发定时器
    private Timer topBoxTimer = null;//机顶盒重发定时器
    private Timer dvdTimer = null;//DVD重发定时器
    private Timer com1Timer = null;//自定义1重发定时器
    private Timer com2Timer = null;//自定义2重发定时器

    /**
     * Order matters: mInstance is set and the handler created before inData sends requests,
     * because replies are routed through mInstance and posted to mHandler.
     */
    public AlterTimeScene(Main main, Bundle bundle) {
        udpProtocol = new UDPProtocol();
        // Bundle.getInt returns 0 when the key is absent, and getString returns null, in which
        // case getTitle returns null.
        sceneID = bundle.getInt("sceneID");
        sceneName = bundle.getString("sceneName");
        // Clearing the shared device list first makes the add button report no devices until
        // device packets of this load arrive.
        Configs.deviceInfo = null;
        mInstance = this;
        mMain = main;
        mHandler = new MyHandler();

        // The layout must be inflated before init, which looks up its child views.
        CurLayout = mMain.inflate(R.layout.time_scenedevice_list);
        init();
        inData();
    }

    /**
     * Description:初始化
     */
    private void init() {

        // Runs after CurLayout is inflated; also called again from callBack, which rebinds the
        // listeners and builds a new adapter.
        btnAdd = (Button) CurLayout.findViewById(R.id.btnadd);
        btnSave = (Button) CurLayout.findViewById(R.id.btnsave);
        lvScene = (ListView) CurLayout.findViewById(R.id.lvScene);
        btnAdd.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // The adapter wraps the static mlists, so refilling that list in place and notifying the
        // adapter updates the screen without rebinding.
        deviceAdapter = new TimeSceneDeviceAdapter(mMain, mlists);
        lvScene.setAdapter(deviceAdapter);
    }

    /**
     * Description:请求所有的数据
     */
    private void inData() {
        // Shows a progress prompt; the cancel listener does nothing, so cancelling only dismisses
        // the prompt while loading continues.
        mMain.showPrompt(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // Clears all lists and completion flags first so entries from an earlier load cannot mix
        // with the new replies.
        clearData();

        // Timers are cancelled before the packet arrays are reset, so no retransmit task from an
        // earlier load runs against the arrays set to null below.
        cancelTimers();
        // Setting each array to null makes the first packet of the new load allocate a fresh array
        // sized to its own packet count.
        receiveRoomPacket = null;// 房间响应包
        receiveDevPacket = null;// 设备响应包
        receiveTimeScenePacket = null;
        receiveAirInfraredPacket = null;// 空调红外按键响应包
        receiveTVInfraredPacket = null;// 电视机红外按键响应包
        receiveTopBoxInfraredPacket = null;// 机顶盒红外按键响应包
        receiveDVDInfraredPacket = null; // DVD红外按键响应包
        receiveCOM1InfraredPacket = null;// 自定义1红外按键响应包
        receiveCOM2InfraredPacket = null;// 自定义2红外按键响应包
        // 请求房间和设备列表
        UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
                udpProtocol.getDeviceList(Configs.gPassword, 0,
                        Configs.devID, getTag(null)));
        // Starts a watchdog thread. With the new infrared path it waits 8000 ms, because that path
        // runs more request rounds before the scene request; otherwise it waits 5000 ms. After the
        // wait it posts MSG_TITLE only if this screen type (934) is still current and the scene
        // entries have not all arrived.
        if (Configs.isNew&&Configs.IRstate==1) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(8000);
                        if (Main.instance.mCurentFunction
                                .getFunctionType() == 934) {
                            if (!finishRecInfrared) {
                                mHandler.obtainMessage(MSG_TITLE).sendToTarget();
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupted watchdog prints the trace and posts nothing.
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            new Thread(){
                @Override
                public void run(){
                    try{
                        sleep(5000);
                        if (Main.instance.mCurentFunction
                                .getFunctionType() == 934) {
                            if (!finishRecInfrared) {
                                mHandler.obtainMessage(MSG_TITLE).sendToTarget();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Returns the view inflated in the constructor; the same view is kept across callBack.
     */
    public View getView() {
        return CurLayout;
    }

    /**
     * Constant identifying this screen; the watchdog threads compare the current function's type
     * against it before prompting.
     */
    public int getFunctionType() {
        return 934;
    }

    public int getParentType() {
        return 906;
    }

    /**
     * Title comes from the bundle's sceneName and may be null.
     */
    public String getTitle() {
        return sceneName;
    }

    /**
     * Stops pending retransmits and unregisters from onRecord. The identity check keeps a newer
     * instance's registration in place if it has already replaced this one.
     */
    public void release() {
        cancelTimers();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    /**
     * Synchronized on this, like the packet handlers, so a handler cannot create a timer partway
     * through the cancel. Resetting the fields to null lets the next packet of each kind create a
     * new timer.
     */
    private synchronized void cancelTimers() {
        for (Timer t : new Timer[]{timeSceneTimer, airTimer, tvTimer, topBoxTimer, dvdTimer, com1Timer, com2Timer}) {
            if (t != null) {
                t.cancel();
            }
        }
        timeSceneTimer = null;
        airTimer = null;
        tvTimer = null;
        topBoxTimer = null;
        dvdTimer = null;
        com1Timer = null;
        com2Timer = null;
    }

    /**
     * Re-registers for replies and reloads everything from scratch: listeners and adapter through
     * init, then all data requests through inData.
     */
    public void callBack(Bundle bundle) {
        mInstance = this;
        init();
        inData();
    }

    public boolean hasCallback() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The add button appends a blank entry; the save button sends the adapter's entries to the
        // gateway in chunks of 20.
        switch (v.getId()) {
            case R.id.btnadd:
                // Entries need a device to point at, so adding is refused while the device list
                // from this load is null or empty.
                if (Configs.deviceInfo == null || Configs.deviceInfo.size() == 0) {
                    mMain.sendHandlerPrompt(R.string.zan_wu_qi_ta_she_bei);
                } else {
                    // A size above 99 means 100 entries already exist. With 100 entries the toast
                    // is shown; with 99 a hundredth entry is added.
                    if (infos.size() > 99) {
                        Toast.makeText(mMain,
                                mMain.getResources()
                                        .getString(R.string.can_set_one_hundred),
                                Toast.LENGTH_LONG).show();
                    } else {
                        num++;
                        // New rows start with deviceID 0 and remoteID 0. The save path rejects any
                        // row still in that state, so the user must pick a target before saving.
                        TimeSceneDevice timeSceneDevice = new TimeSceneDevice();
                        timeSceneDevice.setDeviceID(0);
                        timeSceneDevice.setRemoteID(0);
                        timeSceneDevice.setStatus(0);
                        timeSceneDevice.setTime(0);
                        infos.add(timeSceneDevice);
                        // MSG copies infos into mlists on the handler thread, refreshes the
                        // adapter and scrolls to the new last row.
                        mHandler.obtainMessage(MSG).sendToTarget();
                    }
                }
                break;
            case R.id.btnsave:
                // Collects the rows in adapter order; the chunk numbering below depends on this
                // order.
                TimeSceneDeviceAdapter timeSceneDeviceAdapter = (TimeSceneDeviceAdapter) lvScene.getAdapter();//列表适配器
                List<TimeSceneDevice> list = new ArrayList<TimeSceneDevice>();
                for (int i = 0; i < timeSceneDeviceAdapter.getCount(); i++) {
                    TimeSceneDevice timeSceneDevice = (TimeSceneDevice) timeSceneDeviceAdapter
                            .getItem(i);
                    list.add(timeSceneDevice);
                }
                // The local num holds the full-chunk count and hides the static field of the same
                // name. Chunk count is size divided by 20, rounded up: 45 rows gives num 2 and
                // remainder 5, so sequence is 3; 40 rows gives exactly 2.
                int num = list.size() / 20;
                int sequence;//命令序号
                if (list.size() % 20 == 0) {
                    sequence = num;
                } else {
                    sequence = num + 1;
                }

                // A sequence below 1 means the list is empty. After confirmation an empty-scene
                // command is sent for this scene with the fixed arguments 1, 1 and count 0.
                if (sequence < 1) {
                    new AlertDialog.Builder(mMain)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(R.string.ti_shi)
                            .setMessage(
                                    mMain.getResources().getString(
                                            R.string.dang_qian_lei_biao_wei_kong))
                            .setNegativeButton(R.string.qu_xiao, null)
                            .setPositiveButton(R.string.que_ding,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            mMain.showPrompt(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                }
                                            });
                                            UHomeServiceImpl
                                                    .sendUDPData(
                                                            Configs.gAddress,
                                                            Configs.gPort,
                                                            udpProtocol
                                                                    .setEmptyTimeScene(
                                                                            Configs.gPassword,
                                                                            1,
                                                                            1,
                                                                            sceneID,
                                                                            0));
                                        }
                                    }).show();
                    return;
                }
                // Any row with both deviceID and remoteID equal to 0 has no target yet, and saving
                // is aborted with a toast.
                boolean isS = false;
                for (TimeSceneDevice timeSceneDevice : list) {
                    if (timeSceneDevice.getDeviceID() == 0
                            && timeSceneDevice.getRemoteID() == 0) {
                        isS = true;
                        break;
                    }
                }
                if (isS) {
                    Toast.makeText(
                            mMain,
                            mMain.getResources().getString(
                                    R.string.list_set_lose), Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                mMain.showPrompt(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                // Sends chunk i of sequence, holding rows (i-1)*20 up to i*20-1. With 45 rows,
                // chunk 3 covers j from 40 to 59, but only 40 to 44 exist, so it carries 5 rows
                // and the count argument is 5.
                for (int i = 1; i < sequence + 1; i++) {
                    List<TimeSceneDevice> sendList = new ArrayList<TimeSceneDevice>();
                    for (int j = (i - 1) * 20; j < i * 20; j++) {
                        TimeSceneDevice timeSceneDevice = new TimeSceneDevice();
                        if (j < list.size()) {//添加从(i-1)*20 到(i-1)*20+19  的列表索引的设备
                            timeSceneDevice = list.get(j);
                            sendList.add(timeSceneDevice);
                        }
                    }
                    //发送保存时间情景
                    UHomeServiceImpl
                            .sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol
                                            .setTimeScene(
                                                    Configs.gPassword,
                                                    sequence,
                                                    i,
                                                    sceneID,
                                                    sendList
                                                            .size(), sendList));
                    sendList.clear();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Description:请求其它数据之前的清除数据操作
     */
    private void clearData() {
        // Resets every completion flag and empties each list in place where it already exists.
        // Clearing in place keeps shared references valid: the adapter still holds mlists, and
        // Configs.roomInfo may be the same object as updateRoom.
        finishRecInfrared = false;//时间情景
        finishAirRecInfraredKey = false;//空调
        finishTVRecInfraredKey = false;//电视机
        finishTopBoxRecInfraredKey = false;//机顶盒
        finishDVDRecInfraredKey = false;//DVD
        finishCOM1RecInfraredKey = false;//自定义1
        finishCOM2RecInfraredKey = false;//自定义2
        if (updateRoom == null) {
            updateRoom = new ArrayList<RoomInfo>();
        } else {
            updateRoom.clear();
        }
        if (allDev == null) {
            allDev = new ArrayList<DevInfo>();
        } else {
            allDev.clear();
        }
        if (infos == null) {
            infos = new ArrayList<TimeSceneDevice>();
        } else {
            infos.clear();
        }
        if (airRedInfos == null) {
            airRedInfos = new ArrayList<IrRedInfo>();
        } else {
            airRedInfos.clear();
        }
        if (tvRedInfos == null) {
            tvRedInfos = new ArrayList<IrRedInfo>();
        } else {
            tvRedInfos.clear();
        }
        if (topBoxRedInfos == null) {
            topBoxRedInfos = new ArrayList<IrRedInfo>();
        } else {
            topBoxRedInfos.clear();
        }
        if (dvdRedInfos == null) {
            dvdRedInfos = new ArrayList<IrRedInfo>();
        } else {
            dvdRedInfos.clear();
        }
        if (com1RedInfos == null) {
            com1RedInfos = new ArrayList<IrRedInfo>();
        } else {
            com1RedInfos.clear();
        }
        if (com2RedInfos == null) {
            com2RedInfos = new ArrayList<IrRedInfo>();
        } else {
            com2RedInfos.clear();
        }
        if (mlists == null) {
            mlists = new ArrayList<TimeSceneDevice>();
        } else {
            mlists.clear();
        }
        if (Configs.roomInfo == null) {
            Configs.roomInfo = new ArrayList<RoomInfo>();
        } else {
            Configs.roomInfo.clear();
        }
        if (Configs.airRedInfos == null) {
            Configs.airRedInfos = new ArrayList<IrRedInfo>();
        } else {
            Configs.airRedInfos.clear();
        }
        if (Configs.tvRedInfos == null) {
            Configs.tvRedInfos = new ArrayList<IrRedInfo>();
        } else {
            Configs.tvRedInfos.clear();
        }
        if (Configs.topBoxRedInfos == null) {
            Configs.topBoxRedInfos = new ArrayList<IrRedInfo>();
        } else {
            Configs.topBoxRedInfos.clear();
        }
        if (Configs.dvdRedInfos == null) {
            Configs.dvdRedInfos = new ArrayList<IrRedInfo>();
        } else {
            Configs.dvdRedInfos.clear();
        }
        if (Configs.com1RedInfos == null) {
            Configs.com1RedInfos = new ArrayList<IrRedInfo>();
        } else {
            Configs.com1RedInfos.clear();
        }
        if (Configs.com2RedInfos == null) {
            Configs.com2RedInfos = new ArrayList<IrRedInfo>();
        } else {
            Configs.com2RedInfos.clear();
        }
        // A non-empty key list is cleared; a null or empty one is replaced with a new empty list.
        if (Configs.keyState != null && Configs.keyState.size() > 0) {
            Configs.keyState.clear();
        } else {
            Configs.keyState = new ArrayList<Integer>();
        }
    }

    /**
     * @param recData 处理响应包数据
     */
    public static void onRecord(ReceiveData recData) {
        // Static entry for received packets. When no instance is registered, for example after
        // release, the packet is dropped.
        if (mInstance != null)
            mInstance._onRecord(recData);
    }

    public void _onRecord(ReceiveData recData) {
        // Packet type is read at byte 8 and the electric command at byte 16. For the box type, the
        // sub-command is read at byte 12, and byte 16 holds per-reply data instead.
        byte[] receiveData = recData.getData();
        int type = ByteConvert.getInt(receiveData, 8);
        int cmd = ByteConvert.getInt(receiveData, 16);
        // Electric-type packets carry room and device lists; other commands of this type are
        // ignored here.
        if (type == PackType.TP_ELECTRIC.getValue()) {
            if (cmd == Elec.ELEC_RETROOM.getValue()) {
                dealRoomData(receiveData);
            } else if (cmd == Elec.ELEC_RETDEVICE.getValue()) {

                dealDevData(receiveData);
            }
        }
        // Box-type packets carry the infrared, key and scene replies, dispatched on the
        // sub-command at byte 12.
        if (type == PackType.TP_ZNBOX.getValue()) {
            int verCmd = ByteConvert.getInt(receiveData, 12);
            if (verCmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
                // The infrared-controller reply holds a key count at byte 16 and key IDs at 20 +
                // 4i. A count of 3 reads IDs at bytes 20, 24 and 28.
                if (ByteConvert.getInt(receiveData, 16) > 0) {
                    // When keyState already holds entries, only IDs not yet present are added;
                    // otherwise a fresh list is built without the duplicate check.
                    if (Configs.keyState != null && Configs.keyState.size() > 0) {
                        for (int i = 0; i < ByteConvert.getInt(receiveData, 16); i++) {
                            //防止重复添加
                            if (!Configs.keyState.contains(ByteConvert.getInt(receiveData, i * 4 + 20))) {
                                Configs.keyState.add(ByteConvert.getInt(receiveData, i * 4 + 20));
                                System.out.println("收到：" + ByteConvert.getInt(receiveData, i * 4 + 20));
                            }
                        }
                    } else {
                        Configs.keyState = new ArrayList<Integer>();
                        for (int i = 0; i < ByteConvert.getInt(receiveData, 16); i++) {
                            Configs.keyState.add(ByteConvert.getInt(receiveData, i * 4 + 20));
                            System.out.println("收到：" + ByteConvert.getInt(receiveData, i * 4 + 20));
                        }
                    }
                    // After storing the key IDs, MSGHYAJ starts the key-group requests. A count of
                    // zero or less skips straight to the scene request through MSGSENDSCENE.
                    mHandler.obtainMessage(MSGHYAJ).sendToTarget();
                } else {//如果没有红外控制器
                    mHandler.obtainMessage(MSGSENDSCENE).sendToTarget();
                }
            } else if (verCmd == Gateway.CMD_ZNBOX_GET_IR_REMOTE_REP.getValue()) {
                dealirData(receiveData);//红外设备数据
            } else if (verCmd == Gateway.CMD_ZNBOX_GET_SCENE_SEQUENCE_REP
                    .getValue()) {
                dealTimeSceneData(receiveData);//时间情景设备数据
            } else if (verCmd == Gateway.CMD_ZNBOX_SCENE_SEQUENCE_REP
                    .getValue()) {
                saveTimeSceneData(receiveData);//保存时间情景
            } else if (verCmd == Gateway.CMD_ZNBOX_GET_IR_REP.getValue()) {
                // The group selector at byte 56 is the same position as the remoteID field of the
                // first key record, 0*40 + 56. Values 1 to 6 pick a group; any other value is
                // ignored.
                if (ByteConvert.getInt(receiveData, 56) == 1) {
                    dealAirKey(receiveData);//空调红外按键
                } else if (ByteConvert.getInt(receiveData, 56) == 2) {
                    dealTVKey(receiveData);//电视机红外按键
                } else if (ByteConvert.getInt(receiveData, 56) == 3) {
                    dealTopBoxKey(receiveData);//机顶盒红外按键
                } else if (ByteConvert.getInt(receiveData, 56) == 4) {
                    dealDVDKey(receiveData);//DVD红外按键
                } else if (ByteConvert.getInt(receiveData, 56) == 5) {
                    dealCOM1Key(receiveData);//自定义1红外按键
                } else if (ByteConvert.getInt(receiveData, 56) == 6) {
                    dealCOM2Key(receiveData);//自定义2红外按键
                }

            }
        }
    }

    /**
     * @param receiveData 房间回包
     */
    private synchronized void dealRoomData(byte[] receiveData) {
        System.out.println("收到房间包");
        // Room replies keep the packet count and index as shorts at bytes 20-21 and 22-23.
        short packetCnt = ByteConvert.getShort(receiveData[20], receiveData[21]);
        short packetIdx = ByteConvert.getShort(receiveData[22], receiveData[23]);
        Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx " + packetIdx);
        // Index 0, negative values, and indexes above the count are rejected. With a count of 2,
        // an index of 3 returns without effect.
        if (packetCnt < packetIdx || packetIdx < 1)
            return;
        // The array is sized by the first accepted packet. A packet whose index is already marked
        // is a duplicate and is ignored.
        if (receiveRoomPacket == null) {
            receiveRoomPacket = new boolean[packetCnt];
        } else {
            if (receiveRoomPacket[packetIdx - 1])
                return;
        }
        // A room count of -1 returns before the packet is marked, so that packet still counts as
        // missing.
        int roomCnt = ByteConvert.getInt(receiveData, 24);// 房间数量
        if (roomCnt == -1)
            return;
        // Room records are 20 bytes starting at 28: an int ID, then a 16-byte GBK name. Record i=1
        // has its ID at 48 and its name at bytes 52-67.
        for (int i = 0; i < roomCnt; i++) {
            try {
                RoomInfo room = new RoomInfo();
                room.setRoomId(ByteConvert.getInt(receiveData, i * 20 + 28));
                room.setRoomName(new String(receiveData, i * 20 + 32, 16,
                        "GBK").trim());
                System.out.println("-----------房间名称--------------"
                        + room.getRoomName());
                // Duplicate rooms are filtered with contains, so equality as defined by RoomInfo
                // decides what counts as the same room.
                if (!updateRoom.contains(room)) {
                    updateRoom.add(room);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Publishes the list object itself, not a copy, so later additions to updateRoom appear in
        // Configs.roomInfo.
        Configs.roomInfo = updateRoom;
        receiveRoomPacket[packetIdx - 1] = true;
        // 是否接收完所有的房间包
        boolean finish = true;
        // The set is complete only when every flag is true; the first false flag stops the scan.
        for (boolean b : receiveRoomPacket) {
            if (!b) {
                finish = b;
                break;
            }
        }
        // Once all room packets are in, MSGHY sends the infrared controller query when the new
        // infrared mode is on; otherwise that message sends nothing.
        if (finish) {
            mHandler.obtainMessage(MSGHY).sendToTarget();

        }
    }

    /**
     * @param receiveData 设备回包
     */
    private synchronized void dealDevData(byte[] receiveData) {
        System.out.println("收到设备包");
        // Device replies use the same header as room replies, with count and index shorts at bytes
        // 20-23 and the device count at 24.
        short packetCnt = ByteConvert.getShort(receiveData[20], receiveData[21]);
        short packetIdx = ByteConvert.getShort(receiveData[22], receiveData[23]);
        Log.d(TAG, "device data [ packetCnt " + packetCnt + " packetIdx "
                + packetIdx);
        if (packetCnt < packetIdx || packetIdx < 1)
            return;
        if (receiveDevPacket == null) {
            receiveDevPacket = new boolean[packetCnt];
        } else {//收到相同序号的回包则忽略这条包
            if (receiveDevPacket[packetIdx - 1])
                return;
        }
        int devCnt = ByteConvert.getInt(receiveData, 24);
        System.out.println("-----devCnt------" + devCnt);
        if (devCnt == -1)
            return;
        // Device records are 32 bytes from offset 28. For i=1: ID at 60, unit at 64, code at 68,
        // name at 72-87, room ID short at 88-89, status short at 90-91.
        for (int i = 0; i < devCnt; i++) {
            try {
                DevInfo dev = new DevInfo();
                dev.setDevId(ByteConvert.getInt(receiveData, i * 32 + 28));
                dev.setDevUnit(ByteConvert.getInt(receiveData, i * 32 + 32));
                dev.setDevCode(ByteConvert.getInt(receiveData, i * 32 + 36));
                dev.setDevName(new String(receiveData, i * 32 + 40, 16, "GBK")
                        .trim());
                dev.setRoomId(ByteConvert.getShort(receiveData[i * 32 + 56],
                        receiveData[i * 32 + 57]));
                dev.setStatus(ByteConvert.getShort(receiveData[i * 32 + 58],
                        receiveData[i * 32 + 59]));
                // Devices with an empty name, devices already present, and devices whose code is
                // 11, 13, 14 or 20 are left out of allDev.
                if (!allDev.contains(dev) && !dev.getDevName().equals("")) {
                    if (dev.getDevCode() != 11 && dev.getDevCode() != 13
                            && dev.getDevCode() != 14 && dev.getDevCode() != 20) {//不添加编码为11、13、14、20的设备
                        allDev.add(dev);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The device list is published after every device packet, so the add button can work with
        // a partial list before all packets arrive.
        Configs.deviceInfo = allDev;
        // Each room's device list is rebuilt from allDev by matching room ID on every device
        // packet. Rooms that have not arrived yet get no devices until a later device packet
        // regroups them.
        for (RoomInfo roomInfo : Configs.roomInfo) {
            List<DevInfo> devInfos = new ArrayList<DevInfo>();
            for (DevInfo devInfo : allDev) {
                if (roomInfo.getRoomId() == devInfo.getRoomId()) {
                    devInfos.add(devInfo);
                }
            }
            roomInfo.setDevs(devInfos);
        }

        receiveDevPacket[packetIdx - 1] = true;

        // 是否接收完所有的设备包
        boolean finish = true;
        for (boolean b : receiveDevPacket) {
            if (!b) {
                finish = b;
                break;
            }
        }
        finishDev = finish;
        // With IRstate other than 1, the scene entries are requested as soon as the devices are
        // complete; with IRstate 1, the request comes from the infrared chain instead.
        if (finish) {
            if (Configs.IRstate != 1) {
                mHandler.obtainMessage(MSGSENDSCENE).sendToTarget();
            }
        }
    }

    /**
     * @param receiveData 红外设备回包
     */
    private synchronized void dealirData(byte[] receiveData) {
        System.out.println("收到红外遥控器回包");
        // The remote reply has no packet index: the remote count is at byte 16, and 28-byte
        // records follow from byte 20.
        int remoteCnt = ByteConvert.getInt(receiveData, 16);
        if (remoteCnt > 0) {
            // For i=1 the record has ID at 48, code at 52, and a 16-byte GBK name at 56-71.
            for (int i = 0; i < remoteCnt; i++) {
                try {
                    DevInfo dev = new DevInfo();
                    dev.setDevId(ByteConvert.getInt(receiveData, i * 28 + 20));
                    dev.setDevCode(ByteConvert.getInt(receiveData, i * 28 + 24));
                    dev.setDevName(new String(receiveData, i * 28 + 28, 16,
                            "GBK").trim());
                    // Every remote gets room ID 1 and status 100, so regrouping places remotes
                    // under the room whose ID is 1.
                    dev.setRoomId(1);
                    dev.setStatus(100);
                    if (!allDev.contains(dev) && !dev.getDevName().equals("")) {
                        allDev.add(dev);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Rooms are regrouped over the combined list of devices and remotes, the same way as
            // in dealDevData.
            for (RoomInfo roomInfo : Configs.roomInfo) {
                List<DevInfo> devInfos = new ArrayList<DevInfo>();
                for (DevInfo devInfo : allDev) {
                    if (roomInfo.getRoomId() == devInfo.getRoomId()) {
                        devInfos.add(devInfo);
                    }
                }
                roomInfo.setDevs(devInfos);
            }
            for (DevInfo devInfo : allDev) {
                System.out.println("devInfo-->ID:-->" + devInfo.getDevId());
                System.out.println("devInfo-->Code:-->" + devInfo.getDevCode());
                System.out.println("devInfo-->name:-->" + devInfo.getDevName());
            }
            // Posted only when the count is positive; a reply with no remotes posts nothing
            // further.
            mHandler.obtainMessage(MSGHYYXXAJ).sendToTarget();
        }
    }

    /**
     * @param receiveData 保存时间情景
     */
    private synchronized void saveTimeSceneData(byte[] receiveData) {
        System.out.println("收到操作保存时间情景");
        // The save reply holds a status at byte 16, a missing-chunk count at byte 24, and chunk
        // indices as ints from byte 28.
        int status = ByteConvert.getInt(receiveData, 16);
        int lostCnt = ByteConvert.getInt(receiveData, 24);
        // The count is clamped to what the packet can hold. A 40-byte packet fits (40-28)/4 = 3
        // indices, so a claimed count of 10 becomes 3; a negative count, or a packet shorter than
        // 28 bytes, gives 0.
        int maxLostCnt = Math.max(0, (receiveData.length - 28) / 4);
        if (lostCnt < 0) {
            lostCnt = 0;
        } else if (lostCnt > maxLostCnt) {
            lostCnt = maxLostCnt;
        }
        lost = new int[lostCnt];
        if (lost.length > 0) {
            for (int i = 0; i < lost.length; i++) {
                lost[i] = ByteConvert.getInt(receiveData, i * 4 + 28);
            }
        }
        // The status is boxed into msg.obj; MyHandler unboxes it as an Integer.
        mHandler.obtainMessage(MSGSAVE, status).sendToTarget();
    }

    /**
     * One flag per scene-entry packet; reset to null in inData so each load sizes it from its own
     * first packet.
     */
    private boolean[] receiveTimeScenePacket;// 时间任务接收暂存

    /**
     * @param receiveData 时间情景回包数据
     */
    private synchronized void dealTimeSceneData(byte[] receiveData) {
        System.out.println("收到时间情景回包");
        // Scene replies keep the packet count and index at bytes 16-19, not 20-23 as room and
        // device replies do.
        short packetCnt = ByteConvert.getShort(receiveData[16], receiveData[17]);
        short packetIdx = ByteConvert.getShort(receiveData[18], receiveData[19]);
        Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx "
                + packetIdx);
        if (packetCnt < packetIdx || packetIdx < 1)
            return;
        if (receiveTimeScenePacket == null) {
            receiveTimeScenePacket = new boolean[packetCnt];
        } else {
            if (receiveTimeScenePacket[packetIdx - 1])
                return;
        }
        // Entry records are 20 bytes from offset 28. For i=2: deviceID at 68, remoteID at 72,
        // status at 76, time at 80.
        int sceneCnt = ByteConvert.getInt(receiveData, 24);// 时间情景数量
        // A count of -1 leaves the packet unmarked, so the retransmit task will request it again.
        if (sceneCnt != -1) {
            for (int i = 0; i < sceneCnt; i++) {
                try {
                    TimeSceneDevice sceneDevice = new TimeSceneDevice();
                    //解析数据
                    sceneDevice.setDeviceID(ByteConvert.getInt(receiveData, i * 20 + 28));
                    sceneDevice.setRemoteID(ByteConvert.getInt(receiveData, i * 20 + 32));
                    sceneDevice.setStatus(ByteConvert.getInt(receiveData, i * 20 + 36));
                    sceneDevice.setTime(ByteConvert.getInt(receiveData, i * 20 + 40));
                    // Duplicate entries are filtered with contains, using TimeSceneDevice
                    // equality.
                    if (!infos.contains(sceneDevice)) {
                        infos.add(sceneDevice);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            receiveTimeScenePacket[packetIdx - 1] = true;
        }

        // 重发包逻辑
        if (timeSceneTimer == null) {
            // Created once per load, on the first accepted packet. schedule with only a delay runs
            // the task a single time, 2500 ms later, and it requests each packet whose flag is
            // still false, using the 1-based index i+1.
            timeSceneTimer = new Timer();
            timeSceneTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    System.out.println("时间情景");
                    for (int i = 0; i < receiveTimeScenePacket.length; i++) {
                        System.out.println("时间情景重发包：-boolean--->" + receiveTimeScenePacket[i]);
                        if ("".equals(receiveTimeScenePacket[i]) || !receiveTimeScenePacket[i]) {
                            System.out.println("时间情景重发包：---->" + (i + 1));
                            UHomeServiceImpl.sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol.getTimeScene(Configs.devID, Configs.gPassword, i + 1, sceneID));

                        }
                    }
                }
            }, 2500);
        }

        // Completion needs every flag true; a single missing packet keeps the screen waiting.
        boolean finish = true;
        for (boolean b : receiveTimeScenePacket) {
            if (!b) {
                finish = b;
                break;
            }
        }
        // This is the flag the watchdog from inData checks before showing its failure prompt.
        finishRecInfrared = finish;
        // When complete, the pending retransmit is cancelled so no extra requests go out, and
        // MSGDATA refreshes the list.
        if (finishRecInfrared) {
            if (timeSceneTimer != null) {
                timeSceneTimer.cancel();
                timeSceneTimer = null;
            }
            mHandler.obtainMessage(MSGDATA).sendToTarget();
        }
    }

    /**
     * @param receiveData 空调红外按键回包数据
     */
    private synchronized void dealAirKey(byte[] receiveData) {
        System.out.println("收到空调红外按键回包");
        // Key replies keep the packet count and index at bytes 16-19 and the key count at byte 20.
        short packetCnt = ByteConvert.getShort(receiveData[16], receiveData[17]);
        short packetIdx = ByteConvert.getShort(receiveData[18], receiveData[19]);
        Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx "
                + packetIdx);
        if (packetCnt < packetIdx || packetIdx < 1)
            return;
        if (receiveAirInfraredPacket == null) {
            receiveAirInfraredPacket = new boolean[packetCnt];
        } else {
            if (receiveAirInfraredPacket[packetIdx - 1])
                return;
        }
        int infraredCnt = ByteConvert.getInt(receiveData, 20);
        if (infraredCnt != -1) {
            // Key records are 40 bytes from 24. For i=1: ID at 64, a 16-byte GBK name at 68-83,
            // type at 84, remote ID at 96.
            for (int i = 0; i < infraredCnt; i++) {
                try {
                    IrRedInfo info = new IrRedInfo();
                    info.setIrID(ByteConvert.getInt(receiveData, i * 40 + 24));
                    info.setIrName(new String(receiveData, i * 40 + 28, 16, "GBK").trim());
                    info.setIrType(ByteConvert.getInt(receiveData, i * 40 + 44));
                    info.setRemoteID(ByteConvert.getInt(receiveData, i * 40 + 56));
                    if (!airRedInfos.contains(info)) {
                        airRedInfos.add(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The packet is marked only when its count is not -1; otherwise it stays missing for
            // the retransmit task.
            receiveAirInfraredPacket[packetIdx - 1] = true;
        }
        // Runs once, 2000 ms after the first air-key packet, and re-requests every unmarked packet
        // of group operate1 by its 1-based index.
        if (airTimer == null) {
            airTimer = new Timer();
            airTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    System.out.println("空调");
                    for (int i = 0; i < receiveAirInfraredPacket.length; i++) {
                        System.out.println("红外空调重发包：--boolean-->" + receiveAirInfraredPacket[i]);
                        if ("".equals(receiveAirInfraredPacket[i]) || !receiveAirInfraredPacket[i]) {
                            System.out.println("红外空调重发包：---->" + (i + 1));
                            UHomeServiceImpl.sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol
                                            .getKeyInformationByRemoteID(
                                                    Configs.gPassword,
                                                    operate1,
                                                    i + 1,
                                                    Configs.devID));

                        }
                    }
                }
            }, 2000);
        }
        boolean finish = true;
        for (boolean b : receiveAirInfraredPacket) {
            if (!b) {
                finish = b;
                break;
            }
        }
        // Once all air-key packets are in, the timer is stopped and MSGAIR filters the keys and
        // requests the TV group.
        finishAirRecInfraredKey = finish;
        if (finishAirRecInfraredKey) {
            if (airTimer != null) {
                airTimer.cancel();
                airTimer = null;
            }
            mHandler.obtainMessage(MSGAIR).sendToTarget();
        }
    }

    /**
     * @param receiveData 电视机红外按键回包数据
     */
    private synchronized void dealTVKey(byte[] receiveData) {
        System.out.println("收到电视机红外按键回包");
        // Same packet layout and checks as dealAirKey; these packets come from group operate2
        // requests.
        short packetCnt = ByteConvert.getShort(receiveData[16], receiveData[17]);
        short packetIdx = ByteConvert.getShort(receiveData[18], receiveData[19]);
        Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx "
                + packetIdx);
        if (packetCnt < packetIdx || packetIdx < 1)
            return;
        if (receiveTVInfraredPacket == null) {
            receiveTVInfraredPacket = new boolean[packetCnt];
        } else {
            if (receiveTVInfraredPacket[packetIdx - 1])
                return;
        }
        // Records use the 40-byte layout of dealAirKey, with ID at 24 + 40i.
        int infraredCnt = ByteConvert.getInt(receiveData, 20);// 按键数量
        if (infraredCnt != -1) {
            for (int i = 0; i < infraredCnt; i++) {
                try {
                    IrRedInfo info = new IrRedInfo();
                    info.setIrID(ByteConvert.getInt(receiveData, i * 40 + 24));
                    info.setIrName(new String(receiveData, i * 40 + 28, 16, "GBK")
                            .trim());
                    info.setIrType(ByteConvert.getInt(receiveData, i * 40 + 44));
                    info.setRemoteID(ByteConvert.getInt(receiveData, i * 40 + 56));
                    if (!tvRedInfos.contains(info)) {
                        tvRedInfos.add(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            receiveTVInfraredPacket[packetIdx - 1] = true;
        }

        // One-shot retransmit 2000 ms after the first TV packet, requesting missing packets of
        // group operate2.
        if (tvTimer == null) {
            tvTimer = new Timer();
            tvTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    System.out.println("电视机");
                    for (int i = 0; i < receiveTVInfraredPacket.length; i++) {
                        System.out.println("电视机重发包：--bollean-->" + receiveTVInfraredPacket[i]);
                        if ("".equals(receiveTVInfraredPacket[i]) || !receiveTVInfraredPacket[i]) {
                            System.out.println("电视机重发包：---->" + (i + 1));
                            UHomeServiceImpl.sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol
                                            .getKeyInformationByRemoteID(
                                                    Configs.gPassword,
                                                    operate2,
                                                    i + 1,
                                                    Configs.devID));

                        }
                    }
                }
            }, 2000);
        }


        boolean finish = true;
        for (boolean b : receiveTVInfraredPacket) {
            if (!b) {
                finish = b;
                break;
            }
        }
        // Completion cancels the timer and posts MSGTV, which moves the chain on to group
        // operate3.
        finishTVRecInfraredKey = finish;
        if (finishTVRecInfraredKey) {
            if (tvTimer != null) {
                tvTimer.cancel();
                tvTimer = null;
            }
            mHandler.obtainMessage(MSGTV).sendToTarget();
        }
    }

    /**
     * @param receiveData 机顶盒红外按键回包数据
     */
    private synchronized void dealTopBoxKey(byte[] receiveData) {
        System.out.println("收到机顶盒红外按键回包");
        // Same packet layout and checks as dealAirKey; these packets answer group operate3
        // requests.
        short packetCnt = ByteConvert.getShort(receiveData[16], receiveData[17]);
        short packetIdx = ByteConvert.getShort(receiveData[18], receiveData[19]);
        Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx "
                + packetIdx);
        if (packetCnt < packetIdx || packetIdx < 1)
            return;
        if (receiveTopBoxInfraredPacket == null) {
            receiveTopBoxInfraredPacket = new boolean[packetCnt];
        } else {
            if (receiveTopBoxInfraredPacket[packetIdx - 1])
                return;
        }
        // Key count at byte 20, followed by 40-byte records from 24.
        int infraredCnt = ByteConvert.getInt(receiveData, 20);
        if (infraredCnt != -1) {
            for (int i = 0; i < infraredCnt; i++) {
                try {
                    IrRedInfo info = new IrRedInfo();
                    info.setIrID(ByteConvert.getInt(receiveData, i * 40 + 24));
                    info.setIrName(new String(receiveData, i * 40 + 28, 16, "GBK")
                            .trim());
                    info.setIrType(ByteConvert.getInt(receiveData, i * 40 + 44));
                    info.setRemoteID(ByteConvert.getInt(receiveData, i * 40 + 56));
                    if (!topBoxRedInfos.contains(info)) {
                        topBoxRedInfos.add(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            receiveTopBoxInfraredPacket[packetIdx - 1] = true;
        }

        // One-shot retransmit 2000 ms after the first set-top box packet, requesting missing
        // packets of group operate3.
        if (topBoxTimer == null) {
            topBoxTimer = new Timer();
            topBoxTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    System.out.println("机顶盒");
                    for (int i = 0; i < receiveTopBoxInfraredPacket.length; i++) {
                        System.out.println("机顶盒重发包：---boolean->" + receiveTopBoxInfraredPacket[i]);
                        if ("".equals(receiveTopBoxInfraredPacket[i]) || !receiveTopBoxInfraredPacket[i]) {
                            System.out.println("机顶盒重发包：---->" + (i + 1));
                            UHomeServiceImpl.sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol
                                            .getKeyInformationByRemoteID(
                                                    Configs.gPassword,
                                                    operate3,
                                                    i + 1,
                                                    Configs.devID));

                        }
                    }
                }
            }, 2000);
        }
        boolean finish = true;
        for (boolean b : receiveTopBoxInfraredPacket) {
            if (!b) {
                finish = b;
                break;
            }
        }
        // Completion posts MSGTOPBOX, which requests group operate4.
        finishTopBoxRecInfraredKey = finish;
        if (finishTopBoxRecInfraredKey) {
            if (topBoxTimer != null) {
                topBoxTimer.cancel();
                topBoxTimer = null;
            }
            mHandler.obtainMessage(MSGTOPBOX).sendToTarget();
        }
    }

    /**
     * @param receiveData DVD红外按键回包数据
     */
    private synchronized void dealDVDKey(byte[] receiveData) {
        System.out.println("收到DVD红外按键回包");
        // Same packet layout and checks as dealAirKey; these packets answer group operate4
        // requests.
        short packetCnt = ByteConvert.getShort(receiveData[16], receiveData[17]);
        short packetIdx = ByteConvert.getShort(receiveData[18], receiveData[19]);
        Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx "
                + packetIdx);
        if (packetCnt < packetIdx || packetIdx < 1)
            return;
        if (receiveDVDInfraredPacket == null) {
            receiveDVDInfraredPacket = new boolean[packetCnt];
        } else {
            if (receiveDVDInfraredPacket[packetIdx - 1])
                return;
        }
        // Records use the 40-byte layout, so remote ID is at 56 + 40i.
        int infraredCnt = ByteConvert.getInt(receiveData, 20);// 按键数量
        if (infraredCnt != -1) {
            for (int i = 0; i < infraredCnt; i++) {
                try {
                    IrRedInfo info = new IrRedInfo();
                    info.setIrID(ByteConvert.getInt(receiveData, i * 40 + 24));
                    info.setIrName(new String(receiveData, i * 40 + 28, 16, "GBK")
                            .trim());
                    info.setIrType(ByteConvert.getInt(receiveData, i * 40 + 44));
                    info.setRemoteID(ByteConvert.getInt(receiveData, i * 40 + 56));
                    if (!dvdRedInfos.contains(info)) {
                        dvdRedInfos.add(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            receiveDVDInfraredPacket[packetIdx - 1] = true;
        }

        // One-shot retransmit 2000 ms after the first DVD packet, requesting missing packets of
        // group operate4.
        if (dvdTimer == null) {
            dvdTimer = new Timer();
            dvdTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    for (int i = 0; i < receiveDVDInfraredPacket.length; i++) {
                        System.out.println("DVD重发包：--boolwan-->" + receiveDVDInfraredPacket[i]);
                        if ("".equals(receiveDVDInfraredPacket[i]) || !receiveDVDInfraredPacket[i]) {
                            System.out.println("DVD重发包：---->" + (i + 1));
                            UHomeServiceImpl.sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol
                                            .getKeyInformationByRemoteID(
                                                    Configs.gPassword,
                                                    operate4,
                                                    i + 1,
                                                    Configs.devID));

                        }
                    }
                }
            }, 2000);
        }


        boolean finish = true;
        for (boolean b : receiveDVDInfraredPacket) {
            if (!b) {
                finish = b;
                break;
            }
        }
        // Completion posts MSGDVD, which requests group operate5.
        finishDVDRecInfraredKey = finish;
        if (finishDVDRecInfraredKey) {
            if (dvdTimer != null) {
                dvdTimer.cancel();
                dvdTimer = null;
            }
            mHandler.obtainMessage(MSGDVD).sendToTarget();
        }
    }

    /**
     * @param receiveData 自定义1红外按键回包数据
     */
    private synchronized void dealCOM1Key(byte[] receiveData) {
        System.out.println("收到自定义1红外按键回包");
        // Same packet layout and checks as dealAirKey; these packets answer group operate5
        // requests.
        short packetCnt = ByteConvert.getShort(receiveData[16], receiveData[17]);
        short packetIdx = ByteConvert.getShort(receiveData[18], receiveData[19]);
        Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx "
                + packetIdx);
        if (packetCnt < packetIdx || packetIdx < 1)
            return;
        if (receiveCOM1InfraredPacket == null) {
            receiveCOM1InfraredPacket = new boolean[packetCnt];
        } else {
            if (receiveCOM1InfraredPacket[packetIdx - 1])
                return;
        }
        // Key count at byte 20, followed by 40-byte records from 24.
        int infraredCnt = ByteConvert.getInt(receiveData, 20);// 按键数量
        if (infraredCnt != -1) {
            for (int i = 0; i < infraredCnt; i++) {
                try {
                    IrRedInfo info = new IrRedInfo();
                    info.setIrID(ByteConvert.getInt(receiveData, i * 40 + 24));
                    info.setIrName(new String(receiveData, i * 40 + 28, 16, "GBK")
                            .trim());
                    info.setIrType(ByteConvert.getInt(receiveData, i * 40 + 44));
                    info.setRemoteID(ByteConvert.getInt(receiveData, i * 40 + 56));
                    if (!com1RedInfos.contains(info)) {
                        com1RedInfos.add(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            receiveCOM1InfraredPacket[packetIdx - 1] = true;
        }

        // 重发包逻辑
        if (com1Timer == null) {
            // One-shot retransmit 2000 ms after the first custom-1 packet, requesting missing
            // packets of group operate5.
            com1Timer = new Timer();
            com1Timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    System.out.println("自定义1");
                    for (int i = 0; i < receiveCOM1InfraredPacket.length; i++) {
                        System.out.println("自定义1重发包：--boolean-->" + receiveCOM1InfraredPacket[i]);
                        if ("".equals(receiveCOM1InfraredPacket[i]) || !receiveCOM1InfraredPacket[i]) {
                            System.out.println("自定义1重发包：---->" + (i + 1));
                            UHomeServiceImpl.sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol
                                            .getKeyInformationByRemoteID(
                                                    Configs.gPassword,
                                                    operate5,
                                                    i + 1,
                                                    Configs.devID));

                        }
                    }
                }
            }, 2000);
        }

        boolean finish = true;
        for (boolean b : receiveCOM1InfraredPacket) {
            if (!b) {
                finish = b;
                break;
            }
        }
        // Completion posts MSGCOM1, which requests group operate6.
        finishCOM1RecInfraredKey = finish;
        if (finishCOM1RecInfraredKey) {
            if (com1Timer != null) {
                com1Timer.cancel();
                com1Timer = null;
            }
            mHandler.obtainMessage(MSGCOM1).sendToTarget();
        }
    }

    /**
     * @param receiveData 自定义2红外按键回包数据
     */
    private synchronized void dealCOM2Key(byte[] receiveData) {
        System.out.println("收到自定义2红外按键回包");
        // Same packet layout and checks as dealAirKey; these packets answer group operate6
        // requests.
        short packetCnt = ByteConvert.getShort(receiveData[16], receiveData[17]);
        short packetIdx = ByteConvert.getShort(receiveData[18], receiveData[19]);
        Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx "
                + packetIdx);
        if (packetCnt < packetIdx || packetIdx < 1)
            return;
        if (receiveCOM2InfraredPacket == null) {
            receiveCOM2InfraredPacket = new boolean[packetCnt];
        } else {
            if (receiveCOM2InfraredPacket[packetIdx - 1])
                return;
        }
        // Key count at byte 20, followed by 40-byte records from 24.
        int infraredCnt = ByteConvert.getInt(receiveData, 20);// 按键数量
        if (infraredCnt != -1) {
            for (int i = 0; i < infraredCnt; i++) {
                try {
                    IrRedInfo info = new IrRedInfo();
                    info.setIrID(ByteConvert.getInt(receiveData, i * 40 + 24));
                    info.setIrName(new String(receiveData, i * 40 + 28, 16, "GBK")
                            .trim());
                    info.setIrType(ByteConvert.getInt(receiveData, i * 40 + 44));
                    info.setRemoteID(ByteConvert.getInt(receiveData, i * 40 + 56));
                    if (!com2RedInfos.contains(info)) {
                        com2RedInfos.add(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            receiveCOM2InfraredPacket[packetIdx - 1] = true;
        }

        if (com2Timer == null) {
            // One-shot retransmit 2000 ms after the first custom-2 packet, requesting missing
            // packets of group operate6.
            com2Timer = new Timer();
            com2Timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    System.out.println("自定义2");
                    for (int i = 0; i < receiveCOM2InfraredPacket.length; i++) {
                        System.out.println("自定义2重发包：--boolean-->" + receiveCOM2InfraredPacket[i]);
                        if ("".equals(receiveCOM2InfraredPacket[i]) || !receiveCOM2InfraredPacket[i]) {
                            System.out.println("自定义2重发包：---->" + (i + 1));
                            UHomeServiceImpl.sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol
                                            .getKeyInformationByRemoteID(
                                                    Configs.gPassword,
                                                    operate6,
                                                    i + 1,
                                                    Configs.devID));

                        }
                    }
                }
            }, 2000);
        }

        boolean finish = true;
        for (boolean b : receiveCOM2InfraredPacket) {
            if (!b) {
                finish = b;
                break;
            }
        }
        // Completion posts MSGCOM2, the last key group, which then requests the scene entries.
        finishCOM2RecInfraredKey = finish;
        if (finishCOM2RecInfraredKey) {
            if (com2Timer != null) {
                com2Timer.cancel();
                com2Timer = null;
            }
            mHandler.obtainMessage(MSGCOM2).sendToTarget();
        }
    }

    /**
     * Created in the constructor without a Looper argument, so it runs on the constructing
     * thread's Looper. Packet handlers post here instead of touching views or sending follow-up
     * requests themselves.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG:
                    // Refills the adapter list from infos and scrolls to the last row, where the
                    // new entry was appended.
                    mlists.clear();
                    mlists.addAll(infos);
                    System.out.println("mlists-->" + mlists.size());
                    deviceAdapter.notifyDataSetChanged();
                    lvScene.smoothScrollToPosition(lvScene.getCount() - 1);
                    mMain.hidePrompt();
                    break;
                case MSG_TITLE:
                    // Posted by the inData watchdog when the scene entries did not all arrive in
                    // time.
                    mMain.sendHandlerPrompt("获取不到时间情景");
                    break;
                case MSGAIR: {// 空调按键回包
                    // Copies only the air keys whose ID appears in keyState into
                    // Configs.airRedInfos. For example, with parsed IDs 3, 5 and 9 and keyState
                    // holding 5 and 9, keys 5 and 9 are copied.
                    if (Configs.keyState != null && airRedInfos != null && airRedInfos.size() > 0) {
                        List<IrRedInfo> airInfos = new ArrayList<IrRedInfo>();
                        for (IrRedInfo info : airRedInfos) {

                            for (int key : Configs.keyState) {
                                if (key == info.getIrID()) {
                                    airInfos.add(info);
                                }
                            }
                        }

                        Configs.airRedInfos.addAll(airInfos);
                        System.out.println("Configs.irRedInfos-->" + Configs.airRedInfos.size());


                    }
                    // The TV group is requested from packet 0 even when no air key matched, so the
                    // chain always moves on.
                    UHomeServiceImpl
                            .sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol
                                            .getKeyInformationByRemoteID(
                                                    Configs.gPassword,
                                                    operate2,
                                                    0,
                                                    Configs.devID));
                }

                break;
                case MSGTV: { // 电视机按键回包
                    // Same filter as MSGAIR, applied to the TV keys and Configs.tvRedInfos.
                    if (Configs.keyState != null && tvRedInfos != null && tvRedInfos.size() > 0) {
                        List<IrRedInfo> tvInfos = new ArrayList<IrRedInfo>();
                        for (IrRedInfo info : tvRedInfos) {

                            for (int key : Configs.keyState) {
                                if (key == info.getIrID()) {
                                    tvInfos.add(info);
                                }
                            }
                        }

                        Configs.tvRedInfos.addAll(tvInfos);
                        System.out.println("Configs.tvRedInfos-->" + Configs.tvRedInfos.size());
                    }


                    // Next link of the chain: the set-top box group, starting at packet 0.
                    UHomeServiceImpl
                            .sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol
                                            .getKeyInformationByRemoteID(
                                                    Configs.gPassword,
                                                    operate3,
                                                    0,
                                                    Configs.devID));
                }
                break;
                case MSGTOPBOX: { // 机顶盒按键回包
                    // Same filter applied to the set-top box keys.
                    if (Configs.keyState != null && topBoxRedInfos != null && topBoxRedInfos.size() > 0) {
                        List<IrRedInfo> topBoxInfos = new ArrayList<IrRedInfo>();
                        for (IrRedInfo info : topBoxRedInfos) {

                            for (int key : Configs.keyState) {
                                if (key == info.getIrID()) {
                                    topBoxInfos.add(info);
                                }
                            }
                        }

                        Configs.topBoxRedInfos.addAll(topBoxInfos);
                        System.out.println("Configs.topBoxRedInfos-->" + Configs.topBoxRedInfos.size());
                    }


                    // Next link: the DVD group, starting at packet 0.
                    UHomeServiceImpl
                            .sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol
                                            .getKeyInformationByRemoteID(
                                                    Configs.gPassword,
                                                    operate4,
                                                    0,
                                                    Configs.devID));
                }

                break;
                case MSGDVD: { // DVD按键回包

                    // Same filter applied to the DVD keys.
                    if (Configs.keyState != null && dvdRedInfos != null && dvdRedInfos.size() > 0) {
                        List<IrRedInfo> dvdInfos = new ArrayList<IrRedInfo>();
                        for (IrRedInfo info : dvdRedInfos) {

                            for (int key : Configs.keyState) {
                                if (key == info.getIrID()) {
                                    dvdInfos.add(info);
                                }
                            }
                        }

                        Configs.dvdRedInfos.addAll(dvdInfos);
                        System.out.println("Configs.dvdRedInfos-->" + Configs.dvdRedInfos.size());

                    }


                    // Next link: the custom-1 group, starting at packet 0.
                    UHomeServiceImpl
                            .sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol
                                            .getKeyInformationByRemoteID(
                                                    Configs.gPassword,
                                                    operate5,
                                                    0,
                                                    Configs.devID));
                }

                break;
                case MSGCOM1: { // 自定义1按键回包
                    // Same filter applied to the custom-1 keys.
                    if (Configs.keyState != null && com1RedInfos != null && com1RedInfos.size() > 0) {
                        List<IrRedInfo> com1Infos = new ArrayList<IrRedInfo>();
                        for (IrRedInfo info : com1RedInfos) {

                            for (int key : Configs.keyState) {
                                if (key == info.getIrID()) {
                                    com1Infos.add(info);
                                }
                            }
                        }

                        Configs.com1RedInfos.addAll(com1Infos);
                        System.out.println("Configs.com1RedInfos-->" + Configs.com1RedInfos.size());
                    }


                    // Next link: the custom-2 group, starting at packet 0.
                    UHomeServiceImpl
                            .sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol
                                            .getKeyInformationByRemoteID(
                                                    Configs.gPassword,
                                                    operate6,
                                                    0,
                                                    Configs.devID));
                }
                break;
                case MSGCOM2: {// 自定义2按键回包
                    // Same filter applied to the custom-2 keys, the last key group.
                    if (Configs.keyState != null && com2RedInfos != null && com2RedInfos.size() > 0) {
                        List<IrRedInfo> com2Infos = new ArrayList<IrRedInfo>();
                        for (IrRedInfo info : com2RedInfos) {

                            for (int key : Configs.keyState) {
                                if (key == info.getIrID()) {
                                    com2Infos.add(info);
                                }
                            }
                        }

                        Configs.com2RedInfos.addAll(com2Infos);
                        System.out.println("Configs.com2RedInfos-->" + Configs.com2RedInfos.size());
                    }

                    // After the last key group, the chain requests the scene entries from packet
                    // 0, answered through dealTimeSceneData.
                    UHomeServiceImpl
                            .sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol
                                            .getTimeScene(Configs.devID, Configs.gPassword, 0, sceneID));
                }
                break;
                case MSGSAVE:// 保存日程表

                    // Status values handled are 1, 0 and -1; any other value shows nothing.
                    int dealStatus = (Integer) msg.obj;
                    System.out.println("dealStatus-->" + dealStatus);
                    switch (dealStatus) {
                        case 1: // 重发丢失的包
                            // The chunks are rebuilt from the adapter exactly as onClick builds
                            // them, so index i matches the saved chunk only while the list is
                            // unchanged since the save.
                            if (lost.length > 0) {

                                TimeSceneDeviceAdapter timeSceneDeviceAdapter = (TimeSceneDeviceAdapter) lvScene
                                        .getAdapter();
                                List<TimeSceneDevice> list = new ArrayList<TimeSceneDevice>();
                                for (int i = 0; i < timeSceneDeviceAdapter.getCount(); i++) {
                                    TimeSceneDevice timeSceneDevice = (TimeSceneDevice) timeSceneDeviceAdapter.getItem(i);
                                    list.add(timeSceneDevice);
                                }
                                int num = list.size() / 20;
                                int sequence;
                                if (list.size() % 20 == 0) {
                                    sequence = num;
                                } else {
                                    sequence = num + 1;
                                }
                                for (int i = 1; i < sequence + 1; i++) {
                                    List<TimeSceneDevice> sendList = new ArrayList<TimeSceneDevice>();
                                    for (int j = (i - 1) * 20; j < i * 20; j++) {
                                        TimeSceneDevice timeSceneDevice = new TimeSceneDevice();
                                        if (j < list.size()) {
                                            timeSceneDevice = list.get(j);
                                            sendList.add(timeSceneDevice);
                                        }
                                    }
                                    // Only chunks listed as missing are resent. With 45 rows and
                                    // lost holding 2, only chunk 2 (rows 20-39) is sent again,
                                    // still marked as 2 of 3.
                                    for (int value : lost) {
                                        if (value == i) {
                                            UHomeServiceImpl
                                                    .sendUDPData(
                                                            Configs.gAddress,
                                                            Configs.gPort,
                                                            udpProtocol
                                                                    .setTimeScene(
                                                                            Configs.gPassword,
                                                                            sequence,
                                                                            i,
                                                                            sceneID,
                                                                            sendList
                                                                                    .size(),
                                                                            sendList));
                                        }
                                    }

                                    sendList.clear();
                                }

                            } else {
                                // Status 1 with no missing indices shows a data-loss prompt
                                // instead of resending.
                                mMain.sendHandlerPrompt("数据丢失");
                            }
                            break;
                        case 0:
                            mMain.sendHandlerPrompt("保存成功");
                            break;
                        case -1: // 密码不正确
                            mMain.sendHandlerPrompt("密码不正确");
                            break;
                    }
                    break;
                case MSGDATA:// 时间情景接收完毕，刷新列表

                    // All scene packets are in, so the list is refilled from infos and the loading
                    // prompt is hidden.
                    mlists.clear();
                    mlists.addAll(infos);
                    deviceAdapter.notifyDataSetChanged();
                    mMain.hidePrompt();
                    break;

                //获取红外设备
                case MSGHY:
                    // Starts the infrared path after the rooms complete, but only in new infrared
                    // mode; its reply is handled as CMD_ZNBOX_GET_IR_OK_REP.
                    if (Configs.isNew && Configs.IRstate == 1) {
                        UHomeServiceImpl
                                .sendUDPData(
                                        Configs.gAddress,
                                        Configs.gPort,
                                        udpProtocol
                                                .irGetControl(
                                                        Configs.gPassword,
                                                        Configs.devID, 0));
                    }
                    break;

                //获取红外状态后接着获取红外按键
                case MSGHYAJ:
                    // Begins the key-group chain with group operate1, packet 0.
                    if (Configs.isNew && Configs.IRstate == 1) {
                        UHomeServiceImpl
                                .sendUDPData(
                                        Configs.gAddress,
                                        Configs.gPort,
                                        udpProtocol
                                                .getKeyInformationByRemoteID(
                                                        Configs.gPassword,
                                                        operate1,
                                                        0,
                                                        Configs.devID));
                    }


                    break;

                case MSGHYYXXAJ://获取红外遥控器的按键名
                    // Sent after remotes were parsed in dealirData, again only in new infrared
                    // mode.
                    if (Configs.isNew && Configs.IRstate == 1) {
                        UHomeServiceImpl
                                .sendUDPData(
                                        Configs.gAddress,
                                        Configs.gPort,
                                        udpProtocol
                                                .getir(
                                                        Configs.devID,
                                                        Configs.gPassword));
                    }
                    break;
                case MSGSENDSCENE://获取时间情景
                    // Requests the scene entries from packet 0; reached directly when infrared is
                    // off or the controller reports no keys.
                    UHomeServiceImpl
                            .sendUDPData(
                                    Configs.gAddress,
                                    Configs.gPort,
                                    udpProtocol
                                            .getTimeScene(Configs.devID, Configs.gPassword, 0, sceneID));


                    break;


                default:
                    break;
            }
        }
    }

    /**
     * 创建一个UDP数据编号，并启动其超时线程
     */
    @SuppressLint("UseSparseArrays")
    private int getTag(DevInfo dev) {
        // Each call registers a new tag with its own 5-second timeout thread. inData passes null,
        // so no device is recorded for the list request.
        int tag = UDPProtocol.getId();
        // The map is created outside the lock; only the put and the timeout removal are guarded.
        if (timeOutThread == null)
            timeOutThread = new HashMap<Integer, TimeOutHandle>();
        TimeOutHandle t = new TimeOutHandle(tag);
        synchronized (lock) {
            timeOutThread.put(tag, t);
        }
        // Started only after registration, so its timeout removal finds the entry.
        t.start();

        if (dev != null) {
            if (lastStates == null)
                lastStates = new HashMap<Integer, DevInfo>();
            lastStates.put(tag, dev);
        }
        return tag;
    }

    private Map<Integer, TimeOutHandle> timeOutThread;

    /**
     * Sleeps RESPONSE_TIME, then, unless interrupted or isEnd is set, drops its tag and recorded
     * device and marks itself timed out.
     */
    private class TimeOutHandle extends Thread {
        private boolean isTimeout;
        private int tag;

        public TimeOutHandle(int tag) {
            this.tag = tag;
        }

        public boolean isTimeout() {
            return isTimeout;
        }

        public void run() {
            try {
                Thread.sleep(RESPONSE_TIME);
                synchronized (lock) {
                    // An interrupt during the sleep ends in the empty catch, so an interrupted
                    // thread changes nothing.
                    if (!isInterrupted() && !isEnd) {
                        if (timeOutThread != null)
                            timeOutThread.remove(tag);
                        if (lastStates != null) {
                            DevInfo info = lastStates.remove(tag);
                        }
                        // Read back through isTimeout(); it stays false when the thread was
                        // interrupted or isEnd was set.
                        isTimeout = true;
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
