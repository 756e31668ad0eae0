/*
 * Shows one theme's strategies in a two-column pull-to-refresh grid, loaded page by page with POST
 * requests keyed by the "theme_id" extra. loadPage fills the shared strategies list and the theme
 * header (title, follower count, followed flag, cover), and the inner adapter draws from that same
 * list. The scroll callbacks fetch the next page once the user has scrolled to the bottom and
 * stopped. The follow button posts a toggle, and updateFollowState keeps the button, the counter
 * and the followCount/followed fields in step. The share button opens an options sheet that calls
 * shareTo, and the share results come back through the ShareCallback methods and onActivityResult.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.ShareType;
import com.cysavik.model.Strategy;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshFHGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.common.UiError;
import com.tencent.tauth.Tencent;

import app.calendar.AppConstants;
import app.calendar.ShareUtils;
import app.calendar.WeiboTokenStore;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.common.ScreenUtils;
import app.text.StyledTextBuilder;
import app.ui2.OptionsSheet;

import app.share.ShareCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class GuideListActivity extends AppCompatActivity implements View.OnClickListener,AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener,ShareCallback
{
	/**
	 * Loaded from WeiboTokenStore at startup and replaced after authorization; shareTo shares
	 * directly only when it is present and its session is valid.
	 */
	private Oauth2AccessToken sinaToken;
	/**
	 * loadPage and toggleFollow share these two fields, and each call overwrites them just before
	 * it enqueues its request.
	 */
	private Request request;
	private RequestBody requestBody;
	
	private ImageButton backButton;
	private ImageButton followButton;
	private ImageButton shareButton;
	/**
	 * Sent in every list, follow and share request, so it must be set before initViews triggers
	 * the first load.
	 */
	private String themeId;
	
	private TextView titleView;
	private TextView followCountView;

	private PullToRefreshFHGridView pullToRefreshGrid;
	private StrategyAdapter adapter;
	/**
	 * Set when a page request starts and cleared on success or failure; onScroll will not arm
	 * another load while it is true.
	 */
	private boolean loading;
	/**
	 * Page of the request in flight; the success handler reads it to decide whether to clear the
	 * list and refresh the header, which happens only for page 1.
	 */
	private int page;
	/**
	 * Last page that returned at least one item; reset to 0 when page 1 is requested, and the next
	 * scroll load asks for this value plus one.
	 */
	private int lastLoadedPage=0;
	/**
	 * True only after a page returns 20 or more items; it drives footer visibility and whether
	 * scrolling can start another load.
	 */
	private boolean hasMore;
	/**
	 * Set by onScroll when the bottom is reached and consumed by onScrollStateChanged once
	 * scrolling goes idle, so only one request goes out per stop rather than one per scroll frame.
	 */
	private boolean loadMorePending;
	/**
	 * Raw list of Strategy objects, appended page by page and cleared on page 1; the adapter and
	 * onItemClick index it by position.
	 */
	private List strategies = new ArrayList();
	private LinearLayout footerView;
	private String title;
	private String coverUrl;
	/**
	 * Never reassigned in this class; it goes into share URLs and picks the tag stored in shareTo.
	 */
	private String objType = "theme";
	private Tencent tencent;
	private int followCount; //粉丝数
	/**
	 * Any value above 0 counts as followed; toggleFollow sends v=0 in that case and v=1 otherwise.
	 */
	private int followed;    //是否关注
	/**
	 * Rebuilt for each QQ share.
	 */
	private Bundle shareParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_list);

		Intent intent = this.getIntent();
		themeId = intent.getStringExtra("theme_id");
		
		// initViews ends by requesting page 1, so themeId has to be read before it runs.
		initViews();
	}
	
	private void initViews()
	{
		titleView = (TextView)findViewById(R.id.tv_title);
		followCountView = (TextView)findViewById(R.id.tv_follow_count);
		
		backButton = (ImageButton)findViewById(R.id.ibtn_back);
		backButton.setOnClickListener(this);
		
		followButton = (ImageButton)findViewById(R.id.ibtn_follow);
		followButton.setOnClickListener(this);
		
		shareButton = (ImageButton)findViewById(R.id.ibtn_share);
		shareButton.setOnClickListener(this);
		
		pullToRefreshGrid = (PullToRefreshFHGridView)findViewById(R.id.grid_view);
		
		GridViewWithHeaderAndFooter gridView = pullToRefreshGrid.getRefreshableView();
		
		// Inflated without a parent and shown only while hasMore is true.
		footerView=(LinearLayout)this.getLayoutInflater().inflate(R.layout.listview_footer, null);
		gridView.addFooterView(footerView);
		
		pullToRefreshGrid.setOnScrollListener(this);
		pullToRefreshGrid.setOnItemClickListener(this);
		
		adapter = new StrategyAdapter(this);
		gridView.setAdapter(adapter);
		
		// Kept on the application object and created only once, so later activities reuse it.
		if(CysavikApplication.weiboAuthInfo == null) {
			CysavikApplication.weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/privilege/oauth",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		}
		// May yield a missing or expired token; shareTo handles both by starting authorization.
		sinaToken = WeiboTokenStore.loadWeiboToken(this);

		// shareTo creates the instance again if this field is ever null.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		Tencent.setIsPermissionGranted(true);
		//从服务器加载数据
		loadPage(1);
	}
	
	/**
	 * Starts an asynchronous POST for one page; MainThreadCallback delivers the outcome, so the
	 * handlers below can touch views directly.
	 */
	private void loadPage(int page)
	{
		loading = true;
		this.page = page;
		
		// A refresh restarts paging from scratch, so later scroll loads count up from page 1.
		if(page==1)
		{
			lastLoadedPage=0;
		}
		
		requestBody = new FormBody.Builder()
			.add("theme_id", themeId)
			.add("page", String.valueOf(page))
			.build();

			request = new Request.Builder()
			.url(ApiUrls.buildV5Url(ApiUrls.strategyGuideList))
			.post(requestBody)
			.build();
		
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback(){
			public void handleSuccess(String result) {
				
				if(!StringUtils.isEmpty(result))
				{
					try {
						Type type = new TypeToken<JSONResult<List<Strategy>>>(){}.getType();  
						Gson gson = new Gson();
						JSONResult<List<Strategy>> jsonResult = gson.fromJson(result, type);
				
						if (jsonResult != null){
							if(jsonResult!=null && jsonResult.code == 0)
							{
								// Only the first page clears the list and refreshes the header;
								// later pages just append.
								if(GuideListActivity.this.page == 1)
								{
									strategies.clear();

									Map info = jsonResult.info;
									if (info != null){
										if(info.get("title")!=null){
											title = info.get("title").toString();
											titleView.setText(title);
										}
										if(info.get("fs")!=null){  //粉丝
											// Only a positive count is shown and stored; 0 or an
											// empty value leaves the label and field as they were.
											if(!info.get("fs").toString().equals("") && Integer.parseInt(info.get("fs").toString())>0){
												followCountView.setText(info.get("fs").toString());
												followCount = Integer.parseInt(info.get("fs").toString());
											}
										}
										if(info.get("followed")!=null){ //是否关注
											// A positive value is stored and drawn as followed,
											// anything else is drawn as not followed; increment 0
											// only redraws, e.g. fs 12 with followed 1 shows "12"
											// in the followed colour.
											if(!info.get("followed").toString().equals("") && Integer.parseInt(info.get("followed").toString())>0){
												followed = Integer.parseInt(info.get("followed").toString());
												updateFollowState(true, followCount, 0);
											}else{
												updateFollowState(false, followCount, 0);
											}
										}
										if(info.get("cover")!=null){
											coverUrl = info.get("cover").toString();
										}
									}
								}
								if(jsonResult.data!=null)
								{
									strategies.addAll(jsonResult.data);
									// Only a non-empty page advances lastLoadedPage, so an empty
									// response does not move the next request forward.
									if(jsonResult.data.size()>0)
									{
										lastLoadedPage=GuideListActivity.this.page;
									}
									// A full page suggests more may follow: 20 items gives true
									// and 7 gives false.
									hasMore = (jsonResult.data.size()<20?false:true);
								}
								else
								{
									hasMore=false;
								}
							}
							
							
						}
					} catch (JsonParseException e) {
							e.printStackTrace();
					} 
					
					// Runs even when parsing threw: it stops the refresh indicator, sets the
					// footer from hasMore, clears loading and redraws the grid.
					pullToRefreshGrid.onRefreshComplete();
					
					if(hasMore) {
						footerView.setVisibility(View.VISIBLE);
					} else {
						footerView.setVisibility(View.GONE);
					}
					
					loading=false;
					
					adapter.notifyDataSetChanged();
				}
				else
				{
					// An empty body counts as a failure: it stops the refresh and clears loading
					// but leaves the list and footer alone.
					handleFailure(result);
				}
			}

			public void handleFailure(String errorMessage) {
				pullToRefreshGrid.onRefreshComplete();
				GuideListActivity.this.loading=false;
			}

			@Override
			public void onReqFailed(Object o) {
				// Both callbacks cast the payload to String before handing it on.
				handleFailure((String) o);
			}

			@Override
			public void onReqSuccess(Object o) {
				handleSuccess((String) o);
			}
		}));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Uses the row id, which getItemId sets to the position; the checks let through only ids
		// that index into strategies.
		int index=(int)id;
		if(index>-1)
		{
			if(strategies!=null && index<strategies.size())
			{
				final Intent intent = new Intent(this, StrategyActivity.class);
				intent.putExtra("strategy_id", ((Strategy)strategies.get(index)).strategy_id);
				startActivity(intent);
			}		
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Requests the page after the last non-empty one, e.g. page 3 once pages 1 and 2 have
		// loaded.
		if(scrollState == SCROLL_STATE_IDLE && loadMorePending)
		{
			loadMorePending=false;
			
			loadPage(lastLoadedPage + 1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		if (hasMore && !loading) {
			// The bottom is reached when the last visible index reaches the total, footer row
			// included, e.g. first 10 plus 8 visible against 18 total.
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				
				loadMorePending = true;
			}
		}
	}
	
	/**
	 * 关注或取消关注
	 */
	void toggleFollow(){
		// Logged-out users are sent to the login screen and nothing is posted.
		if(User.getCurrentUser().logined()){
			requestBody = new FormBody.Builder()
				.add("type", "8")
				.add("obj_id", themeId)
				.add("v", followed>0?"0":"1")
				.build();
			request = new Request.Builder()
				.post(requestBody)
				.url(ApiUrls.buildV5Url("follow"))
				.build();
			
			RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback(){
				public void handleSuccess(String result) {
					if(!StringUtils.isEmpty(result)){
						try{
							JSONResult o = JSONCommonResult.fromJsonString(result);
							// The UI changes only after the server reports code 0; the ±1
							// increment also flips the followed field inside updateFollowState.
							if(o!=null && o.code == 0) {
								if(followed>0){
									updateFollowState(false, followCount, -1);
								}else{
									updateFollowState(true, followCount, 1);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}

				// Failures are ignored, so the button and count stay as they were.
				public void handleFailure(String errorMessage) {
				}

				@Override
				public void onReqFailed(Object o) {
					handleFailure((String) o);
				}

				@Override
				public void onReqSuccess(Object o) {
					handleSuccess((String) o);
				}
			}));
			
		}else{
			startActivity(new Intent(GuideListActivity.this, LoginActivity.class));
		}
	}
	
	/**
	 * Callers pass the current followCount field; the followed argument alone picks the button
	 * background and the counter colour.
	 */
	void updateFollowState(boolean followed, int followCount, int increment){
		int bgRes = followed?R.drawable.btn_followed:R.drawable.btn_follow;
		followButton.setBackgroundResource(bgRes);
		int textColor = ContextCompat.getColor(this,followed?R.color.orange_ff6600:R.color.gray_999999);
		followCountView.setTextColor(textColor);
		
		// The parameter shadows the field. The count, and with a nonzero increment the followed
		// flag, change when the passed count is positive or the increment is nonzero; otherwise
		// a zero count just blanks the label.
		// A count falling to 0 or below is shown as empty text and stored as 0, e.g. 1 with
		// increment -1 gives an empty label.
		if(followCount>0 || increment!=0){
			followCount += increment;
			if(followCount<=0){
				followCountView.setText("");
				this.followCount = 0;
			}else{
				followCountView.setText(String.valueOf(followCount));
				this.followCount = followCount;
			}
			if(increment>0){
				this.followed = 1;
			}else if(increment<0){
				this.followed = 0;
			}
		}else{
			followCountView.setText("");
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.ibtn_back:
			finish();
			break;
			
		case R.id.ibtn_follow:
			toggleFollow();
			break;
			
		case R.id.ibtn_share:
			// Sheet indices 0 to 4 map in order to the five share types; any other index only
			// dismisses the sheet.
			final OptionsSheet sheet = OptionsSheet.newDefaultInstance(GuideListActivity.this);
			sheet.setOptionListener(new OptionsSheet.OptionListener() {
				@Override
				public void onOptionSelected(int index) {
					sheet.dismiss();
					if (index == 0) {
						shareTo(ShareType.SinaWB);
					} else if (index == 1) {
						shareTo(ShareType.WXSession);
					} else if (index == 2) {
						shareTo(ShareType.WXTimeline);
					} else if (index == 3) {
						shareTo(ShareType.QQSession);
					} else if (index == 4) {
						shareTo(ShareType.QQZone);
					}
				}
			});
			sheet.show(getSupportFragmentManager(), "share");
			break;
		}
	}

	/**
	 * Draws items by position from the activity's strategies list, sizing every cell from the
	 * screen width.
	 */
	private class StrategyAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;
		private Context context;
		private int screenWidth;		
		/**
		 * The author text is translucent white by default and translucent dark on near-white
		 * backgrounds.
		 */
		private int translucentWhite = Color.parseColor("#60FFFFFF");
		private int strongWhite = Color.parseColor("#C4FFFFFF");
		private int strongDark = Color.parseColor("#C450504A");
		private int translucentDark = Color.parseColor("#6050504A");

		public StrategyAdapter(Context context) 
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.screenWidth = ScreenUtils.getScreenWidth(this.context);					
		}

		@Override
		public int getCount() {
			
			return strategies==null?0:strategies.size();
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
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
			final ViewHolder holder;
			
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// for newly inflated rows.
			if(convertView==null)
			{
				convertView = inflater.inflate(R.layout.strategy_list_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
							
			final Strategy strategy = (Strategy)strategies.get(position);		
			
			// Cover width is half of (screen width minus 45dp) and its height is 31/30 of that; on
			// a 1080px screen where 45dp is 135px, width is 472 and height is 472*31/30 = 487 with
			// integer division.
			final int width = (screenWidth - DensityUtils.dipToPx(this.context, 45)) / 2;			
			final int coverHeight = width * 31 / 30;
			
			android.view.ViewGroup.LayoutParams layout = holder.coverView.getLayoutParams();
			layout.height = coverHeight;
			layout.width = width;
						
			// The container takes half the screen width and the cover height plus 85dp; the outer
			// row is 5dp taller than the container.
			ViewGroup.LayoutParams containerLayout = holder.container.getLayoutParams();
			containerLayout.width = screenWidth / 2;
			containerLayout.height = coverHeight + DensityUtils.dipToPx(this.context, 85);
			
			ViewGroup.LayoutParams outerLayout = convertView.getLayoutParams();
			outerLayout.width = containerLayout.width;
			outerLayout.height = containerLayout.height + DensityUtils.dipToPx(this.context, 5);

			ImageLoader.getInstance().displayImage(strategy.cover, holder.coverView);	
			// The -1 is read only when hasBackground is set; resetting to the saved drawable first
			// stops a recycled row from keeping the previous item's colour.
			int backgroundColor = -1;
			boolean hasBackground = false;
			holder.container.setBackground(holder.defaultBackground);
			
			if(strategy.bg_color != null)
			{
				backgroundColor = Color.parseColor(strategy.bg_color);
				holder.container.setBackgroundColor(backgroundColor);
				hasBackground = true;
			}			
										
			int textColor = translucentWhite;
			
			if(hasBackground)
			{
				int red = Color.red(backgroundColor); 
				int green = Color.green(backgroundColor); 
				int blue = Color.blue(backgroundColor);
				
				// 接近白色的背景使用深色文字
				if(Math.sqrt(
					Math.pow(255 - red, 2) + 
					Math.pow(255 - green, 2) + 
					Math.pow(255 - blue, 2)
				) < 60)
				{
					textColor = translucentDark;
				}
			}
			
			// Cleared first so a recycled row does not keep the previous title when this item has
			// none.
			holder.titleView.setText("");
			if(strategy.title!=null)
			{
				holder.titleView.setEllipsize(null);
				holder.titleView.setMaxLines(2);
				holder.titleView.setText(strategy.title);
			}
			
			// The builder is set even when empty, which clears author text left on a recycled row.
			StyledTextBuilder builder = new StyledTextBuilder();

			if(strategy.user_name != null)
			{
				builder.appendWithSpans(strategy.user_name, new ForegroundColorSpan(textColor), 
					new AbsoluteSizeSpan(DensityUtils.spToPx(context, 10)));
			}
			
			holder.authorView.setText(builder);			
					
			// The play icon shows only when video equals "1".
			if(!StringUtils.isEmpty(strategy.video) && strategy.video.equals("1")) {
				holder.videoIcon.setVisibility(View.VISIBLE);
			} else {
				holder.videoIcon.setVisibility(View.GONE);
			}		

			return convertView;
		}
		
		/**
		 * Caches the row's child views; defaultBackground keeps the container's inflated
		 * background so recycled rows can be restored.
		 */
		class ViewHolder
		{
			private RelativeLayout container;
			private ImageView coverView;
			private ImageView videoIcon;
			private TextView titleView;
			private TextView authorView;
			private android.graphics.drawable.Drawable defaultBackground;
			
			ViewHolder(View convertView)
			{
				this.container = (RelativeLayout) convertView.findViewById(R.id.rl_home);
				this.coverView = (ImageView) convertView.findViewById(R.id.iv_pic);
				this.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				this.authorView = (TextView) convertView.findViewById(R.id.tv_user_name);
				this.videoIcon = (ImageView) convertView.findViewById(R.id.ib_play);
				this.defaultBackground = this.container.getBackground();
			}
		}
		
	}
	/*
	新浪微博分享
	 */
	Handler shareHandler = new Handler(){
		// Message 1 opens SinaShareActivity with the theme's cover, title and share URL; it is
		// sent after a fresh authorization and also when a valid token already exists.
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					Intent intent = new Intent(GuideListActivity.this, SinaShareActivity.class);
					intent.putExtra("obj_id", themeId);
					// Empty when no cover has been loaded yet.
					intent.putExtra("image_url", StringUtils.isEmpty(coverUrl)?"":coverUrl);
					intent.putExtra("title", getString(R.string.share_content)+getString(R.string.share_hunter)+":");
					intent.putExtra("desc", title);
					intent.putExtra("obj_type", objType);
					intent.putExtra("url", ApiUrls.buildHunterUrl(themeId, objType));
					startActivity(intent);
					break;
			}
		}
	};

	@Override
	public void onWarning(int errCode) {

	}

	/*
	qq分享
     */
	@Override
	public void onComplete(Object response) {
		// A null response toasts failure; a "ret" of "0" toasts success and reports the share
		// through CommonUtils; any other ret toasts failure; JSON without "ret" shows nothing.
		if (null == response) {
			ToastUtils.show(this, R.string.warn_share_not_success_info);
			return;
		}
		try {
			JSONObject obj = new JSONObject(response.toString());
			if (obj.has("ret")){
				if (obj.getString("ret").equals("0")){
					ToastUtils.show(this, R.string.share_qq_to_success);
					CommonUtils.shareToPlatform("qq", objType, themeId, this);
				}else{
					ToastUtils.show(this, R.string.warn_share_not_success_info);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onError(com.tencent.tauth.UiError uiError) {

	}

	@Override
	public void onCancel() {
		ToastUtils.show(this, "取消分享！");
	}



	@Override
	public void onError(UiError uiError) {

	}

	@Override
	public void onComplete(Oauth2AccessToken oauth2AccessToken) {

		// Only a valid session is saved and carried on into the share; an invalid token stays in
		// the field, so the next Weibo share authorizes again.
		this.sinaToken = oauth2AccessToken;
		if(sinaToken.isSessionValid()){
			WeiboTokenStore.saveWeiboToken(this, sinaToken);
			shareHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * The two WX cases differ only in the fourth argument (0 or 1), and each stores the "theme"
	 * tag and themeId in AppConstants after starting the share.
	 */
	private void shareTo(ShareType type){
		switch (type){
			case SinaWB:
				if(sinaToken==null || !sinaToken.isSessionValid()){
					CysavikApplication.weiboApi.authorize(GuideListActivity.this, this);
				}else{
					shareHandler.sendEmptyMessage(1);
				}
				break;
			case WXSession:
				ShareUtils.shareByType(coverUrl, themeId, title, 0, 3);
				if(objType.equals("theme")){
					AppConstants.lastError = "theme";
				}else{
					AppConstants.lastError = "theme_cb";
				}
				AppConstants.lastMessage = themeId;
				break;
			case WXTimeline:
				ShareUtils.shareByType(coverUrl, themeId, title, 1, 3);
				if(objType.equals("theme")){
					AppConstants.lastError = "theme";
				}else{
					AppConstants.lastError = "theme_cb";
				}
				AppConstants.lastMessage = themeId;
				break;
			case QQSession:
				shareParams = new Bundle();
				// The QQ session and QQ zone cases build the same bundle apart from cflag (2 or
				// 1).
				shareParams.putString("title", getString(R.string.share_content)+getString(R.string.share_hunter)+":"+title);
				shareParams.putString("targetUrl",  ApiUrls.buildHunterUrl(themeId, objType));
				shareParams.putString("summary", "www.shopsite.example");
				shareParams.putString("imageUrl", coverUrl);
				shareParams.putString("appName", getString(R.string.app_name));
				shareParams.putInt("req_type", 1);
				shareParams.putInt("cflag", 2);
				// Recreates the instance if the field has been lost, then shares with this
				// activity as the callback.
				if (tencent == null) {
					tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				}
				Tencent.setIsPermissionGranted(true);
				tencent.shareToQQ(GuideListActivity.this, shareParams,this);
				break;
			case QQZone:
				shareParams = new Bundle();
				shareParams.putString("title", getString(R.string.share_content)+getString(R.string.share_hunter)+":"+title);
				shareParams.putString("targetUrl",  ApiUrls.buildHunterUrl(themeId, objType));
				shareParams.putString("summary", "www.shopsite.example");
				shareParams.putString("imageUrl", coverUrl);
				shareParams.putString("appName", getString(R.string.app_name));
				shareParams.putInt("req_type", 1);
				shareParams.putInt("cflag", 1);
				if (tencent == null) {
					tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				}
				Tencent.setIsPermissionGranted(true);
				tencent.shareToQQ(GuideListActivity.this, shareParams, this);
				break;
		}

	}

	/**
	 * Forwards every result to the Weibo API when it exists and to Tencent when an instance
	 * exists; the two listed request codes are also passed to handleResultData.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(CysavikApplication.weiboApi!=null){
			CysavikApplication.weiboApi.authorizeCallback(this, requestCode, resultCode, data);
		}
		if (null != tencent) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}
		if (requestCode == 10100 || requestCode == 10102) {
			Tencent.handleResultData(data,this);
		}
	}
}
