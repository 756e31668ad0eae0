/*
 * Builds the rows of a lookbook list. Row 0 is a header with the lookbook title or video source,
 * rows 1 to n show lookbookInfo.item[position - 1], and row n + 1 is a closing content row.
 * getCount decides how many rows are visible from the user's VIP state, viewedCount, preview mode
 * and ownership, and stores the result in showAll. getView reads showAll to decide whether the
 * last visible row shows a footer with the hidden share. Item images are drawn by loadItemImage
 * into the holder that getView bound last, and clicks are passed to the hosting
 * LookbookItemsActivity.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.CommonUtils;
import app.common.Logger;
import app.text.StyledTextBuilder;
import app.ui2.UnlockDialogFragment;

import com.cysavik.activity.LookbookItemsActivity;
import com.cysavik.R;
import com.cysavik.activity.VideoActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.AppStatus;
import com.cysavik.model.GlobalData;
import com.cysavik.model.LookbookInfo;
import com.cysavik.model.LookbookItem;
import com.cysavik.model.User;
import com.zalnera.base.loadimage.ImageFetcher;
import com.zalnera.base.loadimage.ImageWorker;
import com.zalnera.base.util.ObjectUtils;
import com.zalnera.base.util.StringUtils;

import java.io.File;
import java.util.List;

/**
 * The context passed in must be a LookbookItemsActivity, because getView casts it to that type,
 * and onClick also casts it to AppCompatActivity. The adapter is itself the click listener for the
 * count views and the tag row.
 */
