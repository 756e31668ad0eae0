/*
 * Shows a paged two-column grid of trends for one year and trend type, filtered by season, with a
 * drop-down to pick one season or all of them. onCreate reads the year, type and season list from
 * the launching intent and joins the season ids into seasonIds. initViews then builds the grid and
 * requests page 1. loadPage posts type, season_id and page, and fills the shared trends list that
 * TrendGridAdapter draws. Scrolling to the end and stopping loads the next page, and picking a
 * season resets to page 1.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.common.ScreenUtils;
import app.text.StyledTextBuilder;
import app.ui2.UnlockDialogFragment;

import com.cysavik.R;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Season;
import com.cysavik.model.Trend;
import com.cysavik.model.TrendType;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshFHGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class AnnualTrendListActivity extends AppCompatActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, DFBroadcastReceiver.ReceiveCallback {
	private ImageButton backButton;
	private Button rightButton;
	private TextView titleView;
	private TextView seasonView;
	private LinearLayout seasonSelector;
	private PullToRefreshFHGridView refreshGrid;
	private LinearLayout footerView;
	/**
	 * Raw list of Trend objects shared by the grid adapter and onItemClick; page 1 results replace
	 * it and later pages append to it.
	 */
	private List trends = new ArrayList<>();
	private PopupWindow seasonPopup;
	private ListView seasonList;
	private SeasonAdapter seasonAdapter;
	private TrendGridAdapter gridAdapter;

	private String year;
	private TrendType trendType;
	/**
	 * Seasons passed in by the launching intent; may be null, in which case the season popup has
	 * only the select-all row.
	 */
	private ArrayList seasons;
	private Season currentSeason;
	/**
	 * Comma-joined season ids sent as season_id; holds either all seasons or the one picked in the
	 * popup, and loadPage compares it to drop stale responses.
	 */
	private String seasonIds = "";

	/**
	 * Page of the most recent request; callbacks for any other page are ignored.
	 */
	private int page;
	/**
	 * Highest page that returned at least one item; load-more requests the page after it, and
	 * loading page 1 resets it to 0.
	 */
	private int lastLoadedPage = 0;
	private boolean loading;
	/**
	 * True when the last page came back full (20 or more items); gates load-more and the footer's
	 * visibility.
	 */
	private boolean hasMore;
	/**
	 * Set in onScroll when the end of the grid is visible and consumed in onScrollStateChanged
	 * once scrolling stops.
	 */
	private boolean loadMore;
	private DFBroadcastReceiver receiver;
	private LocalBroadcastManager broadcastManager;
	private RequestBody formBody;
	private Request httpRequest;

	/**
	 * Rebuilds seasonIds from scratch by joining each non-null season's id with commas, e.g. ids
	 * 3, null, 7 give "3,7"; a null list gives "". It uses currentSeason as its loop variable, so
	 * afterwards that field holds the list's last element.
	 */
	private void buildSeasonIds() {
		seasonIds = "";
		if (seasons != null) {
			for (int i = 0; i < seasons.size(); i++) {
				currentSeason = (Season) seasons.get(i);
				if (currentSeason != null) {
					if (!StringUtils.isEmpty(seasonIds)) {
						seasonIds += ",";
					}
					seasonIds += currentSeason.season_id;
				}
			}
		}
	}

	private void showSeasonPopup() {
		// onClick calls this only while seasonPopup is null, and each new SeasonAdapter starts
		// with the current seasonIds as its selection.
		View popupView = getLayoutInflater().inflate(R.layout.season_popup, null, false);
		seasonPopup = new PopupWindow(popupView);
		seasonPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		seasonPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		seasonPopup.setFocusable(true);
		seasonPopup.setOutsideTouchable(true);
		// A touch that reaches the popup's root view dismisses it and clears the field, so the
		// next tap on the selector builds a fresh popup. Returning false leaves the event
		// unconsumed.
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (seasonPopup != null && seasonPopup.isShowing()) {
					seasonPopup.dismiss();
					seasonPopup = null;
				}
				return false;
			}
		});
		seasonList = (ListView) popupView.findViewById(R.id.season_list);
		seasonAdapter = new SeasonAdapter(this);
		seasonList.setAdapter(seasonAdapter);
	}

	private void initViews() {
		// The receiver registered here is unregistered in onDestroy.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		receiver = new DFBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.cysavik.user.RESTART_SESSION");
		intentFilter.addAction("cn.cysavik.user.LOGIN");
		intentFilter.addAction("cn.cysavik.user.LOGOUT");
		broadcastManager.registerReceiver(receiver, intentFilter);

		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.right_button);
		rightButton.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.title_text);
		// Must run after onCreate has read year and trendType from the intent, since both are used
		// here and in loadPage.
		titleView.setText(year + trendType.name + getString(R.string.season));
		seasonView = (TextView) findViewById(R.id.season_text);
		seasonSelector = (LinearLayout) findViewById(R.id.show_season_button);
		seasonSelector.setOnClickListener(this);
		refreshGrid = (PullToRefreshFHGridView) findViewById(R.id.trend_grid);
		GridViewWithHeaderAndFooter grid = refreshGrid.getRefreshableView();
		footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.text_footer, null);
		// loadPage shows or hides this footer according to hasMore.
		grid.addFooterView(footerView);
		refreshGrid.setOnScrollListener(this);
		refreshGrid.setOnItemClickListener(this);
		gridAdapter = new TrendGridAdapter(this);
		refreshGrid.setAdapter(gridAdapter);
		loadPage(1);
	}

	/**
	 * A new call supersedes any earlier in-flight request, because both callbacks discard results
	 * whose page or season ids no longer match the activity's fields.
	 */
	private void loadPage(int page) {
		loading = true;
		this.page = page;
		if (page == 1) {
			lastLoadedPage = 0;
		}
		// Snapshots of the page and filter this request was made for, compared against the live
		// fields when the response arrives.
		final int requestPage = page;
		final String requestSeasonIds = seasonIds;
		MainThreadCallback handler = new MainThreadCallback(new ResultCallback<String>() {
			@Override
			public void onReqSuccess(String response) {
				// Drops responses for a superseded request, e.g. page 2 of the old season arriving
				// after the user switched seasons and page 1 was requested.
				if (requestPage != AnnualTrendListActivity.this.page || !TextUtils.equals(requestSeasonIds, seasonIds)) {
					return;
				}
				if (!StringUtils.isEmpty(response)) {
					try {
						Gson gson = new Gson();
						Type type = new TypeToken<JSONResult<List<Trend>>>(){}.getType();
						JSONResult<List<Trend>> result = gson.fromJson(response, type);
						// A non-zero code or a parse error leaves trends as it was; the refresh
						// spinner and footer are still updated below.
						if (result != null && result.code == 0) {
							if (AnnualTrendListActivity.this.page == 1) {
								trends.clear();
							}
							if (result.data != null) {
								trends.addAll(result.data);
								if (result.data.size() > 0) {
									lastLoadedPage = AnnualTrendListActivity.this.page;
								}
								// A full page of 20 means more may exist. Example: page 1 returns
								// 20 items, so lastLoadedPage becomes 1 and the footer shows; page
								// 2 returns 7, so lastLoadedPage becomes 2, hasMore turns false
								// and the footer hides.
								hasMore = result.data.size() < 20 ? false : true;
							} else {
								hasMore = false;
							}
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					// Runs for any non-empty response body, including after a parse error, when
					// hasMore keeps its earlier value.
					refreshGrid.onRefreshComplete();
					if (hasMore) {
						footerView.setVisibility(View.VISIBLE);
					} else {
						footerView.setVisibility(View.GONE);
					}
					loading = false;
					gridAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onReqFailed(String response) {
				// Same staleness check as on success; a current failure ends the refresh and
				// clears loading so another load can start.
				if (requestPage != AnnualTrendListActivity.this.page || !TextUtils.equals(requestSeasonIds, seasonIds)) {
					return;
				}
				refreshGrid.onRefreshComplete();
				loading = false;
			}
		});
		String base = ApiUrls.buildV5Url(ApiUrls.trendAllList);
		// season_id carries either the joined ids of all seasons or the single id chosen in the
		// popup.
		formBody = new FormBody.Builder()
				.add("type", trendType.type)
				.add("season_id", seasonIds)
				.add("page", String.valueOf(page))
				.build();

		httpRequest = new Request.Builder()
				.post(formBody)
				.url(base)
				.build();

		RequestHelper.enqueueRequest(httpRequest, handler);
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			switch (action) {
				case "cn.cysavik.user.LOGIN":
				case "cn.cysavik.user.LOGOUT":
				case "cn.cysavik.user.RESTART_SESSION":
					// Lock icons depend on the current user's VIP flag, so redrawing the rows is
					// enough; the loaded data is not fetched again.
					gridAdapter.notifyDataSetChanged();
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button:
				this.finish();
				break;
			case R.id.show_season_button:
				// The popup is built on the first tap, or again after a touch dismissed and
				// cleared it; it is shown only when not already visible.
				if (seasonPopup == null) {
					showSeasonPopup();
				}
				if (seasonPopup != null && !seasonPopup.isShowing()) {
					seasonPopup.showAsDropDown(v);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_annual_trend);
		Intent intent = getIntent();
		year = intent.getStringExtra("year");
		trendType = intent.getParcelableExtra("type_content");
		seasons = intent.getParcelableArrayListExtra("season_content");
		// seasonIds must be built before initViews, whose first loadPage sends it.
		buildSeasonIds();
		initViews();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The id comes from getItemId, which returns the position; the bounds check ignores any id
		// outside trends.
		if ((int) id > -1 && (int) id < trends.size()) {
			Trend trend = (Trend) trends.get((int) id);
			// Same lock rule as the grid's lock icon: a positive view_lock for a non-VIP user
			// shows the unlock dialog, told whether the user has a discount, instead of opening
			// the detail screen.
			if (Integer.parseInt(trend.view_lock) > 0 && User.getCurrentUser().getIs_vip() == 0) {
				UnlockDialogFragment unlockDialogFragment = UnlockDialogFragment.newInstance(
						User.getCurrentUser().getDiscount() > 0);
				unlockDialogFragment.show(getSupportFragmentManager(), "vip");
			} else {
				Intent intent = new Intent(this, TrendInfoActivity.class);
				intent.putExtra("trend_id", ((Trend) trends.get((int) id)).trend_id);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only flags the request here; the load happens once scrolling stops, so repeated onScroll
		// calls during a fling lead to one request, and no flag is set while a request is in
		// flight.
		if (hasMore && !loading) {
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				loadMore = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& loadMore) {
			loadMore = false;
			// Asks for the page after the last one that returned data rather than page + 1, so
			// after a failed request the same page is asked for again.
			loadPage(lastLoadedPage + 1);
		}
	}

	/**
	 * Lists a select-all row at position 0 followed by one row per season; tapping a row filters
	 * the grid by that row's ids.
	 */
	private class SeasonAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		/**
		 * Initialized from seasonIds when the adapter is built and updated on each pick; rows
		 * whose id equals it are highlighted.
		 */
		private String selectedSeasonId = seasonIds;
		private SeasonClickListener clickListener;

		public SeasonAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			clickListener = new SeasonClickListener();
		}

		@Override
		public int getCount() {
			// One extra row for select-all, so a null season list still yields that single row.
			int count;
			if (seasons != null) {
				count = seasons.size() + 1;
			} else {
				count = 1;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			if (seasons != null) {
				// Shifted by one because position 0 is the select-all row; getView handles
				// position 0 before reaching this.
				return seasons.get(position - 1);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View contentView;
			SeasonViewHolder holder;
			if (convertView == null) {
				contentView = inflater.inflate(R.layout.season_list_item, parent, false);
				holder = new SeasonViewHolder(contentView);
				contentView.setTag(holder);
			} else {
				contentView = convertView;
				holder = (SeasonViewHolder) contentView.getTag();
			}
			holder.nameView.setGravity(Gravity.CENTER);
			// first item of season list, select all
			if (position == 0) {
				holder.nameView.setText(R.string.select_all);
				Season season = new Season();
				season.name = getString(R.string.select_all);
				// Rebuilding here takes the full joined list each time row 0 is drawn and then
				// restores seasonIds, so this row's id is always all seasons.
				String currentSeasonIds = seasonIds;
				buildSeasonIds();
				season.season_id = seasonIds;
				seasonIds = currentSeasonIds;
				holder.nameView.setTag(season);
				holder.nameView.setOnClickListener(clickListener);
				// With exactly one season, its id equals the joined id, so this row and that
				// season's row are both highlighted.
				if (selectedSeasonId.equals(season.season_id)) {
					holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
				} else {
					holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.textColorDark));
				}
				return contentView;
			}

			Season season = (Season) getItem(position);
			if (season != null) {
				holder.nameView.setText(season.name);
				holder.nameView.setTag(season);
				holder.nameView.setOnClickListener(clickListener);
				if (selectedSeasonId.equals(season.season_id)) {
					holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
				} else {
					holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.textColorDark));
				}
			}
			return contentView;
		}

		class SeasonViewHolder {
			private TextView nameView;

			SeasonViewHolder(View view) {
				nameView = (TextView) view.findViewById(R.id.season_name_text);
			}
		}

		private class SeasonClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// Sets the filter before loadPage(1), so the new request carries it and any
				// response for the old filter is discarded, then refreshes the highlight and
				// closes the popup.
				if (v.getId() == R.id.season_name_text) {
					Season season = (Season) v.getTag();
					seasonIds = season.season_id;
					seasonView.setText(season.name);
					selectedSeasonId = season.season_id;
					seasonAdapter.notifyDataSetChanged();
					seasonPopup.dismiss();
					loadPage(1);
				}
			}
		}
	}

	/**
	 * Draws each trend as a half-screen-wide cell, sizing the cover from the screen width and
	 * choosing text and icon colours that contrast with the trend's background colour.
	 */
	private class TrendGridAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private int screenWidth;
		private int screenHeight;
		/**
		 * ARGB colours: light text for dark backgrounds and dark text for near-white ones, each
		 * with a more transparent variant for the secondary line.
		 */
		private int lightTextColor = Color.parseColor("#C4FFFFFF");
		private int lightSubTextColor = Color.parseColor("#60FFFFFF");
		private int darkTextColor = Color.parseColor("#C450504A");
		private int darkSubTextColor = Color.parseColor("#6050504A");

		public TrendGridAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			screenWidth = ScreenUtils.getScreenWidth(context);
			screenHeight = ScreenUtils.getScreenHeight(context);
		}

		@Override
		public int getCount() {
			return trends.size();
		}

		@Override
		public Object getItem(int position) {
			return trends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TrendViewHolder holder;
			View contentView;
			if (convertView == null) {
				contentView = inflater.inflate(R.layout.fh_trend_list_item, parent, false);
				holder = new TrendViewHolder(contentView);
				contentView.setTag(holder);
			} else {
				contentView = convertView;
				holder = (TrendViewHolder) contentView.getTag();
			}
			Trend trend = (Trend) getItem(position);
			// Two covers share the width minus 45dp of spacing. Example at 1080px wide and density
			// 3: (1080 - 135) / 2 = 472px wide and 472 * 31 / 30 = 487px tall; the container is
			// 540px wide and 487 + 255 = 742px tall, and the cell is 742 + 15 = 757px.
			int coverSize = (screenWidth - DensityUtils.dipToPx(context, 45.0F)) / 2;
			int coverHeight = coverSize * 31 / 30;
			ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
			params.height = coverHeight;
			params.width = coverSize;
			ViewGroup.LayoutParams containerParams = holder.coverContainer.getLayoutParams();
			containerParams.width = screenWidth / 2;
			containerParams.height = coverHeight + DensityUtils.dipToPx(context, 85.0F);
			ViewGroup.LayoutParams itemParams = contentView.getLayoutParams();
			itemParams.width = containerParams.width;
			itemParams.height = containerParams.height + DensityUtils.dipToPx(context, 5.0F);
			ImageLoader.getInstance().displayImage(trend.cover, holder.coverView);
			// -1 is only a placeholder; bgColor is read only when bg_color is set, and by then it
			// has been parsed.
			int bgColor = -1;
			int primaryTextColor = lightTextColor;
			int secondaryTextColor = lightSubTextColor;
			int goodsIcon = R.mipmap.ic_goods_grey;
			if (trend.bg_color != null) {
				bgColor = Color.parseColor(trend.bg_color);
				holder.coverContainer.setBackground(new ColorDrawable(bgColor));
			} else {
				holder.coverContainer.setBackground(holder.defaultBackground);
			}
			if (trend.bg_color != null) {
				// Example: #F0F0F0 is sqrt(3 * 15^2) ≈ 26 from white, below 60, so dark text and
				// the black goods icon are used; #C8C8C8 is sqrt(3 * 55^2) ≈ 95 away, so the light
				// defaults stay.
				int red = Color.red(bgColor);
				int green = Color.green(bgColor);
				int blue = Color.blue(bgColor);
				//过渡色计算公式：sqrt((r1-r2)*(r1-r2)+(b1-b2)*(b1-b2)+(g1-g2)*(g1-g2))
				double distance = Math.sqrt(Math.pow(255 - red, 2) + Math.pow(255 - green, 2) + Math.pow(255 - blue, 2));
				//当计算出来的过渡色小于某个值，我们就认为背景色是白色，这时就不再跟着背景色的取值
				if (distance < 60) {
					primaryTextColor = darkTextColor;
					secondaryTextColor = darkSubTextColor;
					goodsIcon = R.mipmap.ic_goods_black;
				}
			}
			if (trend.title != null) {
				holder.titleView.setText(trend.title);
			}
			// Info text is the cookbook name at 12sp in the primary colour, then the author name
			// on a new line at 10sp in the secondary colour.
			StyledTextBuilder builder = new StyledTextBuilder();
			if (trend.cookbook_name != null) {
				builder.appendWithSpans(trend.cookbook_name,
						new ForegroundColorSpan(primaryTextColor),
						new AbsoluteSizeSpan(DensityUtils.spToPx(context, 12.0F)));
			}
			if (trend.uname != null) {
				builder.appendWithSpans("\n" + trend.uname,
						new ForegroundColorSpan(secondaryTextColor),
						new AbsoluteSizeSpan(DensityUtils.spToPx(context, 10.0F)));
			}
			holder.infoView.setText(builder);
			if (!TextUtils.isEmpty(trend.goods_num)) {
				// goods_num arrives as a string; a zero count or an empty value hides the badge
				// with INVISIBLE, which keeps its space in the layout.
				int goodsCount = Integer.parseInt(trend.goods_num);
				if (goodsCount > 0) {
					holder.goodsNumView.setVisibility(View.VISIBLE);
					holder.goodsNumView.setText(goodsCount + context.getResources().getString(R.string.trend_goods_count));
					Drawable drawable = ContextCompat.getDrawable(context, goodsIcon);
					// The icon is sized in sp to match the 10sp info text, and its bounds must be
					// set because setCompoundDrawables draws with the bounds as given.
					int iconSize = DensityUtils.spToPx(context, 10.0F);
					drawable.setBounds(0, 0, iconSize, iconSize);
					holder.goodsNumView.setCompoundDrawables(drawable, null, null, null);
				} else {
					holder.goodsNumView.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.goodsNumView.setVisibility(View.INVISIBLE);
			}

			// Follows the rule onItemClick uses, so the lock icon marks cells that open the unlock
			// dialog when tapped.
			if (trend.view_lock != null && Integer.parseInt(trend.view_lock) > 0 && User.getCurrentUser().getIs_vip() == 0) {
				holder.lockIcon.setVisibility(View.VISIBLE);
			} else {
				holder.lockIcon.setVisibility(View.GONE);
			}

			// Only a video value of "1" shows the video icon.
			if (!StringUtils.isEmpty(trend.video) && trend.video.equals("1")) {
				holder.videoIcon.setVisibility(View.VISIBLE);
			} else {
				holder.videoIcon.setVisibility(View.GONE);
			}

			return contentView;
		}

		class TrendViewHolder {
			private ImageView coverView;
			private RelativeLayout coverContainer;
			private TextView titleView;
			private TextView infoView;
			private TextView goodsNumView;
			private ImageView lockIcon;
			private ImageView videoIcon;
			private Drawable defaultBackground;

			TrendViewHolder(View contentView) {
				coverContainer = (RelativeLayout) contentView.findViewById(R.id.cover_container);
				// Keeps the layout's own background, so a cell recycled from a trend with bg_color
				// can be reset when the next trend has none.
				defaultBackground = coverContainer.getBackground();
				coverView = (ImageView) contentView.findViewById(R.id.cover);
				titleView = (TextView) contentView.findViewById(R.id.title);
				infoView = (TextView) contentView.findViewById(R.id.info);
				goodsNumView = (TextView) contentView.findViewById(R.id.goods_count_text);
				lockIcon = (ImageView) contentView.findViewById(R.id.view_lock_icon);
				videoIcon = (ImageView) contentView.findViewById(R.id.is_video_icon);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews.
		broadcastManager.unregisterReceiver(receiver);
	}
}
