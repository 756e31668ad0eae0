/*
 * Binds a list of Comment objects to rows showing the avatar, commenter name, time, text and an
 * optional attached photo. Images load through the Universal Image Loader singleton. A tap on the
 * photo is reported to the CommentActionListener with action code 2. getItemViewType splits
 * comments into the current user's (1) and everyone else's (0), while getView inflates the same
 * layout for both.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.ImageUtils;
import app.listener.CommentActionListener;
import com.cysavik.R;
import com.cysavik.model.Comment;
import com.cysavik.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.TimeUtils;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	/**
	 * Set to the comment being bound on every getView call, so it changes as the list scrolls. For
	 * that reason the click handler captures its own final copy.
	 */
	private Comment current;
	private List comments;
	private Context context;
	private CommentActionListener listener;

	public CommentAdapter(List comments, Context context,
			CommentActionListener listener) {
		this.comments = comments;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		if (comments == null) {
			return 0;
		}
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types make the ListView hand back recycled rows only from the same type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A comment is type 1 only when its uid is non-empty and equals the current user's id; a
		// null or empty uid gives type 0.
		if (getCount() > 0
				&& !StringUtils.isEmpty(((Comment) comments.get(position)).uid)
				&& ((Comment) comments.get(position)).uid
						.equals(User.getCurrentUser().getUserId())) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_comment, null);
			holder = new CommentViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.commenter_name);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.comment_time);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.comment_text);
			holder.photo = (ImageView) convertView.findViewById(R.id.upload_img);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		current = (Comment) comments.get(position);
		// Reset first so that a recycled row does not show the previous comment's photo or avatar
		// while the new loads run.
		holder.photo.setVisibility(View.GONE);
		holder.avatar.setImageResource(R.drawable.group_img_nophoto);
		// The tag carries the URL for the load below. Once loading has started it is replaced with
		// the position.
		holder.avatar.setTag(current.avatar);
		if (!StringUtils.isEmpty(current.avatar)) {
			// Copied to a final local so that the anonymous listener can reach the holder when the
			// load completes.
			final CommentViewHolder avatarHolder = holder;
			ImageLoader.getInstance().displayImage(
					holder.avatar.getTag().toString(), holder.avatar,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The loaded avatar is rounded with a value of 100 and set in place of
							// the loader's own bitmap. The memory cache is then cleared after
							// every load, so later displays cannot reuse the bitmap from memory.
							Bitmap rounded = ImageUtils.toRoundedBitmap(
									loadedImage, 100);
							avatarHolder.avatar.setImageBitmap(rounded);
							ImageLoader.getInstance().clearMemoryCache();
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}

					});
			holder.avatar.setTag(position);
		} else {
			// With no avatar URL, the default drawable replaces the placeholder set above.
			holder.avatar.setImageResource(R.drawable.avatar_default);
		}

		if (!StringUtils.isEmpty(current.uname)) {
			holder.nameView.setText(current.uname);
		} else {
			holder.nameView.setText("");
		}
		if (!StringUtils.isEmpty(current.content)) {
			if (!StringUtils.isEmpty(current.runame)) {
				// A reply is prefixed with its target, so runame "r1" and content "hi" display as
				// "@r1 hi".
				holder.contentView.setText("@" + current.runame + " " + current.content);
			} else {
				holder.contentView.setText(current.content);
			}
		} else {
			holder.contentView.setText("");
		}
		if (!StringUtils.isEmpty(current.ctime)) {
			// The raw ctime string is formatted for display by TimeUtils.getdate.
			holder.timeView.setText(TimeUtils.getdate(current.ctime));
		} else {
			holder.timeView.setText("");
		}
		if (!StringUtils.isEmpty(current.photo)) {
			// The photo view becomes visible only when the comment has a photo; otherwise it stays
			// hidden from the reset above.
			holder.photo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(current.photo,
					holder.photo, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							ImageLoader.getInstance().clearMemoryCache();
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}

					});
		}

		// Captured so that a tap reports this row's photo_id rather than whatever current holds
		// when the tap happens.
		final Comment comment = current;
		holder.photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the row position, the photo id and action code 2. A hidden photo view
				// receives no taps.
				listener.onCommentAction(position, comment.photo_id, 2);
			}

		});

		return convertView;
	}

	/**
	 * Caches the row's five child views between getView calls.
	 */
	class CommentViewHolder {
		ImageView photo;
		ImageView avatar;
		TextView nameView;
		TextView timeView;
		TextView contentView;
	}
}
