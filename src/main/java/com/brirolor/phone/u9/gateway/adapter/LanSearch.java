/*
 * Lists LAN search results, showing each SearchLanInfo's UID and IP in a lan_item row.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolor.entity.SearchLanInfo;
import com.brirolor.phone.u9.gateway.R;

import java.util.List;

public class LanSearch extends BaseAdapter {
	private List<SearchLanInfo> LanInfo;
	private Context mContext;
	public LanSearch( Context context , List<SearchLanInfo> LanInfo) {
		mContext = context;
		this.LanInfo = LanInfo;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem and getView still index the list directly.
		return LanInfo == null ? 0 : LanInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return LanInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row is reused, so both text fields are set on every call to overwrite the
		// previous entry's values.
		if (convertView == null){
			convertView = View.inflate(mContext,R.layout.lan_item, null);
		}
		TextView txtUID = (TextView) convertView.findViewById(R.id.txtUID);
		TextView txtIP = (TextView) convertView.findViewById(R.id.txtIP);
		
		txtUID.setText(LanInfo.get(position).getUID());
		txtIP.setText(LanInfo.get(position).getIP());
		
		return convertView;
	}

}
