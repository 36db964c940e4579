/*
 * Supplies list rows for a list of DevInfo devices. Each row shows an icon chosen by device code
 * and on/off state, the device name, and an on/off switch image for some codes. getView reuses or
 * inflates a row and looks up its views into shared fields. It then sets the switch drawable from
 * status and attaches a click listener that calls ControlElect.onRecord with the row index. Last,
 * it sets the icon and name through a switch on the device code. A status above zero counts as on
 * and zero as off; a negative status makes a click show a prompt instead of sending a command.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.entity.DevInfo;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.functions.ControlElect;

import java.util.List;

public class ElecticadapterLAN extends BaseAdapter {
	private Main mMain;
	private List<DevInfo> mlist;
	/**
	 * These three view fields are overwritten on every getView call and point at whichever row was
	 * bound last, so they are only meaningful inside one getView run.
	 */
	private ImageView iv_electic;
	private TextView tv_electic_name;
	private ImageView wiperSwitch;

	public ElecticadapterLAN(Main c, List<DevInfo> list) {
		this.mMain = c;
		this.mlist = list;
	}

	@Override
	public int getCount() {
		// Prints to standard output every time the list asks for the count, which can be many
		// times per layout pass.
		System.out.println("getCount:--->"+mlist.size());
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
	public View getView(final int index, View convertView, ViewGroup parent) {
		View view = null;
		// A non-null convertView is a row inflated here earlier, so every view below must be set
		// again or it keeps the content of the row it last showed.
		if (convertView == null) {
			view = View.inflate(mMain, R.layout.smarthome_item, null);
		} else {
			view = convertView;
		}
		iv_electic = (ImageView) view.findViewById(R.id.iv_electic);
		tv_electic_name = (TextView) view.findViewById(R.id.tv_electic_name);
		wiperSwitch = (ImageView) view.findViewById(R.id.wiperswitch);

		// The final local is captured by the click listener, which reads the status at click time,
		// not at bind time.
		final DevInfo info = mlist.get(index);
		// The switch image is set for every row here; the cases below set it again, with the same
		// drawable, for the codes that show the switch.
		if (info.getStatus() > 0) {
			wiperSwitch.setImageDrawable(this.mMain.getResources()
					.getDrawable(R.drawable.on_btn));
		} else {
			wiperSwitch.setImageDrawable(this.mMain.getResources()
					.getDrawable(R.drawable.off_btn));
		}
		wiperSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (info.getStatus() > 0) {
					// The row position is sent with 0 when the device is on and with 100 when it
					// is off, e.g. clicking a row whose status is 100 calls onRecord(index, 0).
					ControlElect.onRecord(index, 0);
				} else if (info.getStatus() == 0) {
					ControlElect.onRecord(index, 100);
				} else {
					// Reached only for a negative status; no command is sent.
					mMain.sendHandlerPrompt(R.string.gai_she_bei_tuo_ji);
				}
			}
		});
		// only switchable device codes show the on/off switch
		if(info.getDevCode()==0 ||info.getDevCode()==6
				||info.getDevCode()==9 ||info.getDevCode()==21
				|| info.getDevCode()==22
				|| info.getDevCode()==23){
			// INVISIBLE still keeps the switch's space in the layout, so icons and names line up
			// across rows; an invisible view receives no touches, so its listener does not fire.
			wiperSwitch.setVisibility(View.VISIBLE);
		}else{
			wiperSwitch.setVisibility(View.INVISIBLE);
		}
		if (info != null) {
			// Codes 1 and 8, 2 and 18, and 6 and 21 share drawables. A code with no case falls to
			// default and sets no icon, so a recycled row keeps its previous icon.
			switch (info.getDevCode()) {
			case 0:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.zhu_kong_on);
					wiperSwitch.setImageDrawable(this.mMain.getResources()
							.getDrawable(R.drawable.on_btn));
				} else {
					iv_electic.setImageResource(R.drawable.zhu_kong_off);
					wiperSwitch.setImageDrawable(this.mMain.getResources()
							.getDrawable(R.drawable.off_btn));
				}
				break;
			case 1:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.kong_tiao_on);
				} else {
					iv_electic.setImageResource(R.drawable.kong_tiao_off);
				}
			
				break;
			case 2:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.dian_shi_on);
				} else {
					iv_electic.setImageResource(R.drawable.dian_shi_off);
				}
				
				break;
			case 3:// 信号源
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.topbox_1_small_icon);
				} else {
					iv_electic.setImageResource(R.drawable.topbox_2_small_icon);
				}
				break;
			case 4:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.dvd_1_small_icon);
				} else {
					iv_electic.setImageResource(R.drawable.dvd_2_small_icon);
				}
				break;
			case 5:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.custom_1_small_icon);
				} else {
					iv_electic.setImageResource(R.drawable.custom_2_small_icon);
				}
				break;
			case 6:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.dian_deng_on);
					wiperSwitch.setImageDrawable(this.mMain.getResources()
							.getDrawable(R.drawable.on_btn));
				} else {
					iv_electic.setImageResource(R.drawable.dian_deng_off);
					wiperSwitch.setImageDrawable(this.mMain.getResources()
							.getDrawable(R.drawable.off_btn));
				}
				break;
			case 7:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.diao_deng_on);
				} else {
					iv_electic.setImageResource(R.drawable.diao_deng_off);
				}
				break;
			case 8:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.kong_tiao_on);
				} else {
					iv_electic.setImageResource(R.drawable.kong_tiao_off);
				}
				break;
			case 9: // 插座
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.cha_zuo_on);
					wiperSwitch.setImageDrawable(this.mMain.getResources()
							.getDrawable(R.drawable.on_btn));
				} else {
					iv_electic.setImageResource(R.drawable.cha_zuo_off);
					wiperSwitch.setImageDrawable(this.mMain.getResources()
							.getDrawable(R.drawable.off_btn));
				}
				break;
			case 10:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.chuan_lian_on);
				} else {
					iv_electic.setImageResource(R.drawable.chuan_lian_off);
				}
				
				break;
			case 18:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.dian_shi_on);
				} else {
					iv_electic.setImageResource(R.drawable.dian_shi_off);
				}
				break;
			case 21:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.dian_deng_on);
					wiperSwitch.setImageDrawable(this.mMain.getResources()
							.getDrawable(R.drawable.on_btn));
				} else {
					iv_electic.setImageResource(R.drawable.dian_deng_off);
					wiperSwitch.setImageDrawable(this.mMain.getResources()
							.getDrawable(R.drawable.off_btn));
				}
				break;
			case 22:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.led_on);
					wiperSwitch.setImageDrawable(this.mMain.getResources()
							.getDrawable(R.drawable.on_btn));
				} else {
					iv_electic.setImageResource(R.drawable.led_off);
					wiperSwitch.setImageDrawable(this.mMain.getResources()
							.getDrawable(R.drawable.off_btn));
				}
				break;
			case 23:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.qita_on);
					wiperSwitch.setImageDrawable(this.mMain.getResources()
							.getDrawable(R.drawable.on_btn));
				} else {
					iv_electic.setImageResource(R.drawable.qita_off);
					wiperSwitch.setImageDrawable(this.mMain.getResources()
							.getDrawable(R.drawable.off_btn));
				}
				break;
			default:
				break;
			}
			
			// The name is set for every code, including those that reach default.
			tv_electic_name.setText(info.getDevName());
		}
		return view;
	}
}
