/*
 * Binds payment items to rows holding a name, a count, a formatted total and a checkbox. Inflated
 * rows keep their looked-up views in a PayOptionViewHolder stored as the view's tag, so recycled
 * rows skip findViewById. Each map in the list must hold itemname, number, totalmoney and a
 * non-null Boolean flag. Here the checkbox only reflects flag; this adapter writes nothing back
 * into the list.
 */
package com.calvivio.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvivio.hospital.R;
import com.calvivio.hospital.utils.PayOptionViewHolder;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

public class PayOptionAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> list;
	
	public PayOptionAdapter(Context context, List<Map<String, Object>> list){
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2){

		PayOptionViewHolder holder = null;
		// A new row is inflated only when there is no view to reuse; otherwise the holder comes
		// back from the tag.
		if(convertView == null){
			
			holder = new PayOptionViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pay_option, null);

			holder.tv_itemname = (TextView) convertView.findViewById(R.id.tv_pay_option_itemname);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_pay_option_number);
			holder.tv_totalmoney = (TextView) convertView.findViewById(R.id.tv_pay_option_totalmoney);
			holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_pay_option_select);
			
			convertView.setTag(holder);
		}else{
			holder = (PayOptionViewHolder) convertView.getTag();
		}
		
		String itemname = list.get(position).get("itemname").toString();
		String number = list.get(position).get("number").toString();
		// The formatter follows the default locale, so, for example, "1234.5" shows as "1,234.5元"
		// where comma grouping is used. Fraction digits are capped at three.
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		Double total_money = Double.parseDouble( list.get(position).get("totalmoney").toString());
		String totalmoney = numberFormat.format(total_money).toString() + "元";
		// The cast and unboxing need flag to be a Boolean; null or another type throws.
		boolean flag = ( Boolean ) list.get(position).get("flag");
		
		holder.tv_itemname.setText(itemname);
		holder.tv_number.setText(number);
		holder.tv_totalmoney.setText(totalmoney);
		holder.cb_select.setChecked(flag);
		
		return convertView;
	}

}
