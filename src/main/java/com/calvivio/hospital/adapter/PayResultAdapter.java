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
 * Binds payment-history rows: payer name, formatted amount, payment time and a colour-coded
 * result. Each map must hold realname, pay_money, pay_time and pay_result. gettime turns a compact
 * 14-digit timestamp into a readable form. Result codes Y, P or p, N and R set both the text and
 * the colour.
 */
public class PayResultAdapter extends BaseAdapter{
	private List<Map<String, Object>> list;
	private Context context;
	
	
	public PayResultAdapter(Context context,List<Map<String, Object>> list){
		this.list = list;
		this.context = context;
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
		// A fresh row is inflated on every call, so convertView is never reused.
		View view = li.inflate(R.layout.adapter_outpatient_pay_query, null);
		
		TextView tv_itemname = (TextView) view.findViewById(R.id.tv_adapter_outpatient_query_realname);
		TextView tv_totalmoney = (TextView) view.findViewById(R.id.tv_adapter_outpatient_query_totalmoney);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_adapter_outpatient_query_time);
		TextView tv_payresult = (TextView) view.findViewById(R.id.tv_adapter_outpatient_query_payresult);
		
		
		
		tv_itemname.setText(list.get(position).get("realname").toString());
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		Double total_money = Double.parseDouble(list.get(position).get("pay_money").toString());
		String totalmoney = numberFormat.format(total_money).toString() + "元";
		
		tv_totalmoney.setText(totalmoney);
		tv_time.setText(gettime(list.get(position).get("pay_time").toString()));
		
		String pay_result =  list.get(position).get("pay_result").toString();
		// Codes are matched exactly, and uppercase and lowercase P share a branch. Any other code
		// leaves the layout's default text and colour.
		if("Y".equals(pay_result)){
			tv_payresult.setText("交易成功");
			tv_payresult.setTextColor(context.getResources().getColor(R.color.green));
		}else if("P".equals(pay_result)){
			tv_payresult.setText("交易处理中");
			tv_payresult.setTextColor(context.getResources().getColor(R.color.orange));
		}else if("p".equals(pay_result)){
			tv_payresult.setText("交易处理中");
			tv_payresult.setTextColor(context.getResources().getColor(R.color.orange));
		}else if("N".equals(pay_result)){
			tv_payresult.setText("交易失败");
			tv_payresult.setTextColor(context.getResources().getColor(R.color.red));
		}else if("R".equals(pay_result)){
			tv_payresult.setText("已退费");
			tv_payresult.setTextColor(context.getResources().getColor(R.color.red));
		}
		
		
		return view;
	}

	/**
	 * Strings with a dash or shorter than 14 characters come back unchanged. Otherwise the first
	 * 14 characters are split into date and time fields, and any characters beyond those are
	 * dropped. For example, "12345678901234" becomes "1234-56-78 90:12:34".
	 */
	public static String gettime(String time){
		String times=time;
		if(!times.contains("-") && times.length() >= "yyyyMMddHHmmss".length()){
			String Y = times.substring(0, 4);
			String m = times.substring(4, 6);
			String d = times.substring(6, 8);
			String h = times.substring(8, 10);
			String M = times.substring(10, 12);
			String s = times.substring(12, 14);
			times = Y+"-"+m+"-"+d+" "+h+":"+M+":"+s;
		}
		return times;
	}
}
