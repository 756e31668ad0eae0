/*
 * Filters an in-memory brand catalog (GlobalData.sAllBrands) by the query typed into a styled
 * SearchView and lists the matches; tapping a match opens RetrieveActivity with that brand.
 * BrandQueryListener is attached to the SearchView, and filterBrands refills brands from the
 * catalog, then installs a fresh adapter. brands is created empty in initData, so filterBrands and
 * onItemClick rely on it existing afterward.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalnera.base.util.StringUtils;
import app.adapter.BrandAdapter;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.Brand;
import com.cysavik.model.GlobalData;
import com.cysavik.views.TopHeaderListView;

import android.os.Parcelable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Search_Brand_Activity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ImageButton backButton;
	/**
	 * The on-screen list view; the matching data is held in brands.
	 */
	TopHeaderListView brandList;
	SearchView searchView;
	BrandAdapter brandAdapter;
	/**
	 * Current matches, shared by the adapter and onItemClick; filterBrands clears and refills it
	 * in place.
	 */
	List brands;
	TextView searchText;
	/**
	 * Read by filterBrands.
	 */
	String keyword;

	/**
	 * 按关键字过滤品牌（中文名或英文名，不区分大小写）
	 */
	static void filterBrands(Search_Brand_Activity activity) {
		// An empty keyword returns without clearing, so the previous matches stay on screen. Both
		// sides are lower-cased, so keyword "ab" matches name "Cab" through indexOf.
		if (!StringUtils.isEmpty(activity.keyword)) {
			activity.brands.clear();
			// A null catalog leaves brands empty, so the list shows nothing.
			if (GlobalData.sAllBrands != null) {
				for (int i = 0; i < GlobalData.sAllBrands.size(); i++) {
					if (GlobalData.sAllBrands.get(i).name.toLowerCase()
							.indexOf(activity.keyword.toLowerCase()) >= 0
							|| GlobalData.sAllBrands.get(i).name_en.toLowerCase()
							.indexOf(activity.keyword.toLowerCase()) >= 0) {
						activity.brands.add(GlobalData.sAllBrands.get(i));
					}
				}
			}
			// Every filter scrolls back to the top and installs a new adapter over the refilled
			// list.
			activity.brandList.scrollTo(0, 0);
			activity.brandAdapter = new BrandAdapter(activity.brands, activity);
			activity.brandList.setAdapter(activity.brandAdapter);
		}
	}

	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_search_brand);
	}

	@Override
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.ibtn_back);
		searchView = (SearchView) findViewById(R.id.search_brand);
		// The inner query field, plate and close button are found by platform id name, because
		// SearchView offers no getters for them.
		int id = searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		 searchText = (TextView) searchView.findViewById(id);
		searchText.setTextColor(Color.WHITE);
		searchText.setTextSize(18);
		searchText.setGravity(Gravity.BOTTOM);
		searchText.setPadding(8, 0, 0, 8);
		int plateId = searchView.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchPlate = searchView.findViewById(plateId);
		searchPlate.setBackgroundColor(Color.BLACK);
		
		Bitmap image = BitmapFactory.decodeResource(getResources(),
				R.drawable.search_w);
		ImageSpan span = new ImageSpan(this, image);
		SpannableString spanString ;
		// The icon span covers all 10 placeholder characters; the built text becomes the hint and
		// the field is then cleared.
		spanString = new SpannableString("[drawable]");
		spanString.setSpan(span, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		searchText.setText(" ");
		searchText.append(spanString);
		searchText.append(" 搜索品牌");
		searchText.setHint(searchText.getText());
		searchText.setText("");
		searchText.setHintTextColor(Color.parseColor("#585858"));
		int closeId = searchView.getContext().getResources()
		.getIdentifier("android:id/search_close_btn", null, null);
		ImageView close = (ImageView)searchView.findViewById(closeId);
		close.setImageResource(R.drawable.btn_close);
		searchText.getLayoutParams();
		try {
			// SearchView 内部控件只能通过反射修改图标和光标
			Class<? extends SearchView> clazz = searchView.getClass();
			Field mSearchPlateField = clazz.getDeclaredField("mSearchPlate");
			mSearchPlateField.setAccessible(true);
			mSearchPlateField.get(searchView);
			Field mSearchButtonField = clazz.getDeclaredField("mSearchButton");
			mSearchButtonField.setAccessible(true);
			ImageView mSearchButton = (ImageView) mSearchButtonField.get(searchView);
			mSearchButton.setImageResource(R.drawable.search);
			Field mQueryTextViewField = clazz.getDeclaredField("mQueryTextView");
			mQueryTextViewField.setAccessible(true);
			Object mQueryTextView = mQueryTextViewField.get(searchView);
			// Three superclasses up from the query view's class holds the cursor drawable field;
			// any failure only prints the trace.
			Field mCursorDrawableResField = mQueryTextView.getClass().getSuperclass().
					getSuperclass().getSuperclass().getDeclaredField("mCursorDrawableRes");
			mCursorDrawableResField.setAccessible(true);
			mCursorDrawableResField.set(mQueryTextView, R.drawable.line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		brandList = (TopHeaderListView) findViewById(R.id.tlv_brand);
	}

	@Override
	public final void initListeners() {
		 searchView.setOnQueryTextListener(new BrandQueryListener(this));
		 brandList.setOnTouchListener(new BrandTouchListener(this));
	}

	@Override
	public final void initData() {
		// Expands the SearchView so the field shows at once; brands starts empty until the first
		// filter.
		searchView.setIconified(false);
		brands = new ArrayList();
	}

	@Override
	public final void bindListeners() {
		backButton.setOnClickListener(this);
		brandList.setOnItemClickListener(this);
	}

	@Override
	public final void setupWindow() {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's brand is sent to RetrieveActivity.
		intent = new Intent(this, RetrieveActivity.class);
		// Position is used directly as the index into brands, with no header offset. Brand is
		// passed as a Parcelable extra.
		intent.putExtra("brand", (Parcelable) brands.get(position));
		startActivity(intent);
	}

}
