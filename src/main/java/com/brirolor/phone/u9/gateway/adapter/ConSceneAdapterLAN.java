/*
 * Binds a list of ConditionInfo entries to an Android list widget with the same row layout and
 * icon rules as the Scene adapter. Each row's icon is chosen by comparing the entry's scene name
 * with five localized strings taken from Main.instance, with zi_ding_yi for anything else. Unlike
 * that adapter, a missing list is reported as zero rows.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.entity.ConditionInfo;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.util.List;

public class ConSceneAdapterLAN extends BaseAdapter {

	private Context context;
	private List<ConditionInfo> list;

	public ConSceneAdapterLAN(Context context) {
		this.context = context;
	}

	/**
	 * Stores the caller's list reference; later changes to it appear when the widget next redraws.
	 */
	public void setList(List<ConditionInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		 // A null list reports zero rows, so the adapter can be attached before setList is called.
		 if(list == null){
			 return 0;
		 }else{
		return  list.size();
		 }
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions and are not stable across list edits.
		return position;
	}

	/**
	 * Overwritten on every getView call, so they only ever refer to the last bound row.
	 */
	ImageView iv_scene;
	TextView tv_scene_name;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = View.inflate(context, R.layout.conscene_view_item, null);
		} else {
			view = convertView;
		}
		iv_scene = (ImageView) view.findViewById(R.id.iv_scene);
		tv_scene_name = (TextView) view.findViewById(R.id.tv_scene_name);
		// The list must be non-null here; getCount returning zero normally keeps getView from
		// being called before setList.
		ConditionInfo info = list.get(position);
		// A null entry skips binding, leaving a recycled row with its old icon and text.
		if (info != null) {
			String s = info.getSceneName();
			System.out.println(s);
			// Exact match against current-locale strings; for example a name equal to
			// R.string.hui_jia gets the hui_jia drawable, while chi_fang maps to sha_fang.
			if (s.equals(Main.instance.getResources().getString(R.string.bu_fang))) {
				iv_scene.setBackgroundResource(R.drawable.bu_fang);
			} else if (s.equals(Main.instance.getResources().getString(R.string.chi_fang))) {
				iv_scene.setBackgroundResource(R.drawable.sha_fang);
			} else if (s.equals(Main.instance.getResources().getString(R.string.li_jia))) {
				iv_scene.setBackgroundResource(R.drawable.li_jia);
			} else if (s.equals(Main.instance.getResources().getString(R.string.hui_ke))) {
				iv_scene.setBackgroundResource(R.drawable.hui_ke);
			} else if (s.equals(Main.instance.getResources().getString(R.string.hui_jia))) {
				iv_scene.setBackgroundResource(R.drawable.hui_jia);
			} else {
				iv_scene.setBackgroundResource(R.drawable.zi_ding_yi);
			}
			tv_scene_name.setText(info.getSceneName());
		}
		return view;
	}

}
