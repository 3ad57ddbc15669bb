/*
 * Adapts a list of maps to rows of a name and a formatted amount, inflating a row layout only when
 * no recycled view is passed in.
 */
package com.calvivio.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvivio.hospital.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

/**
 * Pay items waiting to be paid, one row per item: its name and its amount in 元. Each row map needs
 * the keys itemname and totalmoney, both non-null, with totalmoney parseable as a double.
 */
public class TotalPayAdapter extends BaseAdapter{
	private Context context;
	/**
	 * The list is held as given, not copied, so changes to it show after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list;

	public TotalPayAdapter(Context context, List<Map<String, Object>> list){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount(){
		return list.size();
	}

	@Override
	public Object getItem(int position){
		return list.get(position);
	}

	@Override
	public long getItemId(int position){
		// The position serves as id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2){
		View view = convertView;
		// A recycled view keeps its layout, and both texts are set again below, so it never shows
		// the old item.
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.adapter_total_pay_item_unresult, null);
		}

		TextView tv_name = (TextView) view.findViewById(R.id.tv_pay_item_unresult_name);
		TextView tv_number = (TextView) view.findViewById(R.id.tv_pay_item_unresult_number);

		tv_name.setText(list.get(position).get("itemname").toString());
		// Default locale, at most three fraction digits, then 元; 1234.5 gives "1,234.5元".
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		Double total_money = Double.parseDouble(list.get(position).get("totalmoney").toString());
		tv_number.setText(numberFormat.format(total_money) + "元");

		return view;
	}

}
