/*
 * Shows Scene entries in scene_view_item cells. The background image is chosen by comparing the
 * scene name with five localized preset names, with a generic image for anything else. The
 * constructor leaves the list null, so no cells appear until setList is called and the view is
 * refreshed.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.entity.Scene;

import java.util.List;

public class SceneAdapter extends BaseAdapter {
	private Context context;
	private List<Scene> list;
	TextView tv_scene_name;
	ImageView iv_scene;
	
	public SceneAdapter(Context c){
		this.context = c;
	}

	@Override
	public int getCount() {
		// A null list yields zero cells; getItem and getView index the list without a null check.
		return list == null ? 0 : list.size();
	}
	
	public void setList(List<Scene> list){
		this.list = list;
	}
	
	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// A recycled cell is reused; every branch below sets the background, which replaces the
		// previous scene's image.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.scene_view_item, null);
		}
		
		iv_scene = (ImageView) convertView.findViewById(R.id.iv_scene);
		tv_scene_name = (TextView) convertView.findViewById(R.id.tv_scene_name);
		
		Scene info = list.get(index);
		
		// A null entry leaves a recycled cell showing its earlier contents.
		if(info != null){
			
			String name = info.getSceneName();
			System.out.println(name);
			
			// Needs a non-null name and matches only exact equality with the current-locale
			// string. For example, a name with a trailing space gets the zi_ding_yi image.
			if(name.equals(context.getString(R.string.bu_fang))){
				iv_scene.setBackgroundResource(R.drawable.bu_fang);
			}else if(name.equals(context.getString(R.string.chi_fang))){
				iv_scene.setBackgroundResource(R.drawable.sha_fang);
			}else if(name.equals(context.getString(R.string.li_jia))){
				iv_scene.setBackgroundResource(R.drawable.li_jia);
			}else if(name.equals(context.getString(R.string.hui_ke))){
				iv_scene.setBackgroundResource(R.drawable.hui_ke);
			}else if(name.equals(context.getString(R.string.hui_jia))){
				iv_scene.setBackgroundResource(R.drawable.hui_jia);
			}else{
				iv_scene.setBackgroundResource(R.drawable.zi_ding_yi);
			}
			
			tv_scene_name.setText(info.getSceneName());
		}
		
		return convertView;
	}	

}
