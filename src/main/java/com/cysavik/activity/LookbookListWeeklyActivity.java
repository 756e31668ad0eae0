/*
 * Shows the lookbooks of one weekly subject, passed in the intent as the "week" extra, and lets
 * the user share that subject. setDatas posts the subject's weekly_id to the lookbook_list_weekly
 * endpoint and sends any non-empty reply to the main-looper handler as message 1. That message is
 * parsed with Gson, its entries are appended to lookbooks, and a new LookbookAdapter is bound. The
 * share button opens an OptionsSheet whose choice goes through share(): the SinaWB branch may
 * authorize first and then reaches SinaShareActivity through message 2, while the QQ branches
 * report back through onComplete(Object). Tapping a row opens LookbookItemsActivity for that
 * lookbook.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysavik.base.activity.BaseActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Lookbook;
import com.cysavik.model.ShareType;
import com.cysavik.model.Subject;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.common.ScreenUtils;
import app.calendar.AppConstants;
import app.calendar.ImageOptions;
import app.calendar.ShareUtils;
import app.calendar.WeiboTokenStore;
import app.ui2.OptionsSheet;

import app.share.ShareCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LookbookListWeeklyActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ShareCallback {

	private ImageButton backButton;
	private ImageButton shareButton;
	private TextView titleView;
	private ListView listView;
	private LookbookAdapter adapter;
	private Request call;
	private RequestBody request;
	/**
	 * Accumulates every parsed response; the adapter is built on this same list, so onItemClick
	 * positions index it directly.
	 */
	private ArrayList<Lookbook> lookbooks = new ArrayList();
	/**
	 * Set from the "week" extra in initDatas and may be null, in which case the title stays unset
	 * and the QQ share Bundle gets no subject fields.
	 */
	private Subject subject;

	/**
	 * Rebuilt on each QQ share and passed to shareToQQ.
	 */
	private Bundle shareParams;
	/**
	 * Bound to the main looper, so both cases touch views on the UI thread whatever thread posts
	 * the message; message 1 carries the raw response string, message 2 has no payload.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;

			switch (what) {
			case 1:
				try {
					String resp = msg.obj.toString();

					// The anonymous TypeToken subclass keeps the full generic type, so Gson can
					// build Lookbook objects inside JSONResult.data.
					Type listType = new TypeToken<JSONResult<List<Lookbook>>>() {
					}.getType();
					Gson gson = new Gson();
					JSONResult<List<Lookbook>> result = gson.fromJson(resp,
							listType);

					// Only code 0 with a non-null data list adds entries; any other result leaves
					// lookbooks unchanged but the adapter is still rebound below. Entries are
					// appended, so a second response would add to the earlier ones rather than
					// replace them.
					if (result != null && result.code == 0) {
						List<Lookbook> list = result.data;
						if (list != null) {
							lookbooks.addAll(list);
						}
					}

				} catch (JsonParseException e) {
					// a malformed response leaves the list as it is
				}

				if (lookbooks != null) {
					// A fresh adapter is bound on every message 1 instead of notifying the
					// previous one.
					adapter = new LookbookAdapter(LookbookListWeeklyActivity.this,
							lookbooks);
					listView.setAdapter(adapter);
				}

				break;

			case 2:
				// Builds the share screen from the current subject; every sender of message 2
				// first checks that subject is non-null.
				intent = new Intent(LookbookListWeeklyActivity.this,
						SinaShareActivity.class);
				intent.putExtra("obj_id", subject.weekly_id);
				intent.putExtra("image_url", subject.cover);
				intent.putExtra("title", "推荐悦尚精彩专题:");
				intent.putExtra("desc", subject.title);
				intent.putExtra("obj_type", "subject");
				intent.putExtra("url", ApiUrls.buildTopicUrl(subject.weekly_id));
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	private Message message;

	@Override
	public void onComplete(Oauth2AccessToken token) {
		accessToken = token;
		if (accessToken.isSessionValid()) {
			WeiboTokenStore.saveWeiboToken(this, accessToken);
			if (subject != null) {
				handler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	public void onComplete(Object o) {
		if (o == null) {
			ToastUtils.show(this, "分享失败！");
			return;
		}
		JSONObject jsonResponse;
		try {
			jsonResponse = new JSONObject(o.toString());
			String ret = "";
			if (jsonResponse.has("ret")) {
				ret = jsonResponse.getString("ret");
				if (ret.equals("0")) {
					ToastUtils.show(this, "分享成功！");
					CommonUtils.shareToPlatform("qq", "subject", subject.weekly_id, this);
				} else {
					ToastUtils.show(this, "分享失败！");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onError(UiError arg0) {

	}

	@Override
	public void onWarning(int code) {

	}

	/**
	 * The two WX cases differ only in the second argument to ShareUtils.shareTopic (0 for
	 * WXSession, 1 for WXTimeline) and record the subject in AppConstants afterwards. The two QQ
	 * cases build the same Bundle and differ only in cflag (1 for QQZone, 2 for QQSession).
	 */
	private void share(ShareType type) {
		switch (type) {
		case WXSession:
			if (subject != null) {
				ShareUtils.shareTopic(subject.cover, 0, subject.weekly_id,
						subject.title);
			}
			AppConstants.lastError = "subject";
			AppConstants.lastMessage = subject.weekly_id;
			break;
		case WXTimeline:
			if (subject != null) {
				ShareUtils.shareTopic(subject.cover, 1, subject.weekly_id,
						subject.title);
			}
			AppConstants.lastError = "subject";
			AppConstants.lastMessage = subject.weekly_id;
			break;
		case SinaWB:
			// Without a valid token, authorize hands the result to onComplete(Oauth2AccessToken),
			// which sends message 2 itself.
			if (accessToken == null || !accessToken.isSessionValid()) {
				CysavikApplication.weiboApi.authorize(this, this);
			} else {
				if (subject != null) {
					handler.sendEmptyMessage(2);
				}
			}
			break;
		case QQZone:
			shareParams = new Bundle();
			if (subject != null) {
				shareParams.putString("title", "推荐悦尚精彩专题:"
						+ subject.title);
				shareParams.putString("targetUrl",
						ApiUrls.buildTopicUrl(subject.weekly_id));
				shareParams.putString("summary",
						"www.stylehub.example");
				shareParams.putString("imageUrl",
						subject.cover);
			}
			shareParams.putString("appName", "悦尚");
			shareParams.putInt("req_type", 1);
			shareParams.putInt("cflag", 1);
			// Created on the first QQ share and kept, so later shares and onActivityResult reuse
			// it.
			if (tencent == null) {
				tencent = Tencent.createInstance(
				"YOUR_QQ_APP_ID",
				this.getApplicationContext());
			}
			Tencent.setIsPermissionGranted(true);
			tencent.shareToQQ(this, shareParams, this);
			break;
		case QQSession:
			shareParams = new Bundle();
			if (subject != null) {
				shareParams.putString("title", "推荐悦尚精彩专题:"
						+ subject.title);
				shareParams.putString("targetUrl",
						ApiUrls.buildTopicUrl(subject.weekly_id));
				shareParams.putString("summary",
						"www.stylehub.example");
				shareParams.putString("imageUrl",
						subject.cover);
			}
			shareParams.putString("appName", "悦尚");
			shareParams.putInt("req_type", 1);
			shareParams.putInt("cflag", 2);
			if (tencent == null) {
				tencent = Tencent.createInstance(
						"YOUR_QQ_APP_ID",
						this.getApplicationContext());
			}
			Tencent.setIsPermissionGranted(true);
			tencent.shareToQQ(this, shareParams, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void ResumeDatas() {

	}

	@Override
	public void initDatas() {
		subject = (Subject) getIntent().getParcelableExtra("week");
		shareButton.setImageResource(R.drawable.ic_share_24dp);
		if (subject != null) {
			titleView.setText(subject.title);
		}
	}

	@Override
	public void initViews() {
		backButton = (ImageButton) findViewById(R.id.top_bar_back);
		titleView = (TextView) findViewById(R.id.top_bar_title);
		shareButton = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		listView = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (CysavikApplication.weiboApi != null) {
			CysavikApplication.weiboApi.authorizeCallback(this, requestCode, resultCode, data);
		}
		if (tencent != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}
		// Results for request codes 10100 and 10102 are also passed to Tencent.handleResultData,
		// with this activity as the listener.
		switch (requestCode) {
			case 10100:
			case 10102:
				Tencent.handleResultData(data, this);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		case R.id.top_bar_rightBtn:
			// The option index picks the target: 0 SinaWB, 1 WXSession, 2 WXTimeline, 3 QQSession,
			// 4 QQZone; any other index only dismisses the sheet.
			final OptionsSheet sheet = OptionsSheet.newDefaultInstance(this);
			sheet.setOptionListener(new OptionsSheet.OptionListener() {

				@Override
				public void onOptionSelected(int which) {
					sheet.dismiss();
					if (which == 0) {
						share(ShareType.SinaWB);
					} else if (which == 1) {
						share(ShareType.WXSession);
					} else if (which == 2) {
						share(ShareType.WXTimeline);
					} else if (which == 3) {
						share(ShareType.QQSession);
					} else if (which == 4) {
						share(ShareType.QQZone);
					}
				}
			});
			sheet.show(getSupportFragmentManager(), "share");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The ListView has no header, so position indexes lookbooks directly.
		intent = new Intent(this, LookbookItemsActivity.class);
		intent.putExtra("lookbook_id", lookbooks.get(position).lookbook_id);
		launchIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.weekly_list_activity);
	}

	@Override
	public void setDatas() {
		// The weekly_id is sent as form data. Only a non-empty success body reaches the handler; a
		// failed request is ignored and leaves the list empty.
		request = new FormBody.Builder()
				.add("weekly_id", subject.weekly_id).build();
		call = new Request.Builder().post(request)
				.url(ApiUrls.buildV5Url("lookbook_list_weekly"))
				.build();
		RequestHelper.enqueueRequest(call, new MainThreadCallback(
				new ResultCallback() {

					@Override
					public void onReqSuccess(Object result) {
						handleSuccess((String) result);
					}

					public void handleSuccess(String result) {
						if (!StringUtils.isEmpty(result)) {
							message = new Message();
							message.what = 1;
							message.obj = result;
							handler.sendMessage(message);
						}
					}

					@Override
					public void onReqFailed(Object errorMsg) {
						handleFailure((String) errorMsg);
					}

					public void handleFailure(String errorMsg) {

					}
				}));

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public void setListener() {
		// Both top-bar buttons go to onClick and row taps go to onItemClick.
		shareButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Binds each Lookbook to a lookbook_detail_list_item row and opens the owner's home screen
	 * when an avatar is tapped.
	 */
	private class LookbookAdapter extends BaseAdapter implements
			View.OnClickListener {
		private List lookbooks;
		private LayoutInflater inflater;
		private Context context;
		/**
		 * Read once at construction; every row's height is derived from it.
		 */
		private int screenWidth;

		public LookbookAdapter(Context context, List lookbooks) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.lookbooks = lookbooks;
			screenWidth = ScreenUtils.getScreenWidth(context);
		}

		@Override
		public int getCount() {
			if (lookbooks == null) {
				return 0;
			}
			return lookbooks.size();
		}

		@Override
		public Lookbook getItem(int position) {
			return (Lookbook) lookbooks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LookbookViewHolder holder;
			// A row is inflated only when no recycled view is supplied; its holder is stored as
			// the tag and read back in both cases.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.lookbook_detail_list_item, parent, false);
				holder = new LookbookViewHolder(convertView);
				convertView.setTag(holder);
			}
			holder = (LookbookViewHolder) convertView.getTag();
			Lookbook lookbook = (Lookbook) lookbooks.get(position);

			// Keeps rows at a 62:59 height-to-width ratio using integer division; for example, a
			// 1080 px screen gives 1080 * 62 / 59 = 1134 px.
			int viewHeight = screenWidth * 62 / 59;
			convertView.getLayoutParams().height = viewHeight;
			holder.titleView.setText(lookbook.title);

			// For uname "amy" and pcnt "12" this builds "Collected by amy，12图"; a null uname is
			// skipped, and the count part is skipped when pcnt is 0 or less.
			StringBuilder itemsBuilder = new StringBuilder()
					.append("Collected by ");
			if (lookbook.uname != null) {
				itemsBuilder.append(lookbook.uname);
			}
			int pcnt = Integer.parseInt(lookbook.pcnt);
			if (pcnt > 0) {
				itemsBuilder.append("，").append(pcnt).append("图");
			}

			holder.collectedView.setText(itemsBuilder);
			// The badge shows when vcnt plus first_v is positive (for example 0 + 1), and is
			// otherwise hidden so a recycled row does not keep it.
			int vCnt = Integer.parseInt(lookbook.vcnt)
					+ Integer.parseInt(lookbook.first_v);
			if (vCnt > 0) {
				holder.badgeView.setVisibility(View.VISIBLE);
				holder.badgeView.setText(R.string.ic_stars_white);
				Drawable drawable = ContextCompat.getDrawable(context,
						R.drawable.black_star);
				int iconSize = DensityUtils.dpToPixels(context, 10);
				// setCompoundDrawables needs explicit bounds, here a 10 dp square.
				drawable.setBounds(0, 0, iconSize, iconSize);
				holder.badgeView
						.setCompoundDrawables(drawable, null, null, null);
			} else {
				holder.badgeView.setVisibility(View.GONE);
			}

			// An empty goods_num hides the goods label the same way a count of zero does.
			if (!TextUtils.isEmpty(lookbook.goods_num)) {
				int goodsCount = Integer.parseInt(lookbook.goods_num);
				if (goodsCount > 0) {
					holder.goodsView.setVisibility(View.VISIBLE);
					holder.goodsView.setText(goodsCount
							+ context.getResources().getString(
									R.string.goods_number_suffix));
					Drawable drawable = ContextCompat.getDrawable(context,
							R.drawable.ic_cart);
					int iconSize = DensityUtils.dpToPixels(context, 10);
					drawable.setBounds(0, 0, iconSize, iconSize);
					holder.goodsView.setCompoundDrawables(drawable, null, null,
							null);
				} else {
					holder.goodsView.setVisibility(View.GONE);
				}
			} else {
				holder.goodsView.setVisibility(View.GONE);
			}

			// The cover's tag remembers the URL last requested for this ImageView, so a recycled
			// row already showing the same cover skips the reload.
			String tagUrl = (String) holder.coverView.getTag();
			if (tagUrl == null || !tagUrl.equals(lookbook.cover)) {
				ImageLoader.getInstance().displayImage(lookbook.cover,
						holder.coverView);
				holder.coverView.setTag(lookbook.cover);
			}

			// The avatar carries the uid as its tag for onClick and is reloaded on every bind with
			// a 20 dp radius and a loading placeholder.
			holder.avatarView.setOnClickListener(this);
			holder.avatarView.setTag(lookbook.uid);
			int radius = DensityUtils.dpToPx(context, 20);
			ImageLoader.getInstance().displayImage(
					lookbook.uavatar,
					holder.avatarView,
					ImageOptions.createOptions(R.drawable.ic_loading_default,
							radius, 0));

			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_avatar:
				String uid = (String) v.getTag();
				Intent intent = new Intent(context, UserHomeActivity.class);
				intent.putExtra("uid", uid);
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Keeps a row's child views, looked up once when the row is inflated.
	 */
	private class LookbookViewHolder {
		ImageView coverView;
		TextView titleView;
		TextView collectedView;
		TextView badgeView;
		TextView goodsView;
		ImageView avatarView;

		public LookbookViewHolder(View convertView) {
			coverView = (ImageView) convertView.findViewById(R.id.lookbook_cover);
			titleView = (TextView) convertView.findViewById(R.id.lookbook_title);
			collectedView = (TextView) convertView
					.findViewById(R.id.collected_tip);
			badgeView = (TextView) convertView.findViewById(R.id.badge);
			goodsView = (TextView) convertView.findViewById(R.id.goods_number);
			avatarView = (ImageView) convertView.findViewById(R.id.user_avatar);
		}
	}
}
