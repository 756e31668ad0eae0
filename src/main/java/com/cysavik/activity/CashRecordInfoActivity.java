/*
 * Shows the details of one withdrawal record as a two-column list of captions and values. onCreate
 * reads the record from the launching Intent under "data" and fills the values array, and only
 * then calls initViews, which attaches the adapter. InfoAdapter reads the activity's labels and
 * values arrays by position. The first row uses the primary row style and every later row uses the
 * secondary style.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.model.CashRecord;
import com.zalnera.base.util.StringUtils;

/**
 * 提现记录详情
 */
public class CashRecordInfoActivity extends AppCompatActivity implements View.OnClickListener{

	private ImageButton backButton;
	private Button actionButton;
	private TextView titleView;
	private ListView listView;
	private InfoAdapter adapter;
	
	/**
	 * Record passed in by the caller. When it is absent, every entry of values stays null and each
	 * row shows its caption with no value.
	 */
	private CashRecord record;
	/**
	 * Row captions. Index i here pairs with index i in values, so the two arrays must keep the
	 * same length and order.
	 */
	private String[] labels ={"出账金额","当前状态","提现金额","手续费","提现申请时间","提现办理时间",
			"提现银行","提现单号"} ;
	/**
	 * Display strings built in onCreate, one slot per caption; the size of 8 matches the number of
	 * labels.
	 */
	private String[] values = new String[8];
	
	/**
	 * 创建View
	 */
	private void initViews(){
		backButton = (ImageButton) findViewById(R.id.top_back);
		actionButton = (Button) findViewById(R.id.top_action);
		titleView = (TextView) findViewById(R.id.top_title);
		listView = (ListView) findViewById(R.id.gridview);
		
		backButton.setOnClickListener(this);
		actionButton.setVisibility(View.GONE);
		titleView.setText(R.string.cash_record_info);
		// The adapter reads values directly, so the array must be filled before this point, which
		// onCreate ensures by calling initViews last.
		adapter = new InfoAdapter(this);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_record_info);
		record = getIntent().getParcelableExtra("data");
		if(record != null){
			// Html.fromHtml turns the HTML entity into the currency sign, and the total is
			// appended to it as text.
			values[0] = Html.fromHtml("&yen") + record.total+"";
			// A status of exactly "waiting" shows the no-data string; any other status shows the
			// fixed "processing complete" text.
			if (record.status.equals("waiting")){
				values[1] = getString(R.string.no_dataprovision);
			} else {
				values[1] = "处理完成";
			}
			values[2] = record.money;
			values[3] = record.charge;
			values[4] = record.request_time;
			// When the handling time or the bank record number is empty, the no-data string is
			// shown instead of a blank cell.
			if(!StringUtils.isEmpty(record.dowith_time)){
				values[5] = record.dowith_time;
			} else {
				values[5] = getString(R.string.no_dataprovision);
			}
			
			values[6] = record.bank_with_last;
			
			if(!StringUtils.isEmpty(record.bank_record_no)){
				values[7] = record.bank_record_no;
			} else {
				values[7] = getString(R.string.no_dataprovision);
			}
			
		}
		initViews();
	}

	/**
	 * 这里只用到 2种情况 rowPrimary ： rowSecondary
	 */
	private class InfoAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		
		public InfoAdapter(Context context){
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count comes from labels rather than values, so all eight rows appear even when
			// no record was passed.
			return labels == null ? 0 : labels.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Declaring two view types makes ListView hand back a recycled view only for rows of
			// the same type. The cached holder therefore always belongs to a row already set up
			// for that style.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Only position 0 gets type 0 (the primary style with its divider); positions 1 to 7
			// get type 1.
			return position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InfoViewHolder primaryHolder = null;
			InfoViewHolder secondaryHolder = null;
			int type = getItemViewType(position);
			
			if(convertView == null){
				if(type == 0){ 
					convertView = inflater.inflate(R.layout.item_info_item, parent, false);
					primaryHolder = new InfoViewHolder(convertView);
					convertView.setTag(primaryHolder);
				}else{ 
					convertView = inflater.inflate(R.layout.item_info_item, parent, false);
					secondaryHolder = new InfoViewHolder(convertView);
					convertView.setTag(secondaryHolder);
				}
			}else{ 
				if(type == 0){
					primaryHolder = (InfoViewHolder) convertView.getTag();
				}else{
					secondaryHolder = (InfoViewHolder) convertView.getTag();
				}
			}
			
			// Each row shows only the block for its type. Visibility is set every time because a
			// recycled view may still carry a different row's state.
			if(type == 0){
				primaryHolder.rowPrimary.setVisibility(View.VISIBLE);
				primaryHolder.divider.setVisibility(View.VISIBLE);
				primaryHolder.rowSecondary.setVisibility(View.GONE);
				primaryHolder.labelPrimary.setText(labels[position]);
				primaryHolder.valuePrimary.setText(values[position]);
			}else{ 
				secondaryHolder.rowPrimary.setVisibility(View.GONE);
				secondaryHolder.divider.setVisibility(View.GONE);
				secondaryHolder.rowSecondary.setVisibility(View.VISIBLE);
				secondaryHolder.labelSecondary.setText(labels[position]);
				secondaryHolder.valueSecondary.setText(values[position]);
			}
			
			return convertView;
		}
		
		class InfoViewHolder{
			private RelativeLayout rowPrimary;
			private RelativeLayout rowSecondary;
			private TextView labelPrimary;
			private TextView labelSecondary;
			private TextView valuePrimary;
			private TextView valueSecondary;
			private View divider;
			
			InfoViewHolder(View convertView){
				rowPrimary = (RelativeLayout) convertView.findViewById(R.id.info_layout);
				rowSecondary = (RelativeLayout) convertView.findViewById(R.id.info_layout_item);
				labelPrimary = (TextView) convertView.findViewById(R.id.info_text);
				labelSecondary = (TextView) convertView.findViewById(R.id.info_text_item);
				valuePrimary = (TextView) convertView.findViewById(R.id.info_content);
				valueSecondary = (TextView) convertView.findViewById(R.id.info_content_item);
				divider = convertView.findViewById(R.id.divider);
			}
		}
	}
	

}
