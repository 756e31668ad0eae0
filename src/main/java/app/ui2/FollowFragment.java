/*
 * Shows the logged-in user's followed items under three tabs and fetches them page by page from
 * the "follow_my" endpoint. The selected tab sets followType, which loadFollows sends as the
 * request "type". The parsed results go into follows, and FollowAdapter renders that list
 * directly. Local broadcasts for login, logout, session restart, VIP changes and follow updates
 * cause page-1 reloads, and onScroll asks for the next page when the list end is visible. The
 * fields loading, hasMore, loadedPage and requestedPage are shared by loadFollows, its callback
 * and onScroll, and a response is applied only if its request is still the latest one.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.text.StyledTextBuilder;

import com.cysavik.R;
import com.cysavik.activity.DFTrendListActivity;
import com.cysavik.activity.GuideListActivity;
import com.cysavik.activity.RetrieveActivity;
import com.cysavik.activity.ThankYouActivity;
import com.cysavik.model.Brand;
import com.cysavik.model.Follow;
import com.cysavik.model.GlobalData;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Sub;
import com.cysavik.model.TrendCookbook;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.cysavik.views.CenterAlignImageSpan;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnera.base.util.StringUtils;

import java.util.ArrayList;

import net.open.TabEntity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FollowFragment extends Fragment implements View.OnClickListener,
        OnTabSelectListener,
        AdapterView.OnItemClickListener,
        ListView.OnScrollListener,
        DFBroadcastReceiver.ReceiveCallback {
    private User currentUser;
    private TextView titleView;

    private CommonTabLayout tabLayout;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private LinearLayout footerView;

    /**
     * Tab order matters: onTabSelect maps positions 0, 1 and 2 to followType 7, 2 and 1, and the
     * titles here must line up with that mapping.
     */
    private String[] tabTitles = {"趋势指南", "品牌", "款型"};
    private ArrayList tabEntities = new ArrayList<>();

    private FollowAdapter adapter;
    /**
     * Backing list for FollowAdapter, holding Follow objects in a raw list. A page-1 success or a
     * tab switch clears it, and any later page is appended.
     */
    private ArrayList follows = new ArrayList<>();
    private ArrayList cachedFollows = new ArrayList<>();
    /**
     * Last page that returned at least one item; onScroll requests loadedPage + 1. A page-1
     * request resets it to 0, so if that request fails the next scroll asks for page 1 again.
     */
    private int loadedPage = 0;
    /**
     * Page of the most recent request; the response callback reads it to decide whether to replace
     * follows or append to it.
     */
    private int requestedPage = 1;
    /**
     * Sent as the request "type", sets the "mix" flag when it is 7, and chooses the screen that
     * onItemClick opens.
     */
    private int followType = 7;//1: style, 2: brand, 7: mix
    /**
     * True from the moment a request is issued until its callback finishes, so onScroll does not
     * start overlapping page loads.
     */
    private boolean loading;
    /**
     * Set from the size of the last page: 20 or more items means another page may exist.
     */
    private boolean hasMore = false;

    private LinearLayout emptyLayout;
    private TextView emptyText;
    private FrameLayout contentLayout;

    private DFBroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Latest request body and request. Each callback compares its captured request with
     * httpRequest and drops the response once a newer load has replaced it.
     */
    private RequestBody request;
    private Request httpRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The receiver registered here is unregistered in onDestroyView, so broadcasts reach this
        // fragment only while its view exists.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        receiver = new DFBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.cysavik.user.VIP_UPDATE");
        intentFilter.addAction("cn.cysavik.user.RESTART_SESSION");
        intentFilter.addAction("cn.cysavik.user.LOGOUT");
        intentFilter.addAction("cn.cysavik.user.LOGIN");
        intentFilter.addAction("cn.cysavik.fragment.REFRESH");
        intentFilter.addAction("cn.cysavik_ACTION_UPDATE_COOKBOOK_FOLLOW");
        intentFilter.addAction("cn.cysavik_ACTION_UPDATE_BRAND_FOLLOW");
        intentFilter.addAction("cn.cysavik_ACTION_UPDATE_STYLE_FOLLOW");
        broadcastManager.registerReceiver(receiver, intentFilter);

        // One tab entity per title, in tabTitles order, so tab positions match the mapping in
        // onTabSelect.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }

        View backButton = view.findViewById(R.id.button_back);
        backButton.setVisibility(View.INVISIBLE);
        View theme_tag = view.findViewById(R.id.theme_tag);
        theme_tag.setVisibility(View.INVISIBLE);
        titleView = (TextView) view.findViewById(R.id.title_text);
        tabLayout = (CommonTabLayout) view.findViewById(R.id.tab_layout);
        pullListView = (PullToRefreshListView) view.findViewById(R.id.pull_list_view);
        listView = pullListView.getRefreshableView();
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        contentLayout = (FrameLayout) view.findViewById(R.id.content_layout);

        titleView.setText(getResources().getText(R.string.menu_my_follows));

        // Must run after the views are looked up because it toggles their visibility; it also sets
        // currentUser, which loadFollows checks before sending anything.
        updateLoginState();

        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(this);
        // Starts on the first tab with followType set to 7 directly, which is the same value
        // onTabSelect assigns for position 0.
        followType = 7;
        tabLayout.setCurrentTab(0);

        // Inflated against listView only to get matching layout params; setFooterVisible later
        // changes their height.
        footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_list_footer, listView, false);

        adapter = new FollowAdapter(getActivity());
        // The footer is added before the adapter is set, which older ListView versions require.
        listView.addFooterView(footerView);

        pullListView.setOnItemClickListener(this);
        pullListView.setOnScrollListener(this);
        pullListView.setAdapter(adapter);

        // Pull-to-refresh always reloads page 1 of the current type, and the callback then
        // replaces follows.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                loadFollows(followType, 1);
            }
        });

        // Initial load; it returns without a request when no user is logged in.
        loadFollows(followType, 1);
    }

    /**
     * Switches between the login prompt and the list, based on whether the current user exists and
     * is logged in.
     */
    private void updateLoginState() {
        currentUser = User.getCurrentUser();
        if (currentUser == null || !currentUser.logined()) {
            pullListView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            // The icon span covers characters 22 to 23 of the localized string, so the offsets
            // depend on that resource's text; setSpan throws if the string is shorter than 23
            // characters.
            SpannableStringBuilder loginStr = new StyledTextBuilder(getString(R.string.pls_login_first));
            Drawable placeholder = getResources().getDrawable(R.drawable.placeholder_follow_icon);
            // ImageSpan draws a drawable at its bounds, so the bounds are set explicitly to 16dp
            // by 14dp.
            placeholder.setBounds(0, 0, DensityUtils.dp2px(getActivity(), 16.0F), DensityUtils.dp2px(getActivity(), 14.0F));
            loginStr.setSpan(new CenterAlignImageSpan(placeholder), 22, 23, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            emptyText.setText(loginStr);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            pullListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            // Login refreshes visibility, returns to the first tab and reloads. Logout only hides
            // the list and sends no request. Session restart reloads page 1 of the current type.
            case "cn.cysavik.user.LOGOUT":
            case "cn.cysavik.user.LOGIN":
            case "cn.cysavik.user.RESTART_SESSION":
                if (action.equals("cn.cysavik.user.LOGIN")) {
                    updateLoginState();
                    followType = 7;
                    tabLayout.setCurrentTab(0);
                }
                if (action.equals("cn.cysavik.user.LOGOUT")) {
                    updateLoginState();
                    return;
                }
                loadFollows(followType, 1);
                return;
            // Reacts only when the "type" extra equals GlobalData.TAB_FOLLOW; a missing extra
            // reads as -1 and is ignored.
            case "cn.cysavik.fragment.REFRESH":
                int type = intent.getIntExtra("type", -1);
                if (type == GlobalData.TAB_FOLLOW) {
                    pullListView.setRefreshing(true);
                }
                return;
            // After a VIP change the fragment returns to the mix tab and reloads page 1, so lock
            // icons reflect the new state. It then opens the thank-you screen with the received
            // is_vip and expired_in values and thank_type 2.
            case "cn.cysavik.user.VIP_UPDATE":
                int is_vip = intent.getIntExtra("is_vip", 0);
                String expiredIn = intent.getStringExtra("expired_in");
                if (User.getCurrentUser().logined()) {
                    User.getCurrentUser().getIs_vip();
                }
                followType = 7;
                tabLayout.setCurrentTab(0);
                loadFollows(7, 1);
                Intent vipIntent = new Intent(getActivity(), ThankYouActivity.class);
                vipIntent.putExtra("thank_type", 2);
                vipIntent.putExtra("is_vip", is_vip);
                vipIntent.putExtra("expired_in", expiredIn);
                startActivity(vipIntent);
                return;
            // Each follow-update broadcast reloads only when its tab is showing: cookbook updates
            // need followType 7, brand updates need 2, and style updates need 1.
            case "cn.cysavik_ACTION_UPDATE_COOKBOOK_FOLLOW":
                if (followType == 7) {
                    loadFollows(followType, 1);
                }
                return;
            case "cn.cysavik_ACTION_UPDATE_BRAND_FOLLOW":
                if (followType == 2) {
                    loadFollows(followType, 1);
                }
                return;
            case "cn.cysavik_ACTION_UPDATE_STYLE_FOLLOW":
                if (followType == 1) {
                    loadFollows(followType, 1);
                }
                return;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * The old list is cleared and the adapter notified before the request is sent, so the previous
     * tab's rows are not shown while the new type loads.
     */
    @Override
    public void onTabSelect(int position) {
        switch (position) {
            case 1:
                followType = 2;
                break;
            case 2:
                followType = 1;
                break;
            case 0:
            default:
                followType = 7;
        }

        follows.clear();
        adapter.notifyDataSetChanged();
        loadFollows(followType, 1);
    }

    @Override
    public void onTabReselect(int position) {

    }

    /**
     * getItemId returns the adapter position, so id indexes follows directly. Header and footer
     * rows report id -1, so a click on the footer fails the range check and is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int i = (int) id;
        if (i > -1 && i < follows.size()) {
            Follow follow = (Follow) follows.get(i);
            if (follow != null) {
                // The update count is reset to "0" before leaving, so getView clears this row's
                // count text.
                follow.update_num = "0";
                adapter.notifyDataSetChanged();

                // Brand and style tabs both open the search screen, passing a Brand under "brand"
                // or a Sub under "category", built from the follow's ids and names.
                if (followType == 2) {
                    Intent intent = new Intent(getActivity(), RetrieveActivity.class);
                    Brand brand = new Brand();
                    brand.brand_id = follow.brand_id;
                    brand.name = follow.name;
                    brand.name_en = follow.name_en;
                    intent.putExtra("brand", brand);
                    startActivity(intent);
                } else if (followType == 1) {
                    Intent intent = new Intent(getActivity(), RetrieveActivity.class);
                    Sub sub = new Sub();
                    sub.style_id = follow.style_id;
                    sub.name = follow.name;
                    sub.name_en = follow.name_en;
                    intent.putExtra("category", sub);
                    startActivity(intent);
                } else if (followType == 7) {
                    // On the mix tab, a user whose is_vip is below 1 gets the unlock dialog
                    // instead of the item when view_lock is "1". The dialog receives true when the
                    // user's discount is above 0.
                    if (User.getCurrentUser().getIs_vip() < 1) {
                        if (follow.view_lock != null && follow.view_lock.equals("1")) {
                            UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0)
                                    .show(getParentFragmentManager(), "unlock");
                            return;
                        }
                    }

                    // Follows with follow_type "8" open the guide list with obj_id as theme_id;
                    // any other mix item opens the trend list as a cookbook whose id is obj_id.
                    if (follow.follow_type != null && follow.follow_type.equals("8")) {
                        Intent intent = new Intent(getActivity(), GuideListActivity.class);
                        intent.putExtra("theme_id", follow.obj_id);
                        startActivity(intent);
                        return;
                    }

                    Intent intent = new Intent(getActivity(), DFTrendListActivity.class);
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

    /**
     * Builds a form POST with page, type and mix. For example, cate 7 and page 3 send page=3,
     * type=7, mix=1, while cate 2 sends mix=0. The request is skipped entirely when no user is
     * logged in.
     */
    void loadFollows(int cate, int page) {
        if (currentUser == null || !currentUser.logined()) {
            return;
        }

        loading = true;
        requestedPage = page;
        if (requestedPage == 1) {
            loadedPage = 0;
        }

        String followUrl = ApiUrls.buildV5Url("follow_my");
        request = new FormBody.Builder()
                .add("page", String.valueOf(page))
                .add("type", String.valueOf(cate))
                .add("mix", String.valueOf(cate == 7 ? "1" : "0"))
                .build();
        httpRequest = new Request.Builder().post(request).url(followUrl).build();
        // Captured so that each callback can tell whether a later loadFollows call has replaced
        // httpRequest. For example, if the user switches tabs during a load, the old tab's
        // response returns early.
        final Request sentRequest = httpRequest;

        RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
            public void onFailure(String msg) {
                if (sentRequest != httpRequest) {
                    return;
                }
                pullListView.onRefreshComplete();
                loading = false;
            }

            public void onSuccess(String body) {
                if (sentRequest != httpRequest) {
                    return;
                }
                if (!StringUtils.isEmpty(body)) {
                    // A TypeToken keeps the generic type JSONResult<ArrayList<Follow>> so Gson can
                    // build Follow elements.
                    java.lang.reflect.Type userType = new TypeToken<JSONResult<ArrayList<Follow>>>() {
                    }.getType();
                    try {
                        JSONResult<ArrayList<Follow>> result = new Gson().fromJson(body, userType);
                        // Only code 0 changes the list: page 1 replaces its contents and any other
                        // page appends to it.
                        if (result.code == 0) {
                            if (requestedPage == 1) {
                                follows.clear();
                            }
                            if (result.data != null) {
                                follows.addAll(result.data);
                                // loadedPage advances only on a non-empty page. For example, if
                                // page 4 comes back empty, loadedPage stays 3 and hasMore becomes
                                // false.
                                if (result.data.size() > 0) {
                                    loadedPage = requestedPage;
                                }
                                // A page of exactly 20 items sets hasMore, which leads to one more
                                // request; if that request returns nothing, hasMore is cleared.
                                hasMore = result.data.size() >= 20;
                            } else {
                                hasMore = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setFooterVisible(hasMore);
                    loading = false;
                    adapter.notifyDataSetChanged();
                    // The refresh indicator is closed 300 ms later on the looper of the calling
                    // thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullListView.onRefreshComplete();
                        }
                    }, 300);
                    // With no items, the content layout stays visible but the list is hidden and
                    // the empty message is shown. Its icon spans characters 18 to 19 of that
                    // string resource.
                    if (follows != null && follows.size() > 0) {
                        pullListView.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        pullListView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.VISIBLE);

                        SpannableStringBuilder ss = new StyledTextBuilder(getString(R.string.no_followed_item_msg));
                        Drawable placeholder = getResources().getDrawable(R.drawable.placeholder_follow_icon);
                        placeholder.setBounds(0, 0, DensityUtils.dp2px(getActivity(), 16.0F), DensityUtils.dp2px(getActivity(), 14.0F));
                        ss.setSpan(new CenterAlignImageSpan(placeholder), 18, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        emptyText.setText(ss);
                    }
                } else {
                    loading = false;
                    pullListView.onRefreshComplete();
                }
            }

            // Adapts the Object-based callback methods to the typed handlers by casting the value
            // to String.
            @Override
            public void onReqFailed(Object msg) {
                onFailure((String) msg);
            }

            @Override
            public void onReqSuccess(Object body) {
                onSuccess((String) body);
            }
        }));
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * totalItemCount includes the footer row. When the last visible row reaches that total, more
     * pages exist and no request is running, the next page is requested; for example, loadedPage 2
     * leads to page 3. Setting loading first keeps repeated scroll events from sending duplicates.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasMore && !loading) {
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                loadFollows(followType, loadedPage + 1);
            }
        }
    }

    /**
     * Changes the footer's existing layout params: 55dp tall and visible while more pages exist,
     * otherwise gone with a height of 1dp.
     */
    void setFooterVisible(boolean visible) {
        ViewGroup.LayoutParams params = footerView.getLayoutParams();
        if (visible) {
            params.height = DensityUtils.dp2px(getActivity(), 55.0F);
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
            params.height = DensityUtils.dp2px(getActivity(), 1.0F);
        }
    }

    /**
     * Reads the fragment's follows list directly, so changes appear only after
     * notifyDataSetChanged.
     */
    public class FollowAdapter extends BaseAdapter {
        /**
         * Caches the row's child views so that recycled rows skip findViewById.
         */
        protected class ViewHolder {
            private TextView nameView, countView, nameEnView;
            private ImageView badgeView, lockIcon;

            public ViewHolder(View convertView) {
                nameView = (TextView) convertView.findViewById(R.id.name_cn);
                countView = (TextView) convertView.findViewById(R.id.update_count);
                badgeView = (ImageView) convertView.findViewById(R.id.update_dot);
                nameEnView = (TextView) convertView.findViewById(R.id.name_en);
                lockIcon = (ImageView) convertView.findViewById(R.id.lock_icon);

                countView.getPaint().setFakeBoldText(true);
            }
        }

        private LayoutInflater inflater;
        private Context context;

        public FollowAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (follows != null) {
                return follows.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return follows.get(i);
        }

        /**
         * Returns the position as the id, which onItemClick uses as an index into follows.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;

            // A recycled view reuses the holder stored in its tag; a recycled view without a tag
            // gets a fresh holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_left, viewGroup, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ViewHolder(convertView);
                }
            }

            Follow follow = (Follow) follows.get(i);

            int textCnColor = ContextCompat.getColor(context, R.color.black_text_dark);
            int textEnColor = ContextCompat.getColor(context, R.color.list_view_text);

            StyledTextBuilder ss = new StyledTextBuilder();
            if (follow.name != null) {
                ss.appendWithSpan(follow.name, new ForegroundColorSpan(textCnColor));
            }
            holder.nameView.setText(ss);

            ss = new StyledTextBuilder();
            if (follow.name_en != null && follow.name_en.length() > 0) {
                ss.appendWithSpan(follow.name_en, new ForegroundColorSpan(textEnColor));
            }
            holder.nameEnView.setText(ss);

            // update_num must be a decimal integer string, since parseInt throws on anything else,
            // including null. Values of 0 or less show no count, which is why onItemClick sets it
            // to "0".
            if (Integer.parseInt(follow.update_num) > 0) {
                holder.countView.setText(follow.update_num);
            } else {
                holder.countView.setText("");
            }

            // A user whose is_vip is 1 never sees the lock icon. Other users see it only on
            // follows whose view_lock is "1".
            if (User.getCurrentUser().getIs_vip() == 1) {
                holder.lockIcon.setVisibility(View.GONE);
            } else {
                if (follow.view_lock != null && follow.view_lock.equals("1")) {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.lockIcon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Pairs with the registration in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        broadcastManager.unregisterReceiver(receiver);
    }
}
