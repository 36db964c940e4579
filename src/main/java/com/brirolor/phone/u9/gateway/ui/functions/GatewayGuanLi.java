/*
 * Lists the house's equipment of type ID 4, fetched from the web service, in a ListView on its own
 * screen. sbgl_view inflates the layout, binds a new list to the adapter and then calls initData.
 * initData shows a cancellable prompt and calls SearchEquipment with the house key. The reply is
 * parsed in the callback and handed to MyHandler as an MSG_EQUIPMENT message, which refills the
 * adapter's list in place and refreshes the view. The static mInstance lets _sbgl_view rebuild
 * whichever instance is registered.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.GatewayGuanLiAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.ws.WSHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class GatewayGuanLi implements IFunction {
    private Main mMain;
    private Handler mHandler;
    private ListView lv_equipment;
    private LinearLayout lloCurLayout;
    private Button addGateway;
    private Button addmore;
    private List<Equipment> list_equipment=new ArrayList<>();
    private GatewayGuanLiAdapter equipmentAdapter;
    private static final int MSG_EQUIPMENT = 10;
    /**
     * Set to the most recently constructed instance; _sbgl_view reaches the screen through it and
     * does nothing while it is null.
     */
    private static GatewayGuanLi mInstance;
    public GatewayGuanLi(Main main) {
        mMain = main;
        mInstance = this;
        mHandler = new MyHandler();
        sbgl_view();
    }
    @Override
    public View getView() {
        // Forces the list to redraw each time the screen is shown, so rows updated while it was
        // hidden are repainted.
        lv_equipment.invalidate();
        lv_equipment.invalidateViews();
        return lloCurLayout;
    }

    @Override
    public int getParentType() {
        return 900;
    }

    @Override
    public int getFunctionType() {
        return 916;
    }

    @Override
    public void release() {
        // Clears the static reference only if no newer instance has registered since, so releasing
        // an old screen leaves a newer one reachable.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public void callBack(Bundle data) {
        initData();
    }

    @Override
    public boolean hasCallback() {
        return false;
    }

    @Override
    public String getTitle() {
        return mMain.getString(R.string.xuan_ze_zhu_kong_she_bei);
    }

    public static void _sbgl_view() {
        if (mInstance != null) {
            mInstance.sbgl_view();
        }
    }
    public void sbgl_view() {
        // Each call inflates a fresh layout and replaces every view field, so getView afterwards
        // returns the new layout.
        lloCurLayout = (LinearLayout) mMain.inflate(R.layout.she_bei_guan_li);
        lv_equipment = (ListView) lloCurLayout.findViewById(R.id.lv_equipment);
        addGateway = (Button) lloCurLayout.findViewById(R.id.addGateway);
        addmore = (Button) lloCurLayout.findViewById(R.id.addmore);
        LinearLayout llBottom = (LinearLayout) lloCurLayout.findViewById(R.id.llBottom);
        ImageView view = (ImageView) lloCurLayout.findViewById(R.id.ivBottom);
        TextView txtts = (TextView) lloCurLayout.findViewById(R.id.txtts);
        
        llBottom.setVisibility(View.GONE);
        txtts.setVisibility(View.VISIBLE);

        // The adapter keeps this list object; MyHandler later clears and refills this same object
        // rather than replacing it, which keeps the field and the adapter in step.
        list_equipment=new ArrayList<>();;
        equipmentAdapter=new GatewayGuanLiAdapter(mMain,list_equipment);
        lv_equipment.setAdapter(equipmentAdapter);
        initData();
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // The prompt is hidden for every message, whatever its code.
            mMain.hidePrompt();
            switch (msg.what) {

                case MSG_EQUIPMENT:
                    list_equipment.clear();
                    // A null payload, which getequipmentInfo returns for a null tag or zero
                    // entries, leaves the list empty.
                    if (msg.obj != null) {
                        list_equipment.addAll((List<Equipment>) msg.obj);
                    }
                    equipmentAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Returns null when the input is null or has no properties, otherwise a list that may be
     * empty. For example, three entries with type IDs 4, 2 and 4 give a list of two. An entry that
     * fails to cast or parse is logged and skipped.
     */
    public List<Equipment> getequipmentInfo(SoapObject quipmentInfos) {
        List<Equipment> list = null;
        if (quipmentInfos != null) {
            int count = quipmentInfos.getPropertyCount();

            if (count > 0) {
                list = new ArrayList<Equipment>();
                for (int i = 0; i < count; i++) {
                    try {
                        SoapObject sobj = (SoapObject) quipmentInfos
                                .getProperty(i);
                       // only gateway-type equipment (type 4) is listed
                       if(new Equipment(sobj).getEquipmentTypeID()==4) {
                           list.add(new Equipment(sobj));
                       }
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }

                }
            }
        }
        return list;
    }
    private void initData() {


        // Cancelling the prompt stops all web service threads and leaves the screen.
        mMain.showPrompt(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WSHelper.stopAllThread();
                mMain.back();
            }
        });
        Map<String, Object> params = new HashMap<>();

        // Configs.houseInfo must already be set, or this line throws before the call is made.
        params.put("houseKey", Configs.houseInfo.getHouseKey());


        WSHelper.WSParams ps = new WSHelper.WSParams("http://ws.example/",
                "SearchEquipment", Configs.wsUrl, params);

        WSHelper.callWS(ps, new WSHelper.WSCallBack() {
            @Override
            public void callBack(Object obj) {
                if (obj != null) {
                    SoapObject soapObj = (SoapObject) obj;
                    // Boolean.parseBoolean gives true only for "true" in any letter case, so a
                    // missing or other value counts as failure.
                    boolean isSuccess = Boolean.parseBoolean(soapObj
                            .getPropertyAsString("isOk"));
                    String msg = soapObj.getPropertyAsString("message");
                    if (isSuccess) {
                        SoapObject soapobj_equipment = (SoapObject) soapObj
                                .getProperty("tag");
                        List<Equipment> found = getequipmentInfo(soapobj_equipment);

                        // The list is filled and the adapter notified on mHandler's thread,
                        // which also hides the prompt.
                        mHandler.obtainMessage(MSG_EQUIPMENT, found).sendToTarget();

                    } else {
                        // On failure the server's own message is shown to the user.
                        mMain.sendHandlerPrompt(msg);
                    }
                } else {
                    // A null reply, with no SOAP object at all, shows the generic failure text.
                    mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
                }
                // Runs in every branch, so on success the prompt is hidden here and again by
                // MyHandler.
                mMain.hidePrompt();
            }
        });

    }
}
