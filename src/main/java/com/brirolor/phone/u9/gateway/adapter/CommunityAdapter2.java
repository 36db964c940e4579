package com.brirolor.phone.u9.gateway.adapter;

import android.content.Context;

import com.brirolor.phone.u9.gateway.entity.CommunityInfo;

/**
 * Lists the communities of the chosen area, one name per row.
 */
public class CommunityAdapter2 extends NameListAdapter<CommunityInfo> {

	public CommunityAdapter2(Context context) {
		super(context);
	}

	@Override
	protected String getName(CommunityInfo item) {
		return item.getCommName();
	}
}
