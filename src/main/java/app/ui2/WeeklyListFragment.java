/*
 * Shows a paged, pull-to-refresh list of weekly subjects fetched by POST from the "weeklies"
 * endpoint, filtered by an optional style id. onViewCreated wires the list, footer and adapter,
 * then calls loadPage(1); pulling down and setStyleId also reload page 1, and onScroll asks for
 * the next page once the last row is visible. loadPage sends the request, and its callback ignores
 * any response but the latest one. It appends the parsed subjects to the shared list and updates
 * currentPage, hasMore, loading and the footer. Tapping a row opens LookbookListWeeklyActivity
 * with that subject.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cysavik.R;
import com.cysavik.activity.LookbookListWeeklyActivity;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Subject;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.common.ScreenUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WeeklyListFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Holds the most recently sent request, so callbacks from earlier requests can tell they are
	 * stale.
	 */
	private Request weeklyRequest;
	private LinearLayout footerView;

	// listview
	private List subjects = new ArrayList();
	/**
	 * The adapter holds the same list instance as subjects, so rows added to subjects appear after
	 * notifyDataSetChanged.
	 */
	private SubjectAdapter adapter;
	private PullToRefreshListView refreshListView;

	// 分页参数
	private boolean loading;
	/**
	 * Starts false, so scrolling loads nothing more until a response with at least 20 rows
	 * arrives.
	 */
	boolean hasMore;
	/**
	 * Last page that returned rows; page below is the page of the request in flight.
	 */
	private int currentPage = 0;
	private int page;
	private RequestBody request;
	private String styleId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_weekly_list,
				container, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {
		// Uses id rather than position because position also counts header views; the footer's id
		// of -1 fails the range check.
		int index = (int) id;
		if (index > -1 && index < subjects.size()) {
			Intent intent = new Intent(getActivity(), LookbookListWeeklyActivity.class);
			intent.putExtra("week", (Parcelable) subjects.get(index));
			startActivity(intent);
		}
	}

	// 滚动到底部时加载下一页
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	                     int visibleItemCount, int totalItemCount) {
		// The loading guard stops a second request while one is pending. Example: 20 rows plus the
		// footer gives total 21, and first 15 plus visible 6 reaches 21, so page currentPage + 1
		// is requested.
		if (hasMore && !loading && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadPage(currentPage + 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();

		if (bundle != null) {
			styleId = bundle.getString("style_id");
		}

		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listview);
		//只有下拉功能
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> listView) {
				loadPage(1);
			}
		});

		ListView listView = refreshListView.getRefreshableView();
		// listView is passed as parent only for layout params; the footer is attached separately
		// below.
		footerView = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.fragment_lookbook_list_load_more, listView, false);

		listView.setOnItemClickListener(this);
		// The footer is added before setAdapter, as older Android versions require.
		listView.addFooterView(footerView);

		listView.setOnScrollListener(this);
		//不在ListView的头部和尾部显示分隔线
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);

		adapter = new SubjectAdapter(getActivity(), subjects);

		listView.setAdapter(this.adapter);

		loadPage(1);
	}

	/**
	 * Reloads from page 1; the callback uses adapter and refreshListView, which are set in
	 * onViewCreated.
	 */
	public void setStyleId(String styleId) {
		this.styleId = styleId;
		loadPage(1);
	}

	private class SubjectAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List subjects;

		public SubjectAdapter(Context context, List subjects) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.subjects = subjects;
		}

		@Override
		public Subject getItem(int position) {
			return (Subject) this.subjects.get(position);
		}

		@Override
		public int getCount() {
			return this.subjects.size();
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id that onItemClick reads back.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this.inflater.inflate(
						R.layout.fragment_weekly_list_item, parent, false);
				convertView.setTag(new ViewHolder(convertView));
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			Subject d = getItem(position);
			ViewGroup.LayoutParams lp = convertView.getLayoutParams();
			// Row height scales with screen width: on a 1080 px wide screen, 1080 × 0.5417 gives
			// 585 px.
			lp.height = (int) (ScreenUtils.getScreenWidth(context) * 0.54166666666666666666666666666667);

			if (d.update != null && d.update.equals("1")) {
				holder.updateBadge.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the badge's space, whereas the live badge below uses GONE.
				holder.updateBadge.setVisibility(View.INVISIBLE);
			}

			if (d.is_live != null && Integer.parseInt(d.is_live) > 0) {
				holder.liveBadge.setVisibility(View.VISIBLE);
			} else {
				holder.liveBadge.setVisibility(View.GONE);
			}

			// The tag remembers the URL last loaded into this recycled ImageView, so rebinding the
			// same cover skips a reload.
			String coverUrl = (String) holder.cover.getTag();
			if (!TextUtils.isEmpty(d.cover)) {
				if (!d.cover.equals(coverUrl)) {
					ImageLoader.getInstance().displayImage(d.cover, holder.cover);
					holder.cover.setTag(d.cover);
				}
			} else {
				// With no cover, the pending load is cancelled, so a recycled view does not show
				// the previous row's image.
				ImageLoader.getInstance().cancelDisplayTask(holder.cover);
				holder.cover.setImageDrawable(null);
				holder.cover.setTag(null);
			}
			holder.title.setText(d.title);
			return convertView;
		}

		protected class ViewHolder {
			private ImageView cover;
			private TextView title;
			private ImageView updateBadge;
			private TextView liveBadge;

			public ViewHolder(View view) {
				this.cover = (ImageView) view.findViewById(R.id.cover);
				this.title = (TextView) view.findViewById(R.id.title);
				this.updateBadge = (ImageView) view.findViewById(R.id.update);
				this.liveBadge = (TextView) view.findViewById(R.id.live);
			}
		}
	}

	void loadPage(int page) {
		// Set before sending, so onScroll cannot start a duplicate request.
		loading = true;
		this.page = page;
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("page", String.valueOf(page));
		// A null or empty style id is sent as "0".
		builder.add("style_id", styleId != null && !StringUtils.isEmpty(styleId) ? styleId : "0");
		request = builder.build();

		weeklyRequest = new Request.Builder()
				.post(request)
				.url(ApiUrls.buildV5Url("weeklies"))
				.build();

		// Captured so each callback can check it is still the newest request.
		final Request thisRequest = weeklyRequest;
		ResultCallback resultCallback = new ResultCallback() {
			public void handleSuccess(String result) {
				if (thisRequest != weeklyRequest) {
					return;
				}
				if (!StringUtils.isEmpty(result)) {
					try {
						Type responseType = new TypeToken<JSONResult<List<Subject>>>() {
						}.getType();

						JSONResult<List<Subject>> r = new Gson().fromJson(
								result, responseType);

						if (r != null && r.code == 0 && r.data != null) {
							// The list is cleared only once a valid response for page 1 arrives, so
							// old rows stay visible while refreshing and after a failed request.
							if (WeeklyListFragment.this.page == 1) {
								subjects.clear();
							}
							subjects.addAll(r.data);

							// currentPage advances only when rows arrive. Fewer than 20 rows ends
							// paging: 7 rows hide the footer, while 20 rows on page 2 let the next
							// scroll request page 3.
							if (r.data.size() > 0) {
								currentPage = WeeklyListFragment.this.page;

								if (r.data.size() < 20) {
									hasMore = false;
								} else {
									hasMore = true;
								}
							} else {
								hasMore = false;
							}
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					}

					// Reached even after a parse error or a non-zero code, so loading is cleared
					// while hasMore keeps its old value.
					loading = false;
					adapter.notifyDataSetChanged();
					refreshListView.onRefreshComplete();

					if (hasMore) {
						footerView.setVisibility(View.VISIBLE);
					} else {
						footerView.setVisibility(View.GONE);
					}
				} else {
					// An empty body is handled as a failure.
					handleFailure(result);
				}
			}

			public void handleFailure(String defaultErrorMessage) {
				if (thisRequest != weeklyRequest) {
					return;
				}
				// Rows and hasMore are kept, so scrolling to the bottom again retries the same
				// page.
				refreshListView.onRefreshComplete();
				loading = false;
			}

			@Override
			public void onReqFailed(Object o) {
				handleFailure((String) o);
			}

			@Override
			public void onReqSuccess(Object o) {
				handleSuccess((String) o);
			}
		};

		RequestHelper.enqueueRequest(weeklyRequest, new MainThreadCallback(resultCallback));
	}
}
