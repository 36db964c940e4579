package com.brirolor.phone.u9.gateway.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.entity.CommunityInfo;

import java.util.List;

/**
 * Lists the communities of the chosen area, one name per row.
 */
public class CommunityAdapter2 extends BaseAdapter {
	private Context context;
	private List<CommunityInfo> list;

	public CommunityAdapter2(Context context) {
		this.context = context;
	}

	public void setList(List<CommunityInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.xuan_ze_item, null);
		}
		TextView city = (TextView) convertView.findViewById(R.id.city);
		city.setText(list.get(position).getCommName());
		return convertView;
	}
}
