/*
 * Collects body measurements over two screens of this same activity, chosen by the "type" intent
 * extra: type 0 shows height and weight wheels, type 1 shows bust and chest wheels. The wheel
 * scroll listeners write each selected value into static fields shared by every instance, so the
 * height and weight picked on the first screen survive when its save button opens a second
 * instance with type 1. Saving on the second screen posts all four static values to the server; on
 * a zero result code it copies them into the current user and sends a local broadcast. Every
 * instance registers for that broadcast in setupForType and finishes when it arrives, so both
 * screens close together, and onDestroy unregisters.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavik.R;
import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.RequestHelper;
import app.common.MainThreadCallback;
import app.common.ResultCallback;

import app.text.StyledTextBuilder;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import net.open.RulerWheel;

/**
 * The activity allow user adjust height, weight and other body data.
 */
public class HeightWeightActivity extends AppCompatActivity
    implements View.OnClickListener,
               DFBroadcastReceiver.ReceiveCallback
{
	/**
	 * Static rather than per-instance so the type 0 and type 1 screens share one set of values; a
	 * type 1 screen opened on its own leaves height and weight at whatever an earlier screen
	 * stored, or 0 if none did.
	 */
	private static int height;
	private static int weight;
	private static int bust;
	private static int chest;
	
	// UI	
	private TextView titleView;
	private ImageButton backButton;
	private Button rightButton;
	
	private RelativeLayout wheelLayout;
	private LinearLayout valueLayout;
	private TextView leftLabel;  
	private RulerWheel leftWheel;
	private TextView leftValueView;
	private TextView rightLabel;
	private RulerWheel rightWheel; 
	private TextView rightValueView;
	private Button saveButton;
	
	/**
	 * 0 means the height/weight screen, any other value the bust/chest screen; the wheel listeners
	 * and the save button read it to decide which fields and units apply.
	 */
	private int type = 0;
	
	// network
    private Request request;
    private RequestBody formBody;
	
	// Broadcast
	private LocalBroadcastManager localBroadcastManager;
	private DFBroadcastReceiver receiver;
    
	/**
	 * Builds a two-line label: l1 at 16dp in the primary text colour, then l2 on a new line at
	 * 12dp in the secondary colour; an empty or null l2 gives a single line.
	 */
	private CharSequence buildLabelSpan(String l1, String l2) {

		StyledTextBuilder builder = new StyledTextBuilder();
		int color = ContextCompat.getColor(this, R.color.textPrimary);
		builder.appendWithSpans(l1,
				new ForegroundColorSpan(color),
		new AbsoluteSizeSpan(DensityUtils.dp2px(this, 16.0F)));
		int subColor = ContextCompat.getColor(this, R.color.textSecondary);
		if (!TextUtils.isEmpty(l2)) {
			builder.appendWithSpans("\n" + l2, 
					new ForegroundColorSpan(subColor),
					new AbsoluteSizeSpan(DensityUtils.dp2px(this, 12.0F)));
		}
		return builder;
	}
	
	/**
	 * Produces the number at 20dp followed by the unit at 14dp in a lighter colour, so 170 with
	 * "cm" reads as "170cm"; an empty unit leaves just the number.
	 */
	private CharSequence buildValueSpan(int value, String unit) {
		StyledTextBuilder builder = new StyledTextBuilder();
		int color = ContextCompat.getColor(this, R.color.text2Primary);
		String valueStr = "" + value;
		builder.appendWithSpans(valueStr,
				new ForegroundColorSpan(color),
				new AbsoluteSizeSpan(DensityUtils.dp2px(this, 20.0F)));
		int subColor = ContextCompat.getColor(this, R.color.textSecondary);
		if (!TextUtils.isEmpty(unit)) {
			builder.appendWithSpans(unit,
					new ForegroundColorSpan(subColor),
					new AbsoluteSizeSpan(DensityUtils.dp2px(this, 14.0F)));
		}
		return builder;
	}
	
	/**
	 * Must run after setContentView because it looks up views; it registers the broadcast receiver
	 * first, which onDestroy relies on when it unregisters.
	 */
	void setupForType(int type) {
        // Broadcast
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.cysavik.user.UPDATE_BODY_DATA");
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        
		View v = findViewById(R.id.nav_header_layout);
		this.backButton = (ImageButton)v.findViewById(R.id.nav_back);
		this.backButton.setOnClickListener(this);
		this.titleView = (TextView)v.findViewById(R.id.nav_title);
		this.rightButton = (Button)v.findViewById(R.id.nav_right);
		this.rightButton.setVisibility(View.INVISIBLE);

		this.wheelLayout = (RelativeLayout)this.findViewById(R.id.wheel_arlayout);
		this.valueLayout = (LinearLayout)this.findViewById(R.id.value_layout);
		
		this.leftLabel = (TextView)this.findViewById(R.id.right_top_label);
		this.leftWheel = (RulerWheel)this.findViewById(R.id.wheel_1);
		this.leftValueView = (TextView)this.findViewById(R.id.right_top_value);
		
		this.rightLabel = (TextView)this.findViewById(R.id.left_top_label);
		this.rightWheel = (RulerWheel)this.findViewById(R.id.wheel_2);
		this.rightValueView = (TextView)this.findViewById(R.id.left_top_value);
		
		this.saveButton = (Button)this.findViewById(R.id.save_button);
		this.saveButton.setOnClickListener(this);
		
		// 左侧标尺轮滚动时更新数值
		this.leftWheel.setScrollingListener(new RulerWheel.OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(RulerWheel wheels) {
				
			}
			
			// Every wheel item is a decimal string built by setupForType, so parseInt succeeds; on
			// the type 0 screen the left wheel drives height, otherwise bust, both in centimetres.
			public void updateValue(RulerWheel wheels, String oldValue, String newValue) {
				int value = Integer.parseInt(newValue);
				if (HeightWeightActivity.this.type == 0) {
					height = value;
					HeightWeightActivity.this.leftValueView.setText(buildValueSpan(value, "cm"));
				} else {
					bust = value;
					HeightWeightActivity.this.leftValueView.setText(buildValueSpan(value, "cm"));
				}
			}
			
			@Override
			public void onScrollingFinished(RulerWheel wheels) {
				
			}
			
			@Override
			public void onChanged(RulerWheel wheel, Object oldValue,
								  Object newValue) {
				// The casts hold because setData was given only String items.
				updateValue(wheel, (String) oldValue, (String) newValue);
			}
		});
		// 右侧标尺轮滚动时更新数值
		this.rightWheel.setScrollingListener(new RulerWheel.OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(RulerWheel wheels) {
				
			}
			
			// Same pattern as the left wheel: weight in kilograms on the type 0 screen, chest in
			// centimetres otherwise.
			public void updateValue(RulerWheel wheels, String oldValue, String newValue) {
				int value = Integer.parseInt(newValue);
				if (HeightWeightActivity.this.type == 0) {
					weight = value;
					HeightWeightActivity.this.rightValueView.setText(buildValueSpan(value, "kg"));
				} else {
					chest = value;
					HeightWeightActivity.this.rightValueView.setText(buildValueSpan(value, "cm"));
				}
			}
			
			@Override
			public void onScrollingFinished(RulerWheel wheels) {
				
			}
			
			@Override
			public void onChanged(RulerWheel wheel, Object oldValue,
								  Object newValue) {
				updateValue(wheel, (String) oldValue, (String) newValue);
			}
		});		
		
		// Each branch fills both wheels, then seeds the static field, the wheel position and the
		// value text together, so the saved value always matches what the screen shows even if the
		// user never scrolls.
		if (type == 0) {
			// 设置标题
			this.titleView.setText(this.getText(R.string.height_weight_title));
			
			// 设置标签
			this.leftLabel.setText(this.getResources().getText(R.string.height));
			this.rightLabel.setText(this.getResources().getText(R.string.weight));
			
			// 设置身高标尺轮的数据
	        List<String> datas = new ArrayList<String>();
	        // Offers 101 heights, 100 to 200 cm inclusive.
	        for (int i = 100; i <= 200; i++) {
	        	datas.add(String.valueOf(i));
	        }
	        
	        this.leftWheel.setData(datas);
			this.leftWheel.setDataModel(1);
			User user = User.getCurrentUser();
			int heightValue = user.getData_height();
			// A stored height outside the wheel range, including 0 for a user who never set one,
			// falls back to 165 so the wheel can select it.
			if (heightValue >= 100 && heightValue <= 200) {
				HeightWeightActivity.height = heightValue;
				this.leftWheel.setSelectedValue(heightValue + "");
				this.leftValueView.setText(buildValueSpan(heightValue, "cm"));
			} else {
				HeightWeightActivity.height = 165;
				this.leftWheel.setSelectedValue("165");
				this.leftValueView.setText(buildValueSpan(165, "cm"));
			}
			
			// 设置体重标尺轮的数据
	        datas = new ArrayList<String>();
	        // Offers 71 weights, 30 to 100 kg inclusive; out-of-range stored weights fall back to
	        // 60.
	        for (int i = 30; i <= 100; i++) {
	        	datas.add(String.valueOf(i));
	        }

	        this.rightWheel.setData(datas);
			this.rightWheel.setDataModel(1);
			int weightValue = user.getData_weight();
			if (weightValue >= 30 && weightValue <= 100) {
				HeightWeightActivity.weight = weightValue;
				this.rightWheel.setSelectedValue(weightValue + "");
				this.rightValueView.setText(buildValueSpan(weightValue, "kg"));
			} else {
				HeightWeightActivity.weight = 60;
				this.rightWheel.setSelectedValue("60");
				this.rightValueView.setText(buildValueSpan(60, "kg"));
			}	
			
		} else if (type == 1) {
			this.titleView.setText(this.getText(R.string.body_data_title));
			
			// 设置左侧标签
			this.leftLabel.setText(buildLabelSpan(this.getText(R.string.bust).toString(),
					this.getText(R.string.bust_hint).toString()));
			// 设置右侧标签
			this.rightLabel.setText(this.getResources().getText(R.string.chest));
			this.rightLabel.setText(buildLabelSpan(this.getText(R.string.chest).toString(),
					this.getText(R.string.chest_hint).toString()));
			
			// 设置左侧标尺轮的数据
	        List<String> datas = new ArrayList<String>();
	        // Both bust and chest wheels offer 81 values, 40 to 120 cm, with 80 as the fallback
	        // for stored values outside that range.
	        for (int i = 40; i <= 120; i++) {
	        	datas.add(String.valueOf(i));
	        }
	        
	        this.leftWheel.setData(datas);
			this.leftWheel.setDataModel(1);
			User user = User.getCurrentUser();
			int bust2 = user.getData_bust();
			if (bust2 >= 40 && bust2 <= 120) {
				bust = bust2;
				this.leftWheel.setSelectedValue(bust2 + "");
				this.leftValueView.setText(buildValueSpan(bust2, "cm"));
			} else {
				bust = 80;
				this.leftWheel.setSelectedValue("80");
				this.leftValueView.setText(buildValueSpan(80, "cm"));
			}
			
			// 设置右侧标尺轮的数据
	        datas = new ArrayList<String>();
	        for (int i = 40; i <= 120; i++) {
	        	datas.add(String.valueOf(i));
	        }

	        this.rightWheel.setData(datas);
			this.rightWheel.setDataModel(1);
			int chest2 = user.getData_chest();
			if (chest2 >= 40 && chest2 <= 120) {
				this.rightWheel.setSelectedValue(chest2 + "");
				this.rightValueView.setText(buildValueSpan(chest2, "cm"));
				HeightWeightActivity.chest = chest2;
			} else {
				this.rightWheel.setSelectedValue("80");
				this.rightValueView.setText(buildValueSpan(80, "cm"));
				HeightWeightActivity.chest = 80;
			}
			
			// Only the second screen relabels the button; on the first screen it keeps the
			// layout's text and advances to the bust/chest screen.
			this.saveButton.setText(this.getText(R.string.save));
		}
	}
	
	
	/**
	 * Sends all four static values, including the height and weight chosen on the earlier screen,
	 * as a form POST; the request is queued asynchronously and its outcome is routed to
	 * handleFailure or handleSuccess.
	 */
	void saveBodyData() {
		this.formBody = new FormBody.Builder()
				.add("weight", String.valueOf(weight))
				.add("height", String.valueOf(height))
				.add("bust", String.valueOf(bust))
				.add("chest", String.valueOf(chest))
				.build();
		
		// do API request
		this.request = new Request.Builder()
				.post(this.formBody)
				.url(ApiUrls.buildV5Url("user_data_save")).build();		

		MainThreadCallback callback = new MainThreadCallback(new ResultCallback<String>() {

			@Override
			public void onReqFailed(String errMsg) {
				handleFailure(errMsg);
			}

			@Override
			public void onReqSuccess(String result) {
				handleSuccess(result);
			}
		});
		
		RequestHelper.enqueueRequest(this.request, callback);		
	}
	
	/**
	 * A failure with an empty message is ignored without any feedback.
	 */
	void handleFailure(String errMsg) {
		if (!TextUtils.isEmpty(errMsg)) {
			Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Parses the reply as a JSONResult and acts only on code 0; any other code changes nothing and
	 * shows nothing. On success the current user gets the four values and the local broadcast
	 * closes every open instance of this activity.
	 */
	void handleSuccess(String content) {
		if (!StringUtils.isEmpty(content)) {
			Type type = new TypeToken<JSONResult<Object>>() {}.getType();
			Gson gson = new Gson();
			JSONResult<Object> result = gson.fromJson(content, type);
			if (result.code == 0) {
				User user = User.getCurrentUser();
				user.setData_weight(HeightWeightActivity.weight);
				user.setData_height(HeightWeightActivity.height);
				user.setData_bust(HeightWeightActivity.bust);
				user.setData_chest(HeightWeightActivity.chest);
				
				Intent intent = new Intent();
	            intent.setAction("cn.cysavik.user.UPDATE_BODY_DATA");
	            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		}
	}

	/**
	 * Any instance receiving the body-data update action finishes, which closes the first screen
	 * still waiting in the back stack as well as the second.
	 */
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String msg = intent.getAction();
		if (msg != null && msg.equals("cn.cysavik.user.UPDATE_BODY_DATA")) {
			this.finish();
		}
		
	}	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nav_back:
			this.finish();
			break;
		// The first screen stays open underneath the new type 1 instance; it is closed later by
		// the success broadcast or by the back button.
		case R.id.save_button:{
			if (this.type == 0) {
				Intent intent = new Intent();
				intent.setClass(HeightWeightActivity.this, HeightWeightActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			} else {
				// save the body data
				saveBodyData();
			}			
		}
		}		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_body_data);
		
		Intent intent = this.getIntent();
		// A missing extra defaults to 0, the height/weight screen.
		this.type = intent.getIntExtra("type", 0);
		setupForType(this.type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setupForType.
        localBroadcastManager.unregisterReceiver(receiver);
    }
}
