/*
 * Hosts one of four screens under a shared header, chosen by the "TAG" intent extra read in
 * onCreate and passed to setupTab. Tag 4 adds a style list fragment and a drop-down category
 * popup. initPopup builds the popup and the row list it shares with CategoryAdapter. loadStyles
 * posts a request and flattens the JSON reply into header rows and paired item rows. The right
 * button toggles the popup, and tapping a style closes it, retitles the header and hands the style
 * id to the fragment.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.common.ScreenUtils;
import app.ui2.BrandListFragment;
import app.ui2.CategoryFragment;
import app.ui2.MineFragment;
import app.ui2.WeeklyListFragment;

import com.cysavik.R;
import com.cysavik.model.SubjectCategoryItem;
import com.cysavik.model.SubjectStyle;
import com.cysavik.model.SubjectStyleTwins;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CommonActivity extends AppCompatActivity implements View.OnClickListener {

	private TextView titleView;
	private Button rightButton;
	private ImageButton backButton;
	private View anchorView;
	private PopupWindow popupWindow;
	private CategoryAdapter adapter;
	/**
	 * Raw list of SubjectCategoryItem rows. It is created only in initPopup (tag 4), and the same
	 * instance is passed to CategoryAdapter, so rows appended in loadStyles show up after
	 * notifyDataSetChanged.
	 */
	private List items;
	private Request request;
	private RequestBody params;
	private String styleId;
	private String title;
	/**
	 * Set only for tag 4; CategoryClickListener forwards each chosen style id to it.
	 */
	private WeeklyListFragment styleFragment;
	/**
	 * Holds the "TAG" extra, not a row type; onClick toggles the popup only when it is 4.
	 */
	private int type = 1;
	/**
	 * Set when the popup is requested before any rows exist. handleSuccess consumes it, and
	 * onDestroy clears it so a late reply opens nothing.
	 */
	private boolean pendingPopup;
	/**
	 * True while a weekly_style request is in flight, so showCategoryPopup does not start a second
	 * one.
	 */
	private boolean loading;

	void showFragment(Fragment f) {
		// replace drops whatever fragment the container held. Nothing is added to the back stack,
		// so back leaves the activity.
		getSupportFragmentManager().beginTransaction().replace(R.id.common_fragment, f).commit();
	}

	/**
	 * Must run after setContentView because it looks up the header views. Tags outside 1 to 4 wire
	 * the buttons but leave the container empty.
	 */
	void setupTab(int intTag) {
		anchorView = findViewById(R.id.header);
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.right_button);
		rightButton.setOnClickListener(this);

		switch (intTag) {
		case 1:
			titleView.setText(R.string.select_contact);
			rightButton.setVisibility(View.GONE);
			showFragment(new MineFragment());
			break;
		case 2:
			titleView.setText(R.string.brand_list);
			rightButton.setVisibility(View.GONE);
			showFragment(new BrandListFragment());
			break;
		case 3:
			titleView.setText(R.string.category);
			rightButton.setVisibility(View.GONE);
			showFragment(new CategoryFragment());
			break;
		// Uses title and styleId read in onCreate. initPopup must come before loadStyles, because
		// the success handler appends to items and notifies the adapter, and both are created
		// there.
		case 4:
			titleView.setText(title);
			rightButton.setText(R.string.show_all);
			rightButton.setVisibility(View.VISIBLE);
			styleFragment = new WeeklyListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("style_id", styleId);
			styleFragment.setArguments(bundle);
			showFragment(styleFragment);
			initPopup();
			loadStyles();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.right_button:	
			// Only tag 4 builds a popup; for the other tags this button is hidden.
			if(type == 4) {
				if (popupWindow != null && popupWindow.isShowing()) {
					dismissPopup();
					updateToggleText(false);
				} else {
					showCategoryPopup();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The popup is sized to fill the screen below the header. With heightPixels 1920 and a header
	 * bottom at 240, it is 1680 px tall. If no styles have arrived yet, it requests them unless a
	 * request is already running, and sets pendingPopup so the success handler opens the popup
	 * once rows exist.
	 */
	void showCategoryPopup() {
		if (items.size() > 0) {
			Rect rect = new Rect();
			anchorView.getGlobalVisibleRect(rect);
			Resources resources = anchorView.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			int height = dm.heightPixels;
			popupWindow.setHeight(height - rect.bottom);
			popupWindow.showAsDropDown(anchorView);
			updateToggleText(true);
		} else {
			// styles not loaded yet: show the popup once they arrive
			pendingPopup = true;
			if (!loading) {
				loadStyles();
			}
		}
	}

	/**
	 * The guard lets this run even if the popup was never shown.
	 */
	void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Runs once per tag-4 screen. The height set here is provisional, because showCategoryPopup
	 * sets it again before each display.
	 */
	void initPopup() {
		View contentView = getLayoutInflater().inflate(R.layout.popup_category,
				null, false);
		popupWindow = new PopupWindow(contentView);
		ListView listView = (ListView) contentView
				.findViewById(R.id.categories_listview);
		items = new ArrayList();
		adapter = new CategoryAdapter(this, items);
		listView.setAdapter(adapter);
		// Non-focusable, so the popup does not take input focus from the activity.
		popupWindow.setFocusable(false);

		int colorBackground = Color.rgb(255, 255, 255);
		// setup popup window width and height
		Rect rectangle = new Rect();
		Window window = getWindow();
		View parent = window.getDecorView();
		parent.getWindowVisibleDisplayFrame(rectangle);
		// The top of the visible frame is the status bar height. For example, a 1920 px screen
		// with a 72 px bar and 48dp at density 3 (144 px) gives 1920 - 72 - 144 = 1704 px.
		int titleHeight = rectangle.top;

		// setup popup window background color
		ColorDrawable cd = new ColorDrawable(colorBackground);
		popupWindow.setBackgroundDrawable(cd);

		popupWindow.setWidth(ScreenUtils.getScreenWidth(this));
		popupWindow.setHeight(ScreenUtils.getScreenHeight(this) - titleHeight
				- DensityUtils.dpToPx(this, 48.0F));
	}

	/**
	 * Keeps the button label in step with the popup; each show and dismiss path calls it.
	 */
	void updateToggleText(boolean shown) {
		if (shown) {
			rightButton.setText(R.string.close);
		} else {
			rightButton.setText(R.string.show_all);
		}
	}

	/**
	 * Rows are appended to whatever items already holds; nothing clears the list first.
	 */
	void loadStyles() {
		loading = true;
		// POST with an empty form body: the endpoint gets no parameters.
		params = new FormBody.Builder().build();
		request = new Request.Builder().post(params).url(ApiUrls.buildV5Url("weekly_style")).build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

			public void handleFailure(String result) {
				loading = false;
			}

			// An empty reply, a null parse, or a JsonParseException leaves items unchanged and any
			// pendingPopup still set.
			public void handleSuccess(String result) {
				loading = false;
				if (StringUtils.isEmpty(result)) {
					return;
				}
				Type type = new TypeToken<List<SubjectStyle>>() {
				}.getType();
				Gson gson = new Gson();
				try {
					List<SubjectStyle> items = gson.fromJson(result, type);
					if (items == null) {
						return;
					}
					for (SubjectStyle item : items) {
						// Each style yields one header row, then one row per pair of subs. For
						// example, subs A, B, C become rows (A,B) and (C,null), giving 1 + 2 = 3
						// rows.
						SubjectCategoryItem newItem = new SubjectCategoryItem(SubjectCategoryItem.SC_SECTION_HEADER);
						newItem.obj = item;
						List<SubjectStyle> subs = item.subs;
						CommonActivity.this.items.add(newItem);
						if (subs != null) {
							int count = subs.size();
							int i = 0;
							while (i < count) {
								SubjectStyleTwins twins = new SubjectStyleTwins();
								twins.leftOne = subs.get(i);
								if (i + 1 < count) {
									twins.rightOne = subs.get(i + 1);
								}
								SubjectCategoryItem twinsItem = new SubjectCategoryItem(SubjectCategoryItem.SC_SECTION_ITEMS);
								twinsItem.obj = twins;
								CommonActivity.this.items.add(twinsItem);
								i += 2;
							}
						}
					}
					adapter.notifyDataSetChanged();
					// The flag is cleared before showing, and the size check keeps
					// showCategoryPopup from starting another load when the reply produced no
					// rows.
					if (pendingPopup) {
						pendingPopup = false;
						if (CommonActivity.this.items.size() > 0) {
							showCategoryPopup();
						}
					}

				} catch (JsonParseException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onReqFailed(Object reqTag) {
				// The request tag is treated as the response body string.
				handleFailure((String) reqTag);
			}

			@Override
			public void onReqSuccess(Object reqTag) {
				handleSuccess((String) reqTag);
			}

		}));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		Intent intent = getIntent();
		// Defaults to 1 when the caller sends no TAG.
		type = intent.getIntExtra("TAG", 1);
		if (type == 4) {
			styleId = intent.getStringExtra("style_id");
			title = intent.getStringExtra("title");
		}
		setupTab(type);
	}

	@Override
	protected void onDestroy() {
		pendingPopup = false;
		super.onDestroy();
	}

	/**
	 * One instance serves every cell. The tapped view's tag holds the SubjectStyle that getView
	 * attached.
	 */
	class CategoryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SubjectStyle style = (SubjectStyle) v.getTag();
			// 更新界面和列表数据
			dismissPopup();
			updateToggleText(false);
			titleView.setText(style.name);
			styleFragment.setStyleId(style.style_id);
		}

	}

	/**
	 * Binds two row kinds from the shared list: a section title, or a pair of clickable style
	 * cells.
	 */
	private class CategoryAdapter extends BaseAdapter {

		private Context context;
		private List items;
		private LayoutInflater inflater;
		private CategoryClickListener clickListener;

		public CategoryAdapter(Context context, List items) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.items = items;
			this.clickListener = new CategoryClickListener();
		}

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			} else {
				return items.size();
			}
		}

		@Override
		public SubjectCategoryItem getItem(int position) {
			return (SubjectCategoryItem) items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryViewHolder holder = null;
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.item_category, parent, false);
				holder = new CategoryViewHolder(view);
				view.setTag(holder);
			}

			holder = (CategoryViewHolder) view.getTag();
			SubjectCategoryItem item = getItem(position);
			int type = item.type;

			if (type == SubjectCategoryItem.SC_SECTION_HEADER) {
				holder.titleText.setVisibility(View.VISIBLE);
				holder.leftText.setVisibility(View.GONE);
				holder.rightText.setVisibility(View.GONE);
				SubjectStyle category = (SubjectStyle) item.obj;
				holder.titleText.setText(category.name);
			} else if (type == SubjectCategoryItem.SC_SECTION_ITEMS) {
				holder.titleText.setVisibility(View.GONE);
				holder.leftText.setVisibility(View.VISIBLE);
				holder.rightText.setVisibility(View.VISIBLE);

				SubjectStyleTwins twins = (SubjectStyleTwins) item.obj;
				// left item
				holder.leftText.setText(twins.leftOne.name);
				holder.leftText.setOnClickListener(clickListener);
				holder.leftText.setTag(twins.leftOne);

				if (twins.rightOne != null) {
					holder.rightText.setText(twins.rightOne.name);
					holder.rightText.setOnClickListener(clickListener);
					holder.rightText.setTag(twins.rightOne);
				} else {
					// With an odd number of subs the last pair has no right style. INVISIBLE keeps
					// the cell's space, so the left cell stays in place.
					holder.rightText.setVisibility(View.INVISIBLE);
				}
			}

			return view;
		}

		private class CategoryViewHolder {

			private LinearLayout root;
			private TextView titleText;
			private TextView leftText;
			private TextView rightText;

			public CategoryViewHolder(View item) {
				root = (LinearLayout) item;
				titleText = (TextView) item.findViewById(R.id.category_title);
				leftText = (TextView) item.findViewById(R.id.category_left_text);
				rightText = (TextView) item.findViewById(R.id.category_right_text);
			}
		}
	}
}