public class LookbookItemAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private Intent videoIntent;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener = this;
    ImageWorker imageFetcher;
    private BitmapFactory.Options decodeOptions;
    /**
     * Static, so it is shared by every instance. getView only calls loadItemImage when this is 1.
     */
    public static int loadMode = 0;
    private User currentUser;
    private AppStatus appStatus;
    private LookbookInfo lookbookInfo;
    /**
     * Computed once at class load from CysavikApplication.coverSize. For example, coverSize = 400 gives
     * divider height 450, item height 320, item width 300 and narrow width 200.
     */
    private static final int dividerHeight = (int) (CysavikApplication.coverSize * 1.5 * 0.75), itemHeight = (int) (CysavikApplication.coverSize * 0.8), itemWidth = (int) (CysavikApplication.coverSize * 0.75), narrowItemWidth = (int) (CysavikApplication.coverSize * 0.5);
    private boolean showAll;
    /**
     * Set by the caller. getCount compares it with the member or default view limit on each call.
     */
    public int viewedCount;
    private boolean isPreview;

    @Override
    public int getCount() {
        // showAll is recomputed on every call, and getView reads it afterwards. For example, a
        // logged-in non-VIP user with a member limit of 5 and viewedCount 6 gets showAll false.
        // With a content limit of 4 and 10 items, the count is min(4, 12) = 4.
        currentUser = User.getCurrentUser();
        if (currentUser.logined() && currentUser.getIs_vip() > 0) {
            showAll = true;
        } else {
            showAll = (viewedCount <= (currentUser.logined() ? appStatus.getLb_view_limit_member() : appStatus.getLb_view_limit_default()));
        }

        // Preview mode, or a logged-in user who owns the lookbook (uid equal to the lookbook uid),
        // sees every row whatever the limits are.
        if (isPreview) showAll = true;
        else if (currentUser != null && currentUser.logined() && !StringUtils.isEmpty(lookbookInfo.lookbook.uid) && currentUser.getUserId().equals(lookbookInfo.lookbook.uid)) {
            showAll = true;
        }


        // The extra 2 are the header row and the trailing row, so 10 items give 12 rows.
        if (showAll) return lookbookInfo.item.size() + 2;
        else {
            // A content limit of 0 means no cap, even when showAll is false.
            if (AppStatus.getAppStatus().getLb_content_limit() == 0)
                return lookbookInfo.item.size() + 2;
            return Math.min(AppStatus.getAppStatus().getLb_content_limit(), lookbookInfo.item.size() + 2);
        }
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    private RotateAnimation spinAnimation = null;

    /**
     * Rotates the view a full turn counter-clockwise about its centre every 3.5 seconds, repeating
     * forever. Each call replaces spinAnimation with a new instance, and cancel followed by
     * startNow restarts it from zero on the bound view.
     */
    private void startSpinAnimation(ImageView imgView) {
        spinAnimation = new RotateAnimation(0, -360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(3500);
        spinAnimation.setFillAfter(true);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        imgView.setAnimation(spinAnimation);
        spinAnimation.cancel();
        spinAnimation.startNow();
    }

    private boolean loadImages = true;

    /**
     * The decode options ask for RGB_565 bitmaps. appStatus is read once here, while getCount
     * fetches the content limit fresh from AppStatus.getAppStatus() each time.
     */
    public LookbookItemAdapter(LookbookInfo lookbookInfo, Context context, boolean isPreview) {
        this.context = context;
        this.lookbookInfo = lookbookInfo;
        this.inflater = LayoutInflater.from(context);
        decodeOptions = new BitmapFactory.Options();
        imageFetcher = new ImageFetcher(context);
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        appStatus = AppStatus.getAppStatus();
        this.isPreview = isPreview;
    }

    /**
     * position is a row index, so the item is position - 1, and this is only valid for rows 1 to
     * n. The image comes from a local file path if that file exists, otherwise from the network
     * when it is available, otherwise from the offline copy. It draws into the holder field, so it
     * has to run right after getView binds that holder.
     */
    public void loadItemImage(int position) {
        if (StringUtils.isEmpty(lookbookInfo.item.get(position - 1).photo))
            return;
        if (!loadImages) return;
        File file = new File(lookbookInfo.item.get(position - 1).photo);
        if (file.exists()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(GlobalData.FILE_ROOT + lookbookInfo.item.get(position - 1).photo, holder.userAvatar);
        } else {
            if (CommonUtils.isNetworkAvailable(context)) {
                // The tag holds the URL this view showed before. Its cached entry and pending
                // display task are dropped so that a recycled view does not show the old image.
                if (!ObjectUtils.isEquals(holder.userAvatar.getTag(), null)) {
                    Logger.logDebug("Tag==>", holder.userAvatar.getTag().toString());
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().clear();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(holder.userAvatar);
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().remove(holder.userAvatar.getTag().toString());
                }
                holder.userAvatar.setImageResource(R.drawable.empty_lookbook_photo);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(lookbookInfo.item.get(position - 1).photo, holder.userAvatar);
                // Records the URL so the next call on this view can clear it from the cache.
                holder.userAvatar.setTag(lookbookInfo.item.get(position - 1).photo);
            } else {
                // The offline copy is named by the part after the last slash, so "a/b/p1.jpg" is
                // looked for as p1.jpg under CysavikApplication.picturesPath + lookbook_id + "/".
                File file1 = new File(CysavikApplication.picturesPath + lookbookInfo.lookbook.lookbook_id + "/" + lookbookInfo.item.get(position - 1).photo.substring(lookbookInfo.item.get(position - 1).photo.lastIndexOf("/") + 1));
                if (file1.exists()) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(GlobalData.FILE_ROOT + CysavikApplication.picturesPath + lookbookInfo.lookbook.lookbook_id + "/" + lookbookInfo.item.get(position - 1).photo.substring(lookbookInfo.item.get(position - 1).photo.lastIndexOf("/") + 1), holder.userAvatar);
                }
            }
        }
    }

    /**
     * The holder of the row bound most recently by getView, which loadItemImage uses.
     */
    TrendRowHolder holder;

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // Recycled rows reuse their TrendRowHolder through the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_lookbook_item_row, null);
            holder = new TrendRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TrendRowHolder) convertView.getTag();
        }
        // Every optional part is hidden first, because a recycled row still carries the visibility
        // and text of the position it showed before.
        holder.tagRow.setVisibility(View.GONE);
        holder.shareIcon.setVisibility(View.GONE);
        holder.likeIcon.setVisibility(View.GONE);
        holder.userAvatar.setVisibility(View.GONE);
        holder.coverBadge.setVisibility(View.GONE);
        holder.nameText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.GONE);
        holder.descriptionText.setVisibility(View.GONE);
        holder.vipBadge.setVisibility(View.VISIBLE);
        holder.timeText.setVisibility(View.GONE);
        holder.footerRow.setVisibility(View.GONE);
        holder.leftCount.setOnClickListener(this);
        holder.middleCount.setOnClickListener(this);
        ViewGroup.LayoutParams params = holder.userAvatar.getLayoutParams();
        holder.nameText.setTextSize(14);
        // The badge spins on every bind and is hidden again below for the header, trailing and
        // text rows.
        startSpinAnimation(holder.vipBadge);
        boolean isPortrait = ((LookbookItemsActivity) context).isPortrait();

        // Portrait uses itemWidth and dividerHeight, and landscape uses the narrower
        // narrowItemWidth and itemHeight. With coverSize 400 that gives 300 by 450 in portrait and
        // 200 by 320 in landscape.
        int throughItemWidth = itemWidth, throughItemHeight = dividerHeight;

        if (!isPortrait) {
            throughItemWidth = narrowItemWidth;
            throughItemHeight = itemHeight;
        }
        if (position == 0) {
            holder.vipBadge.setVisibility(View.GONE);
            // params is the avatar's LayoutParams object, reused here for nameText. With
            // dividerHeight 450 and ratio 2, the height is 450 - 40 = 410 and the width is 300 +
            // 20 = 320.
            params.height = throughItemHeight - GlobalData.ratio * 20;
            holder.nameText.setVisibility(View.VISIBLE);
            params.width = throughItemWidth + GlobalData.ratio * 10;
            holder.nameText.setLayoutParams(params);
            holder.nameText.setTextSize(18);
            TextPaint tp = holder.nameText.getPaint();
            tp.setFakeBoldText(true);
            if (isPreview) holder.tagRow.setVisibility(View.GONE);
            else {
                holder.tagRow.setVisibility(View.VISIBLE);
                holder.tagRow.setOnClickListener(this);
            }
            if (!StringUtils.isEmpty(lookbookInfo.lookbook.title)) {
                holder.nameText.setText(lookbookInfo.lookbook.title);
                holder.descriptionText.setText(lookbookInfo.lookbook.title);
            }
            // With a lookbook video, the title moves to descriptionText and nameText is cleared.
            // timeText shows the source label, followed by ":" and vfrom when vfrom is non-empty.
            if (!StringUtils.isEmpty(lookbookInfo.lookbook.video)) {
                holder.coverBadge.setVisibility(View.VISIBLE);
                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.descriptionText.setTextSize(18);
                TextPaint wb = holder.descriptionText.getPaint();
                wb.setFakeBoldText(true);
                holder.timeText.setVisibility(View.VISIBLE);
                StyledTextBuilder builder = new StyledTextBuilder();
                builder.append(context.getString(R.string.str_image_source));
                String vfrom = lookbookInfo.lookbook.vfrom;
                if (vfrom != null && !vfrom.equals(""))
                    builder.append(":" + lookbookInfo.lookbook.vfrom);
                holder.timeText.setText(builder);
                holder.nameText.setText("");
            }
        } else if (position == lookbookInfo.item.size() + 1) {
            params.height = throughItemHeight - GlobalData.ratio * 20;
            params.width = throughItemWidth + GlobalData.ratio * 10;
            holder.vipBadge.setVisibility(View.GONE);
            holder.contentLayout.setLayoutParams(params);
            holder.contentLayout.setVisibility(View.VISIBLE);
        } else {
            // type is parsed as an integer, so a non-numeric value throws NumberFormatException. A
            // value above -1 makes an image row and anything else makes a text row.
            if (!StringUtils.isEmpty(lookbookInfo.item.get(position - 1).type)) {
                if (Integer.valueOf(lookbookInfo.item.get(position - 1).type) > -1) {
                    holder.userAvatar.setVisibility(View.VISIBLE);
                    params.height = throughItemHeight - GlobalData.ratio * 20;
                    // Keeps the item's aspect ratio at the row height. For example, width 600 and
                    // height 800 with a height of 410 give 600 * 410 / 800 = 307 with integer
                    // division, plus ratio * 10. Missing or non-positive sizes fall back to the
                    // default width.
                    if (!StringUtils.isEmpty(lookbookInfo.item.get(position - 1).width) && !StringUtils.isEmpty(lookbookInfo.item.get(position - 1).height) && Integer.parseInt(lookbookInfo.item.get(position - 1).width) > 0 && Integer.parseInt(lookbookInfo.item.get(position - 1).height) > 0)
                        params.width = Integer.parseInt(lookbookInfo.item.get(position - 1).width) * params.height / Integer.parseInt(lookbookInfo.item.get(position - 1).height) + GlobalData.ratio * 10;
                    else params.width = throughItemWidth + GlobalData.ratio * 10;
                    holder.userAvatar.setLayoutParams(params);
                    // The badge is shown only for items with a video. Its listener is replaced by
                    // the one set after the branches.
                    if (!StringUtils.isEmpty(lookbookInfo.item.get(position - 1).video)) {
                        holder.coverBadge.setVisibility(View.VISIBLE);
                        holder.coverBadge.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                    if (loadMode == 1) loadItemImage(position);
                } else {
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.vipBadge.setVisibility(View.GONE);
                    params.height = throughItemHeight - GlobalData.ratio * 20;
                    params.width = throughItemWidth + GlobalData.ratio * 10;
                    holder.nameText.setLayoutParams(params);
                    holder.likeIcon.setVisibility(View.VISIBLE);
                    holder.shareIcon.setVisibility(View.VISIBLE);
                    if (!StringUtils.isEmpty(lookbookInfo.item.get(position - 1).txt)) {
                        // txt_type must be numeric. A value above 0 enlarges the text from 14 to
                        // 16.
                        if (Integer.valueOf(lookbookInfo.item.get(position - 1).txt_type) > 0) {
                            holder.nameText.setTextSize(16);
                        }
                        holder.nameText.setText(lookbookInfo.item.get(position - 1).txt);
                    }
                }


                // On the last row of a capped list, the footer shows the share still hidden. With
                // 4 rows (3 items) and 10 items, (1 - 0.3) * 100 = 70, shown as "70%". The int cast
                // truncates.
                if (!showAll && position == getCount() - 1) {
                    holder.footerRow.setVisibility(View.VISIBLE);
                    holder.footerRow.setLayoutParams(params);
                    double rightCount = 0;
                    if (position > 0) {
                        if (lookbookInfo.item != null && lookbookInfo.item.size() > 0)
                            rightCount = (1 - ((double) (getCount() - 1) / (double) lookbookInfo.item.size())) * 100;
                    }
                    holder.rightCount.setText(String.format(context.getString(R.string.str_lookbook_more), ((int) rightCount) + "%"));

                } else holder.footerRow.setVisibility(View.GONE);
            }
        }

        // The divider is always 2 pixels wide and uses the portrait dividerHeight, whatever the
        // orientation.
        params = holder.dividerView.getLayoutParams();
        params.width = 2;
        params.height = dividerHeight;
        holder.dividerView.setLayoutParams(params);
        // On item rows the badge opens VideoActivity with type 1 and the item video URL. On the
        // header it opens the lookbook video with an ACTION_VIEW intent. Other combinations do
        // nothing.
        holder.coverBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position > 0 && !StringUtils.isEmpty(lookbookInfo.item.get(position - 1).video)) {
                    videoIntent = new Intent(context, VideoActivity.class);
                    videoIntent.putExtra("type", 1);
                    videoIntent.putExtra("url", lookbookInfo.item.get(position - 1).video);
                    context.startActivity(videoIntent);
                    ((LookbookItemsActivity) context).overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                } else if (position == 0 && !StringUtils.isEmpty(lookbookInfo.lookbook.video)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(lookbookInfo.lookbook.video);
                    intent.setData(content_url);
                    context.startActivity(intent);
                    ((LookbookItemsActivity) context).overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
            }
        });
        return convertView;
    }

    /**
     * left_count closes the activity and middle_count opens rapid look. unlock_button shows the
     * unlock dialog, passing whether the user has a discount, and also leaves rapid look when the
     * screen is landscape.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_count:
                ((Activity) context).finish();
                break;
            case R.id.unlock_button:
                int orientation = context.getResources().getConfiguration().orientation;
                UnlockDialogFragment unlockDialogFragment = UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0);
                unlockDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "unlock");
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ((LookbookItemsActivity) context).exitRapidLook();
                }
                break;
            case R.id.middle_count:
                //rapid look
                orientation = context.getResources().getConfiguration().orientation;
                ((LookbookItemsActivity) context).showRapidLook();
                break;
        }
    }
}
