/*
 * Shows search results for pictures, lookbooks, trends, brands or users in one pull-to-refresh
 * list, starting from an area, details text, keyword or color passed in the launching intent.
 * initData picks the search term and calls searchByType, which resets paging, installs an adapter
 * over the matching result list and sends an "allsearch" request. The two tab clicks go through
 * loadSearch instead, which sends a "search" request. Replies reach onResult, which wraps them in
 * a Message (what 1 for "allsearch", 2 for "lookbook_items") for the handler. Stopping the scroll
 * at the last row while the footer spinner shows schedules a LoadMoreTask, and loadMore builds the
 * next request from currentType and page.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.cysavik.adapter.LookbookAdapter2;
import com.cysavik.model.Brand;
import com.cysavik.bean.LookbookItem;
import com.cysavik.bean.LookbookListBean;
import com.cysavik.bean.SearchParams;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.views.ActivityLifecycle;
import com.cysavik.views.OnHeaderRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.loopj.android.http.RequestParams;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnHeaderRefreshListener, ActivityLifecycle {

	
	LookbookAdapter2 photoAdapter;
	LookbookAdapter2 lookbookAdapter;
	LookbookAdapter2 trendAdapter;
	LookbookAdapter2 brandAdapter;
	LookbookAdapter2 userAdapter;
	/**
	 * One result list per search type, all created in initData; each adapter built in searchByType
	 * or loadSearch wraps the matching list, so a new adapter shows whatever that list already
	 * holds.
	 */
	List lookbookList;
	List photoList;
	List trendList;
	List brandList;
	List userList;
	LookbookListBean searchInfo;
	/**
	 * Replaced by a new Message on every onResult call before it is sent to handler.
	 */
	private Message message;
	View footerView;
	ImageView footerProgress;
	TextView footerText;
	ViewGroup.LayoutParams footerLayoutParams;
	/**
	 * Page sent with every request; both search methods reset it to 1, while loadMore sends it
	 * unchanged.
	 */
	int page = 1;
	/**
	 * Type of the list on screen, using the same codes as searchType; onItemClick uses it to pick
	 * which list a tapped row indexes, and loadMore sends it as "type".
	 */
	int currentType = 1;
	EditText searchEdit;
	SearchParams searchParams;
	/**
	 * Defaults to 0 when the intent has no "searchtype" extra, which no case in searchByType
	 * matches, so no adapter is installed.
	 */
	int searchType;//1:图片 2:笔记 3:趋势 4:品牌 5:人
	private String area;
	String color;
	private String details;
	String keyword;
	/**
	 * The SearchView's inner query field; the tab clicks read the current query from it.
	 */
	TextView searchText;

	/**
	 * Receives the result messages from onResult and runs the delayed AfterInitTask and
	 * LoadMoreTask.
	 */
	Handler handler = new SearchHandler(this);

	private TextView lookbookTab;
	private TextView photoTab;
	private View lookbookIndicator;
	private View photoIndicator;
	PullToRefreshListView refreshList;
	private ListView listView;
	private Button backButton;
	private ImageButton topBackButton;
	private LinearLayout footerLayout;
	SearchView searchView;
	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_search);
	}

	@Override
	public final void initViews() {
		topBackButton = (ImageButton) findViewById(R.id.ibtn_back);
		searchView = (SearchView) findViewById(R.id.search_lookbook_photo);
		// SearchView offers no getter for its inner views, so each is found through its platform
		// id, looked up by name; getIdentifier returns 0 when the name does not exist.
		int id = searchView.getContext().getResources()
		.getIdentifier("android:id/search_src_text", null, null);
		 searchText = (TextView)searchView.findViewById(id);
		searchText.setTextColor(Color.WHITE);
		searchText.setTextSize(18);
		searchText.setGravity(Gravity.BOTTOM);
		searchText.setPadding(8, 0, 0, 8);
		int plateId = searchView.getContext().getResources()
		.getIdentifier("android:id/search_plate", null, null);
		View searchPlate = searchView.findViewById(plateId);
		searchPlate.setBackgroundColor(Color.BLACK);
		// Builds the hint as a space, an inline search icon and the label: the span covers all 10
		// characters of the placeholder (0 to 10), so the icon replaces it. The text is then
		// copied into the hint and the field cleared, so only the hint shows.
		Bitmap image = BitmapFactory.decodeResource(getResources(),
				R.drawable.search_w);
		ImageSpan span = new ImageSpan(this, image);
		SpannableString spanString ;
		spanString = new SpannableString("[drawable]");
		spanString.setSpan(span, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		searchText.setText(" ");
		searchText.append(spanString);
		searchText.append(" 搜索笔记");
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
			// Walks three superclasses up from the query view's class to reach the field holding
			// its cursor drawable and points it at R.drawable.line. Any failure lands in the
			// catch, which only prints the trace, so the steps before the failing one stay
			// applied.
			Field mCursorDrawableResField = mQueryTextView.getClass().getSuperclass().
					getSuperclass().getSuperclass().getDeclaredField("mCursorDrawableRes");
			mCursorDrawableResField.setAccessible(true);
			mCursorDrawableResField.set(mQueryTextView, R.drawable.line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		lookbookTab = (TextView) findViewById(R.id.tv_lookbook);
		photoTab = (TextView) findViewById(R.id.tv_photo);
		lookbookIndicator = findViewById(R.id.view_lookbook);
		photoIndicator = findViewById(R.id.view_photo);
		refreshList = (PullToRefreshListView) findViewById(R.id.pl_lookbook_photo);
		// The pull-to-refresh widget's inner ListView; the footer, adapters, and click, scroll and
		// touch listeners are all attached to it.
		listView = refreshList.getRefreshableView();
		backButton = (Button) findViewById(R.id.btn_back);
		searchEdit = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public final void initListeners() {
		// Gives the keyboard a search action key; EditorActionListener handles that action.
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		searchEdit.setOnEditorActionListener(new EditorActionListener(this));
		searchView.setOnQueryTextListener(new QueryListener(this));
		hideKeyboard(searchView);
		listView.setOnTouchListener(new ListTouchListener(this));
	}

	/**
	 * Index into lookbookList of the last tapped lookbook, stored just before its "lookbook_items"
	 * request is sent.
	 */
	int clickedPosition = 0;
	@Override
	public final void initData() {
		area = getIntent().getStringExtra("area");
		color = getIntent().getStringExtra("color");
		details = getIntent().getStringExtra("details");
		keyword = getIntent().getStringExtra("search");
		searchType = getIntent().getIntExtra("searchtype", 0);
		// Puts the pull-to-refresh widget into its refreshing state before the first search is
		// sent.
		refreshList.setRefreshing();
		footerView = LayoutInflater.from(this).inflate(R.layout.refresh_footer,
				null);
		// The footer is added before searchByType installs any adapter; on older Android versions,
		// addFooterView after setAdapter throws.
		listView.addFooterView(footerView);
		footerProgress = (ImageView) footerView
				.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		setupFooterProgress(footerProgress);
		// Kept hidden; each new search sets it to GONE again.
		footerView.setVisibility(View.GONE);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer);
		footerLayoutParams = footerLayout.getLayoutParams();

		// Expands the SearchView so its text field is shown instead of only the icon.
		searchView.setIconified(false);

		Log.e("searchtype==>", String.valueOf(searchType));
		
		photoList = new ArrayList();
		lookbookList = new ArrayList();
		
		trendList = new ArrayList();
		brandList = new ArrayList();
		userList = new ArrayList();
		
		// Term precedence is area, then details, then keyword, then color alone. Example: area "x"
		// with keyword "y" searches "x" and overwrites keyword with "x".
		if (!StringUtils.isEmpty(area)) {
			searchEdit.setText(area);
			searchEdit.setHint("搜图片");
			searchText.setText(area);
			keyword = area;
			searchByType(searchType, area, null);
		} else if (!StringUtils.isEmpty(details)) {
			searchEdit.setText(details);
			searchText.setText(details);
			searchByType(searchType, details, null);
			searchEdit.setHint("搜图片");
			keyword = details;
		} else if (!StringUtils.isEmpty(keyword)) {
			searchEdit.setText(keyword);
			searchText.setText(keyword);
			// An unlisted type leaves the hint unchanged.
			switch (searchType) {
			case 1:
				searchEdit.setHint("搜图片");
				break;
			case 2:
				searchEdit.setHint("搜笔记");
				break;
			case 3:
				searchEdit.setHint("搜趋势");
				break;
			case 4:
				searchEdit.setHint("搜品牌");
				break;
			case 5:
				searchEdit.setHint("搜用户");
				break;
			}
			searchByType(searchType, keyword, null);
		} else {

			// With no text term the search runs on color; if color is empty too, searchByType
			// shows a toast and sends nothing.
			searchByType(searchType, null, color);
			searchEdit.setHint("搜图片");

		}
	}
	
	/**
	 * Switches between the two tabs: type 2 shows photoList with the photo tab highlighted, and
	 * any other type shows lookbookList with the lookbook tab highlighted. It has no color
	 * fallback. An empty keyword shows a toast and returns after the adapter and tab styling have
	 * already changed.
	 */
	private void loadSearch(int _type, String _keyword) {
		page = 1;
		footerView.setVisibility(View.GONE);
		currentType = _type;
		requestParams = new RequestParams();
		hideKeyboard(searchView);
		if (_type == 2) {
			photoAdapter = new LookbookAdapter2(photoList, this,2);
			listView.setAdapter(photoAdapter);
			lookbookTab.setTextColor(getResources()
					.getColor(R.color.textcolor2));
			photoTab.setTextColor(getResources().getColor(R.color.black));
			photoIndicator.setVisibility(View.VISIBLE);
			lookbookIndicator.setVisibility(View.INVISIBLE);
		} else {
			lookbookAdapter = new LookbookAdapter2(lookbookList, this,1);
			listView.setAdapter(lookbookAdapter);
			photoTab.setTextColor(getResources().getColor(R.color.textcolor2));
			lookbookTab.setTextColor(getResources().getColor(R.color.black));
			photoIndicator.setVisibility(View.INVISIBLE);
			lookbookIndicator.setVisibility(View.VISIBLE);
		}
		requestParams.put("type", _type);
		requestParams.put("page", page);
		if (!StringUtils.isEmpty(_keyword)) {
			requestParams.put("keyword", _keyword);
			Log.e("keyword",_keyword);
		} else {
			ToastUtils.show(this, "搜索关键字不能为空！");
			return;
		}
		requestData("search", requestParams);
		// Shows the footer spinner, which onScrollStateChanged checks before scheduling more
		// loading; the footer itself stays GONE here.
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
	}
	
	/**
	 * 按类型搜索，关键字为空时按颜色搜索
	 * @param _type
	 * @param _keyword
	 * @param _color
	 */
	private void searchByType(int _type, String _keyword, String _color) {
		// Does the same resets as loadSearch but chooses among all five lists and leaves the tab
		// styling alone; an unlisted type keeps the previous adapter.
		page = 1;
		footerView.setVisibility(View.GONE);
		currentType = _type;
		requestParams = new RequestParams();
		hideKeyboard(searchView);
		switch (_type) {
		case 1:
			lookbookAdapter = new LookbookAdapter2(lookbookList, this,_type);
			listView.setAdapter(lookbookAdapter);
			break;
		case 2:
			photoAdapter = new LookbookAdapter2(photoList, this,_type);
			listView.setAdapter(photoAdapter);
			break;
		case 3:
			trendAdapter = new LookbookAdapter2(trendList, this,_type);
			listView.setAdapter(trendAdapter);
			break;
		case 4:
			brandAdapter = new LookbookAdapter2(brandList, this,_type);
			listView.setAdapter(brandAdapter);
			break;
		case 5:
			userAdapter = new LookbookAdapter2(userList, this,_type);
			listView.setAdapter(userAdapter);
			break;
		default:
			break;
			
		}

		requestParams.put("type", _type);
		requestParams.put("page", page);
		// Keyword wins over color. Example: keyword "" with color "red" sends color=red; if both
		// are empty, it shows a toast and returns before the request and before the spinner is
		// shown.
		if (!StringUtils.isEmpty(_keyword)) {
			requestParams.put("keyword", _keyword);
		}else{
			if (!StringUtils.isEmpty(_color)) {
				requestParams.put("color", _color);
			}else {
				ToastUtils.show(this, "搜索关键字不能为空！");
				return;
			}
		}
		requestAll("allsearch", requestParams);
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
	}

	/**
	 * 按当前类型和页码继续请求搜索结果，关键字为空时按颜色搜索
	 */
	static void loadMore(SearchActivity activity, String _keyword, String _color) {
		// Unlike the search methods, it does not reset page, swap adapters or touch the footer. It
		// sends the action "allsearch" through requestData, so onResult routes the reply as
		// message 1, the same as a new search.
		activity.requestParams = new RequestParams();
		activity.requestParams.put("type", activity.currentType);
		activity.requestParams.put("page", activity.page);
		if (!StringUtils.isEmpty(_keyword)) {
			activity.requestParams.put("keyword", _keyword);
		} else {
			if (StringUtils.isEmpty(_color)) {
				ToastUtils.show(activity, "搜索关键字不能为空！");
				return;
			}
			activity.requestParams.put("color", _color);
		}
		activity.requestData("allsearch", activity.requestParams);
	}

	@Override
	public final void bindListeners() {
		// Both back buttons and both tabs are handled in onClick.
		topBackButton.setOnClickListener(this);
		lookbookTab.setOnClickListener(this);
		photoTab.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		backButton.setOnClickListener(this);
		refreshList.setOnRefreshListener(new RefreshListener(this));
	}

	@Override
	public final void setupWindow() {
		// Pans the window to keep the focused field visible instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);		
	}

	@Override
	public final void afterInit() {
		// Runs AfterInitTask on the handler 300 ms after initialization.
		handler.postDelayed(new AfterInitTask(this), 300L);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_photo:
			// The photo tab searches the typed query, using color as the keyword only when the
			// query is empty and color is set.
			if(StringUtils.isEmpty(searchText.getText().toString())&& !StringUtils.isEmpty(color)){
				loadSearch(2, color);
			}else{
				loadSearch(2, searchText.getText().toString());
			}
			break;
		case R.id.tv_lookbook:
			// Same fallback as the photo tab; if both are empty, loadSearch gets an empty string
			// and shows its toast.
			if(!StringUtils.isEmpty(searchText.getText().toString())){
				loadSearch(1, searchText.getText().toString());
			}else{
				if (!StringUtils.isEmpty(color)) {
					loadSearch(1, color);
				}else{
					loadSearch(1, searchText.getText().toString());
				}
			} 
			break;
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are read as position - 1, so position 0 is ignored, and each case returns early
		// when the position is past the end of its list.
		if (position == 0) {
			return;
		}
		switch (currentType) {
		case 2:  //photo
			if (position > photoList.size()) {
				return;
			}
			
			intent = new Intent(this, LookbookItemsActivity.class);
			intent.putExtra("lookbook_id", ((LookbookItem) photoList.get(position - 1)).lookbookId);
			break;
		// Lookbook rows do not open a screen here; they request "lookbook_items" for the tapped
		// entry and return, and onResult passes the reply on as message 2. Example: position 3
		// sets clickedPosition to 2 and sends lookbookList.get(2)'s id.
		case 1:  //lookbook
			if (position > lookbookList.size()) {
				return;
			}
			clickedPosition = position - 1;
			requestParams = new RequestParams();
			requestParams.put("lookbook_id", ((LookbookItem) lookbookList.get(position - 1)).lookbookId);
			requestParams.put("lookbook", 1);
			requestParams.put("thumb", 0);
			requestData("lookbook_items", requestParams);
			return;
		case 3://Trend
			if (position > trendList.size()) {
				return;
			}
			intent = new Intent(this, Trend_infoActivity.class);
			intent.putExtra("trend_id",((LookbookItem) trendList.get(position-1)).trendId);
			intent.putExtra("season", ((LookbookItem) trendList.get(position-1)).season);
			break;
		case 4://Brand
			if (position > brandList.size()) {
				return;
			}
			
			// Copies the id, both names and the logo of the tapped row into a new Brand passed as
			// the "brand" extra.
			intent = new Intent(this, RetrieveActivity.class);
			Brand brand = new Brand();
			brand.brand_id = ((LookbookItem) brandList.get(position - 1)).brandId;
			brand.name = ((LookbookItem) brandList.get(position - 1)).brandName;
			brand.name_en = ((LookbookItem) brandList.get(position - 1)).brandEnglishName;
			brand.logo = ((LookbookItem) brandList.get(position - 1)).brandLogo;
			intent.putExtra("brand", brand);
			break;
		case 5://Users
			if (position > userList.size()) {
				return;
			}
			intent = new Intent(this, UserHomeActivity.class);
			intent.putExtra("uid",((LookbookItem) userList.get(position-1)).uid);
			break;
		}
		// Shared launch for the photo, trend, brand and user cases; the lookbook case has already
		// returned.
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only reacts when scrolling stops at the last row, and only while the footer progress is
		// visible.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			Log.e("onScrollStateChanged==>", scrollState + "滚动到底部");
			if (footerProgress.getVisibility() == View.VISIBLE){
				// Scheduled 300 ms later on the handler; a hidden spinner means nothing is
				// scheduled.
				handler.postDelayed(new LoadMoreTask(this), 300);
				
			}
		}
	}

	@Override
	public final void onResult(String _action, String _data) {
		// Any other action leaves what at 0; the raw response string travels in obj.
		message = new Message();
		if (_action.equals("allsearch")) {
			message.what = 1;
		}else if (_action.equals("lookbook_items")) {
			message.what = 2;
		} 
		message.obj = _data;
		handler.sendMessage(message);
	}

}
