/*
 * Grid adapter for video devices: the caller sets the Equipment list, and each cell is the
 * video_info_item layout with the same camera picture and the device's terminal text from
 * getEquipmentTerminal.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.entity.Equipment;

import java.util.List;

/**
 * The camera grid: one cell per video device, a camera picture over its name.
 */
public class VideoAdapter extends BaseAdapter {
	private Context context;
	private List<Equipment> list;

	public VideoAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<Equipment> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// An unset list shows an empty grid rather than failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled cells are reused, so both the picture and the title are set on every call and no
	 * stale title from an earlier device stays visible.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.video_info_item, null);
		}
		ImageView iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		// Every device gets the same drawable; nothing in Equipment chooses the picture.
		iv_video.setBackgroundResource(R.drawable.she_xiang_tou2);
		tv_title.setText(list.get(position).getEquipmentTerminal());
		return convertView;
	}
}
