package com.brirolor.phone.u9.gateway.adapter;

import android.content.Context;

import com.brirolor.phone.u9.gateway.entity.AreaInfo;

/**
 * Lists provinces or cities to pick from, one name per row.
 */
public class CommunityAdapter extends NameListAdapter<AreaInfo> {

	public CommunityAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getName(AreaInfo item) {
		return item.getAreaName();
	}
}
