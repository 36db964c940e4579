/*
 * Shows the devices stored in one scene and lets the user add, edit or delete them by sending UDP
 * requests to the gateway. The constructor and callBack both run getSceneList, which clears the
 * cached lists and sends two requests: one for the full device list and one for this scene's
 * devices. Replies arrive through the static onRecord, which passes them to the current instance;
 * _onRecord reads the type and command from fixed byte offsets. Scene-device replies fill infos,
 * while room and device list replies, which can arrive as several packets, fill updateRoom and
 * allDev and publish them through Configs. MyHandler copies infos into the adapter's list on its
 * own thread and turns set-scene-device result codes into prompts. The add and edit dialogs encode
 * the chosen state as 0 or 100, a percentage or a temperature before sending it.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.SceneDeviceAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.DevInfo;
import com.brirolor.phone.u9.gateway.entity.RoomInfo;
import com.brirolor.phone.u9.gateway.entity.SceneDevice;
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

/**
 * scene mode
 */
public class AlterScene implements IFunction {
    private static final String TAG = "SceneMode";
    /**
     * Handler message that copies infos into mInfos and refreshes the list view.
     */
    private static final int MSG = 10;
    /**
     * Handler message whose arg1 carries the result code of a set-scene-device reply.
     */
    private static final int MSG2 = 20;
    /**
     * Zero-length array used only as a monitor; it guards timeOutThread, which getTag writes and
     * TimeOutHandle threads remove from.
     */
    private byte[] lock = new byte[0];
    private View CurLayout;
    private ListView lvScene;
    private Button btnadd;
    private SceneDeviceAdapter adapter;
    /**
     * Rooms gathered across room-list packets in the current round; it is guarded by this object's
     * monitor, shared with dealRoomData and getSceneList.
     */
    private List<RoomInfo> updateRoom = new ArrayList<RoomInfo>();
    /**
     * Devices gathered across device-list packets; Configs.deviceInfo is pointed at this same
     * list, so clearing it also empties what the dialogs read.
     */
    private List<DevInfo> allDev = new ArrayList<DevInfo>();
    /**
     * Scene devices parsed on the receiving thread, guarded by its own monitor; they reach the
     * screen only when MyHandler copies them.
     */
    private List<SceneDevice> infos = new ArrayList<SceneDevice>();
    /**
     * Backing list of the adapter, changed only inside MyHandler so the ListView never sees it
     * change on another thread.
     */
    private List<SceneDevice> mInfos = new ArrayList<SceneDevice>();
    /**
     * One flag per packet index of the current room-list reply; null means no packet has arrived
     * since getSceneList last reset it.
     */
    private boolean[] receiveRoomPacket;
    private boolean[] receiveDevPacket;
    private UDPProtocol udpProtocol = null;
    private int sceneID;
    private String sceneName;
    /**
     * Milliseconds each TimeOutHandle sleeps before dropping its tag's entries.
     */
    private static final int RESPONSE_TIME = 5000;
    private Handler mHandler;
    /**
     * Pending-response threads keyed by request tag; created lazily in getTag.
     */
    private Map<Integer, TimeOutHandle> timeOutThread;
    /**
     * Device recorded for a tag, filled only when getTag is given a non-null device; entries are
     * dropped on timeout.
     */
    private Map<Integer, DevInfo> lastStates;
    /**
     * When true, an expiring TimeOutHandle leaves its map entries in place.
     */
    private boolean isEnd;
    /**
     * The screen that receives onRecord data; each new instance replaces it, and release clears it
     * only if it still points here.
     */
    private static AlterScene mInstance;
    private Main mMain;
    /**
     * Result code from the most recent set-scene-device reply.
     */
    private int state = 0;
    /**
     * These three lists are parallel: index p in each belongs to the device at spinner position p
     * in the add dialog, and addDevice rebuilds them each time.
     */
    List<String> roomName = new ArrayList<String>();// 设备名称数据
    List<Integer> ids = new ArrayList<Integer>();// 设备ID数据
    List<Integer> idType = new ArrayList<Integer>();// 设备类型数据

    /**
     * State value sent by the most recent confirm, in either dialog.
     */
    private int mState = 0;
    private Dialog dialog;
    /**
     * Device code of the device being edited; the edit dialog's listener reads it, so it always
     * reflects the latest alterDevice call.
     */
    private int type = 0;
    /**
     * Position of the device last sent for deletion.
     */
    private int getDelete = 0;

