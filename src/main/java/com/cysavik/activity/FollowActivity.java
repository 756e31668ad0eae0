/*
 * Shows the logged-in user's follows as a list with four tabs. The first three tabs load followed
 * items of one kind from the follow_my endpoint, and the fourth loads followed users from
 * friend_my. The type field picks the request and also how the shared items list is cast and
 * drawn. Because of that, every tab switch clears items before it starts a page-1 load, and each
 * response checks that its type and page still match before it touches the list. onScroll asks for
 * lastPage + 1 while hasMore is set and no load is running. A local broadcast receiver, registered
 * in onCreate and removed in onDestroy, reloads the visible tab when follows change, and it
 * returns to the first tab after a VIP change.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.databinding.TabLayoutBinding;
import app.text.StyledTextBuilder;
import app.ui2.UnlockDialogFragment;

import com.cysavik.R;
import com.cysavik.model.Brand;
import com.cysavik.model.FUser;
import com.cysavik.model.Follow;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Sub;
import com.cysavik.model.TrendCookbook;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import okhttp3.FormBody;
import okhttp3.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import net.open.TabEntity;

public class FollowActivity extends AppCompatActivity implements OnTabSelectListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, DFBroadcastReceiver.ReceiveCallback {
    private TabLayoutBinding binding;
    private PullToRefreshListView listView;
    private FollowAdapter adapter;
    private LinearLayout footerView;
    private String[] tabTitles = {"趋势指南", "品牌", "款型", "用户"};
    /**
     * Filled once in onCreate from tabTitles in the same order, so tab position i shows
     * tabTitles[i].
     */
    private ArrayList tabEntities = new ArrayList();
    /**
     * Holds Follow objects while type is 7, 2 or 1, and FUser objects while type is 0. The adapter
     * and onItemClick cast by the current type, so this list must be emptied whenever type
     * changes.
     */
    private ArrayList items = new ArrayList<>();
    /**
     * Number of the last page that returned at least one row. A page-1 load resets it to 0, and
     * the next scroll load asks for lastPage + 1.
     */
    private int lastPage = 0;
    /**
     * Page of the most recent request. A response for any other page is ignored.
     */
    private int currentPage = 1;
    /**
     * Set when the latest page came back with at least 20 rows, the page size this screen assumes.
     */
    private boolean hasMore = false;
    private int type = 7; // 0:用户 2:品牌 1:款型 7:趋势指南一本
    /**
     * True from the start of a request until its response is handled. While it is true, onScroll
     * starts no second request.
     */
    private boolean loading;

    private LocalBroadcastManager broadcastManager;
    private com.cysavik.receiver.DFBroadcastReceiver receiver;

    /**
     * Does nothing when no user is logged in, so loading stays false and items stay unchanged. The
     * page is stored as currentPage before sending, so the callback can tell whether it still
     * answers the newest request.
     */
    void loadFollows(int type, int page) {
        if (User.getCurrentUser().logined()) {
            loading = true;
            currentPage = page;
            if (page == 1) {
                lastPage = 0;
            }

            String url = ApiUrls.buildV5Url("follow_my");
            FormBody formBody = new FormBody.Builder()
                    .add("page", String.valueOf(page))
                    .add("type", String.valueOf(type))
                    .add("mix", type == 7 ? "1" : "0")
                    .build();

            Request request = new Request.Builder().post(formBody).url(url).build();

            // The handlers below compare the type and page arguments captured from this call
            // against the current fields, and only then update the shared list and views.
            MainThreadCallback resultCallback = new MainThreadCallback(new ResultCallback() {
                public void handleFailure(String error) {
                    // the pull-to-refresh view is never assigned in this screen
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                    loading = false;
                }

                public void handleSuccess(String res) {
                    // A response to an older request of another type or page is dropped.
                    if (type != FollowActivity.this.type || page != currentPage) {
                        return;
                    }
                    if (StringUtils.isEmpty(res)) {
                        loading = false;
                    }
                    if (!StringUtils.isEmpty(res)) {
                        Type jsonType = new TypeToken<JSONResult<ArrayList<Follow>>>() {
                        }.getType();
                        try {
                            JSONResult<ArrayList<Follow>> json = new Gson().fromJson(res, jsonType);
                            // Code 0 is the only result that changes items. A page-1 result
                            // replaces the list and later pages append to it.
                            if (json.code == 0) {
                                if (currentPage == 1) {
                                    items.clear();
                                }

                                if (json.data != null) {
                                    items.addAll(json.data);
                                    // lastPage moves only on a non-empty page. An empty page also
                                    // clears hasMore, since 0 is below 20, so no further scroll
                                    // load follows.
                                    if (json.data.size() > 0) {
                                        lastPage = currentPage;
                                    }

                                    // Example: a page of 20 rows sets hasMore, and the next scroll
                                    // to the footer requests lastPage + 1. A page of 19 rows marks
                                    // the end.
                                    hasMore = json.data.size() >= 20;
                                } else {
                                    hasMore = false;
                                }
                            } else if (json.code == 10000) {
                                User.getCurrentUser().restartSession(getApplicationContext());
                                ToastUtils.show(FollowActivity.this, R.string.session_expired);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // These steps run only for a non-empty body. An empty body only clears
                        // loading.
                        showFooter(hasMore);
                        loading = false;
                        adapter.notifyDataSetChanged();
                        // The list and the empty-state container take turns: one is visible only
                        // while the other is gone.
                        if (items != null && items.size() > 0) {
                            binding.listView.setVisibility(View.VISIBLE);
                            binding.rightContainer.setVisibility(View.GONE);
                        } else {
                            binding.listView.setVisibility(View.GONE);
                            binding.rightContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onReqFailed(Object o) {
                    handleFailure((String) o);
                }

                @Override
                public void onReqSuccess(Object o) {
                    handleSuccess((String) o);
                }
            });
            RequestHelper.enqueueRequest(request, resultCallback);
        }
    }

    /**
     * Loads one page of followed users for the user tab. Unlike loadFollows, it runs without a
     * login check.
     */
    void loadFriends(int page) {
        loading = true;
        currentPage = page;
        if (page == 1) {
            lastPage = 0;
        }

        // Type is always "1" here, whatever the type field holds. Only the page number varies
        // between calls.
        FormBody formBody = new FormBody.Builder()
                .add("type", "1")
                .add("page", String.valueOf(page))
                .build();
        Request request = new Request.Builder().post(formBody).url(ApiUrls.buildV5Url("friend_my")).build();
        MainThreadCallback resultCallback = new MainThreadCallback(new ResultCallback() {
            public void handleFailure(String error) {
                loading = false;
            }

            public void handleSuccess(String res) {
                // A response that came after a switch to another tab or page is dropped.
                if (FollowActivity.this.type != 0 || page != currentPage) {
                    return;
                }
                // Here loading is cleared only when the body is non-empty. After an empty body it
                // stays true, and onScroll starts no further request.
                if (!StringUtils.isEmpty(res)) {
                    loading = false;
                    Type jsonType = new TypeToken<JSONResult<ArrayList<FUser>>>() {
                    }.getType();
                    // The page-1 clear runs before parsing, so a page-1 response that fails to
                    // parse still leaves the list empty.
                    if (page == 1) {
                        items.clear();
                    }

                    try {
                        JSONResult<ArrayList<FUser>> json = new Gson().fromJson(res, jsonType);
                        if (json.code == 0) {
                            if (json.data != null) {
                                items.addAll(json.data);
                                if (json.data.size() > 0) {
                                    lastPage = currentPage;
                                }

                                hasMore = json.data.size() >= 20;
                            } else {
                                hasMore = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Same tail as loadFollows: footer state, then redraw, then switch between the
                    // list and the empty-state container.
                    showFooter(hasMore);
                    adapter.notifyDataSetChanged();
                    if (items.size() > 0) {
                        binding.listView.setVisibility(View.VISIBLE);
                        binding.rightContainer.setVisibility(View.GONE);
                    } else {
                        binding.listView.setVisibility(View.GONE);
                        binding.rightContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReqFailed(Object o) {
                handleFailure((String) o);
            }

            @Override
            public void onReqSuccess(Object o) {
                handleSuccess((String) o);
            }
        });
        RequestHelper.enqueueRequest(request, resultCallback);
    }

    /**
     * Resizes the footer in place through its layout params. It is 55 dp with the progress view
     * and a loading text while more pages are expected, and 110 dp with an end-of-list text
     * otherwise. Callers follow it with notifyDataSetChanged, which lays the list out again.
     */
    void showFooter(boolean show) {
        ViewGroup.LayoutParams params = footerView.getLayoutParams();
        if (show) {
            params.height = DensityUtils.dpToPxInt(this, 55.0F);
            footerView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            ((TextView) footerView.findViewById(R.id.status)).setText("正在加载更多... ");
        } else {
            params.height = DensityUtils.dpToPxInt(this, 110.0F);
            footerView.findViewById(R.id.progress).setVisibility(View.GONE);
            ((TextView) footerView.findViewById(R.id.status)).setText("- 没有更多关注了 - ");
        }
    }

    /**
     * Each follow-update action reloads page 1 only when its own tab is showing. The cookbook
     * action pairs with type 7, style with 1 and brand with 2. Other tabs keep their rows until
     * the user switches to them.
     */
    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "cn.cysavik_ACTION_UPDATE_COOKBOOK_FOLLOW":
                    if (type == 7) {
                        loadFollows(type, 1);
                    }
                    break;
                case "cn.cysavik_ACTION_UPDATE_STYLE_FOLLOW":
                    if (type == 1) {
                        loadFollows(type, 1);
                    }
                    break;
                case "cn.cysavik_ACTION_UPDATE_BRAND_FOLLOW":
                    if (type == 2) {
                        loadFollows(type, 1);
                    }
                    break;
                // Returns to the first tab, empties the list, reloads page 1 of type 7, and then
                // opens ThankYouActivity with thank_type 2 and the is_vip and expired_in extras
                // from the broadcast. is_vip defaults to 0 when absent.
                case "cn.cysavik.user.VIP_UPDATE":
                    int isVip = intent.getIntExtra("is_vip", 0);
                    String expiredIn = intent.getStringExtra("expired_in");
                    int oldVip = User.getCurrentUser().logined() ? User.getCurrentUser().getIs_vip() : 0;
                    // type is set before the reload, so any pending response for the previous tab
                    // fails the type check and is dropped.
                    type = 7;
                    items.clear();
                    adapter.notifyDataSetChanged();
                    binding.tabLayout.setCurrentTab(0);
                    loadFollows(type, 1);
                    Intent newIntent = new Intent(this, ThankYouActivity.class);
                    newIntent.putExtra("thank_type", 2);
                    newIntent.putExtra("is_vip", isVip);
                    newIntent.putExtra("expired_in", expiredIn);
                    startActivity(newIntent);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        binding = TabLayoutBinding.inflate(getLayoutInflater());
        View rootView = binding.getRootView();
        setContentView(rootView);

        // Registered with LocalBroadcastManager, so only broadcasts sent through the same manager
        // in this process arrive here. onDestroy removes the registration.
        broadcastManager = LocalBroadcastManager.getInstance(FollowActivity.this);
        receiver = new com.cysavik.receiver.DFBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.cysavik.user.VIP_UPDATE");
        intentFilter.addAction("cn.cysavik_ACTION_UPDATE_COOKBOOK_FOLLOW");
        intentFilter.addAction("cn.cysavik_ACTION_UPDATE_BRAND_FOLLOW");
        intentFilter.addAction("cn.cysavik_ACTION_UPDATE_STYLE_FOLLOW");
        broadcastManager.registerReceiver(receiver, intentFilter);

        binding.bottomBar.backButton.setOnClickListener(v -> finish());
        binding.bottomBar.titleText.setText("关注");

        // One tab entity per title, in order. onTabSelect relies on this order to map positions 0
        // to 3 onto types.
        for (int i = 0; i < tabTitles.length; i++) {
            net.open.TabEntity tab = new net.open.TabEntity(tabTitles[i], 0, 0);
            tabEntities.add(tab);
        }

        binding.tabLayout.setTabData(tabEntities);
        binding.tabLayout.setOnTabSelectListener(this);
        // Matches tab 0, so the first load below asks for trend guides.
        type = 7;
        binding.tabLayout.setCurrentTab(0);

        // Inflated against the list for its layout params but not attached there. It is added as a
        // footer before setAdapter, and showFooter resizes it later.
        footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.loading_list_item, binding.listView, false);
        adapter = new FollowAdapter(this);
        binding.listView.addFooterView(footerView);
        binding.listView.setOnItemClickListener(this);
        binding.listView.setOnScrollListener(this);
        binding.listView.setAdapter(adapter);
        // The first page of the trend tab is loaded as soon as the screen is built.
        loadFollows(type, 1);
    }

    @Override
    public void onTabSelect(int position) {
        // Positions 0, 1 and 2 map to types 7, 2 and 1 and use loadFollows. Position 3 maps to
        // type 0 and uses loadFriends. Any other position does nothing.
        if (position < 3) {
            if (position == 0) {
                type = 7;
            } else if (position == 1) {
                type = 2;
            } else if (position == 2) {
                type = 1;
            }

            // Clearing and redrawing before the load keeps the adapter from casting leftover rows
            // of the previous type while the new page is on its way.
            items.clear();
            adapter.notifyDataSetChanged();
            loadFollows(type, 1);
        } else if (position == 3) {
            type = 0;
            items.clear();
            adapter.notifyDataSetChanged();
            loadFriends(1);
        }
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemId returns the position, so id is the index into items. The range check keeps
        // clicks outside the loaded rows, such as on the footer, from indexing items.
        int viewPos = (int) id;
        if (type == 0) { // 用户
            if (viewPos > -1 && viewPos < items.size()) {
                FUser user = (FUser) items.get(viewPos);
                if (user != null) {
                    Intent intent = new Intent();
                    intent.setClass(this, UserHomeActivity.class);
                    intent.putExtra("uid", user.uid);
                    startActivity(intent);
                }
            }
        } else {
            if (viewPos > -1 && viewPos < items.size()) {
                Follow follow = (Follow) items.get(viewPos);
                if (follow != null) {
                    // Zeroing update_num and redrawing empties this row's update count in the
                    // local list before the next screen opens.
                    follow.update_num = "0";
                    adapter.notifyDataSetChanged();

                    if (type == 2) { // 品牌
                        Intent intent = new Intent(this, RetrieveActivity.class);
                        Brand brand = new Brand();
                        brand.brand_id = follow.brand_id;
                        brand.name = follow.name;
                        brand.name_en = follow.name_en;
                        intent.putExtra("brand", brand);
                        startActivity(intent);
                    } else if (type == 1) { // 款型
                        Intent intent = new Intent(this, RetrieveActivity.class);
                        Sub sub = new Sub();
                        sub.style_id = follow.style_id;
                        sub.name = follow.name;
                        sub.name_en = follow.name_en;
                        intent.putExtra("category", sub);
                        startActivity(intent);
                    } else if (type == 7) { // 趋势指南一本
                        // A non-VIP user (is_vip below 1) gets the unlock dialog instead of a
                        // screen when view_lock is "1". The dialog's first-free flag is true when
                        // the user's discount is positive.
                        if (User.getCurrentUser().getIs_vip() < 1 && (follow.view_lock != null && follow.view_lock.equals("1"))) {
                            boolean firstFree = User.getCurrentUser().getDiscount() > 0;
                            UnlockDialogFragment.newInstance(firstFree).show(getSupportFragmentManager(), "unlock");
                        } else if (follow.follow_type != null && follow.follow_type.equals("8")) {
                            Intent intent = new Intent(this, GuideListActivity.class);
                            intent.putExtra("theme_id", follow.obj_id);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, DFTrendListActivity.class);
                            TrendCookbook cookbook = new TrendCookbook();
                            cookbook.cn = follow.name;
                            cookbook.en = follow.name_en;
                            cookbook.cookbook_id = follow.obj_id;
                            intent.putExtra("COOKBOOK", cookbook);
                            intent.putExtra("title", cookbook.cn);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //判断是否滚到最后一行
        if (hasMore && !loading && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // The footer counts in totalItemCount, so the check passes once the footer row is on
            // screen. Example: 20 rows plus the footer give 21. With 12 as the first visible row
            // and 9 rows visible, 12 + 9 = 21, so page lastPage + 1, here 2, is requested.
            if (type == 0) {
                loadFriends(lastPage + 1);
            } else {
                loadFollows(type, lastPage + 1);
            }
        }
    }

    /**
     * Reads the outer items list and type field directly, so it always draws rows the way the
     * current tab expects.
     */
    public class FollowAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public FollowAdapter(Context ctx) {
            context = ctx;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position, which onItemClick uses as the index into items.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled through the view tag. A recycled view without a holder gets a new
            // one, which is not stored back.
            if (view == null) {
                view = inflater.inflate(R.layout.style_search_list_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
                if (viewHolder == null) {
                    viewHolder = new ViewHolder(view);
                }
            }

            // User rows show the avatar and indent the text 65 dp. Follow rows hide it and use 15
            // dp. Recycled views can cross between the two kinds, so each branch sets the
            // visibility of the avatar, badge and update count and the margin again.
            if (type == 0) { // 用户
                FUser user = (FUser) items.get(position);
                ImageLoader.getInstance().displayImage(user.avatar, viewHolder.avatarView);
                viewHolder.avatarView.setVisibility(View.VISIBLE);
                LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) viewHolder.container.getLayoutParams();
                params.setMarginStart(DensityUtils.dpToPxInt(this.context, 65.0F));
                viewHolder.container.setLayoutParams(params);

                final int nameColor = ContextCompat.getColor(context, R.color.main_text_color);
                StyledTextBuilder builder = new StyledTextBuilder();
                builder.appendWithSpan(user.uname, new ForegroundColorSpan(nameColor));
                viewHolder.titleView.setText(builder);

                if (!TextUtils.isEmpty(user.lookbook)) {
                    final int color = ContextCompat.getColor(context, R.color.CN_Color4);
                    builder = new StyledTextBuilder();
                    builder.appendWithSpan(user.lookbook, new ForegroundColorSpan(color));
                    viewHolder.subtitleView.setText(builder);
                } else {
                    viewHolder.subtitleView.setText("");
                }

                // Only cert_flag "1" shows the badge, with the follower VIP drawable.
                if (user.cert_flag != null && user.cert_flag.equals("1")) {
                    viewHolder.badgeIcon.setVisibility(View.VISIBLE);
                    viewHolder.badgeIcon.setImageResource(R.drawable.ic_follower_vip);
                } else {
                    viewHolder.badgeIcon.setVisibility(View.GONE);
                }

                // User rows never show an update count.
                viewHolder.updateBadge.setVisibility(View.GONE);
            } else {
                Follow follow = (Follow) items.get(position);
                viewHolder.avatarView.setVisibility(View.GONE);

                LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) viewHolder.container.getLayoutParams();
                params.setMarginStart(DensityUtils.dpToPxInt(this.context, 15.0F));
                viewHolder.container.setLayoutParams(params);

                final int nameColor = ContextCompat.getColor(context, R.color.style_title_color);
                final int color = ContextCompat.getColor(context, R.color.CN_Color4);
                StyledTextBuilder builder = new StyledTextBuilder();
                if (follow.name != null) {
                    builder.appendWithSpan(follow.name, new ForegroundColorSpan(nameColor));
                }
                viewHolder.titleView.setText(builder);

                builder = new StyledTextBuilder();
                if (follow.name_en != null && follow.name_en.length() > 0) {
                    builder.appendWithSpan(follow.name_en, new ForegroundColorSpan(color));
                }
                viewHolder.subtitleView.setText(builder);

                viewHolder.updateBadge.setVisibility(View.VISIBLE);
                // update_num is parsed as an int. A positive count is shown as text, and otherwise
                // the badge view stays visible with empty text.
                if (Integer.parseInt(follow.update_num) > 0) {
                    viewHolder.updateBadge.setText(follow.update_num);
                } else {
                    viewHolder.updateBadge.setText("");
                }

                // The lock badge is hidden for is_vip 1, and for other users it is shown only when
                // view_lock is "1". Its image comes from the row layout, since user rows set a
                // different drawable on the same view.
                if (User.getCurrentUser().getIs_vip() == 1) {
                    viewHolder.badgeIcon.setVisibility(View.GONE);
                } else if (follow.view_lock != null && follow.view_lock.equals("1")) {
                    viewHolder.badgeIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.badgeIcon.setVisibility(View.GONE);
                }
            }

            return view;
        }

        /**
         * Looks up each row's child views once per inflated row, and draws the update count in
         * fake bold.
         */
        protected class ViewHolder {
            private TextView titleView;
            private TextView subtitleView;
            private ImageView avatarView;
            private ImageView badgeIcon;
            private TextView updateBadge;
            private ImageView flagIcon;
            private LinearLayout container;

            public ViewHolder(View view) {
                container = (LinearLayout) view.findViewById(R.id.textContainer);
                titleView = (TextView) view.findViewById(R.id.nameView);
                updateBadge = (TextView) view.findViewById(R.id.updateBadge);
                flagIcon = (ImageView) view.findViewById(R.id.updateFlag);
                subtitleView = (TextView) view.findViewById(R.id.nameEnView);
                badgeIcon = (ImageView) view.findViewById(R.id.badgeIcon);
                avatarView = (ImageView) view.findViewById(R.id.avatarView);
                updateBadge.getPaint().setFakeBoldText(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate, so no broadcast reaches this activity after
        // it is destroyed.
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
    }
}
