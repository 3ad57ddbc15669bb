package com.calvivio.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.hospital.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

/**
 * Shows each paid item's name and amount, coloured by its trading result, with a matching status
 * image. Each map must hold itemname, totalmoney and trading_result. Amounts are formatted with
 * the default-locale number format and given the yuan suffix.
 */
public class TradingResultAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> list;
	
	
	public TradingResultAdapter(Context context,List<Map<String, Object>> list){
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
		
		LayoutInflater li = LayoutInflater.from(context);

		// A new row is inflated on every call; convertView is ignored.
		View view = li.inflate(R.layout.adapter_total_pay_item, null);
		
		TextView tv_name = (TextView) view.findViewById(R.id.tv_pay_item_name);
		TextView tv_number = (TextView) view.findViewById(R.id.tv_pay_item_number);
		
		String name =  list.get(position).get("itemname").toString();
		ImageView iv_result = (ImageView) view.findViewById(R.id.iv_pay_item_result);
		String totalmoney =  list.get(position).get("totalmoney").toString();
		String trading_result =  list.get(position).get("trading_result").toString();
		
		// Only Y counts as success, and P or p as abnormal. Every other code, N or unknown, gets
		// the red failure styling.
		if("Y".equals(trading_result)){
			tv_name.setTextColor(context.getResources().getColor(R.color.list_title_color));
			tv_number.setTextColor(context.getResources().getColor(R.color.list_title_color));
			iv_result.setImageResource(R.drawable.pay_successful);
		}else if("p".equals(trading_result) || "P".equals(trading_result)){
			tv_name.setTextColor(context.getResources().getColor(R.color.orange));
			tv_number.setTextColor(context.getResources().getColor(R.color.orange));
			iv_result.setImageResource(R.drawable.pay_abnormal);
		}else{
			tv_name.setTextColor(context.getResources().getColor(R.color.red));
			tv_number.setTextColor(context.getResources().getColor(R.color.red));
			iv_result.setImageResource(R.drawable.pay_fail);
		}
		
		
		tv_name.setText(name);
		//将double转换成String
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		// Throws NumberFormatException if totalmoney is not a number. For example, "12.5" shows as
		// "12.5元".
		Double total_money = Double.parseDouble(totalmoney);
		tv_number.setText(numberFormat.format(total_money).toString() + "元");
		
		return view;
	}

}
