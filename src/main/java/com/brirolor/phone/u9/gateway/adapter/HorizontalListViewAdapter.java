/*
 * Backs a horizontal strip of SceneLinkage cells that always ends with one extra add-button cell.
 * getView chooses between a linkage row and the add row by position. A long press on a linkage
 * image opens a confirm dialog; confirming removes that entry from the list given to the
 * constructor, rewrites the whole list into SharedPreferences and redraws the strip. Because the
 * list is shared by reference, the removal is also visible to whoever passed it in. The add cell
 * hands control to Main.openFunction.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.entity.SceneLinkage;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class HorizontalListViewAdapter  extends BaseAdapter{  
      
    private LayoutInflater mInflater;  
	private Main mMain;
	private List<SceneLinkage> sceneLinkages;
	/**
	 * Holds the holder that getView bound most recently. A recycled view is reused only when its
	 * tag is this exact holder, compared by identity; otherwise a fresh row is inflated.
	 */
	private ViewHolder mViewHolder = null;
	private AddBtnHolder mAddBtnHolder = null;
	@SuppressWarnings("unused")
	private Bitmap iconBitmap;
	/**
	 * Shared by all rows. Each long press replaces it, and the confirm and cancel listeners close
	 * whatever dialog it refers to at click time.
	 */
	private Dialog dialog;
    public HorizontalListViewAdapter(Main main, List<SceneLinkage> mList){  
    	this.mMain = main;
    	this.sceneLinkages = mList;
        mInflater=(LayoutInflater)mMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
       
    }  
    @Override  
    public int getCount() {  
    	// one extra item for the add button
    	return sceneLinkages.size()==0?1:(sceneLinkages.size()+1);  
    }  
    @Override  
    public Object getItem(int position) {  
        // Returns the position itself, not the SceneLinkage, so callers of getItem get an Integer.
        return position;  
    }  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  

    	// (position+1) != (size+1) is the same test as position != size. With three linkages,
    	// positions 0 to 2 get linkage rows and position 3 gets the add row. An empty list always
    	// takes the add branch.
    	if(sceneLinkages.size() != 0 && (position+1) != (sceneLinkages.size()+1)) {
    		final SceneLinkage sceneLinkage = sceneLinkages.get(position);  	
    		if(convertView != null && convertView.getTag() == mViewHolder) {
    			mViewHolder = (ViewHolder) convertView.getTag();
    		}else {
    			convertView = mInflater.inflate(R.layout.horizontal_list_item, null);  
    			mViewHolder = new ViewHolder(convertView);    
    			convertView.setTag(mViewHolder);
    			mViewHolder.setCurItmIndex(position);
    		}
    		// Set on every bind, because a reused row may have been showing a different position.
    		mViewHolder.setCurItmIndex(position);
    		
    		mViewHolder.tv_scene_name.setText(sceneLinkage.getName());  
    		
    		
            // A new listener is attached on each bind, so it captures this call's position and
            // replaces any listener left on a recycled view.
            mViewHolder.iv_scene.setOnLongClickListener(new View.OnLongClickListener() {
			

				@Override  
				public boolean onLongClick(View v) {

				    // 提示框和布局文件                                                                                                         
					dialog = new Dialog(mMain, R.style.MyDialog);   
					dialog.setCancelable(false);//点击屏幕和返回建不退出
					View view = View.inflate(mMain, R.layout.delete_item, null);  
					Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
				    Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
				    TextView txttitle = (TextView) view.findViewById(R.id.txttitle);
				    txttitle.setText(mMain.getResources().getString(R.string.shi_fou_shan_chu_qing_lian_dong));//提示
				    
				    // 确定按钮响应事件 
				    btnConfirm.setOnClickListener(new View.OnClickListener() {                                                       
				        @Override                                                                                               
				        public void onClick(View v) {                                                                           
				        	// Removes by the position captured at bind time. The list is saved
				        	// before notifyDataSetChanged, so the stored copy matches what is
				        	// redrawn.
				        	sceneLinkages.remove(position);
							saveSceneLinkageListSP(sceneLinkages);
							
				        	HorizontalListViewAdapter.this.notifyDataSetChanged();
				        	
				        	// 点中确定后对话框取消                                                                                        
				            dialog.cancel();                                                                                    
				        }                                                                                                       
				     });                                                                                                         
				     //取消按钮响应事件                                                                                              
				     btnCancel.setOnClickListener(new View.OnClickListener() {                                                       
				         @Override                                                                                           
				         public void onClick(View v) {                                                                       
				             // 点中取消后对话框取消                                                                            
				             dialog.cancel();                                                                                
				         }                                                                                                   
				     });     
				     // 显示对话框    
					dialog.setContentView(view);                                                                            
					dialog.show();    
					return true; 
				}
			});
    	}else {  
    		// The same identity test as the linkage branch: only a view tagged with the latest
    		// add-button holder is reused.
    		if(convertView != null && convertView.getTag() == mAddBtnHolder) {
    			mAddBtnHolder = (AddBtnHolder) convertView.getTag();
    		}else {
    			convertView = mInflater.inflate(R.layout.horizontal_list_item_add, null);  
    			mAddBtnHolder = new AddBtnHolder(convertView);    
    			convertView.setTag(mAddBtnHolder);
    			mAddBtnHolder.setCurItmIndex(position);
    		}
    		mAddBtnHolder.setCurItmIndex(position);
    		// Each bind sets a new listener instance, which acts only when the clicked view's id
    		// is R.id.btnAdd.
    		mAddBtnHolder.btnAdd.setOnClickListener(new btnOnClickListener());
    	}
        return convertView;  
    }  
    
    
    /**
     * Caches the name text and image views of a horizontal_list_item row so that a reused row
     * needs no further lookups; curItmIndex records the position last bound.
     */
    private static class ViewHolder {  
        private int curItmIndex;
        
        private TextView tv_scene_name;
        private ImageView iv_scene;

		public synchronized int getCurItmIndex() {
			return curItmIndex;
		}

		public synchronized void setCurItmIndex(int curItmIndex) {
			this.curItmIndex = curItmIndex;
		}
		
		public ViewHolder(View convertView) {
			tv_scene_name = (TextView)convertView.findViewById(R.id.text_list_item);  
			iv_scene = (ImageView) convertView.findViewById(R.id.img_list_item);  
		}
    }  
    /**
     * Caches the add button of a horizontal_list_item_add row together with the position last
     * bound.
     */
    private static class AddBtnHolder{
    	private int curItmIndex;
    	
    	private Button btnAdd;

		public synchronized int getCurItmIndex() {
			return curItmIndex;
		}

		public synchronized void setCurItmIndex(int curItmIndex) {
			this.curItmIndex = curItmIndex;
		}
		
		public AddBtnHolder(View convertView) {
			btnAdd = (Button) convertView.findViewById(R.id.btnAdd);
		}
    }
    
    /**
     * Switches on the clicked view's id. R.id.btnAdd calls mMain.openFunction with 936 and a null
     * argument; any other id does nothing.
     */
    class btnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnAdd:
				mMain.openFunction(936, null);
				break;
			default:
				break;
			}
		}

    }
    /**
     * Java-serializes the whole list, Base64-encodes the bytes and stores the text under
     * scenelinkagelistKEY in the private scenelinkagelist preferences, replacing the earlier
     * value. The list and every SceneLinkage must be Serializable; otherwise writeObject throws an
     * IOException subclass, which is printed, and nothing is stored.
     */
    public void saveSceneLinkageListSP(List<SceneLinkage> list) {
    	SharedPreferences  shareReference = mMain.getSharedPreferences("scenelinkagelist", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(list);
			String productBase64 = new String(Base64.encodeBase64(baos.toByteArray())); 
			SharedPreferences.Editor editor = shareReference.edit();
			editor.putString("scenelinkagelistKEY", productBase64 );
			// commit writes synchronously on the calling thread, here the click handler's, and its
			// boolean result is not checked.
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
    }
    
}
