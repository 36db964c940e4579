/*
 * Shows the pictures of one log as a set of views built ahead of time. setList inflates one item
 * view per path and starts a download for each non-null path. Each finished bitmap travels in a
 * Message, with the target ImageView as obj and the bitmap in a Bundle, to the inner handler,
 * which sets it on that view. getView returns the stored view for the position and ignores
 * convertView.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：安防日志图片展示
 */
public class WarlogPictureAdapter extends BaseAdapter {
	private Context context;
	private String[] picture;
	private List<View> listView;
	private mHander mHander = new mHander();
	public static final int MSG_GWC = 0x0B;

	public WarlogPictureAdapter(Context c) {
		this.context = c;
	}

	// 设置数据
	public void setList(String[] picture) {
		this.picture = picture;
		listView = new ArrayList<View>();
		for (String pic : picture) {
			View view = View.inflate(context, R.layout.warlog_picture_item,
					null);
			listView.add(view);
			// A null path keeps the image that the item layout supplies.
			if (pic != null) {
				final ImageView img_warlog = (ImageView) view
						.findViewById(R.id.img_warlog);
				ImageLoader.start(pic, 90 * 1000,
						new ImageLoader.DownloadCallback() {

							@Override
							public void finish(Bitmap bm) {
								if (bm != null) {
									Bundle data = new Bundle();
									data.putParcelable("bm", bm);
									Message msg = mHander.obtainMessage(
											MSG_GWC, img_warlog);
									msg.setData(data);
									msg.sendToTarget();
								}
							}
						});
			}
		}
	}

	@Override
	public int getCount() {
		return picture.length;
	}

	@Override
	public Object getItem(int position) {
		return picture[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		return listView.get(position);
	}

	private class mHander extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_GWC:
				ImageView imgIcn = (ImageView) msg.obj;
				Bitmap bm = (Bitmap) msg.getData().getParcelable("bm");
				imgIcn.setImageBitmap(bm);
				break;
			}
		}
	}

}