    /**
     * Percentage labels; on confirm, position p is sent as (p+1)*10, for example position 3
     * ("40%") sends 40.
     */
    private String[] param1 = new String[]{"10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%"};
    /**
     * Temperature labels; on confirm, position p is sent as 16+p, for example position 6 ("22℃")
     * sends 22.
     */
    private String[] param2 = new String[]{"16℃", "17℃", "18℃", "19℃", "20℃",
            "21℃", "22℃", "23℃", "24℃", "25℃", "26℃", "27℃", "28℃",
            "29℃", "30℃"};

    public AlterScene(Main main, Bundle data) {
        udpProtocol = new UDPProtocol();
        sceneID = data.getInt("sceneID");
        sceneName = data.getString("sceneName");
        // Clearing the shared device list makes the add button refuse until this screen's
        // device-list reply fills it again.
        Configs.deviceInfo = null;
        // Set before getSceneList sends any request, so that replies are routed here.
        mInstance = this;
        // Created in the constructor, so it handles messages on the looper of the thread that
        // builds this screen.
        mHandler = new MyHandler();
        mMain = main;
        CurLayout = mMain.inflate(R.layout.scenedevice_list);
        lvScene = (ListView) CurLayout.findViewById(R.id.lvScene);
        btnadd = (Button) CurLayout.findViewById(R.id.btnadd);
        // The adapter is given mInfos itself, so MyHandler refreshes the view by refilling this
        // list and notifying.
        adapter = new SceneDeviceAdapter(mMain, mInfos);
        lvScene.setAdapter(adapter);
        // Sends the first pair of requests only after the adapter is attached, because a reply's
        // MSG refresh touches the adapter.
        getSceneList(sceneID);
    }

    @Override
    public View getView() {
        return CurLayout;
    }

    @Override
    public int getParentType() {
        return 906;
    }

    @Override
    public int getFunctionType() {
        return 907;
    }

    @Override
    public void release() {
        // Comparing first lets a newer instance that has already replaced mInstance keep receiving
        // data.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public void callBack(Bundle data) {
        // Re-requests both the device list and this scene's devices, the same way the constructor
        // does.
        getSceneList(sceneID);

    }

    @Override
    public boolean hasCallback() {
        return true;
    }

    @Override
    public String getTitle() {
        return sceneName;
    }

