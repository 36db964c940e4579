/*
 * Supplies a fixed two-entry menu. Each localized name in names is paired with the drawable at the
 * same index in icons, and a new system_item view is inflated for every position.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.ui.Main;

public class LANadapter extends BaseAdapter {
	private LayoutInflater inflater;
	private static TextView tv_main_name;
	private static ImageView iv_main_icon;
	/**
	 * Filled when the class is first loaded, through the static Main.instance, so Main.instance
	 * must be set before then. The strings keep the locale that was active at that moment.
	 */
	private static String[] names = {Main.instance.getResources().getString(R.string.kong_tiao_yao_kong_qi),
                                     Main.instance.getResources().getString(R.string.dian_shi_yao_kong_qi)};
	/**
	 * Must keep the same length and order as names, because getCount uses names.length and getView
	 * indexes both arrays with the same position.
	 */
	private static int[] icons = {R.drawable.ktc,
		                          R.drawable.tvc};
	
	public LANadapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new view is inflated on every call. The static fields hold
		// only the views from the latest call.
		convertView = inflater.inflate(R.layout.system_item, null);
		iv_main_icon = (ImageView) convertView.findViewById(R.id.img_sys);
		tv_main_name = (TextView) convertView.findViewById(R.id.text_sys);

		iv_main_icon.setImageResource(icons[position]);
		tv_main_name.setText(names[position]);
		return convertView;
	}

}
