/*
 * Shows the items of one album, identified by the album_id intent extra, in a paged list with a
 * header holding the album name and item count. Pages come from the album_items endpoint as the
 * user scrolls to the end and are appended to the shared items list that GridAdapter renders. A
 * manage button switches into an edit mode in which row taps toggle membership in selectedItems
 * instead of opening the item. The bottom actions then delete the selection or move it to another
 * album through album_item_edit. On success, onActionResult drops the selected items locally and
 * lowers the stored count instead of reloading.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavik.R;
import com.cysavik.model.Album;
import com.cysavik.model.AlbumItem;
import com.cysavik.model.JSONResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnera.base.util.StringUtils;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.databinding.MainContentBinding;
import app.text.StyledTextBuilder;
import app.ui2.AlbumEditSheet;
import app.ui2.AlbumPickerFragment;
import app.ui2.OptionsSheet;

import app.listener.OnSelectListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 专辑详情
 */
public class AlbumActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private MainContentBinding binding;

	private String albumId;
	/**
	 * Album items shown by GridAdapter; a page 1 response replaces the contents and later pages
	 * are appended.
	 */
	private ArrayList items = new ArrayList();

	private TextView nameView;//专辑名称
	private TextView countView;//数量

	LinearLayout footerView;

	private GridAdapter adapter;

	/**
	 * Copy of the info map from the last page response that carried a name; onActionResult reads
	 * and rewrites its lookbook_cnt entry, which is kept as a String.
	 */
	private Map albumInfo = new HashMap();

	/**
	 * Items ticked in edit mode; leaving edit mode keeps them, and they are cleared only after a
	 * successful delete or move.
	 */
	private HashSet selectedItems = new HashSet();

	/**
	 * currentPage is the last page that returned items and requestPage the page last asked for;
	 * the scroll listener loads only when they are equal, so scrolling does not start a second
	 * request while one is pending.
	 */
	private int currentPage = 1;
	private int requestPage = 1;
	/**
	 * Null until the first response arrives, which is why the scroll check uses
	 * Boolean.TRUE.equals instead of unboxing.
	 */
	private Boolean hasMore;

    /**
     * When true, rows show check icons and taps toggle selection instead of opening an item.
     */
    private boolean editMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding  =MainContentBinding.inflate(getLayoutInflater());
		setContentView(binding.getRootView());
		// 接收album_id
		albumId = getIntent().getStringExtra("album_id");

		binding.bottomBar.backButton.setOnClickListener(v->finish());
		binding.bottomBar.rightText.setText("管理");
		binding.bottomBar.rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The same button opens the manage sheet in normal mode, or leaves edit mode when
                // already editing.
                if (!editMode){
                    showManageSheet();
                }else {
                    exitEditMode();
                }
			}
		});

		// The head row with the album name and count scrolls with the list; ListView gives a
		// header added this way a null data item, which onItemClick relies on.
		LinearLayout macListHead = (LinearLayout)  getLayoutInflater().inflate(R.layout.list_item_album_head, binding.listView, false);

		nameView =  macListHead.findViewById(R.id.titleView);
		countView =  macListHead.findViewById(R.id.countView);

		// Header and footer are added before setAdapter, which older platform versions require for
		// ListView.
		binding.listView.addHeaderView(macListHead);
		// Starts with an empty selection: the count reads zero and the action buttons are dimmed
		// and unclickable.
		updateSelectionCount(0);
		updateActionButtons();

		// The selection bar stays hidden until enterEditMode shows it.
		binding.headerLayout.setVisibility(View.GONE);

		setupClickListeners();

		footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_pull_to_refresh, binding.listView, false);
		binding.listView.addFooterView(footerView);

		adapter = new GridAdapter(this);
		binding.listView.setAdapter(adapter);
		binding.listView.setOnItemClickListener(this);
		binding.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page once the last row is visible, but only if the last response
				// said more exists and no request is pending. Example: after page 1 returned 20
				// items, currentPage and requestPage are both 1 and hasMore is true, so page 2 is
				// requested and requestPage becomes 2, blocking further calls until its items
				// arrive.
				if (Boolean.TRUE.equals(hasMore) && requestPage == currentPage
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadAlbumPage(currentPage + 1);
				}
			}
		});

		loadAlbumPage(1);
	}

    /**
     * Applies a successful delete or move locally and does nothing when b is false; removed is
     * captured before the selection is cleared.
     */
    private void onActionResult(boolean b, String action) {
        if (!b) {
            return;
        }
        int removed = selectedItems.size();
        if (action.equalsIgnoreCase("delete")) {
            // Both delete and move take the selected items out of this album, so both branches
            // drop them from the local list. The count text is then reduced by the number removed.
            items.removeAll(selectedItems);
            selectedItems.clear();
            updateSelectionCount(0);
            updateActionButtons();
			adapter.notifyDataSetChanged();

        }else if (action.equalsIgnoreCase("move")) {
			items.removeAll(selectedItems);
			selectedItems.clear();
			updateSelectionCount(0);
			updateActionButtons();
			adapter.notifyDataSetChanged();
        }
		// Example: a stored lookbook_cnt of "12" with 3 removed items becomes "9". When no album
		// info has arrived, the visible list size is shown instead.
		Object cnt = albumInfo.get("lookbook_cnt");
		if (cnt != null) {
			cnt = "" + (Integer.parseInt((String) cnt) - removed);
			albumInfo.put("lookbook_cnt", cnt);
		}
		countView.setText("笔记 · " + (cnt != null ? cnt : items.size()));
    }


    /**
     * Leaves edit mode without clearing selectedItems, so the same items are still ticked on the
     * next entry; the redraw hides the check icons.
     */
    private void exitEditMode(){
        editMode = false;
        binding.bottomBar.rightText.setText("管理");
        binding.headerLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Renders items as rows with a fixed-size cover, title, optional note count and, in edit mode,
     * a check icon reflecting selectedItems.
     */
    private class GridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		private int itemWidth = 0;
		private int itemHeight = 0;

		public GridAdapter(Context context) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			// Cover size in pixels, computed once from 93 by 139 dp for the device density.
			itemWidth = DensityUtils.dp2px(context, 93.0F);
			itemHeight = DensityUtils.dp2px(context, 139.0F);
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final ItemViewHolder holder;
			if (row == null) {
				row = inflater.inflate(R.layout.list_item_lookbook_grid, parent, false);
				holder = new ItemViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (ItemViewHolder) row.getTag();
			}

			// Recycled rows keep earlier visibility and content, so each conditional view is reset
			// before this item is applied.
			holder.badgeView.setVisibility(View.GONE);
			holder.noteCountView.setVisibility(View.GONE);

			AlbumItem item = (AlbumItem) items.get(position);
			ContextCompat.getColor(context, R.color.white_text);
			int title_color = ContextCompat.getColor(context, R.color.text_content);

			holder.priceView.setVisibility(View.GONE);
			holder.priceView.setCompoundDrawables(null, null, null, null);

			RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)holder.coverView.getLayoutParams();
			imageParams.width = itemWidth;
			imageParams.height= itemHeight;

			holder.noteCountView.setPadding(0, DensityUtils.dp2px(context, 4.0F), 0, 0);

			imageParams.setMargins(0, 0, 0, 0);

			// Items whose status is not 0 are drawn faded at 30% opacity.
			if (item.status == 0) {
				row.setAlpha(1.0f);
			} else {
				row.setAlpha(0.3f);
			}

			StyledTextBuilder ssb = new StyledTextBuilder();
			// A null or empty title leaves the title view with empty text.
			if (item.title != null && item.title.length() > 0) {
				ssb.appendWithSpans(item.title,
						new ForegroundColorSpan(title_color),
						new AbsoluteSizeSpan(DensityUtils.sp2px(context, 14.0F)));
			}

			holder.titleView.setText(ssb);
			ImageLoader.getInstance().displayImage(item.photo, holder.coverView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					ImageLoader.getInstance().displayImage("drawable://"+R.drawable.place_holder_bg, holder.coverView);
				}
			});

            if (!editMode) {
				holder.checkIcon.setVisibility(View.GONE);
            } else {
        		holder.checkIcon.setVisibility(View.VISIBLE);
                if (selectedItems.contains(item)) {
					holder.checkIcon.setImageResource(R.drawable.icon_check_on);
                } else {
					holder.checkIcon.setImageResource(R.drawable.icon_check_off);
                }
            }

			holder.priceView.setVisibility(View.GONE);
			holder.subtitleView.setVisibility(View.GONE);

			// The note count view is tagged with the adapter position so the activity's onClick
			// can index items directly; this position does not include the list header.
			if (item.ncnt > 0) {
				holder.noteCountView.setVisibility(View.VISIBLE);
				holder.noteCountView.setText(item.ncnt + " 则备注");
				holder.noteCountView.setCompoundDrawables(null, null, null, null);
				holder.noteCountView.setTag(position);
				holder.noteCountView.setOnClickListener(AlbumActivity.this);
			} else {
				holder.noteCountView.setVisibility(View.GONE);
			}

			return row;
		}
	}

	/**
	 * Caches a row's child views once per inflated row so getView avoids repeated lookups.
	 */
	class ItemViewHolder {
		private ImageView coverView;
		private TextView titleView;
		private TextView priceView;
		private TextView subtitleView;
		private TextView noteCountView;
		private ImageView topIconView;
		private ImageView badgeView;
		private RelativeLayout topLayout;
		private RelativeLayout checkLayout;
		private ImageView checkIcon;

		public ItemViewHolder(View view) {
			coverView = view.findViewById(R.id.coverView);
			titleView = view.findViewById(R.id.contentView);
			priceView = view.findViewById(R.id.priceView);
			subtitleView = view.findViewById(R.id.subtitleView);
			noteCountView = view.findViewById(R.id.noteCountView);
			topIconView = view.findViewById(R.id.top_icon);
			badgeView = view.findViewById(R.id.badgeView);
			topLayout = view.findViewById(R.id.top_selected);
			checkLayout = view.findViewById(R.id.checkViewLayout);
			checkIcon = view.findViewById(R.id.checkView);
		}
	}

	/**
	 * Requests one page from album_items and merges it into items on the main thread. Setting
	 * requestPage first makes the scroll listener wait. For page 1, currentPage is reset to 0, so
	 * a reload also counts as pending until it returns items.
	 */
	private void loadAlbumPage(final int page) {

		requestPage = page;
		if (page == 1) {
			currentPage = 0;
		}

		final String action = "album_items";
		FormBody requestBody = new FormBody.Builder()
				.add("page", ""+page)
				.add("album_id", albumId)
				.build();

		Request request = new Request.Builder()
			.post(requestBody)
			.url(ApiUrls.buildV5Url(action))
	 		.build();

		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
			public void handleFailure(String response) {

			}

			public void handleResponse(String response) {

				if (!StringUtils.isEmpty(response)) {

					try {
						Type type = new TypeToken<JSONResult<List<AlbumItem>>>(){}.getType();
						JSONResult result = new Gson().fromJson(response, type);
						if (result != null && result.code == 0) {

							// Header text and albumInfo are updated only when the response info
							// includes a name.
							if (result.info != null && result.info.get("name") != null) {
								String name = (String) result.info.get("name");
								String count = (String) result.info.get("lookbook_cnt");
								nameView.setText(name);
								countView.setText("笔记 · " + count);
								albumInfo.putAll(result.info);
							}

							if (result.data != null ) {

								if (page == 1) {
									items.clear();
								}

								items.addAll((Collection) result.data);

								// currentPage advances only when the page had items, which also
								// re-enables the scroll listener. A page of 20 items keeps hasMore
								// true; a page of 7 sets it false and ends loading.
								if (((List) result.data).size() > 0) {
									currentPage = requestPage;
								}
								hasMore = ((List) result.data).size() >= 20 ? true : false;
							} else {
								hasMore = false;
							}

							updateFooter(hasMore);

							adapter.notifyDataSetChanged();

						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onReqFailed(Object errString) {
				handleFailure((String) errString);
			}

			@Override
			public void onReqSuccess(Object result) {
				handleResponse((String) result);
			}
		}));
	}

	/**
	 * Handles taps on a row's note count: the tag set in getView is the item's index in items, and
	 * that item's lookbook_id opens LookbookNoteActivity.
	 */
	@Override
	public void onClick(View view) {

		int position = (Integer) view.getTag();
		AlbumItem item = (AlbumItem) items.get(position);
		Intent intent = new Intent(this, LookbookNoteActivity.class);
		intent.putExtra("lookbook_id", item.lookbook_id);
		startActivity(intent);
	}

	/**
	 * Shows a spinner and loading text in a 55 dp footer while more pages exist, otherwise a
	 * taller 110 dp footer with end-of-list text.
	 */
	void updateFooter(boolean hasMore) {

		ViewGroup.LayoutParams params = footerView.getLayoutParams();
		if (hasMore) {
			params.height = DensityUtils.dp2px(AlbumActivity.this, 55.0F);
			footerView.findViewById(R.id.pull_progress).setVisibility(View.VISIBLE);
			TextView footerText = (TextView) footerView.findViewById(R.id.pull_description);
			footerText.setText("正在加载更多... ");

		} else {
			params.height = DensityUtils.dp2px(AlbumActivity.this, 110.0F);
			footerView.findViewById(R.id.pull_progress).setVisibility(View.GONE);
			TextView footerText = (TextView) footerView.findViewById(R.id.pull_description);
			footerText.setText("- 没有更多了 - ");
		}
	}

	/**
	 * The two selection-bar actions, remove and move, are clickable and fully opaque only while at
	 * least one item is selected.
	 */
	void updateActionButtons() {
		if (!selectedItems.isEmpty()) {
			binding.timeView.setAlpha(1.0f);
			binding.titleView.setAlpha(1.0f);
			binding.titleView.setClickable(true);
			binding.timeView.setClickable(true);
		} else {
			binding.timeView.setAlpha(0.5f);
			binding.titleView.setAlpha(0.5f);
			binding.titleView.setClickable(false);
			binding.timeView.setClickable(false);
		}
	}

	/**
	 * Adds every loaded item to the selection and never deselects, so tapping again with all
	 * selected only redraws the list. Items loaded later by scrolling stay unselected until
	 * picked.
	 */
	void selectAll() {

		if (selectedItems.size() != items.size()) {
			for(AlbumItem l : (ArrayList<AlbumItem>) items) {
				if (!selectedItems.contains(l)) {
					selectedItems.add(l);
				}
			}

			updateSelectionCount(items.size());
			updateActionButtons();
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Writes the count in two colours to the selection bar. The select-all icon shows as on only
	 * when the selection size equals the list size; the count is passed in rather than read from
	 * selectedItems.
	 */
	private void updateSelectionCount(int count) {
		StyledTextBuilder ssb = new StyledTextBuilder();
		int themeColor = ContextCompat.getColor(AlbumActivity.this, R.color.white_text);
		ForegroundColorSpan span = new ForegroundColorSpan(themeColor);
		ssb.appendWithSpan("已选 ", span);

		themeColor = ContextCompat.getColor(AlbumActivity.this, R.color.text_warning);
		span = new ForegroundColorSpan(themeColor);
		ssb.appendWithSpan(""+count, span);

		binding.countView.setText(ssb);

		if (selectedItems.size() == items.size()) {
			binding.imageView.setImageResource(R.drawable.icon_check_on);
		} else {
			binding.imageView.setImageResource(R.drawable.icon_check_off);
		}
	}

	/**
	 * titleView opens the remove confirmation and timeView the album picker for moving;
	 * updateActionButtons disables both while nothing is selected.
	 */
	private void setupClickListeners() {

		binding.selectAllView.setOnClickListener(v -> selectAll());
		binding.imageView.setOnClickListener(v -> selectAll());
		binding.titleView.setOnClickListener(v -> showRemoveSheet());
		binding.timeView.setOnClickListener(v -> showAlbumPicker());
}

	/**
	 * Option 0 enters edit mode and option 1 opens the album edit sheet; the sheet is dismissed
	 * before either runs.
	 */
	private void showManageSheet(){
		ArrayList optionList = new ArrayList<>();
		optionList.add("批量管理");
		optionList.add("编辑专辑");

		OptionsSheet sheet = OptionsSheet.newInstance("操作", optionList);

		sheet.setOptionListener(new OptionsSheet.OptionListener(){
			@Override
			public void onOptionSelected(int option) {
				sheet.dismiss();
				if (option ==0){
					enterEditMode();
				} else if (option == 1){
					showCreateAlbumDialog();
				}
			}
		});

		sheet.show(getSupportFragmentManager(), "actionSheet");
	}

	/**
	 * Confirmation sheet with one option, also passed to the sheet as its selected option; only
	 * choosing it sends the delete.
	 */
	private void showRemoveSheet(){
		ArrayList optionList = new ArrayList<>();
		optionList.add("从专辑中移除");

		OptionsSheet sheet = OptionsSheet.newInstance("警告", optionList);
		HashSet selectedOptions = new HashSet<>();
		selectedOptions.add("从专辑中移除");
		sheet.setSelectedOptions(selectedOptions);

		sheet.setOptionListener(new OptionsSheet.OptionListener(){
			@Override
			public void onOptionSelected(int option) {
				sheet.dismiss();
				if (option ==0){
					deleteSelectedItems();
				}
			}
		});
		sheet.show(getSupportFragmentManager(), "actionSheet");
	}

	/**
	 * Opens the edit sheet prefilled with the album id and the displayed name. On save the
	 * returned object is taken as the new name, and only the header text changes, not albumInfo.
	 */
	void showCreateAlbumDialog() {

		AlbumEditSheet dialog = AlbumEditSheet.newInstance(albumId, nameView.getText().toString());
		dialog.setCallback(new OnSelectListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onSelect(String action, Object obj) {
				Logger.logVerbose("创建专辑", action);
				if (action.equalsIgnoreCase("save")) {
					dialog.dismiss();
					nameView.setText((String)obj);
				}
			}
		});

		dialog.show(getSupportFragmentManager(), "AlbumCreate");
	}

	/**
	 * Shows the selection bar and, through the adapter redraw, the check icons, and relabels the
	 * right button so its next tap calls exitEditMode.
	 */
	void enterEditMode() {
		editMode = true;
		binding.bottomBar.rightText.setText("完成");
		binding.headerLayout.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sends the al_id of each selected item as one comma-joined string with no album ids; ids 5
	 * and 8 give "5,8" or "8,5" in set iteration order.
	 */
	void deleteSelectedItems() {
		List list = new ArrayList();
		for (AlbumItem item : (HashSet<AlbumItem>) selectedItems) {
			list.add(item.al_id);
		}
		sendItemEdit("delete", String.join(",", list), null, null);
	}

	/**
	 * Lets the user pick a target album; only the select action, carrying an Album, triggers the
	 * move.
	 */
	void showAlbumPicker() {
		AlbumPickerFragment dialog = AlbumPickerFragment.newInstance("", "");
		dialog.setCallback(new OnSelectListener() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onSelect(String action, Object obj) {
				Logger.logVerbose("加入专辑", action);
				if (action.equalsIgnoreCase("select")) {
					dialog.dismiss();
					Logger.logVerbose("加入专辑", obj.toString());
					Album album = (Album) obj;
					moveItemsToAlbum(album);
				}
			}
		});

		dialog.show(getSupportFragmentManager(), "Album");
	}

	/**
	 * Rejects the current album as target with a toast. Otherwise it sends the selected al_ids
	 * with the source and target album ids. albumId must parse as a long.
	 */
	private void moveItemsToAlbum(Album album) {
		if (Long.parseLong(albumId) == album.getAlbum_id()) {
			Toast.makeText(this, "不能移动到当前专辑", Toast.LENGTH_SHORT).show();
			return;
		}
		List list = new ArrayList();
		for (AlbumItem item : (HashSet<AlbumItem>) selectedItems) {
			list.add(item.al_id);
		}

		sendItemEdit("move", String.join(",", list), albumId, ""+album.getAlbum_id());
	}

	/**
	 * Posts an edit to album_item_edit, sending album_id and to_album_id only when non-empty, so
	 * delete omits both. A response code of 0 applies the change locally through onActionResult.
	 * Any other code leaves items and selection unchanged, and network failures are ignored.
	 */
	void sendItemEdit(final String action, String item_ids, String album_id, String to_album_id) {

		Map params = new HashMap();
		params.put("action", action);//delete, move
		params.put("ids", item_ids);
		if (!StringUtils.isEmpty(album_id)) {
			params.put("album_id", album_id);
		}

		if (!StringUtils.isEmpty(to_album_id)) {
			params.put("to_album_id", to_album_id);
		}

		okhttp3.RequestBody requestBody = RequestHelper.buildFormBody(params);

		Request request = new Request.Builder()
				.post(requestBody)
				.url(ApiUrls.buildV5Url("album_item_edit"))
				.build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
			public void handleFailure(String response) {

			}

			public void handleResponse(String response) {

				if (!StringUtils.isEmpty(response)) {

					try {
						Type type = new TypeToken<JSONResult>(){}.getType();
						JSONResult result = new Gson().fromJson(response, type);
						if (result != null && result.code == 0) {
                            onActionResult(true, action);
						} else {
                            onActionResult(false, action);
                        }
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onReqFailed(Object errString) {
				handleFailure((String) errString);
			}

			@Override
			public void onReqSuccess(Object result) {
				handleResponse((String) result);
			}
		}));
	}

	/**
	 * getItemAtPosition accounts for the header offset and yields null for the header and footer
	 * rows, which are skipped. In edit mode a tap toggles the item in selectedItems and refreshes
	 * the count, buttons and check icons. Otherwise it opens LookbookItemsActivity for the item's
	 * lookbook_id.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		Logger.logVerbose("AlbumActivity", "onItemClick"+position+":"+id);
		AlbumItem item = (AlbumItem) parent.getItemAtPosition(position);
		if (item == null) {
			return;
		}

		if (editMode) {
			if (selectedItems.contains(item)) {
				selectedItems.remove(item);
			} else {
				selectedItems.add(item);
			}

			updateSelectionCount(selectedItems.size());
			updateActionButtons();
			adapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent();
			intent.putExtra("lookbook_id", item.lookbook_id);
			intent.setClass(this, LookbookItemsActivity.class);
			startActivity(intent);
		}
	}
}
