/*
 * Supplies the system functions menu by choosing one of four matching name and icon array pairs
 * from Configs.isNew, Configs.IRstate and Configs.IRpower. getCount and getView run the same
 * selection, so every position they see falls inside the chosen array. All name arrays are static
 * and are filled from Main.instance's resources when the class is first loaded. Main.instance must
 * therefore exist before this class is touched, and the texts keep the language in effect at that
 * moment.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.ui.Main;

/**
 * 系统功能列表的适配器
 */
public class Systemadapter extends BaseAdapter {
	/**
	 * Three entries, paired by index with icons.
	 */
	private static String[] names = { Main.instance.getResources()
			.getString(R.string.bian_ji_qing_jing), Main.instance.getResources()
			.getString(R.string.ding_shi_ren_wu), Main.instance.getResources()
			.getString(R.string.zhou_bian_she_bei_bian_ji) };
	private static int[] icons = { R.drawable.qj, R.drawable.time,
			R.drawable.iv_sbgl };

	/**
	 * Five entries, paired by index with icons2; this set is used when isNew is false and IRstate
	 * is 1.
	 */
	private static String[] names2 = { Main.instance.getResources()
			.getString(R.string.bian_ji_qing_jing), Main.instance.getResources()
			.getString(R.string.ding_shi_ren_wu), Main.instance.getResources()
			.getString(R.string.zhou_bian_she_bei_bian_ji),
			Main.instance.getResources()
					.getString(R.string.xue_xi_kong_tiao_yao_kong),
			Main.instance.getResources()
					.getString(R.string.xue_xi_dian_shi_yao_kong) };
	private static int[] icons2 = { R.drawable.qj, R.drawable.time,
			R.drawable.iv_sbgl, R.drawable.ktc, R.drawable.tvc };

	/**
	 * Four entries, paired by index with icons3; this set is used whenever IRpower is 1 and the
	 * IRstate branch is not taken.
	 */
	private static String[] names3 = { Main.instance.getResources()
			.getString(R.string.bian_ji_qing_jing), Main.instance.getResources()
			.getString(R.string.ding_shi_ren_wu), Main.instance.getResources()
			.getString(R.string.zhou_bian_she_bei_bian_ji),
			Main.instance.getResources()
					.getString(R.string.dian_liang_jian_ce), };
	private static int[] icons3 = { R.drawable.qj, R.drawable.time,
			R.drawable.iv_sbgl, R.drawable.dianliang };

	/**
	 * Nine icons matching the nine entries of names4; the last two positions share the same icon.
	 */
	private static int[] icons4 = { R.drawable.qj, R.drawable.time,
			R.drawable.iv_sbgl, R.drawable.ktc, R.drawable.tvc,R.drawable.dvd_small_icon,R.drawable.topbox_small_icon,R.drawable.custom_small_icon,R.drawable.custom_small_icon };
	/**
	 * Public, so other code can read these labels, unlike the private arrays.
	 */
	public static String[] names4 = {
			Main.instance.getResources().getString(R.string.bian_ji_qing_jing),
			Main.instance.getResources().getString(R.string.ding_shi_ren_wu),
			Main.instance.getResources().getString(R.string.zhou_bian_she_bei_bian_ji),
			Main.instance.getResources().getString(R.string.xue_xi_kong_tiao_yao_kong),
			Main.instance.getResources().getString(R.string.xue_xi_dian_shi_yao_kong),
			Main.instance.getResources().getString(R.string.dvd),           //DVD
			Main.instance.getResources().getString(R.string.top_box),       //机顶盒
            Main.instance.getResources().getString(R.string.com1),          //自定义
			Main.instance.getResources().getString(R.string.com2),};        //自定义2

	private LayoutInflater inflater;
	private Context mContext;

	public Systemadapter(Context context) {
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// IRstate is tested before IRpower, so when both are 1 the IR set wins. Counts are 9 with
		// isNew, 5 without, 4 for the IRpower set and 3 otherwise.
		if (Configs.isNew) {
			if (Configs.IRstate == 1) {
				int i = names4.length;
				return i;
			} else if (Configs.IRpower == 1) {
				int i = names3.length;
				return i;
			} else {
				int i = names.length;
				return i;
			}
		} else {
			if (Configs.IRstate == 1) {
				int i = names2.length;
				return i;
			} else if (Configs.IRpower == 1) {
				int i = names3.length;
				return i;
			} else {
				int i = names.length;
				return i;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not a name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		RelativeLayout layout;
		// Inflates a new row each time with no parent; convertView is not reused.
		view = inflater.inflate(R.layout.system_item, null);
		layout = (RelativeLayout) view.findViewById(R.id.rlcolor);

		ImageView iv_main_icon;
		TextView tv_main_name;

		iv_main_icon = (ImageView) view.findViewById(R.id.img_sys);
		tv_main_name = (TextView) view.findViewById(R.id.text_sys);

		// 根据配置不同，对图片和名称进行设置
		if (Configs.isNew) {
			if (Configs.IRstate == 1) {
				iv_main_icon.setImageResource(icons4[position]);
				tv_main_name.setText(names4[position]);
			} else if (Configs.IRpower == 1) {
				{
					iv_main_icon.setImageResource(icons3[position]);
					tv_main_name.setText(names3[position]);
				}
			} else {
				iv_main_icon.setImageResource(icons[position]);
				tv_main_name.setText(names[position]);
			}
		} else {
			if (Configs.IRstate == 1) {
				iv_main_icon.setImageResource(icons2[position]);
				tv_main_name.setText(names2[position]);
			} else if (Configs.IRpower == 1) {
				{
					iv_main_icon.setImageResource(icons3[position]);
					tv_main_name.setText(names3[position]);
				}
			} else {
				iv_main_icon.setImageResource(icons[position]);
				tv_main_name.setText(names[position]);
			}
		}

		return view;
	}

}
