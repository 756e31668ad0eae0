/*
 * Holds references to the child views of one trend row. They are looked up once by id so an
 * adapter can keep the holder as the row's tag and refill the views without searching again.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysavik.R;

class TrendRowHolder {
	ImageView userAvatar, vipBadge, coverBadge;
	TextView nameText;
	TextView descriptionText;
	TextView timeText, leftCount, middleCount, rightCount;
	ImageView likeIcon, shareIcon;
	RelativeLayout contentLayout;
	LinearLayout actionRow, footerRow, tagRow;
	View dividerView;

	/**
	 * Each field takes the view with the matching id; a missing id leaves that field null. The
	 * casts assume the layout's view types, e.g. action_row must be a LinearLayout.
	 */
	public TrendRowHolder(View convertView) {
		userAvatar = (ImageView) convertView.findViewById(R.id.iv_thumb);
		vipBadge = (ImageView) convertView.findViewById(R.id.vip_badge);
		nameText = (TextView) convertView.findViewById(R.id.name);
		descriptionText = (TextView) convertView.findViewById(R.id.titleText);
		timeText = (TextView) convertView.findViewById(R.id.time);
		likeIcon = (ImageView) convertView.findViewById(R.id.img_like);
		shareIcon = (ImageView) convertView.findViewById(R.id.img_share);
		contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
		coverBadge = (ImageView) convertView.findViewById(R.id.iv_video);
		dividerView = convertView.findViewById(R.id.view_line);
		actionRow = (LinearLayout) convertView.findViewById(R.id.action_row);
		footerRow = (LinearLayout) convertView.findViewById(R.id.footer_row);
		tagRow = (LinearLayout) convertView.findViewById(R.id.tag_row);
		leftCount = (TextView) convertView.findViewById(R.id.left_count);
		middleCount = (TextView) convertView.findViewById(R.id.middle_count);
		rightCount = (TextView) convertView.findViewById(R.id.right_count);
	}
}
