/*
 * Lets the user pick a province, then a city, then a community from lists loaded over SOAP, and
 * returns the chosen community ID and name to the calling activity. initData starts two web
 * service calls: one fills list_Province and list_City, the other fills list_commnunity.
 * MyHandler, on the main thread, swaps the single ListView between province, city and community
 * adapters, and each swap installs a new item-click listener that filters the shared lists. The
 * row views and icons step the user back to an earlier level, and the confirm button closes the
 * screen only once a community has been tapped.
 */
package com.brirolor.phone.u9.gateway.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.CommunityAdapter;
import com.brirolor.phone.u9.gateway.adapter.CommunityAdapter2;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.AreaInfo;
import com.brirolor.phone.u9.gateway.entity.CommunityInfo;
import com.brirolor.util.PromptTool;
import com.brirolor.ws.WSHelper;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class SheQuSelector extends Activity {
	private Context context;
	private TextView tv_province,tv_city,tv_community;
	private RelativeLayout rl_province,rl_city,rl_community;
	private ListView lv_shequ;
	private MyHandler handler;
	private Button bt_queding;
	/**
	 * Both stay empty until a community row is tapped, and they are reset to empty each time a
	 * community list is shown; the confirm button checks commID against the empty string.
	 */
	String commID = "", commname = "";
	private CommunityAdapter communityadapter;
	CommunityAdapter2 communityadapter2;
	private ImageView iv_province,iv_city,iv_community;
	private static final int MSG_LOAD_AREA_SUCESSFUL = 1;
	private static final int MSG_SHOW_CITY = 2;
	private static final int MSG_CITY_COMMUNITY = 3;
	private List<AreaInfo> list_area;
	/**
	 * Controls whether communities are fetched at all and whether the confirm button returns a
	 * result.
	 */
	boolean isShowSelectShequ = true;
	// 省
	private List<AreaInfo> list_Province = new ArrayList<AreaInfo>();
	// 市
	private List<AreaInfo> list_City = new ArrayList<AreaInfo>();
	// 某个省下所有的市;
	private List<AreaInfo> list_province_city = new ArrayList<AreaInfo>();
	// 所有的社区
	private List<CommunityInfo> list_commnunity  = new ArrayList<CommunityInfo>();
	//某市下的社区
	private List<CommunityInfo> list_city_commnunity;
	// 选择的是第几个省
	int province_position = 0;
	/**
	 * Index into list_province_city, so it is only meaningful while that list keeps the contents
	 * it had when the city was tapped.
	 */
	int city_position = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.xuan_ze);
		// Made before initData so that showPrompt has a handler; initData then replaces it.
		handler = new MyHandler();
		initView();
		initListener();
		initData();
	}
	private void initView() {
		lv_shequ = (ListView) findViewById(R.id.lv_shequ);
		tv_province = (TextView) findViewById(R.id.tv_province);
		iv_province = (ImageView) findViewById(R.id.iv_province);
		tv_city = (TextView)findViewById(R.id.tv_city);
		iv_city = (ImageView)findViewById(R.id.iv_city);
		tv_community = (TextView)findViewById(R.id.tv_community);
		iv_community = (ImageView)findViewById(R.id.iv_community);
		rl_province = (RelativeLayout) findViewById(R.id.rl_province);
		rl_city = (RelativeLayout)findViewById(R.id.rl_city);
		rl_community = (RelativeLayout)findViewById(R.id.rl_community);
		bt_queding = (Button) findViewById(R.id.bt_queding);
	}
	private void initListener() {
		iv_province.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Hides every selection row and reposts the load message, so the list returns to
				// provinces and the earlier picks are no longer shown.
				rl_city.setVisibility(View.GONE);
				rl_community.setVisibility(View.GONE);
				rl_province.setVisibility(View.GONE);
				handler.obtainMessage(MSG_LOAD_AREA_SUCESSFUL).sendToTarget();
			}});

		iv_city.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				rl_city.setVisibility(View.GONE);
				rl_community.setVisibility(View.GONE);
				// Rebuilds the city list for the province last tapped; this needs list_Province to
				// hold an entry at province_position.
				String provinceID = list_Province.get(province_position).getAreaID();
				list_province_city.clear();
				for(int i=0;i<list_City.size();i++){
					if(list_City.get(i).getAreaParentID().equals(provinceID)){
						// 该省下的市
						list_province_city.add(list_City.get(i));
					}
				}
				handler.obtainMessage(MSG_SHOW_CITY).sendToTarget();
			}
		});

		iv_community.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				rl_community.setVisibility(View.GONE);
				// Relies on list_city_commnunity having been created by an earlier province or
				// city selection.
				list_city_commnunity.clear();
				if(list_Province.get(province_position).isAreaIsCity()){
					//如果它就是市的话；
					String areaid = list_Province.get(province_position).getAreaID();
					for (int i = 0; i < list_commnunity.size(); i++) {
						// A community is kept only if its area ID matches and both isCommEnable
						// and isCommIsDelete return true; the same test appears in each community
						// filter in this class.
						if (list_commnunity.get(i).getCommAreaID().equals(areaid)&&list_commnunity.get(i).isCommEnable()&&list_commnunity.get(i).isCommIsDelete()) {
							// 所选市下的社区
							list_city_commnunity.add(list_commnunity.get(i));
						}
					}
				}else{
					// For a non-city province the area comes from the city list, indexed by
					// city_position.
					String areaid = list_province_city.get(city_position).getAreaID();
					for (int i = 0; i < list_commnunity.size(); i++) {
						if (list_commnunity.get(i).getCommAreaID().equals(areaid)&&list_commnunity.get(i).isCommEnable()&&list_commnunity.get(i).isCommIsDelete()) {
							// 所选市下的社区
							list_city_commnunity.add(list_commnunity.get(i));
						}
					}
				}
				handler.obtainMessage(MSG_CITY_COMMUNITY).sendToTarget();
			}});
	}
	private void initData() {
		rl_province.setVisibility(View.GONE);
		rl_city.setVisibility(View.GONE);
		rl_community.setVisibility(View.GONE);
		// showPrompt, the callbacks and the click listeners all post to this replacement handler,
		// not to the one made in onCreate.
		handler=new MyHandler();
		showPrompt();
		// Fetches all areas in one call and splits them locally, rather than asking the service
		// per province.
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.gateway-service.example/", "SearchArea", Configs.wsUrl, null);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					// The response carries an "isOk" flag and, on success, a "tag" object whose
					// child properties are the records.
					boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
					System.out.println(isSuccess);
					if (isSuccess) {
						SoapObject soapobj = (SoapObject) soapObj.getProperty("tag");
						list_area = getareainfo(soapobj);

						for(int i=0;list_area != null && i<list_area.size();i++){
							// An area with no parent ID counts as a province; every other area is
							// treated as a city and is matched later by its parent ID.
							if(list_area.get(i).getAreaParentID() == null){
								list_Province.add(list_area.get(i));
							}else{
								list_City.add(list_area.get(i));
							}
							// Sent once for each area read, and each message rebuilds the province
							// adapter from list_Province; no message is sent when the list is
							// empty or null.
							handler.sendEmptyMessage(MSG_LOAD_AREA_SUCESSFUL);
						}
					}
				}
				// Runs whether or not the call succeeded, so the loading dialog is hidden after a
				// failed or empty reply as well.
				hidePrompt();
			}
		});
		if(isShowSelectShequ){
			WSHelper.WSParams ps_community = new WSHelper.WSParams("http://www.gateway-service.example/", "SearchCommunity", Configs.wsUrl, null);
			WSHelper.callWS(ps_community, new WSHelper.WSCallBack() {
				@Override
				public void callBack(Object obj) {
					if (obj != null) {
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
						System.out.println(isSuccess);
						String msg = soapObj.getPropertyAsString("message");
						if (isSuccess) {
							SoapObject soapobj = (SoapObject) soapObj.getProperty("tag");
							List<CommunityInfo> fetched = getcommunityInfo(soapobj);
							// Replaced with an empty list when parsing yields null, so the
							// community filters still have a list to loop over.
							list_commnunity = fetched != null ? fetched : new ArrayList<CommunityInfo>();
						} else {
							// On failure the server's message is shown as a toast, and that call
							// also hides the loading dialog.
							sendHandlerPrompt(msg);
						}
					}
				}
			});
		}
		bt_queding.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isShowSelectShequ){
					// Confirm does nothing until a community row has set commID.
					if(!"".equals(commID)){
						Intent intent = new Intent(SheQuSelector.this, Registration.class);
						intent.putExtra("commID", commID);
						intent.putExtra("commname", commname);
						// The caller tells this result apart from the one sent by onBackPressed
						// through the "type" extra.
						intent.putExtra("type", "community");
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
	}
	/**
	 * Returns null, not an empty list, when the input is null or has no properties. An item whose
	 * cast or AreaInfo construction throws is logged and skipped, so the list can be shorter than
	 * the property count.
	 */
	public List<AreaInfo> getareainfo(SoapObject areaInfos) {
		List<AreaInfo> list = null;
		if (areaInfos != null) {
			int count = areaInfos.getPropertyCount();
			if (count > 0) {
				list = new ArrayList<AreaInfo>();
				for (int i = 0; i < count; i++) {
					try {
						SoapObject sobj = (SoapObject) areaInfos.getProperty(i);
						list.add(new AreaInfo(sobj));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}
	/**
	 * Follows the same rules as getareainfo: null for missing or empty input, and items that fail
	 * to parse are skipped.
	 */
	public List<CommunityInfo> getcommunityInfo(SoapObject communityInfos) {
		List<CommunityInfo> list = null;
		if (communityInfos != null) {
			int count = communityInfos.getPropertyCount();
			if (count > 0) {
				list = new ArrayList<CommunityInfo>();
				for (int i = 0; i < count; i++) {
					try {
						SoapObject sobj = (SoapObject) communityInfos.getProperty(i);
						list.add(new CommunityInfo(sobj));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}
	@Override
	public void onBackPressed() {
		// Back still reports RESULT_OK, so callers must read "type" ("back") rather than the
		// result code.
		Intent intent = new Intent();
		intent.putExtra("type", "back");
		setResult(RESULT_OK, intent);
		finish();
	}
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_LOAD_AREA_SUCESSFUL:
				communityadapter = new CommunityAdapter(context);
				communityadapter.setList(list_Province);
				lv_shequ.setAdapter(communityadapter);
				lv_shequ.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						rl_province.setVisibility(View.VISIBLE);
						// For example, tapping position 1 whose area ID is "12" and which is not a
						// city sets province_position to 1 and collects every list_City entry
						// whose parent ID equals "12".
						province_position = position;
						tv_province.setText(list_Province.get(position).getAreaName());
						String provinceID = list_Province.get(position).getAreaID();
						// Assigned a fresh list, so the iv_city listener and the city view read
						// the list built here.
						list_province_city = new ArrayList<AreaInfo>();
						if(!list_Province.get(position).isAreaIsCity()){//如果不是直接辖市
							for(int i=0;i<list_City.size();i++){
								if(list_City.get(i).getAreaParentID().equals(provinceID)){
									// 该省下的市
									list_province_city.add(list_City.get(i));
								}
							}
							sendEmptyMessage(MSG_SHOW_CITY);
						}else{			
							list_city_commnunity = new ArrayList<CommunityInfo>();
							for(int i=0;i<list_commnunity.size();i++){
								if(list_commnunity.get(i).getCommAreaID().equals(provinceID)&&list_commnunity.get(i).isCommEnable()&&list_commnunity.get(i).isCommIsDelete()){
									list_city_commnunity.add(list_commnunity.get(i));
								}
							}
							obtainMessage(MSG_CITY_COMMUNITY).sendToTarget();
						}
					}});
				break;
			case MSG_SHOW_CITY:
				communityadapter = new CommunityAdapter(context);
				communityadapter.setList(list_province_city);
				lv_shequ.setAdapter(communityadapter);
				lv_shequ.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						rl_city.setVisibility(View.VISIBLE);
						tv_city.setText(list_province_city.get(position).getAreaName());
						String provinceID = list_province_city.get(position).getAreaID();
						city_position = position;
						// A tapped entry that is not a city drills down one more level: its
						// children replace list_province_city and the same view is shown again,
						// with city_position now pointing into the new list.
						if(!list_province_city.get(position).isAreaIsCity()){//如果不是直接辖市
							list_province_city.clear();
							for(int i=0;i<list_City.size();i++){
								if(list_City.get(i).getAreaParentID().equals(provinceID)){
									// 该省下的市
									list_province_city.add(list_City.get(i));
								}
							}
							sendEmptyMessage(MSG_SHOW_CITY);
						}else{					
							String areaid = list_province_city.get(position).getAreaID();
							list_city_commnunity = new ArrayList<CommunityInfo>();
							for (int i = 0; i < list_commnunity.size(); i++) {
								if (list_commnunity.get(i).getCommAreaID().equals(areaid)&&list_commnunity.get(i).isCommEnable()&&list_commnunity.get(i).isCommIsDelete()) {
									// 所选市下的社区
									list_city_commnunity.add(list_commnunity.get(i));
								}
							}
							obtainMessage(MSG_CITY_COMMUNITY).sendToTarget();
						}
					}});
				break;
			case MSG_CITY_COMMUNITY:
				// Cleared so that a community chosen under an earlier area cannot be confirmed
				// after the area changes.
				commID = "";
				commname = "";
				communityadapter2 = new CommunityAdapter2(context);
				communityadapter2.setList(list_city_commnunity);
				lv_shequ.setAdapter(communityadapter2);
				lv_shequ.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						rl_community.setVisibility(View.VISIBLE);
						tv_community.setText(list_city_commnunity.get(position).getCommName());
						commID = list_city_commnunity.get(position).getCommID();
						commname=list_city_commnunity.get(position).getCommName();
					}
				});
				break;
			case HANDLER_MSG_SHOW_PROMPT:
				String msgStr;
				if(msg.obj != null){
					msgStr = (String)msg.obj;
				}else{
					// With no string object, arg1 is taken as a string resource ID, as posted by
					// sendHandlerPrompt(int).
					msgStr = getString(msg.arg1);
				}
				PromptTool.showToast(msgStr);
				break;
			case 259:
				// 显示加载中对话框
				if (progressDialog == null) {
					// The dialog is built once and reused. Its cancel listener comes from msg.obj,
					// which showPrompt leaves null.
					DialogInterface.OnCancelListener listener = (DialogInterface.OnCancelListener) msg.obj;
					progressDialog = new ProgressDialog(context);
					progressDialog.setIndeterminate(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setOnCancelListener(listener);
					progressDialog.setMessage(getString(R.string.jia_zai_zhong));
					progressDialog.show();
				} else if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				break;
			case 260:
				// 隐藏加载中对话框
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	}
	private static final int HANDLER_MSG_SHOW_PROMPT = 1000;
	private ProgressDialog progressDialog;
	public void showPrompt() {
		// Message 259 shows the loading dialog and 260 hides it; both are handled in MyHandler.
		handler.obtainMessage(259).sendToTarget();
	}
	
	public void hidePrompt() {
		handler.obtainMessage(260).sendToTarget();
	}
	public void sendHandlerPrompt(int resId) {
		// arg1 carries the resource ID, and the toast is queued before the hide message, so both
		// run in that order on the handler.
		handler.obtainMessage(HANDLER_MSG_SHOW_PROMPT, resId, -1).sendToTarget();
		hidePrompt();
	}
	public void sendHandlerPrompt(String msg) {
		handler.obtainMessage(HANDLER_MSG_SHOW_PROMPT, msg).sendToTarget();
		hidePrompt();
	}
	
}
