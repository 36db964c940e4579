/*
 * Shows a list of Sondev entries as rows, each with a type-specific icon, a name and an on/off
 * switch image chosen from getStatus. A status above 0 counts as on and 0 as off. Tapping the
 * switch sends 0 or 100 for the row's position through ControlElect.onRecord. A negative status
 * sends nothing and shows an offline prompt instead. Rows reuse convertView, so each call sets the
 * images and visibility again for the current entry.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.entity.Sondev;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.functions.ControlElect;

import java.util.List;

/** 适配器 */
public class Electicadapter extends BaseAdapter {
	private List<Sondev> mlist;

	private Main mMain;

	public Electicadapter(Main main, List<Sondev> list) {
		this.mMain = main;
		this.mlist = list;

	}

	@Override
	public int getCount() {
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the Sondev entry itself, unlike getItemId, which returns the position.
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reassigned on every getView call; they point at the views of the row being built at that
	 * moment.
	 */
	private ImageView iv_electic;
	private TextView tv_electic_name;
	private ImageView wiperSwitch;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled view keeps its last images and visibility, which is why every branch below
		// sets them again.
		if (convertView == null) {
			view = View.inflate(mMain, R.layout.smarthome_item, null);
		} else {
			view = convertView;
		}
		iv_electic = (ImageView) view.findViewById(R.id.iv_electic);
		tv_electic_name = (TextView) view.findViewById(R.id.tv_electic_name);
		wiperSwitch = (ImageView) view.findViewById(R.id.wiperswitch);
		// The listener captures this object and reads its status when tapped, so it reflects any
		// status change made after the row was built.
		final Sondev info = mlist.get(position);
		// A default switch image for every type; the type switch below may set it again.
		if (info.getStatus() > 0) {
			wiperSwitch.setImageDrawable(mMain.getResources().getDrawable(
					R.drawable.on_btn));
		} else {
			wiperSwitch.setImageDrawable(mMain.getResources().getDrawable(
					R.drawable.off_btn));
		}
		wiperSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, status 37 sends 0 (off) and status 0 sends 100 (on); the row's
				// position identifies the device to ControlElect.
				if (info.getStatus() > 0) {
					ControlElect.onRecord(position, 0);
				} else if (info.getStatus() == 0) {
					ControlElect.onRecord(position, 100);
				} else {
					mMain.sendHandlerPrompt(R.string.gai_she_bei_tuo_ji);
				}
			}
		});
		// 可开关的电器显示wiperSwitch按钮，其他的隐藏
		if (info.getOp_deviceType() == 0 || info.getOp_deviceType() == 6
				|| info.getOp_deviceType() == 9
				|| info.getOp_deviceType() == 21
				|| info.getOp_deviceType() == 22
				|| info.getOp_deviceType() == 23) {
			wiperSwitch.setVisibility(View.VISIBLE);
		} else {
			wiperSwitch.setVisibility(View.INVISIBLE);
		}
		if (info != null) {
			// This sets the icon per type and repeats the switch image for switchable types. Types
			// 7, 8, 10 and 18 change only the icon, and unlisted types clear the icon.
			switch (info.getOp_deviceType()) {
			case 0:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.zhu_kong_on);
					wiperSwitch.setImageDrawable(mMain.getResources()
							.getDrawable(R.drawable.on_btn));
				} else {
					iv_electic.setImageResource(R.drawable.zhu_kong_off);
					wiperSwitch.setImageDrawable(mMain.getResources()
							.getDrawable(R.drawable.off_btn));
				}
				break;
			case 6:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.dian_deng_on);
					wiperSwitch.setImageDrawable(mMain.getResources()
							.getDrawable(R.drawable.on_btn));
				} else {
					iv_electic.setImageResource(R.drawable.dian_deng_off);
					wiperSwitch.setImageDrawable(mMain.getResources()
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
			case 9:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.cha_zuo_on);
					wiperSwitch.setImageDrawable(mMain.getResources()
							.getDrawable(R.drawable.on_btn));
				} else {
					iv_electic.setImageResource(R.drawable.cha_zuo_off);
					wiperSwitch.setImageDrawable(mMain.getResources()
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
					wiperSwitch.setImageDrawable(mMain.getResources()
							.getDrawable(R.drawable.on_btn));
				} else {
					iv_electic.setImageResource(R.drawable.dian_deng_off);
					wiperSwitch.setImageDrawable(mMain.getResources()
							.getDrawable(R.drawable.off_btn));
				}
				break;
			case 22:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.led_on);
					wiperSwitch.setImageDrawable(mMain.getResources()
							.getDrawable(R.drawable.on_btn));
				} else {
					iv_electic.setImageResource(R.drawable.led_off);
					wiperSwitch.setImageDrawable(mMain.getResources()
							.getDrawable(R.drawable.off_btn));
				}
				break;
			case 23:
				if (info.getStatus() > 0) {
					iv_electic.setImageResource(R.drawable.qita_on);
					wiperSwitch.setImageDrawable(mMain.getResources()
							.getDrawable(R.drawable.on_btn));
				} else {
					iv_electic.setImageResource(R.drawable.qita_off);
					wiperSwitch.setImageDrawable(mMain.getResources()
							.getDrawable(R.drawable.off_btn));
				}
				break;
			default:
				// Cleared so that a recycled row never shows the icon of the entry it last
				// displayed.
				iv_electic.setImageDrawable(null);
				break;
			}
			// The name is set for every non-null entry, so a recycled row always shows its current
			// entry's name.
			tv_electic_name.setText(info.getDevName());
		}

		return view;
	}

}
