/*
 * Shows the infra-red remote screen and gathers the IR records a gateway reports back over UDP.
 * Constructing it inflates the layout, wires two buttons that jump to function types 911 and 912,
 * and sends a UDP request to the configured gateway address. Replies come in through the static
 * onRecord, which forwards them to the registered instance. _onRecord filters by packet type and
 * command, and deal parses the matching packets into the irRedInfos list.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.GatewayAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.IrRedInfo;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class Infra_red implements IFunction {
    private static final String TAG = "Infra_red";

    private View              CurLayout;

    public final static int   MSG                     = 0;
    public static final int   MSG_ALTER               = 10;

    private GatewayAdapter    adapter;
    private ListView          lvgateway;

    private List<IrRedInfo>   irRedInfos;

    private Main mMain;

    /**
     * Holds the most recently constructed screen, so static onRecord can send UDP replies to it
     * until release clears it.
     */
    private static Infra_red mInstance;

    private Handler           mHander                = new MyHandler();

    public Infra_red(Main main)
    {
        // Registered before init sends the request, so a reply can already be routed to this
        // screen. The layout is inflated before init because init looks up its buttons in
        // CurLayout.
        mInstance = this;
        mMain=main;
        CurLayout=main.inflate(R.layout.infra_red);
        init();
    }

    @Override
    public View getView()
    {
        return CurLayout;
    }

    @Override
    public int getParentType()
    {
        return 900;
    }

    @Override
    public int getFunctionType()
    {
        return 910;
    }

    @Override
    public void release()
    {
        // Cleared only if this is still the registered screen, so releasing an older screen does
        // not detach a newer one.
        if (mInstance == this)
            mInstance = null;
    }

    @Override
    public void callBack(Bundle data)
    {

    }

    @Override
    public boolean hasCallback()
    {
        return false;
    }

    @Override
    public String getTitle()
    {
        return Main.instance.getResources().getString(R.string.hong_wai_yao_kong_qi);
    }

    public static void onRecord(ReceiveData recData)
    {
        if (mInstance != null)
            mInstance._onRecord(recData);
    }

    public void _onRecord(ReceiveData recData)
    {
        System.out.println("---------------infrared-onRecord--------------------");
        byte[] bytes = recData.getData();
        // Sixteen bytes are needed before reading the ints at offsets 8 and 12, which cover bytes
        // 8 to 15.
        if (bytes == null || bytes.length < 16)
        {
            return;
        }

        int pk_type = ByteConvert.getInt(bytes, 8);
        int cmd = ByteConvert.getInt(bytes, 12);
        if (pk_type == PackType.TP_ZNBOX.getValue() && cmd == Gateway.CMD_ZNBOX_GET_IR_REP.getValue())
        {
            deal(bytes);
        }

    }

    private void init()
    {
        Button btnIr1 = (Button) CurLayout.findViewById(R.id.btnIr1);
        Button btnIr2 = (Button) CurLayout.findViewById(R.id.btnIr2);
        btnIr1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mMain.skipTo(911);
            }
        });
        btnIr2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mMain.skipTo(912);
            }
        });
        // The list is emptied only here, so records from later packets keep being appended to it.
        if (irRedInfos == null)
            irRedInfos = new ArrayList<IrRedInfo>();
        else
            irRedInfos.clear();

        UDPProtocol udpProtocol = new UDPProtocol();
        UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
                udpProtocol.getKeyInformation(Configs.gPassword, 0, Configs.devID));
    }

    private void deal(byte[] receiveData)
    {
        // The 24-byte header ends with the packet count at 16, the packet index at 18 and the
        // record count at 20.
        if (receiveData.length < 24)
        {
            return;
        }
        short packetCnt = ByteConvert.getShort(receiveData[16], receiveData[17]);
        short packetIdx = ByteConvert.getShort(receiveData[18], receiveData[19]);
        Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx " + packetIdx);
        // Only packet indexes from 1 to packetCnt are accepted. For example, index 3 of 2 or index
        // 0 is dropped.
        if (packetCnt < packetIdx || packetIdx < 0x0001)
        {
            return;
        }

        int IrCnt = ByteConvert.getInt(receiveData, 20);
        // This compares against -1 as a signed int. That value shows the load-failure prompt
        // instead of parsing records.
        if (IrCnt == 0xFFFFFFFF)
        {
            mMain.sendHandlerPrompt(R.string.jia_zai_shi_bai);
            return;
        }

        // each IR record is 40 bytes, starting at offset 24
        int available = (receiveData.length - 24) / 40;
        // The loop is capped by both the declared count and the bytes actually present. For
        // example, a 104-byte packet gives (104-24)/40 = 2 records even if IrCnt says 5.
        for (int i = 0; i < IrCnt && i < available; i++)
        {
            try
            {
                IrRedInfo info = new IrRedInfo();
                // Each record places its ID at offset 0, a 16-byte GBK name at 4, the type at 20
                // and the remote ID at 32. For i = 1 these are bytes 64, 68 to 83, 84 and 96.
                info.setIrID(ByteConvert.getInt(receiveData, 24 + i*40));
                info.setIrName(new String(receiveData, 28 + i*40, 16, "GBK").trim());
                info.setIrType(ByteConvert.getInt(receiveData, 44 + i*40));
                info.setRemoteID(ByteConvert.getInt(receiveData, 56 + i*40));
                irRedInfos.add(info);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

    }

    private class MyHandler extends Handler
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);
            int msgType = msg.what;
        }

    }

}
