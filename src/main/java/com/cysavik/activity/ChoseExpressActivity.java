/*
 * Lets the user pick a logistics company and returns it to the calling activity. initViews posts
 * an empty form to the express-list API. On a successful response it appends the parsed companies
 * to expresses and only then attaches ExpressAdapter, so the list is empty until the response
 * arrives. Tapping a row returns that company as a Parcelable under "data" with RESULT_OK and
 * closes the screen.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.model.JSONResult;
import com.cysavik.model.OrderExpress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择物流信息页面
 */
public class ChoseExpressActivity extends AppCompatActivity implements View.OnClickListener{

	private ImageButton backButton;
	private Button actionButton;
	private TextView titleView;
	private ListView listView;
	private ExpressAdapter adapter;
	
	private RequestBody config;
	private Request request;
	
	private List<OrderExpress> expresses = new ArrayList<>();
	
	/**
	 * 初始化View并请求物流公司列表
	 */
	private void initViews(){
		backButton = (ImageButton) findViewById(R.id.top_back);
		actionButton = (Button) findViewById(R.id.top_action);
		titleView = (TextView) findViewById(R.id.top_title);
		listView = (ListView) findViewById(R.id.scroll_list);
		backButton.setOnClickListener(this);
		actionButton.setVisibility(View.GONE);
		titleView.setText("选择物流");
		
		// The POST carries an empty form body; the endpoint needs no parameters here.
		config = new FormBody.Builder().build();
		request = new Request.Builder().post(config).url(ApiUrls.buildV5Url(ApiUrls.designerExpressList)).build();
		// MainThreadCallback is given the result handler, so the list and adapter are touched from
		// its callbacks. A failed request leaves the list empty.
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
			@Override
			public void onReqFailed(String string) {
				
			}
			
			@Override
			public void onReqSuccess(String string) {
				if(!StringUtils.isEmpty(string)){
					try {
						Type type = new TypeToken<JSONResult<List<OrderExpress>>>(){}.getType();
						JSONResult<List<OrderExpress>> result = new Gson().fromJson(string, type);
						// Rows are added only when the result parses, has code 0 and carries
						// non-null data. Any parse error is printed and the list stays empty.
						if(result != null && result.code == 0 && result.data != null){
							expresses.addAll(result.data);
							// A new adapter is created on each success and reads the shared
							// expresses list directly.
							adapter  = new ExpressAdapter(ChoseExpressActivity.this);
							listView.setAdapter(adapter);
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemId returns the position, so id indexes expresses directly; e.g. tapping
				// the third row returns expresses.get(2).
				if(id > -1){
					Intent intent = new Intent();
					// The cast requires OrderExpress to be Parcelable; the caller reads it back
					// under the key "data".
					intent.putExtra("data", (Parcelable) expresses.get((int) id));
					ChoseExpressActivity.this.setResult(Activity.RESULT_OK, intent);
					ChoseExpressActivity.this.finish();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		default :
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_express);
		initViews();
	}
	
	private class ExpressAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		
		public ExpressAdapter(Context context){
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// The size is read live from the shared list, so the row count tracks whatever
			// onReqSuccess has added.
			return expresses == null ? 0 : expresses.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ExpressViewHolder holder;
			if(convertView == null){
				holder = new ExpressViewHolder();
				convertView = inflater.inflate(R.layout.item_express_company, parent, false);
				holder.nameView = (TextView) convertView.findViewById(R.id.company_name);
				convertView.setTag(holder);
			} else {
				holder = (ExpressViewHolder) convertView.getTag();
			}
			
			holder.nameView.setText(expresses.get(position).com_name);
			return convertView;
		}
		
		class ExpressViewHolder{
			private TextView nameView;
		}
	}
}
