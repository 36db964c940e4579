/*
 * Base adapter for one-column pick lists: a subclass supplies only getName, the caller hands over
 * a list with setList, and each row inflates xuan_ze_item and writes that name into its city
 * TextView.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;

import java.util.List;

/**
 * The pick lists of SheQuSelector and AddressView: one name per row (layout xuan_ze_item).
 */
public abstract class NameListAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;

	public NameListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only swaps the reference; rows already shown change once notifyDataSetChanged is called.
	 */
	public void setList(List<T> list) {
		this.list = list;
	}

	/** The name a row shows for an item. */
	protected abstract String getName(T item);

	@Override
	public int getCount() {
		// A list not yet set counts as zero rows, so the adapter can be attached before any data
		// arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its text is rewritten; a fresh row is inflated only
		// when none is offered.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.xuan_ze_item, null);
		}
		TextView city = (TextView) convertView.findViewById(R.id.city);
		city.setText(getName(list.get(position)));
		return convertView;
	}
}
