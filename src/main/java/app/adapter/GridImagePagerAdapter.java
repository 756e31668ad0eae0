/*
 * Supplies the pages of a ViewPager that shows a list of GridImage entries, building each page
 * from scratch in instantiateItem and removing it in destroyItem. The page kind is chosen by
 * position and fields: a titled first entry becomes a cover page and a titled last entry becomes
 * an end page. Other entries show a photo with a description, or a text page, plus an unlock
 * footer on the last counted page when hasMore is false. The holder and currentView fields point
 * at the most recently built page, and updateGoodsBadge and updateFavoriteState write to that
 * holder. Taps on photos, titles, the end page and load-more go to the PageActionListener, while
 * cart, shop, save and goods clicks go to the context, which must be an ImageGridActivity.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.common.Logger;
import app.listener.CommentActionListener;
import app.listener.PageActionListener;
import app.ui2.UnlockDialogFragment;

import com.cysavik.R;
import com.cysavik.activity.ImageGridActivity;
import com.cysavik.activity.VideoActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.GlobalData;
import com.cysavik.model.GridImage;
import com.cysavik.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalnera.base.util.StringUtils;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.List;

public class GridImagePagerAdapter extends RefreshablePagerAdapter implements View.OnClickListener {
    private Context context;
    private CommentActionListener clickListener;

    private PhotoViewAttacher attacher;
    private int loadedCount = 1;

    /**
     * Raw list whose elements are cast to GridImage wherever they are read; page positions index
     * straight into it.
     */
    private List items;
    /**
     * Upper bound on the number of pages when positive; zero or less means the whole list, as
     * getCount shows.
     */
    private int count;
    /**
     * When false, the last counted page shows the unlock footer with load-more and unlock buttons.
     */
    private boolean hasMore;

    private PageActionListener listener;
    private View.OnLongClickListener longClickListener;
    private LayoutInflater inflater;
    private RotateAnimation loadingAnimation = null;
    /**
     * Replaced on every instantiateItem call, so it refers to the newest page built, which is not
     * necessarily the page on screen.
     */
    PageHolder holder;
    private Handler handler;
    View currentView;

    public GridImagePagerAdapter(
            List items, Context context, PageActionListener listener, View.OnLongClickListener longClickListener, int count, boolean hasMore) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.longClickListener = longClickListener;
        this.items = items;
        this.clickListener = clickListener;
        this.count = count;
        this.hasMore = hasMore;
        handler = new Handler();
    }

    /**
     * Spins the view counter-clockwise around its own centre at constant speed, one full turn
     * every 3500 ms, forever; each call replaces the loadingAnimation field with a new animation
     * object.
     */
    private void startLoadingAnimation(final ImageView loadingView) {
        loadingAnimation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(3500);
        loadingAnimation.setFillAfter(true);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingView.setAnimation(loadingAnimation);
        // cancel ends any run of this object, then startNow stamps the current time as the start
        // so rotation begins at once.
        loadingAnimation.cancel();
        loadingAnimation.startNow();
    }

    /**
     * Writes to the holder field, the newest page built, rather than looking up the page at
     * position. A fav of "0" shows the favourite button; any other value shows the unfavourite
     * one.
     */
    public void updateFavoriteState(int position) {
        if (((GridImage) items.get(position)).fav.equals("0")) {
            holder.favoriteIcon.setImageResource(R.drawable.detail_favorite_button);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.detail_unfavorite_button);
        }

        // A missing fs is stored back on the item as "0", so later calls see a value and the count
        // text stays blank.
        if (((GridImage) items.get(position)).fs == null) {
            ((GridImage) items.get(position)).setFs("0");
        }

        // A zero count shows an empty text rather than "0".
        if (((GridImage) items.get(position)).fs.equals("0")) {
            holder.fsText.setText("");
        } else {
            holder.fsText.setText(((GridImage) items.get(position)).fs);
        }
    }

    /**
     * Removes the page view that instantiateItem returned as the key object for this position.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Hides the info layout, shop button and count, then reveals them only for untitled entries
     * whose numeric type is 0 or more; the shop button and count also need goods above 0. Example:
     * empty title, type "2" and goods "3" show all three with "3", while goods "0" leaves only the
     * info layout. A non-numeric type or goods makes Integer.valueOf throw NumberFormatException.
     */
    public void updateGoodsBadge(int position) {
        holder.infoLayout.setVisibility(View.GONE);
        holder.shopButton.setVisibility(View.GONE);
        holder.goodsCountText.setVisibility(View.GONE);

        if (StringUtils.isEmpty(((GridImage) items.get(position)).title)) {
            if (!StringUtils.isEmpty(((GridImage) items.get(position)).type)) {
                if (Integer.valueOf(((GridImage) items.get(position)).type) > -1) {
                    holder.infoLayout.setVisibility(View.VISIBLE);

                    if (!StringUtils.isEmpty(((GridImage) items.get(position)).goods)) {
                        if (Integer.valueOf(((GridImage) items.get(position)).goods) > 0) {
                            holder.shopButton.setVisibility(View.VISIBLE);
                            holder.goodsCountText.setVisibility(View.VISIBLE);
                            holder.goodsCountText.setText("" + ((GridImage) items.get(position)).goods);
                        }
                    }
                    // Favourite state is refreshed only on the branch where the info layout is
                    // shown.
                    updateFavoriteState(position);
                }
            }
        }
    }

    /**
     * Only stores the new values; pages that are already built keep their footer until they are
     * instantiated again.
     */
    public void updateCount(boolean hasMore, int count) {
        this.hasMore = hasMore;
        this.count = count;
    }

    /**
     * A positive count is capped at items.size(), because instantiateItem reads items by position.
     */
    @Override
    public int getCount() {
        if (count > 0 && items != null) {
            return Math.min(count, items.size());
        }
        // With no list there are no pages; otherwise a count of zero or less falls through to the
        // full list size.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Inflates a new page on every call, with no view reuse, and stores it in holder and
     * currentView before filling it from the entry at position.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Overwrites the shared holder, which updateGoodsBadge and updateFavoriteState below rely
        // on being the page under construction.
        holder = new PageHolder();
        currentView = inflater.inflate(R.layout.imagepager_view, null, false);

        holder.photoView = (PhotoView) currentView.findViewById(R.id.photoView);
        holder.loadingView = (ImageView) currentView.findViewById(R.id.loadingView);
        holder.playIcon = (ImageView) currentView.findViewById(R.id.playIcon);
        holder.titleText = (TextView) currentView.findViewById(R.id.title_view);
        holder.videoTitle = (TextView) currentView.findViewById(R.id.lookbook_title);
        holder.descText = (TextView) currentView.findViewById(R.id.desc_view);
        holder.endLayout = (RelativeLayout) currentView.findViewById(R.id.from_video);

        holder.goodsLayout = (RelativeLayout) currentView.findViewById(R.id.goods_layout);
        holder.favoriteIcon = (ImageView) currentView.findViewById(R.id.fav_icon);
        holder.fsText = (TextView) currentView.findViewById(R.id.fs_btn);
        holder.saveButton = (ImageButton) currentView.findViewById(R.id.favoriteBtn);
        holder.cartButton = (ImageButton) currentView.findViewById(R.id.cartBtn);
        holder.shopButton = (ImageButton) currentView.findViewById(R.id.shop_btn);
        holder.infoLayout = (LinearLayout) currentView.findViewById(R.id.image_activity_info_layout);
        holder.goodsCountText = (TextView) currentView.findViewById(R.id.goods_count);

        holder.footerLayout = (LinearLayout) currentView.findViewById(R.id.footer_layout);
        holder.progressText = (TextView) currentView.findViewById(R.id.progress);
        holder.loadMoreText = (TextView) currentView.findViewById(R.id.load_more);
        holder.unlockButtonText = (TextView) currentView.findViewById(R.id.unlockbtn);

        // Fake bold draws heavier strokes using the regular typeface.
        holder.loadMoreText.getPaint().setFakeBoldText(true);
        holder.unlockButtonText.getPaint().setFakeBoldText(true);

        currentView.setTag(holder);
        currentView.setId(position);

        // Every optional part starts hidden, and the branches below reveal only what the entry
        // needs.
        holder.photoView.setVisibility(View.GONE);
        holder.titleText.setVisibility(View.GONE);
        holder.descText.setVisibility(View.GONE);
        holder.endLayout.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.GONE);
        holder.videoTitle.setVisibility(View.GONE);

        startLoadingAnimation(holder.loadingView);
        // Full-size params, applied to the photo view whenever an image is loaded into it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The info panel is half the screen width plus 36 pixels; for example, a width of 1080
        // gives 576.
        holder.infoLayout.getLayoutParams().width = CysavikApplication.screenWidth / 2 + 36;
        // These casts require the context to be an ImageGridActivity, which handles these clicks;
        // any other context throws ClassCastException.
        holder.cartButton.setOnClickListener((ImageGridActivity) context);
        holder.goodsLayout.setOnClickListener((ImageGridActivity) context);
        holder.shopButton.setOnClickListener((ImageGridActivity) context);
        holder.saveButton.setOnClickListener((ImageGridActivity) context);

        holder.titleText.setGravity(Gravity.LEFT);
        holder.titleText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Runs before the page-kind branches, so the badge rules apply to every page; goodsbool
        // further down can still hide the shop parts.
        updateGoodsBadge(position);
        // Cover page, which needs position 0 and a title. With a video, the title moves to
        // videoTitle beside the play icon and the centred text is cleared.
        if (!StringUtils.isEmpty(((GridImage) items.get(position)).title) && position == 0) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setGravity(Gravity.CENTER);
            holder.titleText.setText(((GridImage) items.get(position)).title);
            if (!StringUtils.isEmpty(((GridImage) items.get(position)).video)) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.videoTitle.setVisibility(View.VISIBLE);
                holder.videoTitle.setText(((GridImage) items.get(position)).title);
                holder.titleText.setText("");
            }
        } else if (position == items.size() - 1 && !StringUtils.isEmpty(((GridImage) items.get(position)).title)) {
            // End page: the last list entry when it has a title, tested against items.size()
            // rather than the capped getCount(). Tapping it fires the page action. A titled
            // position 0 never reaches this branch because the first branch wins.
            holder.endLayout.setVisibility(View.VISIBLE);
            holder.endLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    listener.onPageAction();
                }
            });
        } else {
            // Regular page: a video only adds the play icon, and the photo or text below still
            // shows.
            if (!StringUtils.isEmpty(((GridImage) items.get(position)).video)) {
                holder.playIcon.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(((GridImage) items.get(position)).type)) {
                // A type of 0 or more makes a photo page and a negative type makes a text page
                // showing txt; an empty type shows neither.
                if (Integer.valueOf(((GridImage) items.get(position)).type) > -1) {
                    if (!StringUtils.isEmpty(((GridImage) items.get(position)).photo)) {
                        holder.photoView.setTag(((GridImage) items.get(position)).photo);
                        holder.photoView.setVisibility(View.VISIBLE);
                        // Loads from the first source that exists: the photo field as a local file
                        // path, then a cached copy under picturesPath, and otherwise the photo
                        // field itself as a URI.
                        if (new File(((GridImage) items.get(position)).photo).exists()) {
                            ImageLoader.getInstance().displayImage(
                                    GlobalData.FILE_ROOT + ((GridImage) items.get(position)).photo,
                                    holder.photoView);
                            holder.photoView.setLayoutParams(params);
                        } else {
                            // The cached name is the text after the last "/"; for example, photo
                            // "a/b/c.jpg" with lookbook_id "7" checks picturesPath + "7/c.jpg". A
                            // photo with no "/" uses the whole string, because lastIndexOf returns
                            // -1.
                            if (new File(CysavikApplication.picturesPath
                                    + ((GridImage) items.get(position)).lookbook_id
                                    + "/"
                                    + ((GridImage) items.get(position)).photo
                                    .substring(((GridImage) items.get(position)).photo
                                            .lastIndexOf("/") + 1)).exists()) {
                                ImageLoader.getInstance().displayImage(
                                        GlobalData.FILE_ROOT + CysavikApplication.picturesPath
                                                + ((GridImage) items.get(position)).lookbook_id
                                                + "/"
                                                + ((GridImage) items.get(position)).photo
                                                .substring(((GridImage) items.get(position)).photo
                                                        .lastIndexOf("/") + 1),
                                        holder.photoView);
                                holder.photoView.setLayoutParams(params);
                            } else {
                                // Remote load, the only path that attaches a loading listener.
                                ImageLoader.getInstance().displayImage(
                                        ((GridImage) items.get(position)).photo, holder.photoView,
                                        new ImageLoadingListener() {

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {
                                                Logger.logDebug("onLoadingCancelled==>",
                                                        "onLoadingCancelled");
                                            }

                                            @Override
                                            public void onLoadingComplete(String url, View view,
                                                                          Bitmap loadedImage) {
                                                Logger.logDebug("onLoadingComplete==>", "" + position);
                                                // Each completed remote load empties the loader's
                                                // whole memory cache, so showing any image again
                                                // needs a fresh decode.
                                                ImageLoader.getInstance().clearMemoryCache();
                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view,
                                                                        FailReason failReason) {
                                                Logger.logDebug("onLoadingFailed==>",
                                                        "onLoadingFailed");
                                            }

                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {
                                                Logger.logDebug("onLoadingStarted==>",
                                                        "onLoadingStarted");
                                            }
                                        });
                                holder.photoView.setLayoutParams(params);
                            }
                        }
                    }
                    // The description appears only on photo pages and only when pdesc is
                    // non-empty.
                    if (!StringUtils.isEmpty(((GridImage) items.get(position)).pdesc)) {
                        holder.descText.setVisibility(View.VISIBLE);
                        holder.descText.setText(((GridImage) items.get(position)).pdesc);
                    }
                } else {
                    // Text pages reuse titleText, which stays left-aligned and scrollable; an
                    // empty txt leaves it blank.
                    holder.titleText.setVisibility(View.VISIBLE);
                    if (!StringUtils.isEmpty(((GridImage) items.get(position)).txt)) {
                        holder.titleText.setText(((GridImage) items.get(position)).txt);
                    }
                }
            }

            // The footer shows only on the last counted page and only when hasMore is false; both
            // of its buttons are routed to onClick.
            if ((hasMore == false) && (position == getCount() - 1)) {
                holder.footerLayout.setVisibility(View.VISIBLE);
                holder.loadMoreText.setOnClickListener(this);
                holder.unlockButtonText.setOnClickListener(this);
                double process = 0.0;
                // Shows the share of entries after this page as a whole percent: position 5 with
                // 10 entries gives (1 - 0.5) * 100 = 50, shown as "50%". Position 0 keeps 0.0, and
                // the int cast drops any fraction.
                if (position > 0 && items != null && items.size() > 0) {
                    process = (1 - (double) position / items.size()) * 100;
                }
                holder.progressText.setText(String.format(
                        context.getString(R.string.text_unlock_progress), (int) process + "%"));
            } else {
                holder.footerLayout.setVisibility(View.GONE);
            }
        }

        // Set on every page, though the photo view is visible only on photo pages.
        holder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                listener.onPageAction();
            }
        });
        // Title taps go to onClick, where title_view fires the page action.
        holder.titleText.setOnClickListener(this);

        // Captures position, so the click reads the entry this page was built for. Position 0
        // hands the video URI to whatever app accepts ACTION_VIEW, and later positions open
        // VideoActivity with type 1 and the URL. In both cases the transition uses the grow and
        // stable animations.
        holder.playIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(((GridImage) items.get(position)).video)) {
                    if (position == 0) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(((GridImage) items.get(position)).video));
                        context.startActivity(intent);
                    } else if (position > 0) {
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("url", ((GridImage) items.get(position)).video);
                        context.startActivity(intent);
                    }
                    ((ImageGridActivity) context).overridePendingTransition(R.anim.grow, R.anim.stable);
                }
            }
        });

        // A false goodsbool hides the cart, goods layout, shop button and count, whatever
        // updateGoodsBadge showed.
        if (!((GridImage) items.get(position)).goodsbool) {
            holder.cartButton.setVisibility(View.GONE);
            holder.goodsLayout.setVisibility(View.GONE);
            holder.shopButton.setVisibility(View.GONE);
            holder.goodsCountText.setVisibility(View.GONE);
        }

        // The page is then inserted at child index 0 of the pager and returned as its key object,
        // which isViewFromObject compares by identity.
        if (attacher != null) {
            attacher.update();
        }
        ((ViewPager) container).addView(currentView, 0);

        return currentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    /**
     * View references for one page, filled in by instantiateItem and kept as the page view's tag.
     */
    public class PageHolder {

        public ImageView favoriteIcon;
        public LinearLayout infoLayout;
        public TextView goodsCountText;
        private LinearLayout footerLayout;
        private TextView progressText;
        private TextView loadMoreText;
        private TextView unlockButtonText;
        public ImageButton cartButton;
        public ImageButton saveButton;
        public ImageButton shopButton;
        public TextView videoTitle;
        public PhotoView photoView;
        public ImageView loadingView;
        public ImageView playIcon;
        public TextView titleText;
        public TextView descText;
        public RelativeLayout endLayout;
        public RelativeLayout goodsLayout;
        public TextView fsText;
    }

    /**
     * Handles the title, load-more and unlock clicks registered with this adapter; other ids are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_view:
            case R.id.load_more:
                listener.onPageAction();
                break;
            case R.id.unlockbtn:
                // The dialog is told whether the current user's discount is positive, and it is
                // shown through the host AppCompatActivity's fragment manager under the tag
                // "unlock".
                UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0).show(((AppCompatActivity) context).getSupportFragmentManager(), "unlock");
                break;
            default:
        }
    }
}
