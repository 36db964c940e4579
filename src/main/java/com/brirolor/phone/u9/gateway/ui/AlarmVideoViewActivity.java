/*
 * Plays an alarm clip from a URL in a VideoView with playback controls; if playback fails it shows
 * a toast and closes the screen.
 */
package com.brirolor.phone.u9.gateway.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.brirolor.phone.u9.gateway.R;

/**
 * Plays the video clip of an alarm: extra "videoUrl" (String).
 */
public class AlarmVideoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_video_view);
		VideoView vdoAlarmVideo = (VideoView) findViewById(R.id.vdoAlarmVideo);
		vdoAlarmVideo.setMediaController(new MediaController(this));
		// Returning true marks the error as handled, so VideoView shows no error dialog of its
		// own; the toast and finish take its place.
		vdoAlarmVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(AlarmVideoViewActivity.this, R.string.shi_ping_wu_fa_bo_fang, Toast.LENGTH_SHORT).show();
				finish();
				return true;
			}
		});
		// start is called straight after the URI is set; VideoView begins playing once the clip is
		// prepared.
		vdoAlarmVideo.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
		vdoAlarmVideo.start();
	}
}
