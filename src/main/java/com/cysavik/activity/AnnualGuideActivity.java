/*
 * Shows the trend types for one year, taken from the year intent extra, and opens a detail list
 * for the tapped type. initViews builds the list and posts the year to the trendType endpoint. On
 * the main thread the response replaces trendTypes, which TrendAdapter reads, and fills seasons
 * from the season entries in the response info. A tap forwards the year, the chosen trend type and
 * all seasons to AnnualTrendListActivity.
 */
package com.cysavik.activity;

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

import com.cysavik.R;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Season;
import com.cysavik.model.TrendType;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;

import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 年度潮流指南
 *
 */
public class AnnualGuideActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private String year;
	private ImageButton backButton;
	private TextView titleView;
	private TextView titleLabel;
	private ListView mListView;
	
	private TrendAdapter adapter;
	
	/**
	 * Request body and request are kept as fields but are only used inside initViews.
	 */
	private RequestBody params;
	private Request request;
	
	/**
	 * Replaced by the response list rather than filled, so the adapter reads whatever list this
	 * field holds when it redraws.
	 */
	private List trendTypes = new ArrayList();
	/**
	 * Seasons built from the response info, held as an ArrayList because putParcelableArrayList
	 * takes one.
	 */
	private ArrayList seasons = new ArrayList();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_annual_guide);
		
		year = getIntent().getStringExtra("year");
		
		initViews();
	}

	private void initViews() {
		
		backButton = (ImageButton) findViewById(R.id.leftButton);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.titleLabel);
		titleView.setText(R.string.vogue_annual_guide);
		
		titleLabel = (TextView) findViewById(R.id.annualYearView);
		titleLabel.setText(year);
		
		((Button) findViewById(R.id.rightButton)).setVisibility(View.GONE);
		
		mListView = (ListView) findViewById(R.id.listView);
        adapter = new TrendAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        
        // The year extra is the only form field; the list stays empty until the response arrives.
        params = new FormBody.Builder()
        		.add("year", year)
        		.build();  
        
        request = new Request.Builder()
	 			.url(ApiUrls.buildV5Url(ApiUrls.trendType))
	 			.post(params)
	 			.build();
		
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
			public void handleFailure(String response) {

			}

			public void handleResponse(String response) {

				if (!StringUtils.isEmpty(response)) {

					try {
						Type type = new TypeToken<JSONResult<List<TrendType>>>(){}.getType();
						JSONResult result = new Gson().fromJson(response, type);
						if (result != null && result.code == 0) {
							
							if(result.data != null) {
								trendTypes = (List) result.data;
							}
							
							// Each season entry is a map produced by Gson's generic parsing and is
							// copied into a Season with its season_id and name strings. Seasons
							// are appended, not replaced.
							if (result.info != null) {
								List season = (List) result.info.get("season");
								for( int i = 0; i < season.size(); i++) {
									Season item = new Season();
									item.season_id = (String) ((Map)season.get(i)).get("season_id");
									item.name = (String) ((Map)season.get(i)).get("name");
									seasons.add(item);
								}
							}
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					}

					// The list is refreshed for any non-empty response, including an error code or
					// a parse failure, in which case it keeps showing the previous data.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onReqFailed(Object errString) {
				handleFailure((String) errString);
			}

			@Override
			public void onReqSuccess(Object result) {
				handleResponse((String) result);
			}
		}));
        
	}
	
	
	/**
	 * Only the back button is routed here; it closes the screen.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.leftButton:
			this.finish();
			break;
		}
	}
	
	/**
	 * Rows show each trend type's name and count, reusing rows through the holder stored in the
	 * view tag.
	 */
	private class TrendAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		
		public TrendAdapter(Context context) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return trendTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return trendTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			TrendViewHolder holder = null;
			if (row == null) {
				row = inflater.inflate(R.layout.list_item_annual_guide, parent, false);
				holder = new TrendViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (TrendViewHolder) row.getTag();
			}
			
			TrendType item = (TrendType) getItem(position);
			
			holder.nameView.setText(item.name);
			holder.countView.setText(item.count);
			
			return row;
		}
		
		class TrendViewHolder {
			
			TextView nameView;
			TextView countView;
			
			TrendViewHolder(View view) {
				nameView = (TextView) view.findViewById(R.id.trendNameLabel);
				countView = (TextView) view.findViewById(R.id.trendCountLabel);
			}
		}
	}

	/**
	 * id is the position returned by getItemId, so it indexes trendTypes directly; this list has
	 * no header, so positions and indexes match.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		if ( id > -1 ) {
			Intent intent = new Intent (this, AnnualTrendListActivity.class);
			
			Bundle bundle = new Bundle();
            bundle.putString("year", this.year);
            bundle.putParcelable("type_content", (Parcelable) trendTypes.get((int) id));
            bundle.putParcelableArrayList("season_content", seasons);
            
            intent.putExtras(bundle);
            startActivity(intent);
		}
	}
}
