/*
 * Shows a paged list of users for one of two tabs, fetched by POST from the "friend_my" endpoint
 * with a "type" of 1 for the first tab and 2 for the second. setupViews wires the header, list,
 * footer and tabs, then loads page 1. Scrolling to the end of the list asks loadUsers for the next
 * page, and picking a tab reloads page 1. loadUsers, onScroll and updateFooter share the loading,
 * loadedPage, requestedPage and hasMore fields, and a response is applied only if its request is
 * still the latest one sent. Tapping a row opens that user's home screen.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.text.StyledTextBuilder;

import com.cysavik.R;
import com.cysavik.model.FUser;
import com.cysavik.model.JSONResult;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import net.open.TabEntity;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 关注用户列表
 */
public class FollowUserActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, OnTabSelectListener {
    private String[] tabTitles;
    private CommonTabLayout tabLayout;
    /**
     * One TabEntity per entry in tabTitles, built in setupViews and handed to the tab layout.
     */
    private ArrayList tabEntities = new ArrayList<>();
    private ListView listView;
    /**
     * Backing list for the adapter. A page-1 response replaces its contents and later pages append
     * to it, so a row's position is also its index here.
     */
    private ArrayList<FUser> users = new ArrayList<FUser>();
    private LinearLayout footerLayout;
    private FollowUserAdapter adapter;
    /**
     * True from the moment loadUsers sends a request until its response or failure arrives.
     * onScroll checks it, so reaching the end of the list again does not send a duplicate page
     * request.
     */
    private boolean loading;   //载入中
    /**
     * Highest page whose response held at least one user. It is reset to 0 when page 1 is
     * requested, and the next scroll asks for loadedPage + 1.
     */
    private int loadedPage = 0;    //已载入的页
    private int requestedPage = 1;  //请求的页
    /**
     * Set from the last good response: true only when it held 20 or more users, the page size this
     * code assumes.
     */
    private boolean hasMore = false;  //是否有更多
    private RequestBody call;
    /**
     * The latest request sent. Each callback compares its own request against this field to drop
     * stale responses.
     */
    private Request request;
    /**
     * 1 for the first tab and 2 for the second; sent as the "type" form field.
     */
    private int userType = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ibtn:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_user);
        tabTitles = new String[]{getString(R.string.my_follow_user), getString(R.string.my_fans)};
        Intent intent = getIntent();
        // The "type" extra picks the list shown by the first load and defaults to 2 when absent.
        // Selecting a tab later overwrites it with 1 or 2.
        userType = intent.getIntExtra("type", 2);
        setupViews(userType);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's getItemId returns the row position, so the id doubles as the index into
        // users.
        int p = (int) id;
        // the list footer reports an id of -1
        if (p >= 0 && p < users.size()) {
            FUser user = users.get(p);
            if (user != null) {
                Intent intent = new Intent();
                intent.setClass(this, UserHomeActivity.class);
                intent.putExtra("uid", user.uid);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasMore && !loading) {
            // totalItemCount includes the footer. Example: 20 users plus the footer gives 21
            // items, and firstVisibleItem 18 + visibleItemCount 3 = 21 reaches it, so page
            // loadedPage + 1 is requested.
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                loadUsers(loadedPage + 1);
            }

        }

    }

    @Override
    public void onTabSelect(int position) {
        // Switching tabs restarts paging at page 1 for the new type. The page-1 response then
        // replaces the old rows.
        if (position == 0) {
            userType = 1;
        } else {
            userType = 2;
        }
        loadUsers(1);

    }

    @Override
    public void onTabReselect(int position) {

    }


    class FollowUserAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public FollowUserAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (users != null) {
                return users.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is returned as the id, which onItemClick uses to index users.
            return position;
        }

        /**
         * Rows are recycled: a ViewHolder is made once per inflated view and kept as its tag. Each
         * shown field is set on every call, including clearing empty lookbook text and hiding the
         * icon, so a recycled row keeps no values from the user it showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_follow_user, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FUser user = users.get(position);
            ImageLoader.getInstance().displayImage(user.avatar, holder.avatar);
            StyledTextBuilder stb = new StyledTextBuilder();
            stb.appendWithSpan(user.uname, new ForegroundColorSpan(ContextCompat.getColor(context, R.color.nickname_text)));
            holder.nameView.setText(stb);
            if (!TextUtils.isEmpty(user.lookbook)) {
                StyledTextBuilder stb2 = new StyledTextBuilder();
                stb2.appendWithSpan(user.lookbook, new ForegroundColorSpan(ContextCompat.getColor(context, R.color.tab_text)));
                holder.lookbookView.setText(stb2);
            } else {
                holder.lookbookView.setText("");
            }
            // The icon shows only when cert_flag is exactly "1". Null or any other value hides it.
            if (user.cert_flag != null && user.cert_flag.equals("1")) {
                holder.certIcon.setVisibility(View.VISIBLE);
            } else {
                holder.certIcon.setVisibility(View.GONE);
            }
            return convertView;
        }


        /**
         * Caches a row's child views so getView does not look them up on every bind. getView never
         * sets extraIcon.
         */
        protected class ViewHolder {

            private RoundedImageView avatar;
            private TextView nameView;   //昵称
            private TextView lookbookView;   //笔记
            private ImageView extraIcon;  // 额外图标
            private ImageView certIcon;  //认证图标

            public ViewHolder(View convertView) {
                avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
                nameView = (TextView) convertView.findViewById(R.id.nickname);
                lookbookView = (TextView) convertView.findViewById(R.id.lookbook_name);
                extraIcon = (ImageView) convertView.findViewById(R.id.extra_icon);
                certIcon = (ImageView) convertView.findViewById(R.id.cert_icon);

            }
        }

    }

    void setupViews(int type) {
        View headerView = findViewById(R.id.rl_header);
        View leftIbtn = headerView.findViewById(R.id.left_ibtn);
        leftIbtn.setOnClickListener(this);
        View midIbtn = headerView.findViewById(R.id.middle_ibtn);
        midIbtn.setVisibility(View.INVISIBLE);    // 隐藏中图标
        TextView titleView = (TextView) headerView.findViewById(R.id.title_text);
        listView = (ListView) findViewById(R.id.lv_follow_user);
        listView.setOnItemClickListener(this);
        // The footer is inflated with the list as parent but not attached, so it gets list layout
        // params that updateFooter later resizes.
        footerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_list_footer, listView, false);
        // The footer is added before setAdapter is called, which older ListView versions require.
        listView.addFooterView(footerLayout);
        listView.setFooterDividersEnabled(false);   // 隐藏分割线
        adapter = new FollowUserAdapter(this);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
        titleView.setText(R.string.mine_follow);
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }
        tabLayout = (CommonTabLayout) findViewById(R.id.tab_title);
        tabLayout.setTabData(tabEntities);
        tabLayout.setIndicatorAnimEnable(false);
        tabLayout.setOnTabSelectListener(this);

        // The first load uses the userType read from the intent.
        loadUsers(1);
    }

    /**
     * 加载列表
     */
    void loadUsers(final int page) {
        // Setting loading before the request is sent keeps onScroll from firing a second request
        // while this one is in flight.
        loading = true;
        requestedPage = page;
        // A page-1 request resets loadedPage at once, so a failed or empty first page leaves
        // paging at the start.
        if (page == 1) {
            loadedPage = 0;
        }
        call = new FormBody.Builder()
                .add("type", String.valueOf(userType))
                .add("page", String.valueOf(page))
                .build();
        request = new Request.Builder()
                .post(call)
                .url(ApiUrls.buildV5Url("friend_my"))
                .build();
        // Each call replaces request, and the callback keeps its own copy in sent. A response to
        // an older request is therefore ignored, for example page 2 of the previous tab after a
        // tab switch.
        final Request sent = request;
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
            public void onFailure(String result) {
                if (sent != request) {
                    return;
                }
                loading = false;
            }

            public void onSuccess(String result) {
                if (sent != request) {
                    return;
                }
                loading = false;
                if (!StringUtils.isEmpty(result)) {
                    Type listType = new TypeToken<JSONResult<ArrayList<FUser>>>() {
                    }.getType();
                    // Old rows are cleared only when the page-1 response arrives, so the previous
                    // list stays visible while it loads.
                    if (page == 1) {
                        users.clear();
                    }
                    try {
                        JSONResult<ArrayList<FUser>> datas = new Gson().fromJson(result, listType);
                        // Only code 0 changes the data. For any other code, the rows (already
                        // cleared for page 1) and hasMore stay as they are.
                        if (datas.code == 0) {
                            if (datas.data != null) {
                                users.addAll(datas.data);
                                // An empty page leaves loadedPage unchanged, so the next scroll
                                // asks for the same page again.
                                if (datas.data.size() > 0) {
                                    loadedPage = requestedPage;
                                }
                                // Example: 20 users gives hasMore true and the footer stays shown.
                                // 7 users gives false and the footer is hidden.
                                hasMore = datas.data.size() >= 20;
                            } else {
                                hasMore = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This runs even when parsing threw, so the footer and rows always match the
                    // current hasMore and users.
                    updateFooter(hasMore);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onReqFailed(Object result) {
                onFailure((String) result);
            }

            @Override
            public void onReqSuccess(Object result) {
                onSuccess((String) result);
            }
        }));
    }

    /**
     * While more pages exist, the footer is shown at 55 dp. Otherwise it is hidden and shrunk to 1
     * dp. params is the footer's own layout params object and is changed in place.
     */
    void updateFooter(boolean more) {
        ViewGroup.LayoutParams params = footerLayout.getLayoutParams();
        if (more) {
            params.height = DensityUtils.dpToPx(this, 55.0F);
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            footerLayout.setVisibility(View.GONE);
            params.height = DensityUtils.dpToPx(this, 1.0F);
        }

    }


}
