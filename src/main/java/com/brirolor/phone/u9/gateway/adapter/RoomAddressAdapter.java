package com.brirolor.phone.u9.gateway.adapter;

import android.content.Context;

import com.brirolor.phone.u9.gateway.entity.RoomAddress;

/**
 * Lists the rooms of the chosen building, one room number per row.
 */
public class RoomAddressAdapter extends NameListAdapter<RoomAddress> {

	public RoomAddressAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getName(RoomAddress item) {
		return item.getR_Room_Nb();
	}
}
