/*
 * Renders one row per TimeTaskInfo. Each row shows the task time as zero-padded HH:MM, the name of
 * the scene whose id matches in Configs.mScenes, and a text for task status 0 or 1.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.TimeTaskInfo;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.util.List;

public class TimeTaskAdapter extends BaseAdapter {
	private List<TimeTaskInfo> mInfo;
	private LayoutInflater inflater;
	private Main mMain;
	public int id;
	public TimeTaskAdapter(Main main, List<TimeTaskInfo> info) {
		this.mInfo = info;
		this.mMain = main;
	}

	@Override
	public int getCount() {

		// A null list counts as zero rows.
		return mInfo != null ? mInfo.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is ignored.
		View view = mMain.inflate(R.layout.task_item);
		TextView txtTime, txtScene, txtState;
		txtTime = (TextView) view.findViewById(R.id.txtTime);
		txtScene = (TextView) view.findViewById(R.id.txtScene);
		txtState = (TextView) view.findViewById(R.id.txtState);

		TimeTaskInfo timeTaskInfo = mInfo.get(position);
		if (timeTaskInfo != null) {
			String hour, minute;
			// Only values below 10 are padded; for example, 7 and 5 become "07:05", and 12 stays
			// "12".
			if (timeTaskInfo.getTime_H() < 10) {
				hour = "0" + timeTaskInfo.getTime_H();
			} else {
				hour = "" + timeTaskInfo.getTime_H();
			}
			if (timeTaskInfo.getTime_M() < 10) {
				minute = "0" + timeTaskInfo.getTime_M();
			} else {
				minute = "" + timeTaskInfo.getTime_M();
			}
			txtTime.setText(hour + ":" + minute);
			if (Configs.mScenes != null) {
			// There is no break, so the last scene with a matching id sets the text; with no
			// match, the layout's default text stays.
			for(int i = 0;i<Configs.mScenes.size();i++){
				if(Configs.mScenes.get(i).getSceneId() == timeTaskInfo.getSceneID()){
					txtScene.setText(Configs.mScenes.get(i).getSceneName());
				}
			}}
			// Status values other than 0 and 1 leave the layout's default state text.
			if (timeTaskInfo.getTaskStatus() == 0) {
				txtState.setText(R.string.ting_zhi);
			} else if (timeTaskInfo.getTaskStatus() == 1) {
				txtState.setText(R.string.qi_dong);
			}

		}
		return view;
	}
}
