/*
 * Shows another user's profile screen: the user's header details, their public lookbooks in a
 * paged pull-to-refresh list, a follow toggle and a chat entry. The profile ("user_home") and
 * follow responses are handed to the handler as messages, which parses them and updates the shared
 * user and the header views. Lookbook pages ("user_lookbook") go through loadLookbooks, which
 * shares page, tempPage, isLoading and hasNext with the scroll callbacks that trigger the next
 * page. initViews must run before initDatas and setListener, because those use lv, list and the
 * header views it looks up. initDatas must also run before setDatas, which sets the adapter it
 * creates.
 */
package com.cysavik.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.Brand;
import com.cysavik.model.DFMessage;
import com.cysavik.model.GlobalData;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Lookbook;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalnera.base.util.StringUtils;

import app.adapter.LookbookGridAdapter;
import app.calendar.AppConstants;
import app.calendar.ImageUtils;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.text.StyledTextBuilder;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserHomeActivity extends BaseActivity implements OnItemClickListener, OnScrollListener {
	private Request request;
	private RequestBody rb;
	private ImageButton btn_back;
	private TextView tv_title;
	private Button btn_right;
	private TextView tv_follow;
	private TextView tv_chat;
	private PullToRefreshListView lv;
	private ListView list;
	/**
	 * Id of the profile being shown, read from the "uid" intent extra and sent with every profile
	 * and lookbook request.
	 */
	private String uid;
	private List<Lookbook> lookbooks;
	private View header;
	/**
	 * True when the last lookbook page came back full (20 items), so scrolling to the end may load
	 * another page.
	 */
	private boolean hasNext;
	private LookbookGridAdapter adapter;
	private LinearLayout footer;
	/**
	 * Set while a lookbook request is in flight, so onScroll does not queue another load on top of
	 * it.
	 */
	private boolean isLoading;
	/**
	 * Set by onScroll when the list end is reached; onScrollStateChanged only acts on it once
	 * scrolling goes idle.
	 */
	private boolean isNext;
	/**
	 * Page of the latest lookbook request; a response whose own page differs from this is stale
	 * and is dropped.
	 */
	private int page = 1;
	private RoundedImageView iv_avatar;
	private TextView tv_nick;
	private TextView tv_signature;
	private TextView tv_honor;
	private ImageView iv_honor;
	private TextView tv_city;
	private List<Brand> brands = new ArrayList<Brand>();
	private ListView list_brand;
	private User user;
	private BrandAdapter brandAdapter;
	private TextView tv_brand;
	private Message msg2;
	private List<Lookbook> tempBooks = new ArrayList<Lookbook>();
	private TextView tv_title_note;
	/**
	 * Last page that returned at least one lookbook; the next scroll load asks for tempPage + 1,
	 * so an empty page is asked for again rather than skipped.
	 */
	private int tempPage = 0;
	private TextView tv_no_note;
	private TextView tv_no_access;
	/**
	 * Runs results on the thread it was created on, switching on msg.what: 1 is profile JSON, 3 is
	 * a follow response and 4 moves buffered lookbooks into the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 1:
				try {
					Type type = new TypeToken<JSONResult<User>>() {
					}.getType();
					JSONResult<User> result = new Gson().fromJson(msg.obj.toString(), type);
					// Code 0 with data merges the server fields into the existing user, then shows
					// the header, which initViews keeps hidden until this point.
					if (null != result && result.code == 0) {
						if (null != result.data) {
							tv_no_access.setVisibility(View.GONE);
							tv_chat.setVisibility(View.VISIBLE);
							user.fillWithUser(result.data);
							fillUserInfo();
							header.setVisibility(View.VISIBLE);
						}
					} else if (result.code == 5) {
						tv_no_access.setVisibility(View.VISIBLE);
						tv_chat.setVisibility(View.GONE);
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				commonResult = JSONCommonResult.fromJsonString(msg.obj.toString());
				if (null != commonResult && commonResult.code == 0) {
					// The local follow flag is flipped only after the server reports success with
					// code 0; failures leave the button as it was.
					updateFollowState();
				}
				break;
			case 4:
				// Moves at most ten buffered lookbooks per message, always from the front. For
				// example, 25 buffered moves 10 and leaves 15, while exactly 10 moves all of them
				// through the else branch.
				if (tempBooks.size() > 10) {
					for (int i = 10; i > 0; i--) {
						lookbooks.add(tempBooks.get(0));
						tempBooks.remove(0);
					}
				} else {
					lookbooks.addAll(tempBooks);
					tempBooks.clear();
				}
				lv.onRefreshComplete();
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_userhome);
	}

	@Override
	public void ResumeDatas() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_follow:
			toggleFollow();
			break;
		case R.id.tv_chat:
			// Chat needs a signed-in user; otherwise the login screen opens instead.
			if (!User.getCurrentUser().logined()) {
				launchClass(LoginActivity.class);
			} else {
				intent = new Intent(this, ChatActivity.class);
				// The chat screen gets the shown user's avatar, id and name as a DFMessage under
				// the "msg" extra.
				DFMessage dfm = new DFMessage();
				dfm.other_avatar = user.getAvatar();
				dfm.other_id = user.getUserId();
				dfm.other_name = user.getUserName();
				intent.putExtra("msg", dfm);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setListener() {
		btn_back.setOnClickListener(this);
		list.setOnItemClickListener(this);
		tv_follow.setOnClickListener(this);
		tv_chat.setOnClickListener(this);
		list.setOnScrollListener(this);
	}

	private void loadLookbooks(int p) {
		// page is set before sending, so any reply still pending for another page fails the
		// reqPage check and is ignored.
		isLoading = true;
		page = p;
		final int reqPage = p;
		// A page-1 load (first load or pull-to-refresh) resets tempPage, so later scroll loads
		// count again from page 1.
		if (page == 1) {
			tempPage = 0;
		}
		rb = new FormBody.Builder().add("uid", uid).add("page", String.valueOf(page)).build();
		request = new Request.Builder().post(rb).url(ApiUrls.buildV5Url("user_lookbook")).build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

			@Override
			public void onReqSuccess(Object result) {
				handleSuccess((String) result);
			}

			@Override
			public void onReqFailed(Object errorMsg) {
				handleFailure((String) errorMsg);
			}

			public void handleSuccess(String result) {
				// Example: a scroll load for page 3 is pending when the user pulls to refresh, so
				// page becomes 1; when the page-3 reply arrives, reqPage 3 != 1 and it is dropped.
				if (reqPage != page) {
					return;
				}
				if (!StringUtils.isEmpty(result)) {
					try {
						Type type = new TypeToken<JSONResult<List<Lookbook>>>() {
						}.getType();
						Gson gson = new Gson();
						JSONResult<List<Lookbook>> result2 = gson.fromJson(result, type);
						if (null != result2 && result2.code == 0) {
							// The old list is cleared only after a page-1 reply parses with code
							// 0, so a failed refresh keeps the lookbooks already shown.
							if (page == 1) {
								lookbooks.clear();
							}
							if (result2.data != null) {
								lookbooks.addAll(result2.data);
								if (result2.data.size() > 0) {
									tempPage = page;
								}
								// a full page of 20 means there may be more to load
								if (result2.data.size() < 20) {
									hasNext = false;
								} else {
									hasNext = true;
								}
							} else {
								hasNext = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The footer is shown once any reply arrives, and the collapsible layout
					// helper is given hasNext. The header then shows either the notes title or the
					// empty notice, based on the whole list and not just this page.
					footer.setVisibility(View.VISIBLE);
					if (lookbooks != null && lookbooks.size() > 0) {
						tv_title_note.setVisibility(View.VISIBLE);
						tv_no_note.setVisibility(View.GONE);
					} else {
						tv_title_note.setVisibility(View.GONE);
						tv_no_note.setVisibility(View.VISIBLE);
					}
					CommonUtils.setCollapsibleLayout(hasNext, footer, UserHomeActivity.this);
					isLoading = false;
					adapter.notifyDataSetChanged();
					// The refresh indicator is stopped 300 ms after the adapter update rather than
					// straight away.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							lv.onRefreshComplete();
						}
					}, 300);
				} else {
					// An empty body counts as a failure: loading is cleared and the refresh stops,
					// but the list and footer are left unchanged.
					handleFailure(null);
				}
			}

			public void handleFailure(String err) {
				if (reqPage != page) {
					return;
				}
				isLoading = false;
				lv.onRefreshComplete();
			}
		}));
	}

	/**
	 * songName is only the dialog title; pos indexes lookbooks and not the list view position.
	 */
	private void showPasswordDialog(String songName, final int pos) {
		View tempView = LayoutInflater.from(this).inflate(R.layout.edit_txt, null);
		final EditText mEditText = (EditText) tempView.findViewById(R.id.et_name);
		mEditText.setSelection(mEditText.getText().length());
		mEditText.setText("");
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEditText.setHint("密码");
		new AlertDialog.Builder(this).setTitle(songName).setView(tempView).setPositiveButton("查看", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The lookbook opens only if the entered text is non-empty and equals that
				// lookbook's view_pwd; a wrong password just closes the dialog without a message.
				if (!StringUtils.isEmpty(mEditText.getText().toString()) && mEditText.getText().toString().equals(lookbooks.get(pos).view_pwd)) {
					intent = new Intent(UserHomeActivity.this, LookbookItemsActivity.class);
					intent.putExtra("lookbook_id", lookbooks.get(pos).lookbook_id);
					launchIntent(intent);
				}
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * Estimates how far the list has scrolled in pixels, assuming every row is as tall as the
	 * first visible one. For example, first visible position 3, row height 500 and top -120 gives
	 * 120 + 1500 = 1620.
	 */
	public int getScrollDistance() {
		View c = list.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = list.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}

	@Override
	public void setDatas() {
		// Optional header fields start hidden; fillUserInfo shows each one only when the profile
		// has a value for it.
		tv_signature.setVisibility(View.GONE);
		iv_honor.setVisibility(View.GONE);
		tv_honor.setVisibility(View.GONE);
		tv_city.setVisibility(View.GONE);
		tv_title_note.setVisibility(View.GONE);
		tv_no_note.setVisibility(View.GONE);
		list.setAdapter(adapter);
	}

	@Override
	public void initDatas() {
		lookbooks = new ArrayList<Lookbook>();
		user = new User();
		adapter = new LookbookGridAdapter(UserHomeActivity.this, lookbooks);
		uid = getIntent().getStringExtra("uid");
		// The profile request goes out once here; a successful body is posted to the handler as
		// what = 1, and failures are ignored.
		rb = new FormBody.Builder().add("uid", uid).build();
		request = new Request.Builder().post(rb).url(ApiUrls.buildV5Url("user_home")).build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

			@Override
			public void onReqSuccess(Object result) {
				handleSuccess((String) result);
			}

			@Override
			public void onReqFailed(Object errorMsg) {
				handleFailure((String) errorMsg);
			}

			public void handleSuccess(String result) {
				if (!StringUtils.isEmpty(result)) {
					msg2 = new Message();
					msg2.what = 1;
					msg2.obj = result;
					handler.sendMessage(msg2);
				}
			}

			public void handleFailure(String err) {
			}
		}));

		// Pulling down from the top reloads page 1, which replaces the list when the reply
		// arrives.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadLookbooks(1);
			}
		});
		loadLookbooks(1);
	}

	@Override
	public void initViews() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		tv_follow.setVisibility(View.VISIBLE);
		// The follow button is resized to 64 x 28 dp with a 16 dp right margin and centred text.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_follow.getLayoutParams();
		params.width = DensityUtils.dpToPx(this, 64);
		params.height = DensityUtils.dpToPx(this, 28);
		params.setMargins(0, 0, DensityUtils.dpToPx(this, 16), 0);
		tv_follow.setLayoutParams(params);
		tv_follow.setGravity(Gravity.CENTER);
		tv_follow.setPadding(0, 0, 0, 0);
		LinearLayout enter_ll = (LinearLayout) findViewById(R.id.enter_ll);
		// The enter_ll bar is shown only when AppConstants.isLoading is true; when it is false,
		// the list's margins are zeroed instead.
		enter_ll.setVisibility(AppConstants.isLoading ? View.VISIBLE : View.GONE);
		tv_chat = (TextView) findViewById(R.id.tv_chat);
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		if (!AppConstants.isLoading) {
			ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) lv.getLayoutParams();
			p.setMargins(0, 0, 0, 0);
			lv.setLayoutParams(p);
		}
		list = lv.getRefreshableView();
		header = LayoutInflater.from(this).inflate(R.layout.header_userhome, null);
		header.setVisibility(View.GONE);
		// The profile header is added as a non-selectable header row, which moves list positions
		// by one (see onItemClick).
		list.addHeaderView(header, null, false);
		footer = (LinearLayout) getLayoutInflater().inflate(R.layout.footer, null);
		footer.setVisibility(View.GONE);
		list.addFooterView(footer);

		iv_avatar = (RoundedImageView) header.findViewById(R.id.iv_avatar);
		tv_nick = (TextView) header.findViewById(R.id.tv_nick);
		iv_honor = (ImageView) header.findViewById(R.id.iv_honor);
		tv_honor = (TextView) header.findViewById(R.id.tv_honor);
		tv_city = (TextView) header.findViewById(R.id.tv_city);
		tv_signature = (TextView) header.findViewById(R.id.tv_signature);
		tv_brand = (TextView) header.findViewById(R.id.tv_brand);
		list_brand = (ListView) header.findViewById(R.id.list_brand);
		tv_title_note = (TextView) header.findViewById(R.id.tv_title_note);
		tv_no_note = (TextView) header.findViewById(R.id.tv_no_note);
		// tv_no_access is looked up in the activity layout and not in the header, so it can show
		// while the header stays hidden.
		tv_no_access = (TextView) findViewById(R.id.tv_no_access);
	}

	/**
	 * Lists the brands parsed in fillUserInfo; it reads the brands field at call time, so it sees
	 * whatever list that field currently holds.
	 */
	private class BrandAdapter extends BaseAdapter {
		private TextPaint tp;

		@Override
		public int getCount() {
			return null == brands ? 0 : brands.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BrandViewHolder holder;
			if (null == convertView) {
				convertView = LayoutInflater.from(UserHomeActivity.this).inflate(R.layout.item_brand_recommend, parent, false);
				holder = new BrandViewHolder();
				holder.tv_brand = (TextView) convertView.findViewById(R.id.tv_brand_name);
				convertView.setTag(holder);
			} else {
				holder = (BrandViewHolder) convertView.getTag();
			}
			Brand brand = brands.get(position);
			StyledTextBuilder builder = new StyledTextBuilder();
			// Each row shows the brand's name and English name, separated by a space, at 15 sp,
			// drawn with fake bold.
			builder.appendWithSpan(brand.name + " " + brand.name_en, new AbsoluteSizeSpan(DensityUtils.spToPx(UserHomeActivity.this, 15)));
			holder.tv_brand.setText(builder);
			tp = holder.tv_brand.getPaint();
			tp.setFakeBoldText(true);
			holder.tv_brand.setText(builder);
			return convertView;
		}

		class BrandViewHolder {
			private TextView tv_brand;
		}
	}

	private void fillUserInfo() {
		final String avatar = user.getAvatar();
		if (!StringUtils.isEmpty(avatar)) {
			ImageLoader.getInstance().displayImage(avatar, iv_avatar, new ImageLoadingListener() {

				public void onLoadingStarted(String imageUri, View view) {
				}

				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// After loading, the avatar is replaced with a copy made by
					// ImageUtils.toRoundedBitmap.
					Bitmap bm = ImageUtils.toRoundedBitmap(loadedImage, 100);
					iv_avatar.setImageBitmap(bm);
				}

				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else {
			iv_avatar.setImageResource(R.drawable.avatar_default);
		}
		String userName = user.getUserName();
		if (!StringUtils.isEmpty(userName)) {
			tv_title_note.setText(userName + "的公开笔记");
			tv_no_note.setText(userName + "暂无公开的笔记");
			// The title gets the user name but starts fully transparent; onScroll fades it in as
			// the header scrolls away.
			tv_title.setAlpha(0f);
			tv_title.setText(userName);
		}

		String honor = user.getHonor();
		if (!StringUtils.isEmpty(honor)) {
			iv_honor.setVisibility(View.VISIBLE);
			tv_honor.setVisibility(View.VISIBLE);
			tv_honor.setText(getString(R.string.f_lian_honor) + "：" + honor);
		}

		String cityId = user.getCityId();
		if (!StringUtils.isEmpty(cityId)) {
			String city = GlobalData.getCity(cityId, this);
			if (!StringUtils.isEmpty(city)) {
				tv_city.setText(city);
				tv_city.setVisibility(View.VISIBLE);
			}
		}

		// gender icon is drawn over the last of the two trailing spaces
		StyledTextBuilder builder = new StyledTextBuilder();
		// Example: user name "Ann" gives "Ann  " of length 5, so the gender icon spans index 4 to
		// 5. A null name still gets the two spaces, so the span range is always valid.
		builder.append((userName == null ? "" : userName) + "  ");
		Drawable drawable;
		// Any user for whom isMale is false gets the female icon.
		if (user.isMale()) {
			drawable = ContextCompat.getDrawable(this, R.drawable.male);
		} else {
			drawable = ContextCompat.getDrawable(this, R.drawable.female);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), builder.length() - 1, builder.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_nick.setText(builder);
		tv_nick.getPaint().setFakeBoldText(true);

		String signature = user.getSignature();
		String craftsman = user.getHonor_desc();
		// The honour description takes precedence over the signature; if both are empty, the
		// signature line stays hidden.
		if (!StringUtils.isEmpty(craftsman)) {
			tv_signature.setVisibility(View.VISIBLE);
			tv_signature.setText(craftsman);
		} else if (!StringUtils.isEmpty(signature)) {
			tv_signature.setVisibility(View.VISIBLE);
			tv_signature.setText(signature);
		}
		// A null follow flag or "0" means not followed; any other value means followed.
		// updateFollowState uses the same mapping.
		if (null != user.getIsflw() && !user.getIsflw().equals("0")) {
			tv_follow.setBackgroundResource(R.drawable.follow_delete_bg);
			tv_follow.setText(R.string.f_unfollow);
			tv_follow.setTextColor(ContextCompat.getColor(UserHomeActivity.this, R.color.text_disabled));
		} else {
			tv_follow.setBackgroundResource(R.drawable.follow_bg);
			tv_follow.setText(R.string.f_follow);
			tv_follow.setTextColor(ContextCompat.getColor(UserHomeActivity.this, R.color.main_color));
		}

		String brandsStr = user.getBrands();
		if (!StringUtils.isEmpty(brandsStr)) {
			try {
				Type type = new TypeToken<List<Brand>>() {
				}.getType();
				// Brands come as a JSON string inside the profile; a parse error is caught and the
				// brand section stays hidden.
				brands = new Gson().fromJson(brandsStr, type);
				if (brands != null && brands.size() > 0) {
					tv_brand.setVisibility(View.VISIBLE);
					brandAdapter = new BrandAdapter();
					list_brand.setAdapter(brandAdapter);
					CommonUtils.setListViewHeight(list_brand);
					list_brand.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The chosen brand is passed to RetrieveActivity under the "brand"
							// extra.
							if (position > -1 && null != brands) {
								Brand brand = brands.get(position);
								Intent intent = new Intent(UserHomeActivity.this, RetrieveActivity.class);
								intent.putExtra("brand", brand);
								startActivity(intent);
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// positions 0 and 1 are the refresh header and the user header, lookbooks start at 2
		if (position == 0 || position == lookbooks.size() + 2 || position == 1) {

		} else {
			// A lookbook with a view_pwd asks for the password first; one without opens straight
			// away.
			if (!StringUtils.isEmpty(lookbooks.get(position - 2).view_pwd)) {
				final String songName = "请输入笔记访问密码";
				showPasswordDialog(songName, position - 2);
			} else {
				intent = new Intent(UserHomeActivity.this, LookbookItemsActivity.class);
				intent.putExtra("lookbook_id", lookbooks.get(position - 2).lookbook_id);
				launchIntent(intent);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Reaching the list end only marks isNext. The load waits for the scroll to go idle, so
		// one fling asks for at most one page.
		if (hasNext && !isLoading && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
			isNext = true;
		}
		// fade the title in as the header scrolls away
		if (getScrollDistance() > 1600 && getScrollDistance() <= 1700) {
			tv_title.setAlpha(0.3f);
		} else if (getScrollDistance() > 1700 && getScrollDistance() <= 1800) {
			tv_title.setAlpha(0.5f);
		} else if (getScrollDistance() > 1800 && getScrollDistance() <= 1900) {
			tv_title.setAlpha(0.8f);
		} else if (getScrollDistance() > 1900) {
			tv_title.setAlpha(1f);
		} else {
			tv_title.setAlpha(0f);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		boolean isNext2 = false;
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// isNext is cleared on every idle state, whether or not it triggers a load.
			if (isNext) {
				isNext2 = true;
			}
			isNext = false;
			break;
		default:
			break;
		}
		if (isNext2) {
			// Asks for the page after the last one that returned items, not page + 1, so after an
			// empty page the same page is asked for again.
			loadLookbooks(tempPage + 1);
		}
	}

	/**
	 * Flips only the local flag and the button style; it is called after the server has confirmed
	 * the change.
	 */
	public void updateFollowState() {
		if (null != user.getIsflw() && !user.getIsflw().equals("0")) {
			user.setIsflw("0");
			tv_follow.setBackgroundResource(R.drawable.follow_bg);
			tv_follow.setText(R.string.f_follow);
			tv_follow.setTextColor(ContextCompat.getColor(this, R.color.main_color));
		} else {
			user.setIsflw("1");
			tv_follow.setBackgroundResource(R.drawable.follow_delete_bg);
			tv_follow.setText(R.string.f_unfollow);
			tv_follow.setTextColor(ContextCompat.getColor(this, R.color.text_disabled));
		}
	}

	private void toggleFollow() {
		// Following needs a signed-in user and a known profile id; otherwise the user is sent to
		// login or nothing is sent.
		if (!User.getCurrentUser().logined()) {
			launchClass(LoginActivity.class);
		} else {
			if (!StringUtils.isEmpty(user.getUserId())) {
				FormBody.Builder builder = new FormBody.Builder().add("type", "3").add("obj_id", user.getUserId());
				// The v parameter asks for the opposite of the current state: "1" to follow when
				// the flag is "0" or null, and "0" to unfollow otherwise. The reply goes to the
				// handler as what = 3.
				if (null != user.getIsflw()) {
					String follow = "1";
					if (user.getIsflw().equals("0")) {
						follow = "1";
					} else {
						follow = "0";
					}
					rb = builder.add("v", follow).build();
				} else {
					rb = builder.add("v", "1").build();
				}
				request = new Request.Builder().post(rb).url(ApiUrls.buildV5Url("follow")).build();
				RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
					@Override
					public void onReqSuccess(Object result) {
						handleSuccess((String) result);
					}

					@Override
					public void onReqFailed(Object errorMsg) {
						handleFailure((String) errorMsg);
					}

					public void handleSuccess(String result) {
						if (!StringUtils.isEmpty(result)) {
							msg2 = new Message();
							msg2.what = 3;
							msg2.obj = result;
							handler.sendMessage(msg2);
						}
					}

					public void handleFailure(String err) {
					}
				}));
			}
		}
	}
}
