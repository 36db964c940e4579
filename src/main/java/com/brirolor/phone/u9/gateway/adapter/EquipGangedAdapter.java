/*
 * Builds rows for linkage entries, each showing a device name, a state label and a scene name.
 * Names are not stored in the entry; getView resolves them by id against the global
 * Configs.roomInfo device lists and Configs.mScenes. Rows use a Holder kept in the view tag, so
 * findViewById runs only once per inflated row.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.ConditionInfo;
import com.brirolor.phone.u9.gateway.entity.DevInfo;
import com.brirolor.phone.u9.gateway.entity.EquipGangedInfo;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.util.List;

public class EquipGangedAdapter extends BaseAdapter {
	private Main mMain;
	private List<EquipGangedInfo> mlist;
	/**
	 * Reassigned on every getView call; it refers to the holder of the row currently being bound.
	 */
	private Holder mHolder;
	public EquipGangedAdapter(Main mMain,List<EquipGangedInfo> mlist){
		this.mMain=mMain;
		this.mlist=mlist;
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
	/**
	 * Caches the three text views of one inflated row so recycled rows skip the lookups.
	 */
	class Holder{
		
		TextView txtName;
		TextView txtState;
		TextView txtScene;
		public Holder(View view){
			this.txtName=(TextView) view.findViewById(R.id.txtName);
			this.txtState=(TextView) view.findViewById(R.id.txtState);
			this.txtScene=(TextView) view.findViewById(R.id.txtScene);
			
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=mMain.inflate(R.layout.equipmentganged_list_item);
			mHolder=new Holder(convertView);
			// The tag is set only when the row is inflated; recycled rows read it back in the
			// branch below.
			convertView.setTag(mHolder);
		}
		else{
			mHolder=(Holder) convertView.getTag();
		}
		EquipGangedInfo temp=mlist.get(position);
		if(temp!=null){
			// Cleared first so a recycled row whose device id has no match does not keep the
			// previous row's name.
			mHolder.txtName.setText("");
			if(Configs.roomInfo!=null&&Configs.roomInfo.size()>0){
				// Scans the devices of every room. If several share the id, the last match wins.
				// If none match, the name text stays empty.
				for(int i=0;i<Configs.roomInfo.size();i++){
					if(Configs.roomInfo.get(i).getDevs()!=null){
						for(DevInfo info:Configs.roomInfo.get(i).getDevs()){
							if(temp.getDevID()==info.getDevId()){
								mHolder.txtName.setText(info.getDevName());
							}
						}
					}
				}
			}
			// Only statuses 0, 1 and 2 map to fixed labels; any other value leaves the state text
			// a recycled row already had.
			if(temp.getDevStatus()==0){
				mHolder.txtState.setText("关闭");
			}else if(temp.getDevStatus()==1){
				mHolder.txtState.setText("打开");
			}else if(temp.getDevStatus()==2){
				mHolder.txtState.setText("触发");
			}
			mHolder.txtScene.setText("");
			if(Configs.mScenes!=null&&Configs.mScenes.size()>0){
				// Last scene with a matching id wins. With no match, the scene text
				// stays empty.
				for(ConditionInfo info:Configs.mScenes){
					if(info.getSceneId()==temp.getSceneID()){
						mHolder.txtScene.setText(info.getSceneName());
					}
				}
			}
		}
		return convertView;
	}

}
