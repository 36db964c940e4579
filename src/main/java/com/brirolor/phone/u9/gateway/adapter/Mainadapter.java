/*
 * Builds the four-entry main menu. Each name resolved through Main.instance is paired with the
 * drawable at the same index, and a new main_item view is inflated for each position.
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

public class Mainadapter extends BaseAdapter {
	private LayoutInflater inflater;
	private static TextView tv_main_name;
	private static ImageView iv_main_icon;
	/**
	 * Resolved once at class load through the static Main.instance, which must exist by then. The
	 * text keeps the locale in force at that time.
	 */
	private static String[] names = {
		Main.instance.getResources().getString(R.string.zhi_neng_jia_ju),
		Main.instance.getResources().getString(R.string.qing_jing_mo_shi),
		Main.instance.getResources().getString(R.string.shi_ping_jian_kong),
		Main.instance.getResources().getString(R.string.an_fang_bao_jing)};	
	
	/**
	 * Four drawables in the same order as names; getCount relies on names.length, so both arrays
	 * must grow together.
	 */
	private static int[] icons = {R.drawable.iv_znjj, R.drawable.iv_qjms,R.drawable.iv_spjk, R.drawable.ivafbj};
	
	public Mainadapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than a menu object; callers switch on that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new view and ignores convertView. The static fields are simply
		// overwritten each time.
		convertView = inflater.inflate(R.layout.main_item, null);
		iv_main_icon = (ImageView) convertView.findViewById(R.id.img_sys);
		tv_main_name = (TextView) convertView.findViewById(R.id.text_sys);

		iv_main_icon.setImageResource(icons[position]);
		tv_main_name.setText(names[position]);
		return convertView;
	}

}
