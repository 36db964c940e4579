package com.brirolor.phone.u9.gateway.adapter;

import android.content.Context;

import com.brirolor.phone.u9.gateway.entity.RoomByCommunity;

/**
 * Lists the buildings or units of one level of a community, one name per row.
 */
public class RoomByCommunityAdapter extends NameListAdapter<RoomByCommunity> {

	public RoomByCommunityAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getName(RoomByCommunity item) {
		return item.getRBC_Name();
	}
}
