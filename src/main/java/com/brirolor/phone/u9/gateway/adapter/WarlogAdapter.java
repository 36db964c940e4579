/*
 * Binds a caller-owned list of WarLog entries to rows inflated through Main. Each row shows room
 * address and device name, a minute-precision time and a thumbnail. When an entry has picture
 * paths but no cached bitmap, getView shows a placeholder and starts a download of the first path
 * only. A successful download stores the bitmap on that WarLog and posts MSG_GWC to the inner
 * handler. The handler calls notifyDataSetChanged, so the next getView pass finds the cached
 * bitmap and shows it.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.entity.WarLog;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

/*
 * 功能：布防日志适配器
 */
public class WarlogAdapter extends BaseAdapter {
	private Main mMain;
	private List<WarLog> mlist;
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the adapter,
	 * and the list refresh runs on that thread.
	 */
	private mHander mHander = new mHander();
	public static final int MSG_GWC = 0x0B;
	private Holder mHolder;

	public WarlogAdapter(Main mMain, List<WarLog> mlist) {
		this.mMain = mMain;
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mMain.inflate(R.layout.warlog_item);
			// A new row gets a Holder stored as its tag, so a recycled row skips the three
			// findViewById lookups.
			mHolder = new Holder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		final WarLog warInfo = mlist.get(position);
		if (warInfo != null) {
			mHolder.tv_roomadress.setText(warInfo.getLogRoomAddress() + "-"
					+ warInfo.getLogDevName());
			// The pattern keeps only minutes, so two logs a few seconds apart show the same time
			// text.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String time = sdf.format(warInfo.getLogDateTime());
			mHolder.tv_logtime.setText(time);
			if (warInfo.getLogPicturePath() != null) {
				if (warInfo.getBitmap() == null) {
					// The placeholder stays until the refresh. If bm comes back null, the callback
					// posts nothing and the bitmap stays unset, so the next getView for this entry
					// starts another download.
					mHolder.iv_warlog.setImageResource(R.drawable.an_fang_list);
					ImageLoader
							.start(warInfo.getLogPicturePath()[0],
									90 * 1000,
									new ImageLoader.DownloadCallback() {
										@Override
										public void finish(Bitmap bm) {
											if (bm != null) {
												warInfo.setBitmap(bm);
												Message msg = mHander
														.obtainMessage(MSG_GWC);
												msg.sendToTarget();
											}
										}
									});
				} else {
					mHolder.iv_warlog.setImageBitmap(warInfo.getBitmap());
				}
			} else {
				mHolder.iv_warlog.setImageResource(R.drawable.an_fang_list);
			}
		}
		return convertView;
	}

	class Holder {
		ImageView iv_warlog;
		TextView tv_roomadress;
		TextView tv_logtime;

		public Holder(View v) {
			this.iv_warlog = (ImageView) v.findViewById(R.id.iv_warlog);
			this.tv_roomadress = (TextView) v.findViewById(R.id.tv_roomadress);
			this.tv_logtime = (TextView) v.findViewById(R.id.tv_logtime);
		}
	}

	private class mHander extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_GWC:
				WarlogAdapter.this.notifyDataSetChanged();
				break;
			}
		}
	}
}
