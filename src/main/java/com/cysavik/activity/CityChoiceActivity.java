/*
 * Two-level region picker that returns the chosen area to its caller with result code 99 and the
 * extra "area". The full list from GlobalData.getAllCityList fills provinceList. Tapping a
 * province that has sub-areas shows them in subAreaList and hides the province list; tapping a
 * province without sub-areas, or any sub-area, returns that entry at once. The back button steps
 * up one level before it closes the screen. initDatas writes to views found by initViews, and
 * setDatas reads the areas loaded by initDatas, so the base class hooks must run in that order.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.CityAdapter;

import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.City;
import com.cysavik.model.GlobalData;

import java.util.List;

/**
 * 城市选择
 * City Choice
 *
 */
public class CityChoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ImageButton backButton;
	private TextView titleView;
	private ImageButton clearButton;
	
	
	private ListView provinceList;
	private ListView subAreaList;
	
	/**
	 * Holds whichever list is shown: all provinces at first, then the tapped province's sub-areas.
	 * Sub-area taps index into it.
	 */
	private List areas;
	
	private CityAdapter provinceAdapter;
	private CityAdapter subAreaAdapter;
	
	/**
	 * True while the province list is shown, so that back closes the screen instead of returning
	 * to the province level.
	 */
	private boolean isTopLevel = true;
	
	@Override
	public void ResumeDatas() {
		
	}

	@Override
	public void initDatas() {
		titleView.setText("请选择地区");
		clearButton.setVisibility(View.GONE);
		
		areas = GlobalData.getAllCityList(this);
	}

	@Override
	public void initViews() {
		backButton = (ImageButton) findViewById(R.id.city_back);
		titleView = (TextView) findViewById(R.id.top_text);
		clearButton = (ImageButton) findViewById(R.id.clear_money);
		provinceList = (ListView) findViewById(R.id.province_list);
		subAreaList = (ListView) findViewById(R.id.sub_area_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_back:
			// At the top level back finishes the activity; otherwise it shows the province list
			// again and resets the level flag.
			if(isTopLevel){
				finish();
			} else {
				provinceList.setVisibility(View.VISIBLE);
				isTopLevel = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.province_list:
			// The list is looked up again by position, so positions in provinceList must line up
			// with getAllCityList order.
			if(GlobalData.getAllCityList(this).get(position).subs != null 
			&& GlobalData.getAllCityList(this).get(position).subs.size() > 0){
				areas = GlobalData.getAllCityList(this).get(position).subs;
				subAreaAdapter = new CityAdapter(areas, this);
				subAreaList.setAdapter(subAreaAdapter);
				provinceList.setVisibility(View.GONE);
				isTopLevel = false;
			} else {
				Intent intent = new Intent();
				intent.putExtra("area", (Parcelable) GlobalData.getAllCityList(this).get(position));
				// Code 99 with the "area" extra is used both for a province without sub-areas and
				// for a sub-area, so the caller handles both the same way.
				setResult(99, intent);
				finish();
			}
			break;
		case R.id.sub_area_list:
			if(areas != null){
				Intent intent = new Intent();
				intent.putExtra("area", (Parcelable) areas.get(position));
				setResult(99, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_city_choice);
	}

	@Override
	public void setDatas() {
		// If no area list was loaded, the province list gets no adapter and stays empty.
		if(areas != null){
			provinceAdapter = new CityAdapter(areas, this);
			provinceList.setAdapter(provinceAdapter);
		}
	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
		subAreaList.setOnItemClickListener(this);
		provinceList.setOnItemClickListener(this);
	}
}
