package com.calvivio.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calvivio.hospital.R;
import com.calvivio.hospital.utils.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * Lists payers with a checkbox each, reusing rows through a ViewHolder stored as the view's tag.
 * The checkbox listener writes the new state back into that row's map under flag. It also swaps
 * the row's background and the name's text colour between selected and normal. So the list maps
 * must be mutable and must hold realname and a non-null Boolean flag.
 */
public class PayerAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> list;
	
	public PayerAdapter(Context context,List<Map<String, Object>> list){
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
	public View getView(final int position, View convertView, ViewGroup arg2){
		
		ViewHolder holder;
		if(convertView == null){
			
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_payer, null);
			
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_payer_name);
			holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_payer_select);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Unboxing throws if flag is missing or not a Boolean.
		boolean flag = ( Boolean ) list.get(position).get("flag");
		
		final TextView tv_name = holder.tv_name;
		// Looked up on every bind rather than kept in the holder; the listener captures it to
		// restyle this row.
		final View view = convertView.findViewById(R.id.ll_payer_item);
		
		
		// A new listener replaces the old one on each bind, and position is captured, so writes go
		// to the row bound most recently.
		holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				list.get(position).put("flag", isChecked);
				System.out.println("-------position---->>>>"+position);
				System.out.println("-------position---->>>>"+isChecked);
				// setChecked calls this only when the state actually changes. A recycled view that
				// already holds the same state keeps the colours it has.
				if(isChecked){
					view.setBackgroundResource(R.drawable.payer_item_select_bg);
					tv_name.setTextColor(context.getResources().getColor(R.color.list_title_color));
				}else{
					tv_name.setTextColor(context.getResources().getColor(R.color.list_desc_color));
					view.setBackgroundResource(R.drawable.payer_item_normal_bg);
				}
			}
		});
		// Checked once this row's listener is set, so a recycled view's earlier listener cannot
		// write this flag into another row.
		holder.cb_select.setChecked(flag);

		holder.tv_name.setText( list.get(position).get("realname").toString() );

		
		return convertView;
	}

}
