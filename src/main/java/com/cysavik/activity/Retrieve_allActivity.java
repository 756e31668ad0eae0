/*
 * Shows a paged list of lookbook rows for the act, group and season passed in the launching
 * intent, with a drop-down panel that filters by detail and style type. Every list request is
 * built from the same fields (act, actId, groupId, seasonId, optional detail and styleType, page)
 * and is sent under the tag "retrieve_all". onResponse hands the JSON to RetrieveAllHandler as a
 * Message. Filter taps go through applyFilter, which stores the choice, resets the page to 1 and
 * requests again; onLoadMore repeats the request with the stored filters. Tapping a row copies the
 * current items into a RetrieveAllData, registers this activity as GlobalData.mBigPhotoData and
 * opens ImageGridActivity, while getImages exposes the rows as GridImage objects.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnera.base.util.StringUtils;
import com.cysavik.adapter.RetrieveAllAdapter;
import com.cysavik.model.GlobalData;
import com.cysavik.model.GridImage;
import com.cysavik.bean.LookbookItem;
import com.cysavik.model.RetrieveAllData;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.views.ActivityLifecycle;
import com.cysavik.views.LoadMoreListener;
import com.cysavik.views.PullToRefreshView;
import com.cysavik.views.XListView;
import com.loopj.android.http.RequestParams;
import com.huewu.pla.lib.internal.m;
import app.listener.PhotoChangeListener;

import java.util.ArrayList;
import java.util.List;

public class Retrieve_allActivity extends BaseActivity implements ActivityLifecycle,LoadMoreListener,m,PhotoChangeListener{
	XListView listView;
	/**
	 * Built with a reference to this activity; onResponse, resetAvatar and initUpdatePopup all
	 * post to it.
	 */
	private Handler handler = new RetrieveAllHandler(this);
	RetrieveAllAdapter adapter;
	/**
	 * Raw list shared with the adapter; getImages casts each element to LookbookItem, so it must
	 * hold only those.
	 */
	List items;
	PullToRefreshView refreshView;
	private Message message;
	private ImageButton menuButton;
	private TextView titleText,smallTitleText;
	private ImageButton searchButton;
	private Button filterButton;
	private RelativeLayout topLayout;
	private PopupWindow filterPopup;
	private int[] topLocation = new int[2];
	/**
	 * Request keys copied from the intent in initData; the empty-string checks leave act, act_id
	 * and season_id out of a request when they are absent.
	 */
	String act;
	String actId;
	String seasonId;//季节编号
	int groupId;//组
	/**
	 * Selected detail filter: -1 (tv_all) keeps "detail" out of requests, while 0 and 1 are sent
	 * as they are.
	 */
	int detail = -1;
	/**
	 * Selected style filter: only values above 0 are sent as style_type, so the initial -1 means
	 * no style filter.
	 */
	int styleType = -1;
	/**
	 * Sent as "page"; applyFilter resets it to 1 whenever the filters change.
	 */
	int page = 1;//页码
	private String title,name;
	private TextView allText, wholeText, detailsText, maleText, womaleText,
	merText, wmerText;
	private View footerView;
	/**
	 * Reused across row taps: a() refills its items list instead of building a new object each
	 * time.
	 */
	RetrieveAllData retrieveData;
	@Override
	public void setLayout() {
		setContentView(R.layout.activity_retrieve_all);
	}

	@Override
	public void initViews() {
		menuButton=(ImageButton) findViewById(R.id.ibtn_mune);
		titleText=(TextView) findViewById(R.id.tv_title);
		smallTitleText = (TextView) findViewById(R.id.tv_smalltitle);
		searchButton=(ImageButton) findViewById(R.id.ibtn_search);
		filterButton=(Button) findViewById(R.id.btn_right);
		topLayout=(RelativeLayout) findViewById(R.id.rl_top);
		refreshView=(PullToRefreshView) findViewById(R.id.pl_retrieve_alls);
		listView=(XListView) findViewById(R.id.sv_retrieve_alls);
		// The list gets a header row and a footer row, which shifts row positions by one in a(); 8
		// is View.GONE, so the footer starts hidden.
		listView.addHeaderAndFooter();
		listView.setFooterVisibility(8);
	}

	@Override
	public void setupMenu() {
		  // First page request, with only the intent-derived keys and no filters. act, actId,
		  // seasonId and groupId are filled in initData, so before that runs they are null and 0
		  // and the optional keys are left out.
		  requestParams=new RequestParams();
		  	//请求接口
			if(!StringUtils.isEmpty(act))requestParams.put("act", act);
			if(!StringUtils.isEmpty(actId))requestParams.put("act_id", actId);
			requestParams.put("group_id",groupId);//组id
			if(!StringUtils.isEmpty(seasonId))requestParams.put("season_id",seasonId);//季节id
		    requestParams.put("page", page);
			startRequest("retrieve_all", requestParams);
		  footerView = LayoutInflater.from(this)
					.inflate(R.layout.refresh_footer, null);
	}

	@Override
	public void initData() {
		searchButton.setVisibility(View.GONE);
		filterButton.setVisibility(View.VISIBLE);
		filterButton.setText("筛选");
		listView.pageRequested();
		act = getIntent().getStringExtra("act");
		actId = getIntent().getStringExtra("act_id");
		// group_id falls back to 1 when the intent does not carry it.
		groupId =getIntent().getIntExtra("group_id",1);//组id
		seasonId = getIntent().getStringExtra("season_id");//季节id
		title = getIntent().getStringExtra("title");
		name = getIntent().getStringExtra("name");
		// Title and subtitle keep their layout defaults unless the intent supplies non-empty text;
		// the subtitle is made visible only when a name is given.
		if(!StringUtils.isEmpty(title)){
			titleText.setText(title);
		}
		if(!StringUtils.isEmpty(name)){
		    smallTitleText.setVisibility(View.VISIBLE);
			smallTitleText.setText(name);
		}
		Log.e("msg==>",act+"--"+actId+"--"+groupId+"--"+seasonId);
		// The adapter holds this same list object, so changes to items reach the rows once the
		// adapter refreshes.
		items=new ArrayList();
		adapter=new RetrieveAllAdapter(items, this);
		listView.setAdapter(adapter);
		topLayout.getLocationOnScreen(topLocation);
		/** 初始化头部popupwindow */
		View value = getLayoutInflater().inflate(R.layout.retrieve_screen,
				null, false);
		// Full-screen, non-focusable panel that the filter button drops below topLayout; the seven
		// option views send their clicks back to onClick.
		filterPopup = new PopupWindow(value);
		filterPopup.setWidth(LayoutParams.MATCH_PARENT);
		filterPopup.setHeight(LayoutParams.MATCH_PARENT);
		filterPopup.setFocusable(false);
		value.setOnTouchListener(new PopupTouchListener(this));// 屏幕监听popupwindow
		allText = (TextView) value.findViewById(R.id.tv_all);
		wholeText = (TextView) value.findViewById(R.id.tv_whole);
		detailsText = (TextView) value.findViewById(R.id.tv_details);
		maleText = (TextView) value.findViewById(R.id.tv_male);
		womaleText = (TextView) value.findViewById(R.id.tv_womale);
		merText = (TextView) value.findViewById(R.id.tv_mer);
		wmerText = (TextView) value.findViewById(R.id.tv_wmer);
		// 点击事件
		allText.setOnClickListener(this);
		detailsText.setOnClickListener(this);
		maleText.setOnClickListener(this);
		merText.setOnClickListener(this);
		wholeText.setOnClickListener(this);
		wmerText.setOnClickListener(this);
		womaleText.setOnClickListener(this);
	}

	@Override
	public void bindListeners() {
		menuButton.setOnClickListener(this);
		listView.enableLoadMore();
		// setLoadMoreListener(this) routes load-more events to onLoadMore.
		listView.setLoadMoreListener(this);
		listView.watchScrollEnd();
		listView.setOnRowClickListener(this);
		filterButton.setOnClickListener(this);
		refreshView.setActivityLifecycle(this);
		refreshView.enableHeaderRefresh();
	}

	@Override
	public void onResponse(String tag, String httpJSON) {
		// Each response gets a new Message. Only the "retrieve_all" tag sets what to 1; any other
		// tag keeps the default 0. The raw JSON string travels in obj for the handler to parse.
		message = new Message();
		if (tag.equals("retrieve_all")) {
			message.what = 1;
		}
		message.obj = httpJSON;
		handler.sendMessage(message);
	}

	@Override
	public void refreshUserInfo() {

	}

	@Override
	public void resetAvatar() {
		// The work runs on the handler's thread 300 ms after the call.
		handler.postDelayed(new ResetAvatarRunnable(this), 300L);
	}

	@Override
	public void updateBadges() {
		 listView.pageLoaded();
	}

	@Override
	public void initUpdatePopup() {
		handler.postDelayed(new InitUpdatePopupRunnable(this), 300L);
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.btn_right:
			// The button's own label holds the open or closed state: "筛选" means the panel is
			// hidden, so it switches to "关闭" and shows the panel; any other label closes it.
			if (filterButton.getText().toString().trim().equals("筛选")) {
				filterButton.setText("关闭");
				if (filterPopup != null) {
					filterPopup.showAsDropDown(topLayout);
				}
			} else {
				filterButton.setText("筛选");
				if (filterPopup != null) {
					filterPopup.dismiss();
				}
			}
			break;
		case R.id.ibtn_mune:
			finish();
			break;
		// Detail options form one group: each tap resets all three views to the plain background
		// and white text, then applyFilter highlights the tapped one. tv_all passes -1, tv_details
		// passes 1 and tv_whole passes 0, while the current styleType is kept.
		case R.id.tv_all:
			allText.setBackgroundResource(R.drawable.re_bg);
			detailsText.setBackgroundResource(R.drawable.re_bg);
			wholeText.setBackgroundResource(R.drawable.re_bg);
			allText.setTextColor(this.getResources().getColor(R.color.white));
			detailsText.setTextColor(this.getResources().getColor(R.color.white));
			wholeText.setTextColor(this.getResources().getColor(R.color.white));
				applyFilter(-1,styleType, allText);
			break;
		case R.id.tv_details:
			allText.setBackgroundResource(R.drawable.re_bg);
			detailsText.setBackgroundResource(R.drawable.re_bg);
			wholeText.setBackgroundResource(R.drawable.re_bg);
			allText.setTextColor(this.getResources().getColor(R.color.white));
			detailsText.setTextColor(this.getResources().getColor(R.color.white));
			wholeText.setTextColor(this.getResources().getColor(R.color.white));
				applyFilter(1, styleType,detailsText);
			break;
		case R.id.tv_whole:
			allText.setBackgroundResource(R.drawable.re_bg);
			detailsText.setBackgroundResource(R.drawable.re_bg);
			wholeText.setBackgroundResource(R.drawable.re_bg);
			allText.setTextColor(this.getResources().getColor(R.color.white));
			detailsText.setTextColor(this.getResources().getColor(R.color.white));
			wholeText.setTextColor(this.getResources().getColor(R.color.white));
				applyFilter(0,styleType, wholeText);
			break;
		// Style options form a second group of four views, reset the same way. tv_womale sends 1,
		// tv_male 2, tv_mer 3 and tv_wmer 4, and the current detail is kept.
		case R.id.tv_mer:
			maleText.setBackgroundResource(R.drawable.re_bg);
			merText.setBackgroundResource(R.drawable.re_bg);
			wmerText.setBackgroundResource(R.drawable.re_bg);
			womaleText.setBackgroundResource(R.drawable.re_bg);
			maleText.setTextColor(this.getResources().getColor(R.color.white));
			merText.setTextColor(this.getResources().getColor(R.color.white));
			wmerText.setTextColor(this.getResources().getColor(R.color.white));
			womaleText.setTextColor(this.getResources().getColor(R.color.white));
			applyFilter(detail, 3, merText);
			break;
		case R.id.tv_male://男装
			maleText.setBackgroundResource(R.drawable.re_bg);
			merText.setBackgroundResource(R.drawable.re_bg);
			wmerText.setBackgroundResource(R.drawable.re_bg);
			womaleText.setBackgroundResource(R.drawable.re_bg);
			maleText.setTextColor(this.getResources().getColor(R.color.white));
			merText.setTextColor(this.getResources().getColor(R.color.white));
			wmerText.setTextColor(this.getResources().getColor(R.color.white));
			womaleText.setTextColor(this.getResources().getColor(R.color.white));
			applyFilter(detail, 2, maleText);
			break;
		case R.id.tv_womale://女装
			maleText.setBackgroundResource(R.drawable.re_bg);
			merText.setBackgroundResource(R.drawable.re_bg);
			wmerText.setBackgroundResource(R.drawable.re_bg);
			womaleText.setBackgroundResource(R.drawable.re_bg);
			maleText.setTextColor(this.getResources().getColor(R.color.white));
			merText.setTextColor(this.getResources().getColor(R.color.white));
			wmerText.setTextColor(this.getResources().getColor(R.color.white));
			womaleText.setTextColor(this.getResources().getColor(R.color.white));
			applyFilter(detail, 1, womaleText);
			break;
		case R.id.tv_wmer:
			maleText.setBackgroundResource(R.drawable.re_bg);
			merText.setBackgroundResource(R.drawable.re_bg);
			wmerText.setBackgroundResource(R.drawable.re_bg);
			womaleText.setBackgroundResource(R.drawable.re_bg);
			maleText.setTextColor(this.getResources().getColor(R.color.white));
			merText.setTextColor(this.getResources().getColor(R.color.white));
			wmerText.setTextColor(this.getResources().getColor(R.color.white));
			womaleText.setTextColor(this.getResources().getColor(R.color.white));
			applyFilter(detail, 4, wmerText);
			break;
		}
	}

	/**
	 * Highlights the chosen view, stores both filters, closes the panel and restarts from page 1.
	 * For example, tapping tv_male while detail is 1 gives detail=1, style_type=2, page=1; tapping
	 * tv_all after that sets detail to -1, so only style_type=2 and page=1 are sent.
	 */
	private void applyFilter(int type, int type2, TextView view) {
		int i=getResources().getColor(R.color.retrievebg);
		view.setTextColor(i);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		detail = type;
		styleType=type2;
		if (filterPopup != null) {
			filterPopup.dismiss();
		}
		filterButton.setText("筛选");
		page = 1;
		requestParams = new RequestParams();
		//请求接口
		if(!StringUtils.isEmpty(act))requestParams.put("act", act);
		if(!StringUtils.isEmpty(actId))requestParams.put("act_id", actId);
		requestParams.put("group_id",groupId);//组id
		if(!StringUtils.isEmpty(seasonId))requestParams.put("season_id",seasonId);//季节id
		if(type >= 0){
			requestParams.put("detail", type);
		}
		if(type2 > 0){
			requestParams.put("style_type", type2);
		}
		requestParams.put("page", page);
		listView.pageRequested();
		sendRequest("retrieve_all", requestParams);
	}

	/** 按当前筛选条件和页码请求列表 */
	public void onLoadMore() {
		// Rebuilds the parameters from scratch with the same rules as applyFilter, so the stored
		// detail and styleType carry over; page is sent unchanged.
		requestParams = new RequestParams();
		//请求接口
		if(!StringUtils.isEmpty(act))requestParams.put("act", act);
		if(!StringUtils.isEmpty(actId))requestParams.put("act_id", actId);
		requestParams.put("group_id",groupId);//组id
		if(!StringUtils.isEmpty(seasonId))requestParams.put("season_id",seasonId);//季节id
		if(detail >=0){
			requestParams.put("detail", detail);
		}
		if(styleType >0){
			requestParams.put("style_type", styleType);
		}
		requestParams.put("page", page);
		sendRequest("retrieve_all", requestParams);
	}

	@Override
	public void a(int pos) {
		Log.e("position==>",pos+"");
		// Position 0 is the header row and items.size()+1 is the footer, so both are ignored. The
		// other positions map to item index pos-1, so pos 1 opens the first item.
		if (pos == 0 || pos == items.size() + 1) {
			return;
		}
		intent = new Intent(this, ImageGridActivity.class);
		intent.putExtra("pos", pos-1);
		
		// The extra carries its own list holding the current rows, not the items list itself.
		if(retrieveData!=null&&retrieveData.items!=null){
			retrieveData.items.clear();
			retrieveData.items.addAll(items);
		}else{
		    retrieveData=new RetrieveAllData();
			retrieveData.items=new ArrayList();
			retrieveData.items.addAll(items);
		}
		
		intent.putExtra("retrieve_all",retrieveData);
		// The photo pager reads its photos from GlobalData.mBigPhotoData.
		GlobalData.mBigPhotoData = this;
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in,
				R.anim.fade_out);
	}

	@Override
	public List getImages() {
		// Builds a new GridImage for each row, copying the lookbook id, photo id, photo and title.
		// An empty items gives an empty list, and any element that is not a LookbookItem throws
		// ClassCastException.
		List images = new ArrayList();
		for (Object o : items) {
			LookbookItem item = (LookbookItem) o;
			GridImage image = new GridImage();
			image.lookbook_id = item.lookbookId;
			image.photo_id = item.photoId;
			image.photo = item.photo;
			image.title = item.title;
			images.add(image);
		}
		return images;
	}

	@Override
	public void updateFavorite(int position, String fav, String fs) {
		// The retrieved rows keep no favourite state.
	}
}
