/*
 * Renders one list row per SceneDevice, showing the device's room, name and a status text. Every
 * row is built from scratch, and the adapter owns no device data of its own. It looks the row's
 * device id up in the shared Configs.deviceInfo list to get the device code, name and room id. It
 * then looks that room id up in Configs.roomInfo to get the room name. The device code decides
 * which table turns the numeric status into display text.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.SceneDevice;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.util.List;

public class SceneDeviceAdapter extends BaseAdapter {
    /**
     * Used both to inflate row layouts and to resolve string resources.
     */
    private Main mMain;
    /**
     * The list is shared with the caller, not copied; getCount treats a null list as zero rows.
     */
    private List<SceneDevice> mInfo;

    public SceneDeviceAdapter(Main main, List<SceneDevice> info) {
        this.mMain = main;
        this.mInfo = info;
    }

    @Override
    public int getCount() {
        return mInfo != null ? mInfo.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the SceneDevice element itself, unlike the sibling adapters, which return the
        // position.
        return mInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no text from an
        // earlier row can carry over into this one.
        View view = mMain.inflate(R.layout.scene_device_item);
        TextView txtRoom, txtName, txtState;
        txtRoom = (TextView) view.findViewById(R.id.txtRoom);
        txtName = (TextView) view.findViewById(R.id.txtName);
        txtState = (TextView) view.findViewById(R.id.txtState);

        // A null entry leaves the row with whatever default texts the layout defines.
        if (mInfo.get(position) != null) {
            System.out.println("mInfo.get(position).getStatus()" + mInfo.get(position).getStatus());
            // Both values stay 0 when no deviceInfo entry matches the device id; a devCode of 0
            // falls through to the generic branch below.
            int devCode = 0;
            int roomID = 0;
            if (Configs.deviceInfo != null) {
                // There is no break, so if several entries share the device id, the last one's
                // code wins.
                for (int i = 0; i < Configs.deviceInfo.size(); i++) {
                    if (Configs.deviceInfo.get(i).getDevId() == mInfo.get(position).getDeviceID()) {
                        devCode = Configs.deviceInfo.get(i).getDevCode();
                    }
                }
            }
            String state = "";
            System.out.println();
            // For these two codes, status runs in steps of ten. For example, status 30 gives
            // open30, while status 35 matches no case and leaves state empty.
            if (devCode == 7 || devCode == 10) {
                switch (mInfo.get(position).getStatus()) {
                    case 0:
                        state = mMain.getString(R.string.guang_bi);
                        break;
                    case 10:
                        state = mMain.getString(R.string.open10);
                        break;
                    case 20:
                        state = mMain.getString(R.string.open20);
                        break;
                    case 30:
                        state = mMain.getString(R.string.open30);
                        break;
                    case 40:
                        state = mMain.getString(R.string.open40);
                        break;
                    case 50:
                        state = mMain.getString(R.string.open50);
                        break;
                    case 60:
                        state = mMain.getString(R.string.open60);
                        break;
                    case 70:
                        state = mMain.getString(R.string.open70);
                        break;
                    case 80:
                        state = mMain.getString(R.string.open80);
                        break;
                    case 90:
                        state = mMain.getString(R.string.open90);
                        break;
                    case 100:
                        state = mMain.getString(R.string.open100);
                        break;
                }
            } else if (devCode == 8 || devCode == 23) {
                switch (mInfo.get(position).getStatus()) {
                    case 0:
                        state = mMain.getString(R.string.guang_bi);
                        break;
                    case 16:
                        state = mMain.getString(R.string.open_air_16);
                        break;
                    case 17:
                        state = mMain.getString(R.string.open_air_17);
                        break;
                    case 18:
                        state = mMain.getString(R.string.open_air_18);
                        break;
                    case 19:
                        state = mMain.getString(R.string.open_air_19);
                        break;
                    case 20:
                        state = mMain.getString(R.string.open_air_20);
                        break;
                    case 21:
                        state = mMain.getString(R.string.open_air_21);
                        break;
                    case 22:
                        state = mMain.getString(R.string.open_air_22);
                        break;
                    case 23:
                        state = mMain.getString(R.string.open_air_23);
                        break;
                    case 24:
                        state = mMain.getString(R.string.open_air_24);
                        break;
                    case 25:
                        state = mMain.getString(R.string.open_air_25);
                        break;
                    case 26:
                        state = mMain.getString(R.string.open_air_26);
                        break;
                    case 27:
                        state = mMain.getString(R.string.open_air_27);
                        break;
                    case 28:
                        state = mMain.getString(R.string.open_air_28);
                        break;
                    case 29:
                        state = mMain.getString(R.string.open_air_29);
                        break;
                    case 30:
                        state = mMain.getString(R.string.open_air_30);
                        break;
                    case 100:
                        state = mMain.getString(R.string.da_kai);
                        break;
                }
            } else {//其它设备
                // Status 2 is tested before the general positive case, so 2 gets chu_fa while 1 or
                // 5 get da_kai; negative values leave the text empty.
                if (mInfo.get(position).getStatus() == 0) {//关闭
                    state = mMain.getString(R.string.guang_bi);
                } else if (mInfo.get(position).getStatus() == 2) {//触发
                    state = mMain.getString(R.string.chu_fa);
                } else if (mInfo.get(position).getStatus() > 0) {//开启
                    state = mMain.getString(R.string.da_kai);
                }
            }
            txtState.setText(state);

            // This second pass over deviceInfo fills the name and room id, again letting the last
            // matching entry win.
            if (Configs.deviceInfo != null) {
                for (int i = 0; i < Configs.deviceInfo.size(); i++) {
                    if (Configs.deviceInfo.get(i).getDevId() == mInfo.get(position).getDeviceID()) {
                        txtName.setText(Configs.deviceInfo.get(i).getDevName());
                        roomID = Configs.deviceInfo.get(i).getRoomId();
                    }
                }
            }


            // If no device matched, roomID is still 0, so only a room whose id is 0 could then be
            // shown.
            if (Configs.roomInfo != null) {
                for (int i = 0; i < Configs.roomInfo.size(); i++) {
                    if (Configs.roomInfo.get(i).getRoomId() == roomID) {
                        txtRoom.setText(Configs.roomInfo.get(i).getRoomName());
                    }
                }
            }
        }
        return view;
    }
}
