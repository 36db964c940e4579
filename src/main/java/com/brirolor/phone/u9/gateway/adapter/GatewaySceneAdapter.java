/*
 * Shows each GatewayScene as a row with its gateway name and scene name. getView reuses or
 * inflates the row and looks up its two text views each time.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.entity.GatewayScene;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.util.List;

public class GatewaySceneAdapter extends BaseAdapter {
	private List<GatewayScene> mGatewayScenes;
	private Main mMain;
	private Button btnset;
	private String devID="";

	private final static int MSG_DETELE_EQUIPMENT = 101;
	private static final int MSG_TOAST = 103;

	public GatewaySceneAdapter(Main c, List<GatewayScene> list) {
		this.mMain = c;
		this.mGatewayScenes = list;
	}

	@Override
	public int getCount() {
		return mGatewayScenes.size();
	}

	@Override
	public Object getItem(int position) {
		return mGatewayScenes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Overwritten on every getView, so they refer only to the row being bound.
	 */
	private TextView tvGatewayName, tvScencename;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = View.inflate(mMain, R.layout.gateway_scene_list_item, null);
		} else {
			view = convertView;
		}
		tvGatewayName = (TextView) view.findViewById(R.id.tvGatewayName);
		tvScencename = (TextView) view.findViewById(R.id.tvScencename);
		final GatewayScene gatewayScene = mGatewayScenes.get(position);
		// A null entry leaves a recycled row showing the texts of the row it displayed before.
		if (gatewayScene != null) {
			tvGatewayName.setText(gatewayScene.getGatewayName());	
			tvScencename.setText(gatewayScene.getGateWaySceneName());	
		}
	
		return view;
	}

}
