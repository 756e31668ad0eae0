/*
 * Shows the signed-in user's notifications and private messages in one paged list, with a two-tab
 * bar to switch between the two kinds. initViews builds the tabs, list, footer and adapter, then
 * loads page 1 of notifications. Tab changes and scrolling near the end call loadMessages, whose
 * callback appends parsed items to the shared messages list and refreshes MessageAdapter. Stale
 * responses are dropped by comparing them with messageType and requestPage. Taps mark
 * notifications read on the server and locally, then open a screen chosen by the message's numeric
 * type; private messages open a chat screen.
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
import android.widget.FrameLayout;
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
import app.common.ScreenUtils;
import app.text.StyledTextBuilder;

import com.cysavik.R;
import com.cysavik.model.Brand;
import com.cysavik.model.DFMessage;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Sub;
import com.cysavik.model.User;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.TimeUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import net.open.TabEntity;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener, OnTabSelectListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private CommonTabLayout tabLayout;
    private TextView titleView;

    private String[] tabTitles = { "通知", "私信" };
    /**
     * One TabEntity per tabTitles entry, filled in initViews before it is handed to the tab
     * layout.
     */
    private ArrayList tabEntities = new ArrayList();

    private View badgeView;
    private ListView listView;
    /**
     * Backing list for MessageAdapter and the click handlers, so adapter positions index straight
     * into it. It holds items of whichever kind was last loaded.
     */
    private ArrayList messages = new ArrayList();
    private MessageAdapter adapter;
    private LinearLayout footerView;

    /**
     * Last page that returned at least one item; 0 means none yet. The next scroll load asks for
     * lastPage + 1.
     */
    private int lastPage = 0;
    /**
     * True while a page request is pending, so onScroll does not queue a second one.
     */
    private boolean loading;
    /**
     * Page of the newest request. Responses for any other page are ignored.
     */
    private int requestPage = 1;
    /**
     * Whether the last page was full, which enables loading on scroll and shows the footer.
     */
    private boolean hasMore = false;

    private FrameLayout emptyView;

    /**
     * Shared by loadMessages and markAsRead and rebuilt on each call, so they hold only the latest
     * request.
     */
    private RequestBody params;
    private Request request;

    /**
     * 1 for notifications, 2 for private messages. It picks the endpoint, the row layout fields
     * and the tap behaviour.
     */
    private int messageType = 1;

    /**
     * Lowers the user's unread counters after a notification is read. Nothing is decremented when
     * the count is already 0, so it never goes negative. Other screens are told through a local
     * broadcast. For type 2 it only redraws the list so the unread dot disappears.
     */
    void updateUnreadCount(int type) {
        if (type==1) {

            int noti_count = User.getCurrentUser().getNoti_cnt();
            if (noti_count >= 1) {
                User.getCurrentUser().setNoti_cnt(noti_count - 1);
                // msg_count is set from the notification count, not decremented on its own.
                User.getCurrentUser().setMsg_count(noti_count - 1);

                Intent mIntent = new Intent();
                mIntent.setAction("cn.cysavik.user.MSG_READ");
                LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
            }

            adapter.notifyDataSetChanged();
        } else if (type == 2) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run after setContentView, since every view is looked up by id in the activity layout.
     */
    void initViews() {
        emptyView = (FrameLayout) findViewById(R.id.holder_message_empty);
        emptyView.setVisibility(View.GONE);

        for(int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }

        findViewById(R.id.btn_back).setOnClickListener(this);

        findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText(R.string.tab_mine_menu_message);

        tabLayout = (CommonTabLayout) findViewById(R.id.message_tabs);
        badgeView = findViewById(R.id.badge_message);

        FrameLayout.LayoutParams logParams=(FrameLayout.LayoutParams) badgeView.getLayoutParams();
        int iconW = ScreenUtils.getScreenWidth(this);
        // The right margin is a quarter of the screen width minus 22dp, which sets the badge near
        // the middle of the right half. With 1080px and density 3, that is 270 - 66 = 204px from
        // the right edge.
        logParams.setMargins(0,DensityUtils.dpToPx(this,8), iconW/4-DensityUtils.dpToPx(this,22),0);

        listView = (ListView) findViewById(R.id.list_view);
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(this);

        // The footer is added before setAdapter, so ListView wraps the adapter and reports footer
        // rows with a negative id, which onItemClick relies on.
        footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_loading_footer, listView, false);
        listView.addFooterView(footerView);

        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);


        // The badge keeps its layout visibility when no user is signed in.
        User user = User.getCurrentUser();
        if (user != null) {
            if (user.logined()) {
                if (user.getMsg_cnt() > 0) {
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.INVISIBLE);
                }

            }
        }

        // The first load always asks for page 1 of the current type, which starts as
        // notifications.
        loadMessages(messageType, 1);
    }

    @Override
    public void onClick(View v) {
        // Avatar clicks reach here because getView registers this activity as the avatar listener.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_message_avatar:
                // The tag is the row position set in getView. It is checked against the list size
                // because the list may have been replaced since the row was drawn.
                Integer tag = (Integer) v.getTag();
                if (tag.intValue() < messages.size()) {
                    DFMessage msg = (DFMessage) messages.get(tag);


                    // A notification avatar opens the sender's profile (suid). A private-message
                    // avatar opens the other party's profile (other_id). Either is skipped when
                    // that id is null.
                    if (messageType == 1){
                        if (msg.suid != null) {
                            Intent intent = new Intent(this, UserHomeActivity.class);
                            intent.putExtra("uid", msg.suid);

                            startActivity(intent);
                        }
                    } else {
                        if (msg.other_id != null) {
                            Intent intent = new Intent(this, UserHomeActivity.class);
                            intent.putExtra("uid", msg.other_id);

                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Footer taps have a negative id. Data rows use their position as id (see getItemId), so
        // id indexes messages.
        if (id < 0) {
            return;
        }
        DFMessage message = (DFMessage) messages.get((int) id);

        if (message != null) {
            if (messageType == 1) {
                // An unread notification is flipped locally first, so the dot clears on redraw,
                // then reported to the server and counted down.
                if (message.isread != null && message.isread.equals("0")) {
                    message.isread = "1";
                    markAsRead(message.id);
                    updateUnreadCount(1);
                }

                // The type string is parsed as an integer. Values 1 and 2 open a category or brand
                // result list. Values 3, 6 and 8 open a lookbook by oid. Values 4, 7 and 9 open a
                // lookbook at photo oid, and 7 and 9 only when lookbook_id is set. Value 5 opens a
                // user, 11 opens goods, and any other value does nothing beyond the read marking.
                switch (Integer.parseInt(message.type)) {
                    case 1: {
                        Intent intent = new Intent(this, RetrieveActivity.class);
                        Sub category = new Sub();
                        category.style_id = message.oid;

                        intent.putExtra("category", category);
                        startActivity(intent);
                    }
                    break;
                    case 2: {
                        Intent intent = new Intent(this, RetrieveActivity.class);
                        Brand brand = new Brand();
                        brand.brand_id = message.oid;

                        intent.putExtra("brand", brand);
                        startActivity(intent);
                    }
                    break;
                    case 3: {
                        Intent intent = new Intent(this, LookbookItemsActivity.class);
                        intent.putExtra("lookbook_id", message.oid);
                        startActivity(intent);
                    }
                    break;
                    case 4: {
                        Intent intent = new Intent(this, LookbookItemsActivity.class);
                        intent.putExtra("lookbook_id", message.lookbook_id);
                        intent.putExtra("photo_id", message.oid);
                        startActivity(intent);
                    }
                    break;
                    case 5: {
                        Intent intent = new Intent(this, UserHomeActivity.class);
                        intent.putExtra("uid", message.oid);
                        startActivity(intent);
                    }
                    break;
                    case 6: {
                        Intent intent = new Intent(this, LookbookItemsActivity.class);
                        intent.putExtra("lookbook_id", message.oid);
                        startActivity(intent);
                    }
                    break;
                    case 7:
                        if(message.lookbook_id != null) {
                            Intent intent = new Intent(this, LookbookItemsActivity.class);
                            intent.putExtra("lookbook_id", message.lookbook_id);
                            intent.putExtra("photo_id", message.oid);
                            startActivity(intent);
                        }
                        break;
                    case 8: {
                        Intent intent = new Intent(this, LookbookItemsActivity.class);
                        intent.putExtra("lookbook_id", message.oid);
                        startActivity(intent);
                    }
                    break;
                    case 9:
                        if(message.lookbook_id != null) {
                            Intent intent = new Intent(this, LookbookItemsActivity.class);
                            intent.putExtra("lookbook_id", message.lookbook_id);
                            intent.putExtra("photo_id", message.oid);
                            startActivity(intent);
                        }
                        break;
                    case 11:
                        Intent intent = new Intent(this, GoodsActivity.class);
                        intent.putExtra("goods_id", message.oid);
                        startActivity(intent);
                        break;
                }
            } else if (messageType == 2) {
                // Private messages are only marked read locally before the chat opens; no request
                // is sent here.
                if ("0".equals(message.isread)) {
                    updateUnreadCount(2);
                    message.isread = "1";
                }
                Intent mIntent = new Intent(this, ChatActivity.class);
                mIntent.putExtra("msg", message);
                startActivity(mIntent);
            }
        }
    }

    // 选中改变时

    @Override
    public void onTabSelect(int position) {
        // Switching kinds reloads from page 1. The old list stays until that response clears it.
        if(position == 0) {
            messageType = 1;
        } else if(position == 1){
            messageType = 2;
            // The unread badge is hidden once the private-message tab is opened.
            badgeView.setVisibility(View.INVISIBLE);
        }

        loadMessages(messageType, 1);
    }

    // Tab 被二次选中时

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page when the last row, including the footer, becomes visible. Example:
        // 20 rows plus the footer give totalItemCount 21, so when row 11 is first and 10 are
        // visible, 11 + 10 >= 21 triggers page lastPage + 1.
        if (hasMore && !loading && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
            loadMessages(messageType, lastPage + 1);
        }
    }

    // 加载信息

    void loadMessages(int type, final int page) {
        // loading and requestPage are set before sending, so the response callback and onScroll
        // both see this request as current.
        loading = true;
        requestPage = page;

        if (requestPage == 1) {
            // Resetting lastPage on page 1 makes later scroll loads continue from this fresh list.
            lastPage = 0;
        }

        params = new FormBody.Builder()
                .add("page", String.valueOf(page))
                .build();

        request = new Request.Builder()
                .post(params)
                .url(ApiUrls.buildV5Url(type == 1 ? "notif_list" : "message_list"))
                .build();

        final int reqType = type;
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {

            @Override
            public void onReqSuccess(String response) {
                // A response for another tab or an older page is ignored. For example, if a
                // notifications page is still pending when the user switches to private messages,
                // it arrives with reqType 1 while messageType is 2 and is dropped. loading is left
                // for the newer request to clear.
                if (reqType != messageType || page != requestPage) {
                    return;
                }
                loading = false;
                // An empty response body changes neither the list nor the footer.
                if (!StringUtils.isEmpty(response)) {

                    if (requestPage == 1) {
                        // The list is cleared before parsing, so on page 1 a non-zero result code
                        // or a parse error leaves it empty.
                        messages.clear();
                    }

                    final Type type = new TypeToken<JSONResult<ArrayList<DFMessage>>>() {
                    }.getType();
                    try {
                        JSONResult<ArrayList<DFMessage>> result = new Gson().fromJson(response, type);
                        if (result != null && result.code == 0) {
                            if (result.data != null) {
                                messages.addAll(result.data);
                                if (result.data.size() > 0) {
                                    // lastPage only advances on a non-empty page, so the next
                                    // scroll asks for the page after the last one that returned
                                    // items.
                                    lastPage = requestPage;
                                }

                                // A full page of 20 means more may follow. For example, 20 items
                                // gives true and 13 gives false.
                                hasMore = result.data.size() >= 20;
                            } else {
                                hasMore = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure stops further scroll loads until a tab reselect or
                        // reload starts again at page 1.
                        hasMore = false;
                    }

                    updateFooter(hasMore);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onReqFailed(String err) {
                // Failures only clear loading for the current request. hasMore is unchanged, so
                // the next scroll retries the same page.
                if (reqType == messageType && page == requestPage) {
                    loading = false;
                }
            }
        }));
    }

    // 更新 Footer

    void updateFooter(boolean hasMore) {
        // The footer's existing layout params are changed in place. When hidden it keeps a 1dp
        // height instead of being removed from the list.
        ViewGroup.LayoutParams footerLp = footerView.getLayoutParams();
        if (hasMore) {
            footerLp.height = DensityUtils.dpToPx(this, 55.0f);
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
            footerLp.height = DensityUtils.dpToPx(this, 1.0f);
        }
    }

    // 设置为已读

    void markAsRead(String id) {

        // Sends the notification id to the read endpoint. The response is not used and the local
        // read state is already set by the caller.
        params = new FormBody.Builder()
                .add("id", id)
                .build();

        request = new Request.Builder()
                .post(params)
                .url(ApiUrls.buildV5Url("notif_set_read"))
                .build();

        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {

            @Override
            public void onReqSuccess(String response) {
                if (!StringUtils.isEmpty(response)) {

                }
            }

            @Override
            public void onReqFailed(String err) {

            }
        }));
    }

    // MessageAdapter

    class MessageAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public MessageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (messages != null) {
                return messages.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, which onItemClick uses as the index into messages.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. The holder cached in the row's tag avoids repeated findViewById
            // calls, so every field must be reset on each call.
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_message, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            int sayColor = ContextCompat.getColor(context, R.color.sayColor);
            int feedColor = ContextCompat.getColor(context, R.color.feedColor);

            // Sets the tag on every bind, because a recycled row would otherwise keep an earlier
            // position.
            viewHolder.avatarView.setOnClickListener(MessageActivity.this);
            viewHolder.avatarView.setTag(position);

            DFMessage message = (DFMessage) messages.get(position);
            // The dot shows only when isread is exactly "0". Any other value, including null,
            // hides it.
            if (message.isread != null) {
                if (message.isread.equals("0")) {
                    viewHolder.unreadDot.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.unreadDot.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.unreadDot.setVisibility(View.INVISIBLE);
            }

            // Notification rows show the sender's name, the title and a relative time on three
            // lines in 14sp. Private-message rows show the other party's name and the message
            // text.
            if (messageType == 1) {
                ImageLoader.getInstance().displayImage(message.savatar, viewHolder.avatarView);

                StyledTextBuilder ssb = new StyledTextBuilder();
                ssb.appendWithSpans(message.suname + "\n", new ForegroundColorSpan(sayColor),
                        new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14.0f)));
                ssb.appendWithSpans(message.title + "\n", new ForegroundColorSpan(feedColor),
                        new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14.0f)));
                ssb.appendWithSpans(TimeUtils.getReviewTimeSuffix(message.ctime, true), new ForegroundColorSpan(sayColor),
                        new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14.0f)));

                viewHolder.contentView.setText(ssb);

                if (message.ophoto != null && message.ophoto.length() > 0) {
                    viewHolder.photoView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(message.ophoto, viewHolder.photoView);
                } else {
                    // INVISIBLE keeps the thumbnail's space, so rows with and without a photo line
                    // up.
                    viewHolder.photoView.setVisibility(View.INVISIBLE);
                }

            } else if (messageType == 2) {
                ImageLoader.getInstance().displayImage(message.other_avatar, viewHolder.avatarView);
                StyledTextBuilder ssb = new StyledTextBuilder();
                ssb.appendWithSpans(message.other_name + "\n", new ForegroundColorSpan(sayColor),
                        new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14.0f)));
                ssb.appendWithSpans(message.msg + "\n", new ForegroundColorSpan(feedColor),
                        new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14.0f)));
                ssb.appendWithSpans(TimeUtils.getReviewTimeSuffix(message.ctime, true), new ForegroundColorSpan(sayColor),
                        new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14.0f)));

                viewHolder.contentView.setText(ssb);

                viewHolder.photoView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Holds the four child views of one list_item_message row, looked up once when the row is
         * inflated.
         */
        protected class ViewHolder {
            private RoundedImageView avatarView;
            private ImageView unreadDot;
            private TextView contentView;
            private ImageView photoView;

            public ViewHolder(View view) {
                avatarView = (RoundedImageView) view.findViewById(R.id.btn_message_avatar);
                unreadDot = (ImageView) view.findViewById(R.id.btn_message_dot);
                contentView = (TextView) view.findViewById(R.id.subtitle);
                photoView = (ImageView) view.findViewById(R.id.btn_message_photo);
            }
        }
    }
}
