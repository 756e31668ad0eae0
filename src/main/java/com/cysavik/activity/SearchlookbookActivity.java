/*
 * Search screen for notes. A SearchView and a plain EditText both open SearchActivity with
 * searchtype 1 and the typed query. Three tabbed grids (area, color, details) open it with a
 * single filter value instead. initViews must run before initListeners and bindListeners, which
 * use the widgets it looks up. initData must run before bindListeners, which uses selectedList and
 * selectedAdapter. Server replies reach onResult and are posted as Messages to
 * SearchlookbookHandler, which is constructed with this activity.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import app.adapter.ColorAdapter;
import app.adapter.StringListAdapter;
import app.adapter.TextListAdapter;
import com.cysavik.adapter.SelectedAdapter;
import com.cysavik.model.FilterOptions;
import com.cysavik.base.activity.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索笔记界面
 */
public class SearchlookbookActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ImageButton backButton;
	SearchView searchView;
	TextView searchText;
	private TextView areaTab, colorTab, detailsTab;
	private View areaLine, colorLine, detailsLine, searchLine;
	GridView areaGrid, colorGrid, detailsGrid;
	PopupWindow popupWindow;
	private Button cancelButton;
	private RelativeLayout searchLayout;
	TextView selectedText;
	private ListView selectedList;
	SelectedAdapter selectedAdapter;
	StringListAdapter areaAdapter;
	TextListAdapter detailsAdapter;
	ColorAdapter colorAdapter;
	FilterOptions filterOptions;
	/**
	 * Labels of the category popup, filled in initData; the position picked in the popup indexes
	 * this list through selectedAdapter.
	 */
	List popupItems;
	int pageIndex = 1;
	EditText contentEdit;
	private Message message;
	/**
	 * onResult posts each server reply here, so replies are handled through the Handler's message
	 * queue rather than inside the callback.
	 */
	private Handler handler = new SearchlookbookHandler(this);

	/**
	 * Switches the visible grid and the tab highlight: 1 shows the area grid, 2 the color grid,
	 * and any other value the details grid. The chosen tab gets black text and a visible
	 * underline. The other two get textcolor2 and an INVISIBLE line, so the tab row keeps its
	 * layout. The keyboard is hidden first.
	 */
	private void showTab(int param) {
		hideInputMethod(searchView);
		if (param == 1) {
			areaGrid.setVisibility(View.VISIBLE);
			colorGrid.setVisibility(View.GONE);
			detailsGrid.setVisibility(View.GONE);
			colorTab.setTextColor(getResources().getColor(
					R.color.textcolor2));
			areaTab.setTextColor(getResources().getColor(
					R.color.black));
			detailsTab
					.setTextColor(getResources().getColor(
							R.color.textcolor2));
			areaLine.setVisibility(View.VISIBLE);
			colorLine.setVisibility(View.INVISIBLE);
			detailsLine.setVisibility(View.INVISIBLE);
		} else if (param == 2) {
			areaGrid.setVisibility(View.GONE);
			colorGrid.setVisibility(View.VISIBLE);
			detailsGrid.setVisibility(View.GONE);
			colorTab.setTextColor(getResources().getColor(
					R.color.black));
			areaTab.setTextColor(getResources().getColor(
					R.color.textcolor2));
			detailsTab
					.setTextColor(getResources().getColor(
							R.color.textcolor2));
			areaLine.setVisibility(View.INVISIBLE);
			colorLine.setVisibility(View.VISIBLE);
			detailsLine.setVisibility(View.INVISIBLE);

		} else {
			areaGrid.setVisibility(View.GONE);
			colorGrid.setVisibility(View.GONE);
			detailsGrid.setVisibility(View.VISIBLE);
			colorTab.setTextColor(getResources().getColor(
					R.color.textcolor2));
			areaTab.setTextColor(getResources().getColor(
					R.color.textcolor2));
			detailsTab.setTextColor(getResources().getColor(
					R.color.black));
			areaLine.setVisibility(View.INVISIBLE);
			colorLine.setVisibility(View.INVISIBLE);
			detailsLine.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 服务器返回记录，处理服务器发回数据
	 */
	@Override
	public final void onResult(String result, String res) {
		message = new Message();
		// Only "search_tags" gets what = 1; any other result name leaves what at its default 0,
		// and the raw response string travels in obj either way.
		if (result.equals("search_tags")) {
			message.what = 1;
		}
		message.obj = res;
		this.handler.sendMessage(message);
	}

	/**
	 * 获取布局
	 */
	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_search_lookbook);
	}

	/**
	 * 获取ID
	 */
	@Override
	public final void initViews() {
		searchView = (SearchView) this.findViewById(R.id.search_lookbook);
		// The SearchView's inner query text view is found at run time by its framework id name
		// "android:id/search_src_text", then restyled to white 18sp text placed at the bottom,
		// with padding.
		int searchTextId = searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		searchText = (TextView) searchView.findViewById(searchTextId);
		searchText.setTextColor(Color.WHITE);
		searchText.setTextSize(18);
		searchText.setGravity(Gravity.BOTTOM);
		searchText.setPadding(8, 5, 5, 8);
		// Keeps the SearchView expanded, so its text field shows at once instead of only an icon.
		searchView.setIconified(false);

		int plateId = searchView.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View plateview = searchView.findViewById(plateId);
		plateview.setBackgroundColor(Color.BLACK);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.search_w);
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		// The placeholder "[drawable]" is exactly 10 characters, so the span from 0 to 10 replaces
		// all of it with the search_w bitmap.
		SpannableString spannableString = new SpannableString("[drawable]");
		spannableString.setSpan(imageSpan, 0, 10,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The hint is built inside the text field itself (a space, the icon span, then the label),
		// copied into the hint, and the text is cleared. The icon and label then show only while
		// the field is empty.
		searchText.setText(" ");
		searchText.append(spannableString);
		searchText.append(" 搜索笔记");
		searchText.setHint(searchText.getText());
		searchText.setText("");
		searchText.setHintTextColor(Color.parseColor("#585858"));
		int closeId = searchView.getContext().getResources()
				.getIdentifier("android:id/search_close_btn", null, null);
		ImageView closeView = (ImageView) searchView.findViewById(closeId);
		closeView.setImageResource(R.drawable.btn_close);
		searchText.getLayoutParams();

		searchLayout = (RelativeLayout) this.findViewById(R.id.rl_search);
		selectedText = (TextView) this.findViewById(R.id.tv_selected);
		cancelButton = (Button) this.findViewById(R.id.btn_cannel);
		contentEdit = (EditText) this.findViewById(R.id.et_content);

		// Reflection reads private SearchView fields by name to swap the search button image and
		// set the cursor drawable. If any field is missing, the exception is printed and the rest
		// of this block is skipped, but the rest of initViews still runs.
		try {
			Class sear = searchView.getClass();
			Field srot = sear.getDeclaredField("mSearchPlate");// 强制修改光标的颜色 包括搜索图标的颜色
			srot.setAccessible(true);
			srot.get(searchView);

			Field ses = sear.getDeclaredField("mSearchButton");
			ses.setAccessible(true);
			ImageView imageView = (ImageView) ses.get(searchView);
			imageView.setImageResource(R.drawable.search);// 修改图片

			// 强制修改光标的颜色
			Field f = sear.getDeclaredField("mQueryTextView");
			f.setAccessible(true);
			Object mSearchSrcTextView = f.get(searchView);
			// Walks three classes up from the query text view's runtime class to reach the class
			// expected to declare mCursorDrawableRes, then points that field at R.drawable.line.
			Class<?> TextViewClass = mSearchSrcTextView.getClass()
					.getSuperclass().getSuperclass().getSuperclass();
			Field mCursorDrawableRes = TextViewClass
					.getDeclaredField("mCursorDrawableRes");
			mCursorDrawableRes.setAccessible(true);
			mCursorDrawableRes.set(mSearchSrcTextView, R.drawable.line);

		} catch (Exception e) {
			e.printStackTrace();
		}

		hideInputMethod(searchView);
		backButton = (ImageButton) this.findViewById(R.id.iv_back);
		areaTab = (TextView) this.findViewById(R.id.tv_area);
		colorTab = (TextView) this.findViewById(R.id.tv_color);
		detailsTab = (TextView) this.findViewById(R.id.tv_details);

		areaLine = this.findViewById(R.id.view_area);
		colorLine = this.findViewById(R.id.view_color);
		detailsLine = this.findViewById(R.id.view_details);

		areaGrid = (GridView) this.findViewById(R.id.gv_area);
		colorGrid = (GridView) this.findViewById(R.id.gv_color);
		detailsGrid = (GridView) this.findViewById(R.id.gv_details);
		searchLine = this.findViewById(R.id.view_line_search);

	}

	/**
	 * 绑定监听
	 */
	@Override
	public final void initListeners() {

		// The keyboard's action key is set to Search with plain text input, so pressing it
		// delivers IME_ACTION_SEARCH to onEditorAction below.
		contentEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		contentEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only a Search action with non-blank text is consumed, and the text is trimmed
				// before it is sent. For example, "  red dress " is sent as "red dress", while "
				// " returns false and the default editor action runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						&& (!contentEdit.getText().toString().trim()
								.equals(""))) {
					Intent intent = new Intent(SearchlookbookActivity.this,
							SearchActivity.class);
					intent.putExtra("searchtype", 1);
					intent.putExtra("search", contentEdit.getText().toString()
							.trim());
					// This screen finishes before opening the results, so going back from
					// SearchActivity does not return here.
					finish();
					startActivity(intent);
					return true;
				}
				return false;
			}
		});
		this.searchView.setOnQueryTextListener(new OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Unlike the EditText path, the query is not trimmed and this activity stays open.
				// Returning true in every case marks the submit as handled, so an empty query does
				// nothing.
				if (!query.equals("")) {
					Intent intent = new Intent(SearchlookbookActivity.this,
							SearchActivity.class);
					intent.putExtra("searchtype", 1);
					intent.putExtra("search", query);
					startActivity(intent);
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		// Requests the tag list with the inherited params; the reply comes back through onResult
		// under the name "search_tags".
		sendRequest("search_tags", params);
	}

	/**
	 * 设置头数据和控件
	 */
	@Override
	public final void initData() {
		// The popup view is inflated without a parent, so WRAP_CONTENT sizing is set on the window
		// itself. setFocusable lets its list take focus and input.
		View popupView = getLayoutInflater().inflate(R.layout.search_item,
				null, false);
		// 创建PopupWindow对象
		popupWindow = new PopupWindow(popupView);
		// 设置宽度
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置高度
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置焦点
		popupWindow.setFocusable(true);
		// Touching the popup hides the keyboard; returning false leaves the event to the popup's
		// own children.
		popupView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputMethod(searchView);
				return false;
			}
		});

		selectedList = (ListView) popupView.findViewById(R.id.lv_selected);
		// Five fixed category labels; index 0 stays marked as selected until the user picks
		// another entry in the list bound in bindListeners.
		popupItems = new ArrayList();
		popupItems.add("图片");
		popupItems.add("笔记");
		popupItems.add("趋势");
		popupItems.add("品牌");
		popupItems.add("用户");
		selectedAdapter = new SelectedAdapter(popupItems, this);
		selectedAdapter.setSelectedIndex(0);
		selectedList.setAdapter(selectedAdapter);

	}
	
	@Override
	public final void setupWindow() {
	}


	/**
	 * 设置监听
	 */
	@Override
	public final void bindListeners() {
		this.backButton.setOnClickListener(this);
		this.areaTab.setOnClickListener(this);
		this.colorTab.setOnClickListener(this);
		this.detailsTab.setOnClickListener(this);
		this.areaGrid.setOnItemClickListener(this);
		this.detailsGrid.setOnItemClickListener(this);
		this.colorGrid.setOnItemClickListener(this);
		this.cancelButton.setOnClickListener(this);
		this.selectedText.setOnClickListener(this);
		// Picking a category marks it in the adapter and copies its label into selectedText. The
		// label is shown in red with the ic_sel icon on the right, and then the popup closes.
		this.selectedList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectedAdapter.setSelectedIndex(position);
						selectedText
								.setText((String) selectedAdapter.getItem(position));
						selectedText.setTextColor(Color.RED);
						Drawable drawable = null;
						drawable = getResources().getDrawable(R.drawable.ic_sel);
						// setCompoundDrawables draws with the drawable's existing bounds, so they
						// are first set to its minimum size. Without this the icon would have
						// empty bounds and not show.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						selectedText.setCompoundDrawables(null, null, drawable,
								null);
						if (popupWindow != null) {
							popupWindow.dismiss();
						}

					}
				});

	}

	// "点击事件"
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_selected:
			if (popupWindow != null) {
				// Opens the category popup just below searchLine and hides the EditText's
				// keyboard.
				popupWindow.showAsDropDown(searchLine);
				hideEditInput(contentEdit);
			}
			break;
		case R.id.btn_cannel:
			finish();
			break;
		case R.id.tv_area:
			showTab(1);
			break;
		case R.id.tv_color:
			showTab(2);
			break;
		case R.id.tv_details:
			showTab(3);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The activity itself is the item listener for all three grids, told apart by the parent's
		// id. Each click opens SearchActivity with searchtype 1 and one filter extra, taken from
		// filterOptions at the clicked position. A grid with any other id adds no filter extra.
		launchIntent = new Intent(SearchlookbookActivity.this, SearchActivity.class);
		launchIntent.putExtra("searchtype", 1);
		switch (parent.getId()) {
		case R.id.gv_area:
			launchIntent.putExtra("area", filterOptions.areas.get(position));
			break;
		// The color value loses its first two characters and gets a "#" prefix, so "AB3366FF"
		// becomes "#3366FF".
		case R.id.gv_color:
			launchIntent.putExtra("color","#"+filterOptions.colors.get(position)
					.substring(2));
			break;
		case R.id.gv_details:
			launchIntent.putExtra("details", filterOptions.details.get(position));
			break;

		default:
			break;
		}

		startActivity(launchIntent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the keyboard before normal touch handling.
		hideInputMethod(searchView);
		return super.onTouchEvent(event);
	}
}
