/*
 * Shows the user centre screen: a pull-to-refresh list whose header carries avatar, name, city,
 * honor, signature and the user's brands, above a fixed menu of rows that open other screens, or a
 * login panel when nobody is signed in. onViewCreated binds views, opens the lookbook draft table,
 * loads VIP and message state through refreshUserData and calls setupHeader last, which registers
 * a local broadcast receiver, builds the list and either fetches user_home or shows the login
 * panel. The user_home response fills the current User, the brands list and the header, then
 * notifies MenuAdapter, which re-reads that User, appStatus, the order badge strings and the VIP
 * fields on every row bind. Broadcasts from other screens change those same fields and trigger
 * redraws, and onDestroyView removes the receiver.
 */
package app.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cysavik.R;
import com.cysavik.activity.ChatActivity;
import com.cysavik.activity.CommonActivity;
import com.cysavik.activity.DFMessageActivity;
import com.cysavik.activity.DesignerHomeActivity;
import com.cysavik.activity.FollowActivity;
import com.cysavik.activity.HeightWeightActivity;
import com.cysavik.activity.InviteFriendActivity;
import com.cysavik.activity.LoginActivity;
import com.cysavik.activity.MiscActivity;
import com.cysavik.activity.MyCouponActivity;
import com.cysavik.activity.MyLookbookActivity;
import com.cysavik.activity.MyOrderActivity;
import com.cysavik.activity.PurchaseActivity;
import com.cysavik.activity.RetrieveActivity;
import com.cysavik.activity.ThankYouActivity;
import com.cysavik.activity.UserProfileActivity;
import com.cysavik.activity.VDesignerActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.AppStatus;
import com.cysavik.model.BlockUserManager;
import com.cysavik.model.Brand;
import com.cysavik.model.DFMessage;
import com.cysavik.model.GlobalData;
import com.cysavik.model.JSONResult;
import com.cysavik.model.OrderStatus;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.cysavik.views.MyClickableSpan;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.StringUtils;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.calendar.AppConstants;
import app.text.StyledTextBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Serves as the click listener for the header avatar, login panel and top buttons, as the row
 * click listener for the menu list, and as the callback target of the DFBroadcastReceiver created
 * in setupHeader.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DFBroadcastReceiver.ReceiveCallback {

    /**
     * Lists the brands parsed from the user_home response. It reads the outer brands field on
     * every call rather than holding its own copy, so it always shows whatever list that field
     * points to; loadUserHome attaches a fresh instance after each parse.
     */
    private class BrandAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Caches the row's name view so a recycled row skips findViewById.
         */
        class BrandItemHolder {
            private TextView nameText;
        }

        /**
         * Paint of the most recently bound row, held only long enough to switch on fake bold.
         */
        private TextPaint paint;

        private Context context;

        private LayoutInflater inflater;

        public BrandAdapter(Context ctx) {
            super();
            this.context = ctx;
            this.inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // A null brand list counts as empty, giving zero rows instead of failing.
            if (brands == null)
                return 0;
            else
                return brands.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int linePosition, View view, ViewGroup viewGroup) {

            BrandAdapter.BrandItemHolder itemHolder = null;

            // A new row is inflated and given a holder only when no recycled view is offered; a
            // recycled view brings its holder in its tag.
            if (view == null) {
                view = inflater.inflate(R.layout.brand_item, viewGroup, false);
                itemHolder = new BrandItemHolder();
                itemHolder.nameText = (TextView) view
                        .findViewById(R.id.brand_name_text);
                view.setTag(itemHolder);
            } else {
                itemHolder = (BrandItemHolder) view.getTag();
            }

            Brand brand = brands.get(linePosition);

            StyledTextBuilder builder = new StyledTextBuilder();
            // The Chinese and English names are joined by one space and sized to 15sp converted to
            // pixels; for name "A" and name_en "B" the text is "A B".
            builder.appendWithSpan(brand.name + " " + brand.name_en,
                    new AbsoluteSizeSpan(DensityUtils.spToPx(getActivity(), 15)));
            itemHolder.nameText.setText(builder);

            paint = itemHolder.nameText.getPaint();
            // Fake bold is set on each bind because the paint belongs to the row view, which may
            // be reused.
            paint.setFakeBoldText(true);
            // The adapter itself handles the tap, and the tag is refreshed on every bind so a
            // recycled row opens the brand it currently shows.
            itemHolder.nameText.setOnClickListener(this);
            itemHolder.nameText.setTag(brand);

            return view;

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserCenterFragment.this.getActivity(),
                    RetrieveActivity.class);
            // putExtra compiles with a Brand argument only because Brand is Parcelable or
            // Serializable, so the brand travels to RetrieveActivity as a copy in the intent.
            intent.putExtra("brand", (Brand) v.getTag());
            startActivity(intent);
        }
    }

    /**
     * Draws the fixed menu. With invite_visible exactly "true" there are 13 positions: separators
     * at 0, 3, 8 and 11, lookbook 1, favorites 2, purchase 4, order 5, body data 6, coupon 7, VIP
     * 9, invite 10, designer 12. Otherwise there are 12: the invite row is dropped, so 10 becomes
     * the separator and 11 the designer row. onItemClick relies on this same numbering.
     */
    private class MenuAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private TextPaint paint;
        /**
         * Last order_waiting count from the designer alert request; it survives across binds, so a
         * failed or unparsable response keeps showing the previous count.
         */
        int waitingCount;

        public MenuAdapter(Context ctx) {
            super();
            this.context = ctx;
            this.inflater = LayoutInflater.from(ctx);

        }

        class MenuItemHolder {
            public ImageView icon;
            public TextView titleText;
            public TextView valueText;
            public TextView badgeText;

            public MenuItemHolder(View convertView) {
                this.icon = (ImageView) convertView
                        .findViewById(R.id.list_item_icon);
                this.titleText = (TextView) convertView
                        .findViewById(R.id.list_item_title);
                this.valueText = (TextView) convertView
                        .findViewById(R.id.list_item_value);
                this.badgeText = (TextView) convertView
                        .findViewById(R.id.list_item_badge);

            }
        }

        @Override
        public int getCount() {

            // A missing appStatus or missing flag falls back to the 12-row menu without the invite
            // row.
            if (appStatus == null || appStatus.getInvite_visible() == null)
                return 12;

            if (appStatus.getInvite_visible().equals("true"))
                return 13;
            else
                return 12;
        }

        @Override
        public Object getItem(int position) {

            return null;

        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public int getItemViewType(int position) {

            // The second-to-last position is the separator before the designer row; it is 11 when
            // there are 13 rows and 10 when there are 12.
            if (position == 0 || position == 3 || position == 8
                    || position == this.getCount() - 2) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemType = getItemViewType(position);

            // Only content rows use a holder; separators take the other branch and have no views
            // to fill.
            if (itemType == 1) {

                MenuItemHolder itemHolder = null;

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item,
                            parent, false);

                    itemHolder = new MenuItemHolder(convertView);

                    convertView.setTag(itemHolder);

                } else {
                    itemHolder = (MenuItemHolder) convertView.getTag();
                }
                paint = itemHolder.titleText.getPaint();

                // Badges are hidden on each row that has none because a recycled view may come
                // from the order or designer row, where a badge can be visible.
                if (position == 1) {
                    itemHolder.badgeText.setVisibility(View.GONE);
                    itemHolder.icon
                            .setImageDrawable(ContextCompat.getDrawable(
                                    context, R.drawable.icon_lookbook));
                    itemHolder.titleText.setText(R.string.mine);
                    // Limits the draft table query to rows owned by the current user.
                    Map<String, Object> whereMap = new HashMap<String, Object>();
                    whereMap.put("user_id",
                            User.getCurrentUser().getUserId());
                    try {
                        // The shown count is the larger of the local draft rows and the server
                        // count: 5 local and 3 on the server shows 5, 2 local and 3 on the server
                        // shows 3, no local rows shows the server's 3, and 0 leaves the value
                        // blank.
                        int serverLookbookCount = User.getCurrentUser()
                                .getLookbook_cnt();
                        List<Map<String, Object>> lookbooks = lookbookDb
                                .SearchAll(whereMap,
                                        "user_id",
                                        null, null, false, "");
                        int lookbookCnt = 0;
                        if (lookbooks != null && lookbooks.size() > 0) {
                            if (lookbooks.size() > serverLookbookCount) {
                                lookbookCnt = lookbooks.size();
                            } else {
                                lookbookCnt = User.getCurrentUser()
                                        .getLookbook_cnt();
                            }
                        } else {
                            lookbookCnt = User.getCurrentUser()
                                    .getLookbook_cnt();
                        }
                        if (lookbookCnt > 0) {
                            itemHolder.valueText.setText(lookbookCnt + "");
                        } else {
                            itemHolder.valueText.setText("");
                        }
                    } catch (Exception e) {
                        // An exception from the query or the User accessors is printed, and the
                        // value text keeps whatever it held before.
                        e.printStackTrace();
                    }

                } else if (position == 2) {
                    itemHolder.badgeText.setVisibility(View.GONE);
                    itemHolder.titleText
                            .setText(getString(R.string.store_favorite));
                } else if (position == 4) {

                    itemHolder.titleText
                            .setText(R.string.my_purchase);

                } else if (position == 5) {

                    itemHolder.icon.setImageDrawable(ContextCompat
                            .getDrawable(context, R.drawable.icon_order));
                    itemHolder.titleText
                            .setText(R.string.order);
                    // A zero or negative order count shows a blank value rather than "0".
                    int orderCnt = User.getCurrentUser().getOrder_cnt();
                    if (orderCnt > 0) {
                        itemHolder.valueText.setText(orderCnt + "");
                    } else {
                        itemHolder.valueText.setText("");
                    }
                    // The red badge appears when unpaidOrders holds anything but "0"; that string
                    // is set only by ORDER_STATUS_UPDATE broadcasts.
                    if (!StringUtils.isEmpty(unpaidOrders)
                            && !unpaidOrders.equals("0")) {
                        itemHolder.badgeText.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.badgeText.setVisibility(View.GONE);
                    }
                } else if (position == 6) {
                    itemHolder.badgeText.setVisibility(View.GONE);
                    if (itemHolder.icon == null) {
                        Logger.logVerbose(logTag, "getViewForRow: null listIcon");
                    }
                    itemHolder.icon.setImageDrawable(ContextCompat
                            .getDrawable(context, R.drawable.icon_height_weight));
                    itemHolder.titleText
                            .setText(R.string.my_height_weight);

                    // The fill prompt with a red dot shows unless both weight and chest are
                    // nonzero; weight 60 with chest 0 still shows it.
                    int weightcnt = User.getCurrentUser().getData_weight();
                    int chestcnt = User.getCurrentUser().getData_chest();
                    if (chestcnt != 0 && weightcnt != 0) {
                        // Clearing the drawable matters because a recycled view of this row may
                        // still hold the dot from an earlier bind.
                        itemHolder.valueText.setText("");
                        itemHolder.valueText.setCompoundDrawables(null, null, null, null);
                    } else {
                        itemHolder.valueText.setTextColor(ContextCompat.getColor(context, R.color.my_btn_red));
                        itemHolder.valueText.setText(R.string.fill);
                        Drawable red = ContextCompat.getDrawable(context, R.drawable.howfit_circle);
                        // The dot is a square of 13dp converted to pixels, and its bounds must be
                        // set by hand because setCompoundDrawables draws a drawable using the
                        // bounds it already has.
                        int s = DensityUtils.dpToPx(context, 13);

                        red.setBounds(0, 0, s, s);
                        itemHolder.valueText.setCompoundDrawables(red, null, null, null);
                        itemHolder.valueText.setCompoundDrawablePadding(4);
                    }
                } else if (position == 7) {
                    itemHolder.badgeText.setVisibility(View.GONE);
                    itemHolder.icon.setImageDrawable(ContextCompat
                            .getDrawable(context, R.drawable.icon_coupon));
                    itemHolder.titleText.setText(
                            R.string.coupon);

                    // Like the order row, a zero coupon count shows a blank value.
                    int couponCnt = User.getCurrentUser().getCoupon_cnt();
                    if (couponCnt > 0) {
                        itemHolder.valueText.setText(couponCnt + "");
                    } else {
                        itemHolder.valueText.setText("");
                    }
                } else if (position == 9) {
                    itemHolder.badgeText.setVisibility(View.GONE);
                    itemHolder.icon.setImageDrawable(ContextCompat
                            .getDrawable(context, R.drawable.vip_small_icon));

                    StyledTextBuilder builder1 = new StyledTextBuilder();
                    builder1.appendWithSpan(getString(R.string.vip_unlock), new ForegroundColorSpan(
                            ContextCompat.getColor(context, R.color.vip_color)));
                    itemHolder.titleText.setText(builder1);

                    // The && binds tighter than the ||, so expiry text shows when is_vip is above
                    // 0, or when expiredDate is non-empty and is not the placeholder date
                    // "0000-00-00"; otherwise the row shows the call-to-action text.
                    if (User.getCurrentUser().getIs_vip() > 0 || !StringUtils.isEmpty(expiredDate) && !expiredDate.equals("0000-00-00")) {
                        StyledTextBuilder builder3 = new StyledTextBuilder();
                        builder3.appendWithSpans(getString(R.string.vip_expired), new ForegroundColorSpan(
                                ContextCompat.getColor(context, R.color.vip_color)), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 11)));
                        builder3.append("\n");
                        // vipText comes from refreshUserData and already includes the valid or
                        // expired suffix.
                        builder3.appendWithSpans(vipText, new ForegroundColorSpan(
                                ContextCompat.getColor(context, R.color.new_red)), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 11)));
                        itemHolder.valueText.setText(builder3);
                    } else {
                        StyledTextBuilder builder2 = new StyledTextBuilder();
                        builder2.appendWithSpan(getString(R.string.vip_btn_text), new ForegroundColorSpan(
                                ContextCompat.getColor(context, R.color.vip_color)));
                        itemHolder.valueText.setText(builder2);

                    }

                } else {
                    // Position 10 can reach this branch without the invite flag only as a
                    // separator, so the check just mirrors the row layout chosen in getCount.
                    if (appStatus != null
                            && !StringUtils.isEmpty(appStatus.getInvite_visible())
                            && appStatus.getInvite_visible().equals("true")) {
                        if (position == 10) {
                            itemHolder.badgeText.setVisibility(View.GONE);
                            itemHolder.icon.setImageDrawable(ContextCompat
                                    .getDrawable(context, R.drawable.icon_me_invite));
                            itemHolder.titleText.setText(
                                    R.string.invite_friends);
                            itemHolder.valueText.setText("");
                        }
                    }
                    // The last position is always the designer row, whichever count is in effect;
                    // its badge follows unshippedOrders in the same way the order row follows
                    // unpaidOrders.
                    if (position == this.getCount() - 1) {
                        if (!StringUtils.isEmpty(unshippedOrders)
                                && !unshippedOrders.equals("0")) {
                            itemHolder.badgeText.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.badgeText.setVisibility(View.GONE);
                        }
                        itemHolder.valueText.setText("");
                        final String certFlag = User.getCurrentUser().getCert_flag();
                        // A cert flag of exactly "pass" marks an approved designer; that user gets
                        // the designer icon and a live count of waiting orders.
                        if (!StringUtils.isEmpty(certFlag)
                                && certFlag
                                .equals("pass")) {

                            itemHolder.icon.setImageDrawable(ContextCompat.getDrawable(context,
                                    R.drawable.designer_center_icon));

                            // formBody and userHomeRequest are fragment fields shared with
                            // loadUserHome and overwritten here; each enqueue uses the Request
                            // built just before it. A new request goes out every time this row is
                            // bound, for example after each notifyDataSetChanged.
                            formBody = new FormBody.Builder()
                                    .build();
                            userHomeRequest = new Request.Builder()
                                    .post(formBody)
                                    .url(ApiUrls.buildV5Url(ApiUrls.designerOrderAlertKey))
                                    .build();
                            // The callback writes into the holder captured at request time, which
                            // is the view this row had when it was bound.
                            final MenuItemHolder holder = itemHolder;
                            RequestHelper.enqueueRequest(userHomeRequest, new MainThreadCallback(
                                    new ResultCallback() {


                                        @Override
                                        public void onReqSuccess(Object result) {
                                            onSuccess((String) result);
                                        }

                                        @Override
                                        public void onReqFailed(Object errorMsg) {
                                            onFailure((String) errorMsg);
                                        }

                                        public void onSuccess(String result) {
                                            // An empty response leaves the value text as it was.
                                            if (!StringUtils.isEmpty(result)) {
                                                try {
                                                    Type type = new TypeToken<JSONResult<Map<String, Object>>>() {
                                                    }.getType();
                                                    JSONResult<Map<String, Object>> jsonData =
                                                            new Gson().fromJson(result, type);
                                                    // The count is updated only for code 0 with an
                                                    // order_waiting entry; any parse or number error is
                                                    // caught and the previous waitingCount is kept.
                                                    if (jsonData != null && jsonData.code == 0) {
                                                        if (jsonData.data != null && jsonData.data.get("order_waiting") != null) {
                                                            waitingCount = Integer.parseInt(jsonData.data.get("order_waiting").toString());
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                StyledTextBuilder builder1 = new StyledTextBuilder();
                                                // A positive count shows the number in red, for
                                                // example "3"; zero or below shows the empty-order
                                                // label, also in red.
                                                if (waitingCount > 0) {
                                                    builder1.appendWithSpan(waitingCount + "",
                                                            new ForegroundColorSpan(ContextCompat.getColor(context, R.color.new_red)));
                                                } else {
                                                    // getOuter reaches the fragment's getString from
                                                    // inside the nested anonymous callback.
                                                    builder1.appendWithSpan(getOuter().getString(R.string.new_order_empty),
                                                            new ForegroundColorSpan(ContextCompat.getColor(context, R.color.new_red)));
                                                }
                                                holder.valueText.setText(builder1);
                                            }
                                        }


                                        public void onFailure(String errorMsg) {

                                        }
                                    }));

                        } else {
                            // Users not yet approved get the apply icon and a status text chosen
                            // by cert flag: waiting, reject, or any other value, which shows the
                            // two-line apply prompt at 11sp.
                            itemHolder.icon.setImageDrawable(ContextCompat.getDrawable(context,
                                    R.drawable.designer_apply_icon));
                            if (!StringUtils.isEmpty(certFlag)
                                    && certFlag.equals("waiting")) {

                                StyledTextBuilder builder1 = new StyledTextBuilder();
                                builder1.appendWithSpan(getString(R.string.please_wait_verify),
                                        new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vip_color)));
                                itemHolder.valueText.setText(builder1);

                            } else if (!StringUtils.isEmpty(certFlag) && certFlag.equals("reject")) {
                                StyledTextBuilder builder1 = new StyledTextBuilder();
                                builder1.appendWithSpan(getString(R.string.verify_rejecet),
                                        new ForegroundColorSpan(ContextCompat.getColor(context, R.color.new_red)));
                                itemHolder.valueText.setText(builder1);

                            } else {
                                StyledTextBuilder builder1 = new StyledTextBuilder();
                                builder1.appendWithSpans(getString(R.string.apply_verify),
                                        new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vip_color)),
                                        new AbsoluteSizeSpan(DensityUtils.spToPx(context, 11)));
                                builder1.append("\n");
                                builder1.appendWithSpans(getString(R.string.apply_verify_hint),
                                        new ForegroundColorSpan(ContextCompat.getColor(context, R.color.new_red)),
                                        new AbsoluteSizeSpan(DensityUtils.spToPx(context, 11)));
                                itemHolder.valueText.setText(builder1);

                            }
                        }

                        // The title is set after the branch, so it applies to approved and
                        // unapproved users alike.
                        itemHolder.titleText.setText(R.string.user_honer_label);

                    }
                }
                return convertView;
            } else if (itemType == 0) {
                // Separators are inflated fresh on every call, and the offered convertView is
                // ignored.
                convertView = inflater.inflate(R.layout.list_separator,
                        parent, false);
            }

            return convertView;
        }

        /**
         * Gives nested callbacks an explicit reference to the enclosing fragment.
         */
        final UserCenterFragment getOuter() {
            return UserCenterFragment.this;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType returns, so ListView recycles separators
            // and content rows in separate pools and never hands a separator to the holder branch.
            return 2;
        }
    }

    private static final String logTag = "q";
    /** Set by the old lookbook editor when its lookbooks change. */
    public static boolean needRefresh;
    /**
     * Created and registered in setupHeader and unregistered in onDestroyView.
     */
    private DFBroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcast;
    private ListView contentList;
    private MenuAdapter menuAdapter;
    private PullToRefreshListView refreshList;
    private ImageButton settingsButton;
    private ImageButton msgButton;
    private ImageView dotBadge;
    private LinearLayout headerLayout;
    private ImageView genderIcon;
    private RoundedImageView avatarView;
    private TextView nameText;
    private TextView honorText;
    private TextView honorLabel;
    private TextView cityText;
    private TextView signatureText;
    private TextView brandsLabel;
    private ListView brandList;
    private TextView loginButton;
    private RelativeLayout wxLoginLayout;
    private TextView registerText;
    private RadioButton agreeCheck;
    private Button agreeButton;
    private TextView agreementText;
    private TextView wxHintText;

    private RelativeLayout tipLayout;
    private TextView tipText;

    /**
     * Brands from the last user_home response; BrandAdapter reads this field directly.
     */
    private List<Brand> brands;

    /**
     * Both request fields are shared by loadUserHome and the designer row of MenuAdapter, and each
     * caller rebuilds them before it sends.
     */
    private RequestBody formBody;
    private Request userHomeRequest;

    /**
     * The type extra from the last order status broadcast; "u" marks unpaid orders.
     */
    private String orderType;

    /**
     * Badge counts as strings from order status broadcasts; any value other than "0" shows a
     * badge.
     */
    private String unpaidOrders;
    private String unshippedOrders;
    private OrderStatus orderStatus;

    /**
     * Read once in onViewCreated; the menu row count and the invite and designer row checks all
     * use this snapshot.
     */
    private AppStatus appStatus;

    /**
     * Local lookbook draft table, opened in onViewCreated and queried for the lookbook row's
     * count.
     */
    private SQLiteManager lookbookDb;

    /**
     * Kept so a VIP_UPDATE broadcast can dismiss the dialog once the user becomes VIP.
     */
    private UnlockDialogFragment unlockDialog;

    /**
     * Expiry date string of the signed-in user, set by refreshUserData and reset to empty on
     * logout.
     */
    private String expiredDate = "";


    /**
     * Expiry date followed by a valid or update-expiration suffix, shown on the VIP row.
     */
    private String vipText = "";

    /**
     * Recomputed only when expiredDate is non-empty, so an empty date keeps the previous result,
     * which starts out false.
     */
    private boolean vipActive = false;

    /**
     * Raw data map of the last successful user_home response.
     */
    private Map userInfo;


    public UserCenterFragment() {
        // Starting with an empty list gives BrandAdapter zero rows before any data arrives.
        brands = new ArrayList<Brand>();

    }

    private BrandAdapter brandAdapter;

    /**
     * Static, so it is shared by every instance and kept across view recreation.
     */
    private static String amountText;

    static {
        // Takes the raw constant at class load; onViewCreated later replaces it with a two-decimal
        // form.
        amountText = AppConstants.thumbWidth;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Must run after onViewCreated has bound refreshList and the login views, since it uses them
     * right away. Each call registers a new receiver, matched by the single unregister in
     * onDestroyView.
     */
    void setupHeader() {
        localBroadcast = LocalBroadcastManager.getInstance(getActivity());
        receiver = new DFBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Every action listed here is routed to onReceiveBroadcast through the receiver callback.
        filter.addAction("cn.cysavik.user.LOGIN");
        filter.addAction("cn.cysavik.user.UPDATE_PROFILE");
        filter.addAction("cn.cysavik.user.UPDATE_BODY_DATA");
        filter.addAction("cn.cysavik.user.MSG_READ");
        filter.addAction("cn.cysavik.lookbook.UPDATE");
        filter.addAction("cn.cysavik.user.LOGOUT");
        filter.addAction("cn.cysavik.user.RESTART_SESSION");
        filter.addAction("cn.cysavik.fragment.REFRESH");
        filter.addAction("cn.cysavik.user.MSG_READ");
        filter.addAction("cn.cysavik.user.VIP_UPDATE");
        filter.addAction("cn.cysavik_APPLY_DESIGNER_SUBMIT");
        filter.addAction("cn.cysavik_ACTION_RECEVICE_MSG_ALL");
        filter.addAction("cn.cysavik_ACTION_ORDER_STATUS_UPDATE");
        localBroadcast.registerReceiver(receiver, filter);

        // The menu and header live in the ListView wrapped by the pull-to-refresh view.
        contentList = refreshList.getRefreshableView();

        LayoutInflater vi = getActivity().getLayoutInflater();

        // Inflating with the list as parent but without attaching gives the header list layout
        // params before addHeaderView adds it.
        LinearLayout headerView = (LinearLayout) vi.inflate(R.layout.user_fragment_header, contentList, false);

        avatarView = (RoundedImageView) headerView.findViewById(R.id.header_icon_image);
        avatarView.setOnClickListener(this);
        nameText = (TextView) headerView.findViewById(R.id.header_name_text);
        genderIcon = (ImageView) headerView.findViewById(R.id.gender_icon);
        honorText = (TextView) headerView.findViewById(R.id.header_honor_text);
        honorLabel = (TextView) headerView.findViewById(R.id.header_honor_label);
        cityText = (TextView) headerView.findViewById(R.id.header_city_text);
        signatureText = (TextView) headerView.findViewById(R.id.header_signature_text);


        brandsLabel = (TextView) headerView.findViewById(R.id.brands_label);

        brandList = (ListView) headerView.findViewById(R.id.user_brands_list);

        // A pull re-reads the cached VIP and message state, then either refetches user_home or
        // switches to the login panel.
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {

                refreshUserData();

                if (User.getCurrentUser().logined()) {
                    updateLoginState(true);
                    loadUserHome();
                } else {
                    updateLoginState(false);
                }

            }
        });

        menuAdapter = new MenuAdapter(getActivity());

        // The header is added before the adapter is set, which older ListView versions require.
        contentList.addHeaderView(headerView);
        contentList.setAdapter(menuAdapter);
        contentList.setOnItemClickListener(this);


        // Initial state: signed-in users see the list and trigger a fetch; others see the login
        // panel.
        if (User.getCurrentUser().logined()) {
            updateLoginState(true);
            loadUserHome();
        } else
            updateLoginState(false);
    }

    /**
     * Rebuilds the VIP text from the current User and reloads message counts. The string lookups
     * need the fragment attached, so the VIP part is skipped when it is not; the message reload
     * and new-order request run either way.
     */
    private void refreshUserData() {
        if (isAdded()) {
            if (User.getCurrentUser().logined()) {
                expiredDate = User.getCurrentUser().getExpired_in();

                // Example: an expiry date of today or later keeps the valid suffix; a past date,
                // or an empty date while vipActive is still false, switches it to the
                // update-expiration suffix below.
                vipText = expiredDate + getString(R.string.user_valid);

                if (!StringUtils.isEmpty(expiredDate)) {
                    vipActive = CommonUtils.isDateTodayOrLater(expiredDate);
                }

                if (!vipActive) {
                    vipText = expiredDate + getString(R.string.update_expiration_date);
                }

            } else {
                expiredDate = "";
            }
        }

        loadLastMessages();
        User.getCurrentUser().getNewOrder(getActivity());
    }

    /**
     * Latest message rows per conversation for the current user, refilled by loadLastMessages.
     */
    private List lastMessages = new ArrayList<Map<String, Object>>();
    private SQLiteManager msgDb;
    /**
     * Unread total summed from read_count of the last message rows; it adds to the notice and
     * message counts when deciding the dot badge.
     */
    private int unreadCount = 0;

    private void loadLastMessages() {
        // The message table is created only on first use, and every later call reuses it.
        if (msgDb == null) {
            msgDb = new SQLiteManager(getActivity(), AppConstants.createMessageLastFields());
            msgDb.createMsgLastTable();
        }

        // The block list manager is initialised with this context before every message query.
        BlockUserManager.getInstance().initSql(getActivity());
        if (msgDb != null) {
            lastMessages = msgDb.SearchLastMsg(User.getCurrentUser().getUserId());
            // unreadCount is re-summed on each call; an empty result gives 0. Example: read_count
            // values 2 and 3 give 5.
            unreadCount = 0;
            if (lastMessages != null && lastMessages.size() > 0) {
                for (int i = 0; i < lastMessages.size(); i++) {

                    if (((Map) lastMessages.get(i)).get("read_count") != null) {
                        unreadCount += Integer.parseInt(((Map) lastMessages.get(i)).get("read_count").toString());
                    }
                }
            }

        }

    }

    private void showInviteTip() {
        // The tip appears only when the user has invited friends or was invited; otherwise it is
        // hidden and nothing else runs.
        final User me = User.getCurrentUser();

        if (me.getInvite_cnt() > 0 || me.getInvited_cnt() > 0) {
        } else {
            tipLayout.setVisibility(View.GONE);
            return;
        }

        StyledTextBuilder builder1 = new StyledTextBuilder();

        if (me.getInvite_cnt() > 0) {
            // The invite count fills the friend_invited format string; when both counts are
            // positive the two lines are joined by a newline.
            builder1.append(String.format(getString(R.string.friend_invited), me.getInvite_cnt()));
        }

        if (me.getInvited_cnt() > 0) {
            if (me.getInvite_cnt() > 0) {
                builder1.append("\n");
            }
            builder1.append(getString(R.string.friend_regisetered));
        }

        tipText.setText(builder1);
        tipLayout.setVisibility(View.VISIBLE);
        // The tip is shown at once with the loaded animation attached to it.
        Animation appearAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.bottom_disappear_anim);


        tipLayout.setAnimation(appearAnimation);

        // After 3000 ms the tip slides up by its own height and fades out over 100 ms, and is then
        // set to GONE.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AnimationSet set = new AnimationSet(true);
                Animation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f);
                animation.setDuration(100);

                Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                alphaAnim.setDuration(100);
                set.addAnimation(alphaAnim);
                set.addAnimation(animation);

                tipLayout.startAnimation(set);
                tipLayout.setVisibility(View.GONE);
            }
        }, 3000);

    }

    /**
     * Does nothing without a user id. Otherwise it posts uid to user_home; on a response it fills
     * the User, brands and header, redraws the menu, shows the invite tip and ends the
     * pull-to-refresh spinner.
     */
    void loadUserHome() {
        if (!StringUtils.isEmpty(User.getCurrentUser().getUserId())) {

            formBody = new FormBody.Builder()
                    .add("uid", User.getCurrentUser().getUserId())
                    .build();
            userHomeRequest = new Request.Builder()
                    .post(formBody)
                    .url(ApiUrls.buildV5Url("user_home"))
                    .build();
            RequestHelper.enqueueRequest(userHomeRequest, new MainThreadCallback(
                    new ResultCallback() {

                        @Override
                        public void onReqSuccess(Object result) {
                            onSuccess((String) result);
                        }

                        @Override
                        public void onReqFailed(Object errorMsg) {
                            onFailure((String) errorMsg);
                        }

                        public void onSuccess(String result) {

                            // An empty response returns early, so the header, menu and spinner are
                            // not touched.
                            if (StringUtils.isEmpty(result)) {
                                return;
                            }

                            Type type = new TypeToken<JSONResult<Map<String, Object>>>() {
                            }.getType();
                            JSONResult<Map<String, Object>> jsonData = new Gson().fromJson(result, type);
                            // Only code 0 with data updates the User and brands; the header
                            // refresh, menu redraw and tip below run for any non-empty response.
                            if (jsonData.code == 0) {
                                if (jsonData.data != null) {
                                    User user = User.getCurrentUser();

                                    userInfo = jsonData.data;

                                    user.fillWithMap(userInfo);

                                    // The local message count is reset, and when the server
                                    // reports unread messages a MSG_READ broadcast goes out, which
                                    // this fragment also receives to recompute its dot.
                                    user.setMsg_count(0);
                                    if (user.getMsg_cnt() > 0) {
                                        Intent intent = new Intent();
                                        intent.setAction("cn.cysavik.user.MSG_READ");
                                        LocalBroadcastManager.getInstance(
                                                getActivity()).sendBroadcast(intent);
                                    }

                                    // A missing uname becomes an empty name, so the User's name is
                                    // always replaced.
                                    String name = userInfo
                                            .get("uname") == null ? ""
                                            : userInfo.get("uname").toString();
                                    if (name != null) {
                                        user.setUserName(name);
                                    }

                                    User.getCurrentUser().restartSession(getActivity());

                                    // The old brands are cleared first so a response without
                                    // brands leaves the list empty.
                                    if (brands != null)
                                        brands.clear();

                                    if (jsonData.data
                                            .get("brands") != null) {

                                        try {
                                            Type type1 = new TypeToken<List<Brand>>() {
                                            }.getType();
                                            Gson gson = new Gson();
                                            // The untyped list from the generic map is turned back
                                            // into JSON and parsed again so each entry becomes a
                                            // typed Brand.
                                            String json = gson.toJson(jsonData.data.get("brands"));
                                            brands = gson.fromJson(json, type1);

                                            // Both branches attach a fresh adapter and resize the
                                            // list; only the label's visibility depends on there
                                            // being brands.
                                            if (brands != null && brands.size() > 0) {
                                                brandsLabel.setVisibility(View.VISIBLE);
                                                brandAdapter = new BrandAdapter(getActivity());
                                                brandList.setAdapter(brandAdapter);
                                                CommonUtils.setListViewHeightBasedOnItems(brandList);
                                            } else {
                                                brandsLabel.setVisibility(View.GONE);
                                                brandAdapter = new BrandAdapter(getActivity());
                                                brandList.setAdapter(brandAdapter);
                                                CommonUtils.setListViewHeightBasedOnItems(brandList);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        brandsLabel.setVisibility(View.GONE);
                                        // The adapter needs a context, so it is attached only
                                        // while the fragment still has an activity.
                                        if (getActivity() != null) {
                                            brandAdapter = new BrandAdapter(getActivity());
                                            brandList.setAdapter(brandAdapter);
                                            CommonUtils.setListViewHeightBasedOnItems(brandList);
                                        }
                                    }
                                }
                            }
                            // refreshHeader needs resources and a context, so it runs only while
                            // the fragment is attached.
                            if (isAdded()) {
                                refreshHeader();
                            }

                            menuAdapter.notifyDataSetChanged();
                            showInviteTip();
                            // The spinner is closed 200 ms later rather than at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshList.onRefreshComplete();
                                }
                            }, 200);

                        }



                        public void onFailure(String errorMsg) {
                        }
                    }));
        }
    }

    /**
     * Fills the header from the current User: avatar, dot badge, name with gender icon, city,
     * honor and signature.
     */
    void refreshHeader() {

        ImageLoader.getInstance().displayImage(User.getCurrentUser().getAvatar(),
                avatarView);

        // The dot shows when there are notices, messages, or unread conversation messages;
        // otherwise it stays INVISIBLE, keeping its layout space.
        if (User.getCurrentUser().getNoti_cnt() > 0
                || User.getCurrentUser().getMsg_cnt() > 0 || unreadCount > 0) {
            dotBadge.setVisibility(View.VISIBLE);
        } else {
            dotBadge.setVisibility(View.INVISIBLE);
        }

        StyledTextBuilder builder1 = new StyledTextBuilder();

        // The two trailing spaces matter: the image span covers only the last character, so for
        // "Ann" the text "Ann  " has length 5 and the icon replaces index 4, leaving one space as
        // a gap.
        builder1.append(User.getCurrentUser().getUserName() + "  ");

        int genderId = R.drawable.male_icon_large;
        if (!User.getCurrentUser().isMale()) {
            genderId = R.drawable.female_icon_large;
        }

        Drawable icon = ContextCompat.getDrawable(getActivity(), genderId);
        // ImageSpan draws with the drawable's bounds, so they are set to its minimum size first.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());

        ImageSpan imgSpan = new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
        builder1.setSpan(imgSpan,
                builder1.length() - 1, builder1.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        nameText.setText(builder1);
        TextPaint paint = nameText.getPaint();
        paint.setFakeBoldText(true);

        String city = GlobalData.getCity(
                User.getCurrentUser().getCityId(),
                getActivity());
        // A city id unknown to GlobalData falls back to a fixed label.
        if (city != null) {
            cityText.setText(city);
        } else {
            cityText.setText("未知地区");

        }
        // The gender icon view is shown and hidden together with the honor text.
        if (!StringUtils
                .isEmpty(User.getCurrentUser().getHonor())) {
            genderIcon.setVisibility(View.VISIBLE);
            honorText.setVisibility(View.VISIBLE);
            honorText.setText(getString(R.string.user_honer_label) + "：" + User.getCurrentUser().getHonor());
        } else {
            genderIcon.setVisibility(View.GONE);
            honorText.setVisibility(View.GONE);
            honorLabel.setVisibility(View.GONE);
        }

        // The honor description wins over the plain signature; with neither, the line is hidden.
        if (!StringUtils.isEmpty(User.getCurrentUser().getHonor_desc())) {
            signatureText
                    .setText(User.getCurrentUser().getHonor_desc());
            signatureText.setVisibility(View.VISIBLE);
        } else if (!StringUtils.isEmpty(User.getCurrentUser()
                .getSignature())) {
            signatureText.setText(User.getCurrentUser().getSignature());
            signatureText.setVisibility(View.VISIBLE);
        } else {
            signatureText.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_center_fragment, container, false);
    }

    /**
     * l is the value of MenuAdapter.getItemId, which is the menu position, so the ids below follow
     * the MenuAdapter row layout; i also counts the list's header views and is not used.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        int id = (int) l;
        Log.d("jdx", "onItemClick: " + id);

        if (id == 1) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MyLookbookActivity.class);
            startActivity(intent);
        } else if (id == 2) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FollowActivity.class);
            startActivity(intent);
        } else if (id == 4) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), PurchaseActivity.class);
            startActivity(intent);
        } else if (id == 5) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MyOrderActivity.class);
            startActivity(intent);
        } else if (id == 6) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), HeightWeightActivity.class);
            startActivity(intent);
        } else if (id == 7) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MyCouponActivity.class);
            startActivity(intent);

        } else if (id == 9) {
            // The dialog is told whether the user has a discount and is stored so a VIP_UPDATE
            // broadcast can close it.
            unlockDialog = UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0);

            unlockDialog.setPayCallback(new UnlockDialogFragment.PayCallback() {
            });
            unlockDialog.show(getParentFragmentManager(), "unlock");
        } else if (id == 10) {
            // Position 10 opens the invite screen only when the invite row exists; otherwise it is
            // a separator.
            if (appStatus.getInvite_visible().equals("true")) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), InviteFriendActivity.class);
                startActivity(intent);
            }
        } else if (id == 11 || id == 12) {
            // This picks out the designer row: 12 when invite_visible is "true", 11 when it is
            // "false".
            if ((appStatus.getInvite_visible().equals("true") && id == 12) ||
                    (appStatus.getInvite_visible().equals("false") && id == 11)) {
                // With no cert flag the user picks one of two options; the first opens the
                // designer application as an individual and the second as a company.
                if (StringUtils.isEmpty(User.getCurrentUser().getCert_flag())) {

                    ArrayList items = new ArrayList<>();
                    items.add("个人");
                    items.add("企业");

                    final OptionsSheet sheet = OptionsSheet.newInstance(null, items);
                    sheet.setOptionListener(new OptionsSheet.OptionListener() {

                        @Override
                        public void onOptionSelected(int position) {
                            sheet.dismiss();
                            if (position == 0) {
                                Log.d(logTag, "didSelectActionOption: 0");

                                openDesignerPage(false);
                            } else if (position == 1) {
                                Log.d(logTag, "didSelectActionOption: 0");

                                openDesignerPage(true);
                            }

                        }
                    });

                    sheet.show(getParentFragmentManager(), "apply");
                } else if (!StringUtils.isEmpty(User.getCurrentUser().getCert_flag())) {
                    // An approved designer goes to the designer home; a rejected one gets a dialog
                    // whose positive button opens a chat with the fixed support contact; a waiting
                    // flag does nothing.
                    if (User.getCurrentUser().getCert_flag()
                            .equals("pass")) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DesignerHomeActivity.class);
                        startActivity(intent);
                    } else if (User.getCurrentUser().getCert_flag()
                            .equals("reject")) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("很遗憾，你的认证申请未能通过审核。");
                            builder.setNegativeButton(R.string.cancel,
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setPositiveButton("联系我们",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent intent = new Intent(getActivity(),
                                                    ChatActivity.class);

                                            DFMessage msg = new DFMessage();
                                            msg.other_avatar = "https://media.example/photo/avatar/201603/66_4204_1459328324.jpg";
                                            msg.other_id = "66";
                                            msg.other_name = "官方客服";
                                            intent.putExtra("msg", msg);
                                            startActivity(intent);
                                            dialog.dismiss();

                                        }
                                    });
                            builder.show();

                    }
                }
            }
        }
    }


    /**
     * The intent's type extra picks the company type or the class's default type.
     */
    private void openDesignerPage(boolean isCompany) {
        Intent intent = new Intent(getActivity(), VDesignerActivity.class);
        if (isCompany) {
            intent.putExtra("type", VDesignerActivity.TYPE_COMPANY);
        } else {
            intent.putExtra("type", VDesignerActivity.defaultType);
        }
        startActivity(intent);
    }

    /**
     * Switches between the signed-in list and the login panel. INVISIBLE keeps layout space, while
     * GONE on the login extras drops it.
     */
    void updateLoginState(boolean logined) {
        if (logined) {
            refreshList.setVisibility(View.VISIBLE);
            this.headerLayout.setVisibility(View.INVISIBLE);
            this.msgButton.setVisibility(View.VISIBLE);
        } else {
            refreshList.setVisibility(View.INVISIBLE);

            // With no wxApi object, or when its app is not installed, the panel shows only the
            // plain login button; otherwise it shows the mobile login label, the register link and
            // the second login area.
            if (CysavikApplication.wxApi != null) {
                if (!CysavikApplication.wxApi.isWXAppInstalled()) {
                    loginButton.setText("立即登录");
                    registerText.setVisibility(View.GONE);
                    wxLoginLayout.setVisibility(View.GONE);
                    wxHintText.setVisibility(View.GONE);
                } else {
                    loginButton.setText(R.string.login_from_mobile);
                    registerText.setVisibility(View.VISIBLE);
                    wxLoginLayout.setVisibility(View.VISIBLE);
                }
            } else {
                loginButton.setText("立即登录");
                registerText.setVisibility(View.GONE);
                wxLoginLayout.setVisibility(View.GONE);
                wxHintText.setVisibility(View.GONE);
            }
            this.headerLayout.setVisibility(View.VISIBLE);
            this.msgButton.setVisibility(View.INVISIBLE);

        }
        // The dot is hidden on every switch and shown again only by refreshHeader or a broadcast
        // that recomputes it.
        dotBadge.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null) {

            switch (action) {
                case "cn.cysavik.fragment.REFRESH":

                    // Only a refresh aimed at the my-tab puts the list into its refreshing state;
                    // other tab values are ignored.
                    int type = intent.getIntExtra("type", -1);
                    if (type == GlobalData.TAB_MY) {
                        refreshList.setRefreshing(true);

                    }
                    break;


                case "cn.cysavik.user.RESTART_SESSION":

                    // The VIP and message state is reloaded only while attached, yet the menu
                    // redraw and the dot check below run regardless.
                    if (getActivity() != null) {
                        refreshUserData();
                    }

                    if (menuAdapter != null) {
                        menuAdapter.notifyDataSetChanged();
                    }

                    if (User.getCurrentUser().logined()) {
                        if (User.getCurrentUser().getNoti_cnt() > 0
                                || User.getCurrentUser().getMsg_cnt() > 0 || unreadCount > 0) {
                            dotBadge.setVisibility(View.VISIBLE);
                        } else {
                            dotBadge.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;

                case "cn.cysavik.user.LOGOUT": {

                    // The menu is redrawn so rows drop counts that depended on the old session.
                    updateLoginState(false);
                    menuAdapter.notifyDataSetChanged();
                    break;
                }
                // A designer application submit is handled like a login: fetch user_home again and
                // redraw so the designer row shows the new cert flag.
                case "cn.cysavik_APPLY_DESIGNER_SUBMIT":
                case "cn.cysavik.user.LOGIN":

                    updateLoginState(true);


                    if (getActivity() != null) {
                        loadUserHome();

                        if (menuAdapter != null) {
                            refreshUserData();
                            menuAdapter.notifyDataSetChanged();
                        }

                    }
                    break;
                case "cn.cysavik.user.UPDATE_PROFILE": {
                    refreshHeader();
                }
                break;
                case "cn.cysavik_ACTION_RECEVICE_MSG_ALL":
                case "cn.cysavik.user.MSG_READ":
                    // Message reads are re-counted from the local table only for a signed-in user,
                    // and the dot follows the new total.
                    if (User.getCurrentUser().logined()) {
                        loadLastMessages();

                        if (User.getCurrentUser().getNoti_cnt() > 0
                                || User.getCurrentUser().getMsg_cnt() > 0 || unreadCount > 0) {
                            dotBadge.setVisibility(View.VISIBLE);
                        } else {
                            dotBadge.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case "cn.cysavik.user.UPDATE_BODY_DATA": {
                    if (menuAdapter != null) {
                        menuAdapter.notifyDataSetChanged();
                    }
                    // falls through: body data updates also refresh like a lookbook update
                }
                case "cn.cysavik.lookbook.UPDATE": {
                    if (menuAdapter != null) {
                        menuAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case "cn.cysavik_ACTION_ORDER_STATUS_UPDATE": {

                    // A non-null uos replaces unpaidOrders and a non-null dos replaces
                    // unshippedOrders. Without content the type extra clears one badge: "u" zeroes
                    // unpaidOrders, any other non-null type zeroes unshippedOrders, and a null
                    // type changes neither.
                    orderStatus = (OrderStatus) intent
                            .getParcelableExtra("content");
                    orderType = intent.getStringExtra("type");
                    if (orderStatus != null) {
                        if (orderStatus.uos != null)
                            unpaidOrders = orderStatus.uos;
                        if (orderStatus.dos != null)
                            unshippedOrders = orderStatus.dos;
                    } else {
                        if (orderType != null) {
                            if (orderType.equals("u"))
                                unpaidOrders = "0";
                            else
                                unshippedOrders = "0";
                        }
                    }

                    if (menuAdapter != null)
                        menuAdapter.notifyDataSetChanged();
                    break;
                }
                case "cn.cysavik.user.VIP_UPDATE":

                    // The extras are read before the refresh so they can be forwarded unchanged to
                    // the thank-you screen.
                    int isVIP = intent.getIntExtra("is_vip", 0);
                    String expired = intent.getStringExtra("expired_in");

                    if (getActivity() != null) {
                        refreshUserData();

                        // The unlock dialog closes only when the refreshed User reports is_vip
                        // exactly 1.
                        if (User.getCurrentUser().getIs_vip() == 1) {
                            if (unlockDialog != null) {
                                unlockDialog.dismiss();
                            }
                        }
                    }

                    if (menuAdapter != null) {
                        menuAdapter.notifyDataSetChanged();
                    }

                    if (User.getCurrentUser().logined()) {
                        if (User.getCurrentUser().getNoti_cnt() > 0
                                || User.getCurrentUser().getMsg_cnt() > 0 || unreadCount > 0) {
                            dotBadge.setVisibility(View.VISIBLE);
                        } else {
                            dotBadge.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Each VIP_UPDATE received while attached opens the thank-you screen with
                    // thank_type 2.
                    if (getActivity() != null) {
                        Intent intent1 = new Intent(getActivity(), ThankYouActivity.class);
                        intent1.putExtra("thank_type", 2);
                        intent1.putExtra("is_vip", isVIP);
                        intent1.putExtra("expired_in", expired);
                        startActivity(intent1);
                    }
                    break;

            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.header_icon_image:

                // intent is declared in the first case, and the later cases reuse the name; Java
                // scopes it to the whole switch block, but each case assigns it before use.
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserProfileActivity.class);
                startActivity(intent);

                break;
            case R.id.my_login_now_btn: {
                // Without wxApi, or with its app missing, login opens the plain login screen with
                // no agreement check.
                if (CysavikApplication.wxApi == null
                        || !CysavikApplication.wxApi.isWXAppInstalled()) {
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent1);
                    return;
                }

                // Otherwise the agreement must be checked: a checked box opens the login screen
                // with type 1.
                if (agreeCheck.isChecked()) {
                    Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                    intent2.putExtra("type", 1);
                    startActivity(intent2);
                } else {

                    // The shake moves the layout up to 20dp right: CycleInterpolator(0.5) goes out
                    // and back once in 200 ms, and one reversed repeat does it again, 400 ms in
                    // all; the hint text then shows.
                    TranslateAnimation animation = new TranslateAnimation(0,
                            DensityUtils.dpToPx(getActivity(), 20), 0,
                            0);
                    animation.setInterpolator(new CycleInterpolator(0.5f));
                    animation.setDuration(200);
                    animation.setRepeatCount(1);
                    animation.setRepeatMode(Animation.REVERSE);
                    wxLoginLayout.startAnimation(animation);
                    wxHintText.setVisibility(View.VISIBLE);

                }

            }
            break;
            case R.id.my_register_text: {
                Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent1);
                break;
            }
            case R.id.main_setting_button:
                intent = new Intent();
                intent.setClass(getActivity(), CommonActivity.class);
                intent.putExtra("TAG", 1);
                startActivity(intent);
                break;
            case R.id.main_message_button: {
                intent = new Intent();
                intent.setClass(getActivity(), DFMessageActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.chat_now_btn:
                intent = new Intent(getActivity(), ChatActivity.class);
                DFMessage msg = new DFMessage();
                // Opens a chat with the same fixed support contact used by the rejection dialog.
                msg.other_avatar = "https://media.example/photo/avatar/201603/66_4204_1459328324.jpg";
                msg.other_id = "66";
                msg.other_name = "官方客服";
                intent.putExtra("msg", msg);
                startActivity(intent);
                break;
            case R.id.creator_agreement_hint:

                // The hint button toggles the radio, since a RadioButton cannot be unchecked by
                // tapping it; checking it hides the agreement hint.
                agreeCheck.setChecked(!agreeCheck.isChecked());
                if (agreeCheck.isChecked()) {
                    wxHintText.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Binds every view and listener, opens the lookbook table and reads appStatus before
     * refreshUserData and setupHeader, both of which use these fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerLayout = (LinearLayout) view.findViewById(R.id.my_header_layout);

        loginButton = (TextView) headerLayout.findViewById(R.id.my_login_now_btn);
        registerText = (TextView) headerLayout.findViewById(R.id.my_register_text);
        wxLoginLayout = (RelativeLayout) headerLayout.findViewById(R.id.my_login_wx_btn);
        agreeCheck = (RadioButton) headerLayout.findViewById(R.id.creator_agreement_radio);
        agreeButton = (Button) headerLayout.findViewById(R.id.creator_agreement_hint);
        agreementText = (TextView) headerLayout.findViewById(R.id.creator_agreement_text);
        wxHintText = (TextView) headerLayout.findViewById(R.id.my_login_wx_hint);


        StyledTextBuilder builder = new StyledTextBuilder();
        builder.append(getString(R.string.designer_agreement_text));

        ClickableSpan span = new MyClickableSpan(getActivity()) {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MiscActivity.class);
                intent.putExtra("TAG", 4);
                startActivity(intent);
            }
        };
        // The two links sit at character ranges 7 to 13 and 14 to 20 of the
        // designer_agreement_text string, so any change to that text needs these offsets updated;
        // they open MiscActivity with TAG 4 and TAG 6.
        builder.setSpan(span, 7, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ClickableSpan span1 = new MyClickableSpan(getActivity()) {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MiscActivity.class);
                intent.putExtra("TAG", 6);
                startActivity(intent);
            }
        };
        builder.setSpan(span1, 14, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // ClickableSpan receives taps only with LinkMovementMethod set, and the transparent
        // highlight stops a colored block from showing on tap.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(getResources().getColor(
                android.R.color.transparent));
        agreementText.setText(builder);


        loginButton.setOnClickListener(this);

        agreeButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        settingsButton = (ImageButton) view.findViewById(R.id.main_setting_button);
        settingsButton.setOnClickListener(this);
        msgButton = (ImageButton) view.findViewById(R.id.main_message_button);
        msgButton.setOnClickListener(this);

        dotBadge = (ImageView) view.findViewById(R.id.main_message_dot);
        refreshList = (PullToRefreshListView) view.findViewById(R.id.my_main_list);
        tipLayout = (RelativeLayout) view.findViewById(R.id.invite_tip_layout);

        tipText = (TextView) view.findViewById(R.id.invite_tip_text);

        lookbookDb = new SQLiteManager(getActivity(), AppConstants.createLookbookIdDraftFields());
        // Sets up the draft table before the menu's lookbook row first queries it.
        lookbookDb.onSetup();

        if (!StringUtils.isEmpty(AppConstants.thumbWidth)) {
            // Reformats the constant to two decimals, for example "3.5" becomes "3.50"; it parses
            // only when the string is non-empty.
            amountText = String.format("%.2f",
                    Double.parseDouble(AppConstants.thumbWidth));
        }

        appStatus = AppStatus.getAppStatus();
        // Loads the VIP text before setupHeader builds the menu that shows it.
        refreshUserData();
        setupHeader();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in setupHeader, so no broadcast reaches this fragment's
        // views once they are destroyed.
        localBroadcast.unregisterReceiver(receiver);
    }
}