    /**
     * 获取情景列表
     *
     * @param sceneID
     */
    private void getSceneList(int sceneID) {
        // Clears infos under its own monitor because _onRecord appends to it under that monitor
        // from the receiving thread.
        synchronized (infos) {
            infos.clear();
        }
        // Uses this object's monitor, the same one dealRoomData and dealDevData hold, so a
        // half-parsed packet can't mix with a cleared list.
        synchronized (this) {
            updateRoom.clear();
            allDev.clear();
        }
        // Nulling the packet flags makes the next reply allocate fresh arrays sized by its own
        // packet count.
        receiveRoomPacket = null;
        receiveDevPacket = null;
        // 发送获取设备列表
        UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
                udpProtocol.getDeviceList(Configs.gPassword, 0, Configs.devID,
                        getTag(null)));
        // Unlike the device-list request above, this request gets no tag, so no timeout thread is
        // started for it.
        UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
                udpProtocol.getSceneDevice(Configs.gPassword, sceneID,
                        Configs.devID));
        // The listeners are set again on every refresh; each call replaces the previous listener.
        btnadd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Adding needs the device list; it stays null or empty until a device-list reply
                // has been parsed.
                if (Configs.deviceInfo == null
                        || Configs.deviceInfo.size() == 0) {
                    mMain.sendHandlerPrompt(R.string.zan_wu_qi_ta_she_bei);
                    return;
                }
                addDevice();

            }
        });

        // The clicked position indexes mInfos, the adapter's list.
        lvScene.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                alterDevice(position);
            }
        });

    }

    /**
     * Takes a new id from UDPProtocol.getId, registers a TimeOutHandle under it and starts it, and
     * records the device under the same tag when one is given; the maps are created on first use.
     */
    @SuppressLint("UseSparseArrays")
    private int getTag(DevInfo dev) {
        int tag = UDPProtocol.getId();
        if (timeOutThread == null) {
            timeOutThread = new HashMap<Integer, TimeOutHandle>();
        }
        TimeOutHandle t = new TimeOutHandle(tag);
        synchronized (lock) {
            timeOutThread.put(tag, t);
        }
        // Started only after it is registered, so the removal it does on expiry finds its entry.
        t.start();
        if (dev != null) {
            if (lastStates == null) {
                lastStates = new HashMap<Integer, DevInfo>();
            }
            lastStates.put(tag, dev);
        }
        return tag;
    }

    /**
     * 接收数据
     *
     * @param recData
     */
    public static void onRecord(ReceiveData recData) {
        // Data that arrives while no screen is registered is dropped.
        if (mInstance != null) {
            mInstance._onRecord(recData);
        }

    }

    /**
     * Both packet families carry their type as an int at byte 8, but gateway packets keep the
     * command at byte 12, while electric packets keep the tag at 12 and the command at 16.
     */
    public void _onRecord(ReceiveData recData) {

        byte[] receiveData = recData.getData();
        int type = ByteConvert.getInt(receiveData, 8);
        int cmd = ByteConvert.getInt(receiveData, 12);
        if (type == PackType.TP_ZNBOX.getValue()) {
            if (cmd == Gateway.CMD_ZNBOX_GET_SCENE_DEV_REP.getValue()) {// 获取情景中的设备
                // The device count sits at byte 20: -1 and -2 are error replies, 0 means the scene
                // is empty, and the entries start at byte 28.
                int devcnt = ByteConvert.getInt(receiveData, 20);
                System.out.println("-----情景中的设备devcnt----" + devcnt);
                // Posted before the error checks, so even an error or empty reply refreshes the
                // screen from infos, which getSceneList cleared; after deleting the last device, a
                // count of 0 therefore empties the list.
                mHandler.obtainMessage(MSG).sendToTarget();
                if (devcnt == -1) {
                    // 密码错误
                    mMain.sendHandlerPrompt(R.string.mi_ma_cuo_wu);
                    return;
                }
                if (devcnt == -2) {
                    // 获取失败
                    mMain.sendHandlerPrompt(R.string.huo_qu_shi_bai);
                    return;
                }

                if (devcnt == 0) {
                    // 清景模式下无设备
                    mMain.sendHandlerPrompt(R.string.qing_jing_zhong_zan_wu_she_bei);
                    return;
                }
                // Each entry is two unsigned bytes, device ID then status, so the count is clamped
                // to what fits: a 34-byte packet holds (34-28)/2 = 3 entries even if devcnt says
                // 5, and Math.max turns a 20-byte packet's -4 into 0.
                int maxDevCnt = Math.max(0, (receiveData.length - 28) / 2);
                int count = Math.min(devcnt, maxDevCnt);
                for (int i = 0; i < count; i++) {
                    SceneDevice info = new SceneDevice();
                    // 设备号
                    int deviceID = (receiveData[28 + i * 2] & 0xFF);
                    // 设备状态
                    int status = (receiveData[29 + i * 2] & 0xFF);
                    info.setDeviceID(deviceID);
                    info.setStatus(status);
                    synchronized (infos) {
                        // Duplicates are skipped as judged by SceneDevice.equals.
                        if (info != null && !infos.contains(info)) {
                            infos.add(info);
                        }
                    }
                }
                // A second refresh, posted after the entries are added, shows the parsed devices.
                mHandler.obtainMessage(MSG).sendToTarget();
            }

            if (cmd == Gateway.CMD_ZNBOX_SET_SCENE_DEV_REP.getValue()) {// 场景添加设备回复操作结构
                // The result code at byte 16 goes into a field and is also carried in the message,
                // so the handler shows each reply's own code.
                state = ByteConvert.getInt(receiveData, 16);
                mHandler.obtainMessage(MSG2, state, 0).sendToTarget();

            }
        }

        // This check runs for every packet, including ones the gateway branch above has already
        // handled.
        int type2 = ByteConvert.getInt(receiveData, 8);
        int cmd2 = ByteConvert.getInt(receiveData, 16);
        int tag2 = ByteConvert.getInt(receiveData, 12);
        if (type2 == PackType.TP_ELECTRIC.getValue()) {
            if (cmd2 == Elec.ELEC_RETROOM.getValue()) {
                dealRoomData(receiveData, tag2);
            } else if (cmd2 == Elec.ELEC_RETDEVICE.getValue()) {
                dealDevData(receiveData, tag2);
            }
        }

    }

    /**
     * 处理房间数据
     *
     * @param receiveData
     * @param tag
     */
    private synchronized void dealRoomData(byte[] receiveData, int tag) {
        // Needs the 28-byte header; packetCnt (bytes 20–21) and the one-based packetIdx (22–23)
        // decide whether the packet is new, and each room record takes 20 bytes: an int ID
        // followed by a 16-byte GBK name.
        if (receiveData.length < 28) {
            return;
        }
        short packetCnt = ByteConvert.getShort(receiveData[20],
                receiveData[21]);
        short packetIdx = ByteConvert
                .getShort(receiveData[22], receiveData[23]);
        Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx "
                + packetIdx);
        // Accepts only 1 <= idx <= cnt; for example, cnt 3 with idx 0 or idx 4 is ignored.
        if (packetCnt >= packetIdx && packetIdx >= 1) {
            if (receiveRoomPacket == null) {
                // Sized by the first accepted packet's count; a later packet whose index is past
                // that length is dropped by the check below.
                receiveRoomPacket = new boolean[packetCnt];
            }
            // A packet index already marked as received is ignored, so a resent packet adds
            // nothing.
            if (packetIdx > receiveRoomPacket.length
                    || receiveRoomPacket[packetIdx - 1]) {
                return;
            }
            // The room count is at byte 24; -1 means no rooms are sent.
            int roomCnt = ByteConvert.getInt(receiveData, 24);
            if (roomCnt == -1) {
                return;
            }
            // Clamped to the records present; an 88-byte packet gives (88-28)/20 = 3 rooms.
            int maxRoomCnt = (receiveData.length - 28) / 20;
            roomCnt = Math.min(roomCnt, maxRoomCnt);
            for (int i = 0; i < roomCnt; i++) {
                try {
                    RoomInfo room = new RoomInfo();
                    room.setRoomId(ByteConvert.getInt(receiveData, 28 + i * 20));
                    // trim removes the padding, including zero bytes, from the fixed 16-byte name
                    // field.
                    room.setRoomName(new String(receiveData, 32 + i * 20, 16,
                            "GBK").trim());
                    System.out.println("-----------房间名称--------------"
                            + room.getRoomName());
                    if (!updateRoom.contains(room)) {
                        updateRoom.add(room);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Publishes the list itself rather than a copy, so later clears in getSceneList also
            // empty Configs.roomInfo.
            Configs.roomInfo = updateRoom;

            // Marked only after all of this packet's records are stored.
            receiveRoomPacket[packetIdx - 1] = true;
            for (boolean b : receiveRoomPacket) {
                if (!b) {
                    return;
                }
            }
        }
    }

    /**
     * 处理设备数据
     *
     * @param receiveData
     * @param tag
     */
    private synchronized void dealDevData(byte[] receiveData, int tag) {
        // Same packet framing as dealRoomData, but each device record is 32 bytes: ID, unit and
        // code as ints at +0, +4 and +8, a 16-byte GBK name at +12, and the room and status as
        // shorts at +28 and +30.
        if (receiveData.length < 28) {
            return;
        }
        short packetCnt = ByteConvert.getShort(receiveData[20],
                receiveData[21]);
        short packetIdx = ByteConvert
                .getShort(receiveData[22], receiveData[23]);
        Log.d(TAG, "device data [ packetCnt " + packetCnt + " packetIdx "
                + packetIdx);
        if (packetCnt >= packetIdx && packetIdx >= 1) {
            if (receiveDevPacket == null) {
                receiveDevPacket = new boolean[packetCnt];
            }
            if (packetIdx > receiveDevPacket.length
                    || receiveDevPacket[packetIdx - 1]) {
                return;
            }
            // The device count is at byte 24; -1 means no devices are sent.
            int devCnt = ByteConvert.getInt(receiveData, 24);
            System.out.println("-----devCnt------" + devCnt);
            if (devCnt == -1) {
                return;
            }
            // Clamped to the records present; a 92-byte packet gives (92-28)/32 = 2 devices.
            int maxDevCnt = (receiveData.length - 28) / 32;
            devCnt = Math.min(devCnt, maxDevCnt);
            for (int i = 0; i < devCnt; i++) {
                try {
                    DevInfo dev = new DevInfo();
                    dev.setDevId(ByteConvert.getInt(receiveData, 28 + i * 32));
                    dev.setDevUnit(ByteConvert.getInt(receiveData, 32 + i * 32));
                    dev.setDevCode(ByteConvert.getInt(receiveData, 36 + i * 32));
                    dev.setDevName(new String(receiveData, 40 + i * 32, 16,
                            "GBK").trim());
                    dev.setRoomId(ByteConvert.getShort(receiveData[56 + i * 32],
                            receiveData[57 + i * 32]));
                    dev.setStatus(ByteConvert.getShort(receiveData[58 + i * 32],
                            receiveData[59 + i * 32]));
                    // Devices whose trimmed name is empty are left out, as are ones allDev already
                    // contains by DevInfo.equals.
                    if (!allDev.contains(dev) && !dev.getDevName().equals("")) {
                        allDev.add(dev);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // addDevice and alterDevice read this shared reference, so the dialogs always see
            // allDev as it stands.
            Configs.deviceInfo = allDev;
            receiveDevPacket[packetIdx - 1] = true;
            for (boolean b : receiveDevPacket) {
                if (!b) {
                    return;
                }
            }
        }
    }

    /**
     * Runs on the looper bound in the constructor, so every change to mInfos and the adapter
     * happens on that one thread.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG:
                    // Replaces the whole list with a snapshot of infos, taken under the same
                    // monitor the receiver uses.
                    mInfos.clear();
                    synchronized (infos) {
                        mInfos.addAll(infos);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case MSG2:
                    // Codes 0, 2 and 4 re-request the scene so that the list matches the gateway;
                    // the other handled codes only show a prompt, and any other value is ignored.
                    switch (msg.arg1) {
                        case 0:
                            mMain.sendHandlerPrompt(R.string.tian_jia_she_bei_cheng_gong);
                            getSceneList(sceneID);
                            break;
                        case 1:
                            mMain.sendHandlerPrompt(R.string.tian_jia_she_bei_shi_bai);
                            break;
                        case 2:
                            mMain.sendHandlerPrompt(R.string.bian_ji_she_bei_cheng_gong);
                            getSceneList(sceneID);
                            break;
                        case 3:
                            mMain.sendHandlerPrompt(R.string.bian_ji_she_bei_shi_bai);
                            break;
                        case 4:
                            // The prompt is posted from a separate thread after one second, while
                            // the list is cleared and re-requested at once.
                            new Thread() {

                                @Override
                                public void run() {
                                    try {
                                        sleep(1000);
                                        mMain.sendHandlerPrompt(R.string.shan_chu_she_bei_cheng_gong);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }.start();
                            // Emptying mInfos right away removes the deleted entry from view
                            // before the new reply arrives.
                            mInfos.clear();
                            adapter.notifyDataSetChanged();
                            getSceneList(sceneID);
                            break;
                        case 5:
                            mMain.sendHandlerPrompt(R.string.shan_chu_she_bei_shi_bai);
                            break;
                        case 6:
                            mMain.sendHandlerPrompt(R.string.ci_she_bei_yi_tian_jia);
                            break;
                    }

                    break;
            }
        }
    }

    /**
     * Waits RESPONSE_TIME and then, unless it was interrupted or isEnd is set, removes its tag
     * from timeOutThread and lastStates under lock and marks itself as timed out.
     */
    private class TimeOutHandle extends Thread {
        private int tag;
        private boolean isTimeout;

        public TimeOutHandle(int tag) {
            this.tag = tag;
        }

        public boolean isTimeout() {
            return isTimeout;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(RESPONSE_TIME);
                synchronized (lock) {
                    // Checked after the sleep as well, since an interrupt that lands outside sleep
                    // doesn't throw.
                    if (!isInterrupted() && !isEnd) {
                        if (timeOutThread != null) {
                            timeOutThread.remove(tag);
                        }
                        if (lastStates != null) {
                            DevInfo info = lastStates.remove(tag);
                        }
                        isTimeout = true;
                    }
                }
            } catch (InterruptedException e) {
                // nothing
            }
        }
    }

    /**
     * 添加设备的点击事件
     */
    public void addDevice() {
        // Builds the add dialog from Configs.deviceInfo; the spEName position indexes the three
        // parallel lists. The dialog is stored in the field that alterDevice also uses.
        dialog = new Dialog(mMain, R.style.MyDialog);
        View view = View.inflate(mMain, R.layout.addscene, null);
        final Spinner spEName = (Spinner) view.findViewById(R.id.spEName);
        final Spinner spState = (Spinner) view.findViewById(R.id.spState);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        final LinearLayout parameters = (LinearLayout) view
                .findViewById(R.id.Parameters);
        final Spinner spParameters1 = (Spinner) view
                .findViewById(R.id.spParameters1);
        final Spinner spParameters2 = (Spinner) view
                .findViewById(R.id.spParameters2);

        // Cleared every time so that the spinner positions line up with the current device list.
        roomName.clear();// 设备名称数据
        ids.clear();// 设备ID数据
        idType.clear();// 设备类型数据
        // Returns before the dialog is shown, so the new dialog is simply dropped.
        if (Configs.deviceInfo == null || Configs.deviceInfo.size() == 0) {
            mMain.sendHandlerPrompt(R.string.zan_wu_she_bei);
            return;
        }
        // Holds the same monitor as dealDevData, which appends to the list that Configs.deviceInfo
        // usually points at.
        synchronized (this) {
            if (Configs.deviceInfo != null) {
                for (int i = 0; i < Configs.deviceInfo.size(); i++) {
                    roomName.add(Configs.deviceInfo.get(i).getDevName());// 获得设备名称数据
                    ids.add(Configs.deviceInfo.get(i).getDevId());// 获得设备ID数据
                    idType.add(Configs.deviceInfo.get(i).getDevCode());// 获得设备类型数据
                }
            }
        }
        // Covers the list being emptied by getSceneList between the unlocked check above and the
        // locked copy.
        if (ids == null || ids.size() == 0) {
            mMain.sendHandlerPrompt(R.string.zan_wu_qi_ta_she_bei);
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMain,
                android.R.layout.simple_spinner_item, roomName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spEName.setAdapter(adapter);

        List<String> states = new ArrayList<String>();
        states.add(Main.instance.getResources().getString(R.string.close));
        states.add(Main.instance.getResources().getString(R.string.open));
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mMain,
                android.R.layout.simple_spinner_item, states);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spState.setAdapter(adapter2);

        ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(mMain,
                android.R.layout.simple_spinner_item, param1);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spParameters1.setAdapter(adapter4);

        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(mMain,
                android.R.layout.simple_spinner_item, param2);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spParameters2.setAdapter(adapter3);

        // ArrayAdapter item IDs equal positions, so these are the initial positions of the two
        // spinners, normally the first item of each.
        final int index1 = (int) spEName.getSelectedItemId();
        final int index2 = (int) spState.getSelectedItemId();
        // Device codes 7, 8, 10 and 23 take a parameter when the state spinner is at index 1:
        // codes 7 and 10 use the percentage spinner, and 8 and 23 use the temperature spinner.
        if (idType.get(index1) == 7 || idType.get(index1) == 8
                || idType.get(index1) == 10 || idType.get(index1) == 23) { // 带参数设备的spinner处理
            if (index2 == 1) {
                parameters.setVisibility(View.VISIBLE);
                spParameters1.setVisibility(View.GONE);
                spParameters2.setVisibility(View.GONE);
                if (idType.get(index1) == 7 || idType.get(index1) == 10) {
                    spParameters1.setVisibility(View.VISIBLE);
                } else if (idType.get(index1) == 8 || idType.get(index1) == 23) {
                    spParameters2.setVisibility(View.VISIBLE);
                }
            } else {
                parameters.setVisibility(View.GONE);
            }
        } else {
            parameters.setVisibility(View.GONE);
        }
        // Choosing another device applies the same visibility rule to the new device's code,
        // hiding both parameter spinners for other codes.
        spEName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                int index2 = (int) spState.getSelectedItemId();
                if (idType.get(position) == 7 || idType.get(position) == 8
                        || idType.get(position) == 10
                        || idType.get(position) == 23) {
                    // 带参数设备的spinner处理
                    if (index2 == 1) {
                        parameters.setVisibility(View.VISIBLE);

                        if (idType.get(position) == 7
                                || idType.get(position) == 10) {
                            spParameters1.setVisibility(View.VISIBLE);
                            spParameters2.setVisibility(View.GONE);
                        } else if (idType.get(position) == 8
                                || idType.get(position) == 23) {
                            spParameters2.setVisibility(View.VISIBLE);
                            spParameters1.setVisibility(View.GONE);
                        }
                    } else {
                        parameters.setVisibility(View.GONE);
                        spParameters1.setVisibility(View.GONE);
                        spParameters2.setVisibility(View.GONE);
                    }
                } else {
                    parameters.setVisibility(View.GONE);
                    spParameters1.setVisibility(View.GONE);
                    spParameters2.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Changing the state applies the rule again to the currently selected device.
        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                int index1 = (int) spEName.getSelectedItemId();

                if (idType.get(index1) == 7 || idType.get(index1) == 8
                        || idType.get(index1) == 10
                        || idType.get(index1) == 23) {
                    // 带参数设备的spinner处理
                    if (position == 1) {
                        parameters.setVisibility(View.VISIBLE);

                        if (idType.get(index1) == 7
                                || idType.get(index1) == 10) {
                            spParameters1.setVisibility(View.VISIBLE);
                            spParameters2.setVisibility(View.GONE);
                        } else if (idType.get(index1) == 8
                                || idType.get(index1) == 23) {
                            spParameters2.setVisibility(View.VISIBLE);
                            spParameters1.setVisibility(View.GONE);
                        }
                    } else {
                        parameters.setVisibility(View.GONE);
                        spParameters1.setVisibility(View.GONE);
                        spParameters2.setVisibility(View.GONE);
                    }
                } else {
                    parameters.setVisibility(View.GONE);
                    spParameters1.setVisibility(View.GONE);
                    spParameters2.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Visibility decides the value sent: a shown percentage spinner at position 4
                // sends 50, a shown temperature spinner at position 6 sends 22, and otherwise
                // state index 0 or 1 sends 0 or 100.
                int index1 = (int) spEName.getSelectedItemId();

                int state = (int) spState.getSelectedItemId();
                if (state == 0) {
                    state = 0;
                } else
                    state = 100;


                if (spParameters1.getVisibility() == View.VISIBLE) {
                    mState = ((int) spParameters1.getSelectedItemId() + 1) * 10;
                } else if (spParameters2.getVisibility() == View.VISIBLE) {
                    mState = 16 + (int) spParameters2.getSelectedItemId();
                } else {
                    System.out.println("mState = state;" + state);
                    mState = state;
                }

                // Operation 0 is passed here, while edit-confirm passes 1 and delete passes 2; the
                // ID comes from ids at the chosen spinner position.
                UHomeServiceImpl
                        .sendUDPData(Configs.gAddress, Configs.gPort,
                                udpProtocol.SettingSceneEquipment(
                                        Configs.gPassword, Configs.devID, 0,
                                        sceneID, ids.get(index1), mState));

                dialog.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * 修改设备
     */
    private void alterDevice(final int location) {
        // location indexes the adapter's mInfos, which changes only on the handler's thread.
        final SceneDevice sceneDevice = mInfos.get(location);
        // Builds the edit dialog for the clicked scene device, looks up its device code, and
        // preselects the state and parameter spinners from its stored status.
        dialog = new Dialog(mMain, R.style.MyDialog);
        View view = View.inflate(mMain, R.layout.alterscene_device, null);
        final Spinner spState = (Spinner) view.findViewById(R.id.spState);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
        final LinearLayout parameters = (LinearLayout) view
                .findViewById(R.id.Parameters);
        final Spinner spParameters1 = (Spinner) view
                .findViewById(R.id.spParameters1);
        final Spinner spParameters2 = (Spinner) view
                .findViewById(R.id.spParameters2);
        List<String> states = new ArrayList<String>();
        states.add(Main.instance.getResources().getString(R.string.close));
        states.add(Main.instance.getResources().getString(R.string.open));
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mMain,
                android.R.layout.simple_spinner_item, states);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spState.setAdapter(adapter2);

        ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(mMain,
                android.R.layout.simple_spinner_item, param1);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spParameters1.setAdapter(adapter4);

        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(mMain,
                android.R.layout.simple_spinner_item, param2);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spParameters2.setAdapter(adapter3);

        // type is a field and is set only when the scene device's ID matches an entry in
        // Configs.deviceInfo. When nothing matches, it is 0.
        type = 0;
        // Searches under the same monitor as the device parser; if several entries share the ID,
        // the last one wins.
        synchronized (this) {
            if (Configs.deviceInfo != null) {
                for (int i = 0; i < Configs.deviceInfo.size(); i++) {
                    if (sceneDevice.getDeviceID() == Configs.deviceInfo
                            .get(i).getDevId()) {
                        type = Configs.deviceInfo.get(i).getDevCode();
                    }
                }
            }
        }
        // Status 0 selects the first state item; any other value, for example 50, selects the
        // second.
        if (sceneDevice.getStatus() == 0) {
            spState.setSelection(0);
        } else {
            spState.setSelection(1);
        }
        int paramState = 0;
        // Percentage status s maps to position s/10-1, for example 40 maps to 3; any other status,
        // such as 0 or 35, leaves position 0.
        if (type == 7 || type == 10) {
            switch (sceneDevice.getStatus()) {
                case 10:
                    paramState = 0;
                    break;
                case 20:
                    paramState = 1;
                    break;
                case 30:
                    paramState = 2;
                    break;
                case 40:
                    paramState = 3;
                    break;
                case 50:
                    paramState = 4;
                    break;
                case 60:
                    paramState = 5;
                    break;
                case 70:
                    paramState = 6;
                    break;
                case 80:
                    paramState = 7;
                    break;
                case 90:
                    paramState = 8;
                    break;
                case 100:
                    paramState = 9;
                    break;

            }
            spParameters1.setSelection(paramState);

        } else if (type == 8) {
            switch (sceneDevice.getStatus()) {
                case 16:
                    paramState = 0;
                    break;
                case 17:
                    paramState = 1;
                    break;
                case 18:
                    paramState = 2;
                    break;
                case 19:
                    paramState = 3;
                    break;
                case 20:
                    paramState = 4;
                    break;
                case 21:
                    paramState = 5;
                    break;
                case 22:
                    paramState = 6;
                    break;
                case 23:
                    paramState = 7;
                    break;
                case 24:
                    paramState = 8;
                    break;
                case 25:
                    paramState = 9;
                    break;
                case 26:
                    paramState = 10;
                    break;
                case 27:
                    paramState = 11;
                    break;
                case 28:
                    paramState = 12;
                    break;
                case 29:
                    paramState = 13;
                    break;
                case 30:
                    paramState = 14;
                    break;
            }
            spParameters2.setSelection(paramState);

        } else if (type == 23) {
            switch (sceneDevice.getStatus()) {
                case 16:
                    paramState = 0;
                    break;
                case 17:
                    paramState = 1;
                    break;
                case 18:
                    paramState = 2;
                    break;
                case 19:
                    paramState = 3;
                    break;
                case 20:
                    paramState = 4;
                    break;
                case 21:
                    paramState = 5;
                    break;
                case 22:
                    paramState = 6;
                    break;
                case 23:
                    paramState = 7;
                    break;
                case 24:
                    paramState = 8;
                    break;
                case 25:
                    paramState = 9;
                    break;
                case 26:
                    paramState = 10;
                    break;
                case 27:
                    paramState = 11;
                    break;
                case 28:
                    paramState = 12;
                    break;
                case 29:
                    paramState = 13;
                    break;
                case 30:
                    paramState = 14;
                    break;
            }

            spParameters2.setSelection(paramState);
        }
        System.out.println("paramState" + paramState);
        // Reads back the state selection set above, so the first layout follows the stored status.
        int index2 = (int) spState.getSelectedItemId();
        if (type == 7 || type == 8 || type == 10 || type == 23) {
            // 带参数设备的spinner处理
            if (index2 == 1) {
                parameters.setVisibility(View.VISIBLE);
                spParameters1.setVisibility(View.GONE);
                spParameters2.setVisibility(View.GONE);
                if (type == 7 || type == 10) {
                    spParameters1.setVisibility(View.VISIBLE);
                } else if (type == 8 || type == 23) {
                    spParameters2.setVisibility(View.VISIBLE);
                }
            } else {
                parameters.setVisibility(View.GONE);
                spParameters1.setVisibility(View.GONE);
                spParameters2.setVisibility(View.GONE);
            }
        } else {
            parameters.setVisibility(View.GONE);
            spParameters1.setVisibility(View.GONE);
            spParameters2.setVisibility(View.GONE);
        }

        // Reads the type field, so the parameter spinners follow the same rule as the initial
        // layout.
        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                System.out.println("typetypetype  " + type);
                if (type == 7 || type == 8 || type == 10 || type == 23) {
                    // 带参数设备的spinner处理
                    if (position == 1) {
                        parameters.setVisibility(View.VISIBLE);

                        if (type == 7 || type == 10) {
                            spParameters1.setVisibility(View.VISIBLE);
                            spParameters2.setVisibility(View.GONE);
                        } else if (type == 8 || type == 23) {
                            spParameters2.setVisibility(View.VISIBLE);
                            spParameters1.setVisibility(View.GONE);
                        }
                    } else {
                        parameters.setVisibility(View.GONE);
                        spParameters1.setVisibility(View.GONE);
                        spParameters2.setVisibility(View.GONE);
                    }
                } else {
                    parameters.setVisibility(View.GONE);
                    spParameters1.setVisibility(View.GONE);
                    spParameters2.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Encodes the value the same way as the add dialog; for example, a shown
                // percentage spinner at position 9 sends 100.
                int state = (int) spState.getSelectedItemId();
                if (state == 0) {
                    state = 0;
                } else
                    state = 100;

                System.out.println("View.VISIBLE " + View.VISIBLE);
                System.out.println("spParameters2.getVisibility() == View.VISIBLE "
                        + spParameters2.getVisibility());
                System.out.println("spParameters1.getVisibility() == View.VISIBLE "
                        + spParameters1.getVisibility());
                if (spParameters1.getVisibility() == View.VISIBLE) {
                    mState = ((int) spParameters1.getSelectedItemId() + 1) * 10;
                } else if (spParameters2.getVisibility() == View.VISIBLE) {
                    mState = 16 + (int) spParameters2.getSelectedItemId();

                } else {
                    System.out.println("mState = state;" + state);
                    mState = state;
                }
                // 发送设置情景模式*设备
                UHomeServiceImpl.sendUDPData(
                        Configs.gAddress,
                        Configs.gPort,
                        udpProtocol.SettingSceneEquipment(Configs.gPassword,
                                Configs.devID, 1, sceneID,
                                sceneDevice.getDeviceID(), mState));
                dialog.cancel();

            }

        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Shows a prompt with an empty cancel listener, records the position in getDelete, and
        // sends operation 2 with state 0; the result comes back as an MSG2 reply.
        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMain.showPrompt(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                getDelete = location;
                UHomeServiceImpl.sendUDPData(
                        Configs.gAddress,
                        Configs.gPort,
                        udpProtocol.SettingSceneEquipment(Configs.gPassword,
                                Configs.devID, 2, sceneID,
                                sceneDevice.getDeviceID(), 0));
                dialog.cancel();
            }
        });
        dialog.setContentView(view);
        dialog.show();

    }

}
