/*
 * Shows one WarLog in detail: room address, device, formatted time, phone number, message text, up
 * to ten pictures and a video link. Everything is built in the constructor through detail, so
 * getView returns a filled layout. Each picture downloads through ImageLoader, and the finished
 * bitmap is sent to a static handler. The handler's message carries the target ImageView as its
 * object and the bitmap in its data. The video link opens AlarmVideoViewActivity with the video
 * URL, and a placeholder text replaces the link when there is no video.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.entity.WarLog;
import com.brirolor.phone.u9.gateway.ui.AlarmVideoViewActivity;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.util.ImageLoader;
import com.brirolor.util.Tools;

import java.text.SimpleDateFormat;

/**
 * 报警详情
 */
public class AlarmDetail implements IFunction {

	private static final int MSG_PIC = 10;

	private Main mMain;
	private View lloCurLayout;
	/**
	 * Created by the field initializer, so it is bound to the constructing thread's looper; being
	 * static it keeps no reference to this object, and each message names its own ImageView.
	 */
	private Handler mHandler = new MyHandler();

	@Override
	public void release() {

	}

	public AlarmDetail(Main main, WarLog warlog) {
		mMain = main;
		detail(warlog);
	}

	@Override
	public View getView() {
		return lloCurLayout;
	}

	@Override
	public void callBack(Bundle data) {

	}

	@Override
	public boolean hasCallback() {
		return false;
	}

	@Override
	public String getTitle() {
		return mMain.getString(R.string.bao_jing_xiang_qing);
	}

	@Override
	public int getParentType() {
		// 105 is Alarm's function type, so Alarm is the parent screen of this one.
		return 105;
	}

	@Override
	public int getFunctionType() {
		return 111;
	}

	/**
	 * 报警详细
	 * 
	 * @param warlog
	 * */
	private void detail(WarLog warlog) {
		lloCurLayout = mMain.inflate(R.layout.warlog_detail);

		TextView tv_warlogaddress = (TextView) lloCurLayout
				.findViewById(R.id.tv_warlogaddress);
		TextView tv_warlogdev = (TextView) lloCurLayout
				.findViewById(R.id.tv_warlogdev);
		TextView tv_warlogtime = (TextView) lloCurLayout
				.findViewById(R.id.tv_warlogtime);
		TextView tv_warlogphone = (TextView) lloCurLayout
				.findViewById(R.id.tv_warlogphone);
		TextView tv_warlogcontent = (TextView) lloCurLayout
				.findViewById(R.id.tv_warlogcontent);
		final TextView tv_warlogvideo = (TextView) lloCurLayout
				.findViewById(R.id.tv_warlogvideo);
		TextView tv_zanwu = (TextView) lloCurLayout
				.findViewById(R.id.tv_zanwu);

		LinearLayout ll_picture = (LinearLayout) lloCurLayout
				.findViewById(R.id.ll_picture);

		// With a null warlog the inflated layout keeps its default contents.
		if (warlog != null) {
			tv_warlogaddress.setText(warlog.getLogRoomAddress());
			tv_warlogdev.setText(warlog.getLogDevName());

			// HH gives a 24-hour clock, so two in the afternoon shows as 14.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(warlog.getLogDateTime());
			tv_warlogtime.setText(time);
			tv_warlogphone.setText(warlog.getLogPhoneNo());
			tv_warlogcontent.setText(warlog.getLogMessage());

			if (warlog.getLogPicturePath() != null) {
				String[] picpath = warlog.getLogPicturePath();
				ImageView img = null;
				// One params object is shared by every picture: full width, 200 dp tall, with a 5
				// dp gap below.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						Tools.convertDIP2PX(mMain, 200));
				params.bottomMargin = Tools.convertDIP2PX(mMain, 5);

				for (int i = 0; i < picpath.length; i++) {

					// 最多显示10张图片
					if (i > 9) {

						break;
					}
					img = new ImageView(mMain);
					img.setId(i);
					img.setLayoutParams(params);

					// The download is only started here; the bitmap is set later by MyHandler,
					// after the view has been added.
					image(picpath[i], img);

					ll_picture.addView(img);

				}
			}

			if (warlog.getLogVideoPath() != null) {
				// Copied to a final local so the click listener can capture it.
				final String url = warlog.getLogVideoPath();
				tv_warlogvideo.setVisibility(View.VISIBLE);
				tv_zanwu.setVisibility(View.GONE);
				tv_warlogvideo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mMain,
								AlarmVideoViewActivity.class);
						intent.putExtra("videoUrl", url);
						mMain.startActivity(intent);

					}
				});

			} else {
				tv_zanwu.setVisibility(View.VISIBLE);
				tv_warlogvideo.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * 加载大图片
	 * 
	 * @param picuri
	 * @param pic
	 * */
	public void image(final String picuri, final ImageView pic) {

		ImageLoader.start(picuri, 90000, new ImageLoader.DownloadCallback() {

			@Override
			public void finish(Bitmap bm) {

				// A null bitmap posts nothing, leaving that ImageView empty at its reserved 200 dp
				// height.
				if (bm != null) {

					Message msg = null;
					Bundle data = null;
					data = new Bundle();
					data.putParcelable("bm", bm);
					// The ImageView travels as msg.obj and the bitmap under key "bm", the two
					// things MyHandler reads back.
					msg = mHandler.obtainMessage(MSG_PIC, pic);
					msg.setData(data);
					msg.sendToTarget();
				}
			}
		});
	}

	private static class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_PIC:
				ImageView imgIcn = (ImageView) msg.obj;
				Bitmap bm = msg.getData().getParcelable("bm");

				imgIcn.setImageBitmap(bm);
				break;

			default:
				break;
			}

		}
	}

}
