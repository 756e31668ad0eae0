/*
 * Shows the notes attached to the photos of one lookbook, identified by the "lookbook_id" extra,
 * and lets the user edit a note or open its photo. onCreate inflates the layout, adds a header for
 * the title and count, and binds an empty NoteAdapter. It then calls loadNotes, which posts the id
 * to the lookbook_notes endpoint, appends the parsed PhotoNote list to notes and refreshes the
 * adapter. Each row tags its note text and its photo with the row's adapter position. onClick
 * reads that tag back and opens NoteDialogFragment for the text or PhotoViewerActivity for the
 * image.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavik.model.JSONResult;
import com.cysavik.model.PhotoNote;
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
import app.databinding.ListHeaderBinding;
import app.text.StyledTextBuilder;
import app.ui2.NoteDialogFragment;

import app.listener.OnSelectListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class LookbookNoteActivity extends AppCompatActivity implements android.view.View.OnClickListener {

	private String lookbookId;
	private TextView titleView;
	private TextView countView;
	private NoteAdapter adapter;
	/**
	 * Shared by the adapter and onClick; row binding and click tags both index it by adapter
	 * position.
	 */
	private ArrayList notes = new ArrayList<PhotoNote>();
	/**
	 * Collects the info map of each successful response.
	 */
	private Map infoMap = new HashMap<String, String>();

	private ListHeaderBinding binding;

	private void loadNotes() {
		RequestBody request = new FormBody.Builder()
				.add("lookbook_id", lookbookId).build();
		Request call = new Request.Builder().post(request)
				.url(ApiUrls.buildV5Url("lookbook_notes"))
				.build();
		RequestHelper.enqueueRequest(call, new MainThreadCallback(
				new ResultCallback() {

					@Override
					public void onReqSuccess(Object result) {
						handleSuccess((String) result);
					}

					public void handleSuccess(String result) {
						if (!StringUtils.isEmpty(result)) {
							try {
								Type listType = new TypeToken<JSONResult<List<PhotoNote>>>() {
								}.getType();
								Gson gson = new Gson();
								JSONResult<List<PhotoNote>> jsonResult = gson
										.fromJson(result, listType);
								// A null parse ends silently; only code 0 updates the list, title
								// and count, and a JSON error is only logged.
								if (jsonResult == null) {
									return;
								}

								if (jsonResult.code == 0) {
									List<PhotoNote> photoList = jsonResult.data;
									// Appends, so the count reflects every note gathered so far;
									// for example, 5 notes gives "共 5 条备注".
									notes.addAll(photoList);

									String title = (String) jsonResult.info.get("lookbook_title");
									titleView.setText(title);
									countView.setText(
											"共 " + notes.size() + " 条备注");
									infoMap.putAll(jsonResult.info);

									// The adapter reads notes directly, so notifying it is enough
									// to show the new rows.
									adapter.notifyDataSetChanged();
								}
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onReqFailed(Object errorMsg) {
						handleFailure((String) errorMsg);
					}

					public void handleFailure(String errorMsg) {
					}
				}));
	}

	@Override
	public void onClick(View v) {
		// The tag is the adapter position, not the ListView position, so the header row does not
		// shift the index.
		int index = (int) v.getTag();
		Logger.logVerbose("tag = " + index, "onClick");
		final PhotoNote photoNote = (PhotoNote) notes.get(index);
		// Only the note text and the photo get this listener, so the view type tells which one was
		// tapped.
		if (v instanceof TextView) {
			NoteDialogFragment dialog = NoteDialogFragment.newInstance(photoNote.photo_id, photoNote.lookbook_id, photoNote.note);
			dialog.setCallback(new OnSelectListener() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onSelect(String tag, Object data) {
					// A "save" selection writes the edited text back into the same PhotoNote and
					// redraws the list; other tags change nothing.
					if (tag.equalsIgnoreCase("save")) {
						photoNote.note = (String) data;
						adapter.notifyDataSetChanged();
					}
				}
			});
			dialog.show(getSupportFragmentManager(), "edit_note");
		} else if (v instanceof ImageView) {
			Intent intent = new Intent(this, PhotoViewerActivity.class);
			intent.putExtra("note", photoNote);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = ListHeaderBinding.inflate(getLayoutInflater());
		View view = binding.getRootView();
		setContentView(view);
		lookbookId = getIntent().getStringExtra("lookbook_id");

		binding.bottomBar.backButton.setOnClickListener(v -> finish());
		binding.bottomBar.titleText.setText("");
		binding.bottomBar.rightButton.setVisibility(View.INVISIBLE);
		// The header holds the title and count views that loadNotes fills in; it is added before
		// setAdapter is called.
		LinearLayout headerView = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.lookbook_note_list_item, binding.listView, false);
		titleView = (TextView) headerView.findViewById(R.id.top_bar_title);
		countView = (TextView) headerView.findViewById(R.id.photo_count);
		binding.listView.addHeaderView(headerView);
		// The adapter is bound before loadNotes so that the asynchronous result has an adapter to
		// notify.
		adapter = new NoteAdapter(this);
		binding.listView.setAdapter(adapter);
		loadNotes();
	}

	/**
	 * Renders every note in the same fixed layout, hiding the delete, count, tag and more
	 * controls.
	 */
	private class NoteAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private int imageWidth = 0;
		private int imageHeight = 0;

		public NoteAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);

			// The photo size of 93 by 139 dp is converted to pixels once and applied to every row.
			imageWidth = DensityUtils.dpToPx(context, 93);
			imageHeight = DensityUtils.dpToPx(context, 139);
		}

		@Override
		public int getCount() {
			if (notes != null) {
				return notes.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return notes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.photo_note_list_item_selectable, parent, false);
				convertView.setTag(new NoteViewHolder(convertView));
			}

			final NoteViewHolder holder = (NoteViewHolder) convertView.getTag();

			holder.deleteView.setVisibility(View.GONE);
			holder.countView.setVisibility(View.GONE);
			PhotoNote note = (PhotoNote) notes.get(position);
			int commentColor = ContextCompat.getColor(context, R.color.holo_red_light);
			ContextCompat.getColor(context, R.color.mid_gray);
			holder.tagView.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.photoView
					.getLayoutParams();
			params.width = imageWidth;
			params.height = imageHeight;

			StyledTextBuilder builder = new StyledTextBuilder();
			// The note text is drawn in holo red at 14 dp and limited to six lines.
			builder.appendWithSpans(note.note, new ForegroundColorSpan(
							commentColor),
					new AbsoluteSizeSpan(DensityUtils.dpToPixels(context, 14)));
			holder.noteView.setLines(6);
			holder.noteView.setText(builder);
			// Both tags are reset on every bind, so a recycled row reports its new position to
			// onClick.
			holder.noteView.setTag(position);
			holder.noteView.setOnClickListener(LookbookNoteActivity.this);
			holder.countView.setVisibility(View.GONE);
			holder.photoView.setTag(position);
			holder.photoView.setOnClickListener(LookbookNoteActivity.this);
			ImageLoader.getInstance().displayImage(note.photo,
					holder.photoView, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							ImageLoader.getInstance().displayImage(
									"drawable://" + R.drawable.ic_no_pic,
									holder.photoView);
						}
					});
			holder.moreView.setVisibility(View.GONE);

			return convertView;
		}
	}

	/**
	 * Holds a row's child views, found once when the row is inflated.
	 */
	class NoteViewHolder {

		private ImageView photoView;
		private TextView noteView;
		private TextView tagView;
		private TextView dateView;
		private TextView countView;
		private ImageView moreView;
		private ImageView deleteView;

		private RelativeLayout photoContainer;
		private RelativeLayout noteContainer;

		public NoteViewHolder(View convertView) {
			photoView = (ImageView) convertView.findViewById(R.id.photo);
			noteView = (TextView) convertView.findViewById(R.id.note);
			tagView = (TextView) convertView.findViewById(R.id.tag);
			dateView = (TextView) convertView.findViewById(R.id.date);
			countView = (TextView) convertView.findViewById(R.id.view_count);
			moreView = (ImageView) convertView.findViewById(R.id.more);
			deleteView = (ImageView) convertView.findViewById(R.id.delete);
			photoContainer = (RelativeLayout) convertView
					.findViewById(R.id.photo_container);
			noteContainer = (RelativeLayout) convertView
					.findViewById(R.id.note_container);
		}
	}
}
