/*
 * Runs a five-tab search against the "allsearch" endpoint and shows the results in a list with a
 * loading footer. The tab index is both the request type and the switch key for opening a tapped
 * result. requestSearch starts each page and cancels earlier requests. onScroll asks for page + 1
 * when the last row comes into view, and onTabSelect restarts at page 1. Paging depends on the
 * shared fields hasMore, loading and page. This class sets loading and clears hasMore but never
 * writes page, so later pages rely on those fields being updated through the SearchResponseHandler
 * that each request receives.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cysavik.R;
import com.cysavik.model.Brand;
import com.cysavik.model.SearchItem;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import app.common.HttpClientProvider;
import app.common.ApiUrls;
import app.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import net.open.TabEntity;

public class SearchAllActivity extends AppCompatActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnTabSelectListener {

	static final String logTag = SearchAllActivity.class.getSimpleName();

	/**
	 * The tab order fixes the type numbers: position 0 to 4 here matches the cases in onItemClick,
	 * and position 3 is the one onCreate can preselect.
	 */
	private String[] tabTitles = { "图片", "笔记", "趋势", "品牌", "用户" };
	private ArrayList<CustomTabEntity> tabEntities = new ArrayList<CustomTabEntity>();
	private CommonTabLayout tabLayout;

	private LinearLayout footerLayout;

	EditText keywordInput;
	PullToRefreshListView resultList;
	SearchResultAdapter resultAdapter;

	List<SearchItem> items = new ArrayList<SearchItem>();
	/**
	 * page is read as the last loaded page when asking for the next; currentPage records the page
	 * most recently requested.
	 */
	int page = 0;
	int currentPage = 1;
	int searchType = 0;
	boolean hasMore;
	boolean loading;
	/**
	 * Sent to the server only while the first tab (type 0) is active.
	 */
	String colorFilter;
	private String keyword;

	/**
	 * Shows the footer at 55dp while a request runs. When hidden, it collapses to 1dp instead of
	 * leaving its full height.
	 */
	final void showFooter(boolean show) {
		ViewGroup.LayoutParams params = footerLayout.getLayoutParams();
		if (show) {
			params.height = DensityUtils.dip2px(this, 55);
			footerLayout.setVisibility(View.VISIBLE);
		} else {
			footerLayout.setVisibility(View.GONE);
			params.height = DensityUtils.dip2px(this, 1);
		}
	}

	final void requestSearch(int type, int pageNum, String key, String color) {
		// Cancels every in-flight request tied to this activity, so a slower response for an older
		// search or tab cannot arrive after the new one.
		HttpClientProvider.getClient().cancelRequests(this, true);
		currentPage = pageNum;
		loading = true;
		showFooter(true);
		// Only a first-page search records the keyword and colour; later pages reuse the stored
		// values through onScroll.
		if (pageNum == 1) {
			keyword = key;
			colorFilter = color;
		}
		RequestParams params = new RequestParams();
		// Types go to the server 1-based. For example, tab position 2 is sent as type 3.
		params.put("type", type + 1);
		params.put("page", pageNum);
		if (key != null) {
			params.put("keyword", key);
		}
		// The colour is dropped for every tab except the first, even when one is set.
		if (color != null && type == 0) {
			params.put("color", color);
		}
		HttpClientProvider.getClient().post(this, ApiUrls.getUrl("allsearch"), params,
				new SearchResponseHandler(this, pageNum));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_search);
		for (int i = 0; i < tabTitles.length; i++) {
			tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
		}
		findViewById(R.id.btn_back).setOnClickListener(this);
		tabLayout = (CommonTabLayout) findViewById(R.id.v_nav);
		tabLayout.setTabData(tabEntities);
		tabLayout.setOnTabSelectListener(this);
		keywordInput = (EditText) findViewById(R.id.et_key);
		resultList = (PullToRefreshListView) findViewById(R.id.lv_list);
		resultAdapter = new SearchResultAdapter(this, this, items);

		// Pull-to-refresh is switched off; the inner ListView is used as a plain list, and paging
		// happens on scroll.
		resultList.setMode(Mode.DISABLED);
		ListView listView = resultList.getRefreshableView();
		footerLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_item_loading, listView, false);
		// The footer is added before setAdapter, which older Android versions require for a footer
		// to be shown.
		listView.addFooterView(footerLayout);
		listView.setFooterDividersEnabled(false);
		listView.setAdapter(resultAdapter);
		// The TYPE extra picks the search type, but only type 3 also moves the tab strip. Any
		// other non-zero type searches with that type while the first tab stays highlighted.
		searchType = getIntent().getIntExtra("TYPE", 0);
		String key = getIntent().getStringExtra("KEY");
		colorFilter = getIntent().getStringExtra("COLOR");
		keywordInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		keywordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		keywordInput.setOnEditorActionListener(new SearchEditorActionListener(
				this));
		if (searchType == 3) {
			tabLayout.setCurrentTab(3);
		}
		if (key != null) {
			keywordInput.setText(key);
		}
		// With neither a keyword nor a colour there is nothing to search yet, so the input gets
		// focus and the keyboard is forced open. Otherwise page 1 is fetched with the box's text,
		// which is an empty string when only a colour was passed.
		if (key == null && colorFilter == null) {
			showFooter(false);
			keywordInput.setFocusable(true);
			keywordInput.setFocusableInTouchMode(true);
			keywordInput.requestFocus();
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} else {
			requestSearch(searchType, 1, keywordInput.getText().toString(),
					colorFilter);
		}
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row id, not the position, indexes items. The bounds check ignores ids outside the
		// list, such as the -1 that ListView gives a header or footer row.
		int index = (int) arg3;
		if (index >= 0 && index < items.size()) {
			SearchItem item = items.get(index);
			switch (searchType) {
			case 0:
				Intent intent = new Intent(this, LookbookItemsActivity.class);
				intent.putExtra("lookbook_id", item.lookbook_id);
				intent.putExtra("photo_id", item.photo_id);
				startActivity(intent);
				break;
			case 1:
				Intent cardIntent = new Intent(this,
						LookbookItemsActivity.class);
				cardIntent.putExtra("lookbook_id", item.lookbook_id);
				startActivity(cardIntent);
				break;
			case 2:
				Intent trendIntent = new Intent(this, TrendInfoActivity.class);
				trendIntent.putExtra("trend_id", item.trend_id);
				trendIntent.putExtra("season", item.season);
				startActivity(trendIntent);
				break;
			case 3:
				Intent brandIntent = new Intent(this, RetrieveActivity.class);
				// A brand result is copied into a Brand object so RetrieveActivity receives a
				// single extra.
				Brand brand = new Brand();
				brand.brand_id = item.brand_id;
				brand.name = item.name;
				brand.name_en = item.name_en;
				brand.szpy = item.szpy;
				brandIntent.putExtra("brand", brand);
				startActivity(brandIntent);
				break;
			case 4:
				Intent userIntent = new Intent(this, UserHomeActivity.class);
				userIntent.putExtra("uid", item.user_id);
				startActivity(userIntent);
				break;
			}

		}
	}

	@Override
	public void onScroll(AbsListView arg0, int pos, int arg2, int arg3) {
		// pos is the first visible row, arg2 the visible count and arg3 the total including the
		// footer. For example, 10 + 6 >= 16 triggers a fetch. Setting loading at once stops
		// repeated scroll callbacks from firing duplicate requests.
		if (hasMore && !loading && pos + arg2 >= arg3) {
			loading = true;
			requestSearch(searchType, page + 1, keyword, colorFilter);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	public void onTabReselect(int arg0) {
	}

	@Override
	public void onTabSelect(int position) {
		searchType = position;
		String keyword = keywordInput.getText().toString();
		// Old results and hasMore are cleared before any new request, so onScroll cannot fetch
		// another page of the previous tab.
		items.clear();
		hasMore = false;
		resultAdapter.notifyDataSetChanged();
		if (StringUtils.isEmpty(keyword)) {
			showFooter(false);
			ToastUtils.show(this, getString(R.string.input_keyword));
		} else {
			// Tab switches always pass a null colour, so a colour filter from the intent is lost
			// once the user changes tabs.
			requestSearch(position, 1, keyword, null);
		}
	}
}
