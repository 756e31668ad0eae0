/*
 * Shows the signed-in user's private-message conversations, one row per conversation, read from a
 * local last-message table and enriched with names and avatars fetched from the server.
 * loadMessages is the central refresh path: it opens the databases, reloads msgList, posts the
 * other-party ids, patches rows and the table from the reply, then ends the pull-to-refresh
 * animation. It runs from initViews, onResume, both pull gestures, local broadcasts and after a
 * swipe deletion. The adapter, the item click handler and the delete handler all read the shared
 * msgList and reuse the currentItem field as scratch.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.BlockUserManager;
import com.cysavik.model.DFMessage;
import com.cysavik.model.JSONResult;
import com.cysavik.model.LiveChat;
import com.cysavik.model.SimpleUser;
import com.cysavik.model.User;
import com.cysavik.model.XMPPMsg;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.cysavik.views.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.TimeUtils;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.calendar.AppConstants;
import app.calendar.FooterBinding;
import app.text.StyledTextBuilder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing the receiver callback lets the local broadcasts registered in initViews trigger a
 * reload of the list.
 */
public class DFMessageActivity extends AppCompatActivity implements View.OnClickListener,
        DFBroadcastReceiver.ReceiveCallback {

    private ImageButton backButton;

    private TextView titleText;

    private Button rightButton;

    /**
     * Created and registered in initViews, and unregistered in onDestroy.
     */
    private DFBroadcastReceiver receiver;

    private LocalBroadcastManager broadcastManager;

    private PullToRefreshView refreshView;

    private SwipeMenuListView listView;

    private LinearLayout footerView;

    /**
     * 通知设置提醒布局
     */
    private LinearLayout loginTipLayout;

    /**
     * 通知设置布局
     */
    private TextView notificationSettingsText;

    private LinearLayout headerView;

    private RelativeLayout contactsEntry;

    /**
     * 未读消息提示点
     */
    private View notiDot;

    /**
     * Created in initViews before the first load, because the network callbacks in loadMessages
     * call notifyDataSetChanged on it.
     */
    private MessageAdapter adapter;

    /**
     * 私信消息数据库（客户端显示）
     */
    private SQLiteManager msgDb;

    /**
     * 私信消息数据库（单后最一条消息）
     */
    private SQLiteManager lastMsgDb;

    /**
     * 当前的登录用户id
     */
    private String currentUserId;

    /**
     * 当前的登录用户的accessToken
     */
    private String accessToken;

    private SharedPreferences prefs;

    /**
     * Rebuilt on each loadMessages call that has ids to send; only the most recent body and
     * request are held.
     */
    private RequestBody formBody;

    private Request request;

    /**
     * Conversation rows as maps from the last-message table, with keys including other_id,
     * user_id, user_name, avatar, data (a JSON-encoded message) and read_count. Replaced on every
     * load and may become null if the query returns null, which the adapter and handlers check.
     */
    private List msgList = new ArrayList();

    /**
     * Comma-separated ids of the other party in each conversation; rebuilt only when a load finds
     * rows, otherwise it keeps its previous value.
     */
    private String otherIds;

    /**
     * Scratch reference to the row being handled, overwritten in turn by loadMessages, the
     * response callback, getView and the item click handler, so its value only holds within one
     * step.
     */
    private Map currentItem;

    /**
     * Column values passed to UpdateLastMsg, rebuilt for each update.
     */
    private Map lastMsgValues;

    /**
     * Message parsed from the tapped row's data column.
     */
    private XMPPMsg currentMsg;

    /**
     * The local rows are shown at once from the table; names and avatars arrive later in the
     * response callback, which notifies the adapter again and closes the refresh indicators.
     */
    private void loadMessages() {
        // The tip asking the user to enable notifications shows only while notifications are
        // disabled for the app.
        if (!FooterBinding.isNotificationEnabled(this)) {
            notificationSettingsText.setOnClickListener(this);
            loginTipLayout.setVisibility(View.VISIBLE);
        } else {
            loginTipLayout.setVisibility(View.GONE);
        }

        /**
         * 创建数据库连接
         */
        initDatabases();

        // initDatabases has just set lastMsgDb, so this branch runs whenever its constructor
        // succeeded; clear empties the old list object before the field points at the new query
        // result.
        if (lastMsgDb != null) {
            msgList.clear();
            msgList = lastMsgDb.SearchLastMsg(currentUserId);
        }

        // Each row may be stored from either direction, so the id that is not the current user's
        // is taken. Example: current user 7 with rows (user_id 3, other_id 7) and (user_id 7,
        // other_id 9) gives otherIds "3,9".
        if (msgList != null && msgList.size() > 0) {
            otherIds = "";
            for (int i = 0; i < msgList.size(); i++) {
                currentItem = (Map) msgList.get(i);
                // A comma is added only before the second and later ids.
                if (!StringUtils.isEmpty(otherIds)) {
                    otherIds += ",";
                }
                if (currentItem.get("other_id").equals(currentUserId)) {
                    otherIds += currentItem.get("user_id");
                } else {
                    otherIds += currentItem.get("other_id");
                }
            }

        }
        // A request goes out only when otherIds is non-empty; otherwise the indicators are closed
        // after the delay in the else branch.
        if (!StringUtils.isEmpty(otherIds)) {
            formBody = new FormBody.Builder()
                    .add("user_id", currentUserId)
                    .add("access_token", accessToken)
                    .add("uids", otherIds).build();

            // Posts user_id, access_token and the id list to the v5 user group-info endpoint.
            request = new Request.Builder()
                    .post(formBody)
                    .url(ApiUrls.buildV5Url(ApiUrls.userGroupInfo)).build();
            RequestHelper
                    .enqueueRequest(request, new MainThreadCallback(
                            new ResultCallback<String>() {

                                @Override
                                public void onReqSuccess(String paramT) {
                                    if (!StringUtils.isEmpty(paramT)) {
                                        try {
                                            // The TypeToken keeps the generic type so Gson builds
                                            // a JSONResult holding a list of SimpleUser instead of
                                            // raw maps.
                                            Type type = new TypeToken<JSONResult<List<SimpleUser>>>() {
                                            }.getType();
                                            JSONResult<List<SimpleUser>> value = new Gson()
                                                    .fromJson(paramT, type);
                                            // Only a reply with code 0 and non-null data patches
                                            // rows; any other reply leaves the rows as loaded but
                                            // still refreshes the adapter and closes the
                                            // indicators below.
                                            if (value != null && value.code == 0 && value.data != null) {
                                                // For each returned user every row is scanned for
                                                // the conversation with that user, so the cost is
                                                // users times rows.
                                                for (int i = 0; i < value.data.size(); i++) {
                                                    SimpleUser simpleUser = value.data
                                                            .get(i);

                                                    String otherId = "";

                                                    for (int j = 0; j < msgList.size(); j++) {
                                                        currentItem = (Map) msgList.get(j);
                                                        try {
                                                            // Same other-party rule as the id loop; a row
                                                            // missing a key throws here and the exception is
                                                            // only logged.
                                                            otherId = currentItem.get("other_id").equals(currentUserId) ? currentItem.get("user_id").toString() : currentItem.get("other_id").toString();
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }

                                                        if (otherId.equals(simpleUser.user_id)) {
                                                            // Patches the in-memory row so the adapter shows the
                                                            // name and avatar without another query, and
                                                            // normalizes it so other_id holds the remote user
                                                            // and user_id the current user.
                                                            currentItem.put("user_name",
                                                                    simpleUser.user_name);
                                                            currentItem.put("avatar",
                                                                    simpleUser.avatar);
                                                            currentItem.put("other_id",
                                                                    simpleUser.user_id);
                                                            currentItem.put("user_id",
                                                                    currentUserId);

                                                            // The same four values are written to the table,
                                                            // with other_id and user_id as the match columns.
                                                            lastMsgValues = new HashMap();
                                                            lastMsgValues.put("user_name",
                                                                    simpleUser.user_name);
                                                            lastMsgValues.put("avatar",
                                                                    simpleUser.avatar);
                                                            lastMsgValues.put("other_id",
                                                                    simpleUser.user_id);
                                                            lastMsgValues.put("user_id",
                                                                    currentUserId);

                                                            /**
                                                             * 更新最新的私信
                                                             */
                                                            lastMsgDb.UpdateLastMsg(lastMsgValues, "other_id", "user_id");
                                                        }
                                                    }
                                                }
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        // Notified even when parsing failed, since the rows from
                                        // the table are already in place.
                                        adapter.notifyDataSetChanged();
                                        // On every path, success, failure or no request, the
                                        // header and footer indicators close after 300 ms.
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                refreshView
                                                        .onHeaderRefreshComplete();
                                                refreshView
                                                        .onFooterRefreshComplete();
                                            }
                                        }, 300);
                                    } else {
                                        // An empty body is handled exactly like a failed request.
                                        onReqFailed(paramT);
                                    }
                                }

                                @Override
                                public void onReqFailed(String paramT) {
                                    adapter.notifyDataSetChanged();
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            refreshView
                                                    .onHeaderRefreshComplete();
                                            refreshView
                                                    .onFooterRefreshComplete();
                                        }
                                    }, 300);
                                }
                            }));
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
            }, 300);
        }

        // 检查是否有未读消息
        if (User.getCurrentUser().logined()) {
            // The dot mirrors the user's notification count; when nobody is logged in its
            // visibility is left as it was.
            if (User.getCurrentUser().getNoti_cnt() > 0) {
                notiDot.setVisibility(View.VISIBLE);
            } else {
                notiDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 创建数据库连接
     */
    private void initDatabases() {
        // Each table is opened and created only once per activity and reused afterwards, so this
        // method can be called before every database use; the block-list setup below runs on every
        // call.
        if (msgDb == null) {
            msgDb = new SQLiteManager(this,
                    AppConstants.createMessageFields());
            msgDb.createMsgTable();
        }

        if (lastMsgDb == null) {
            lastMsgDb = new SQLiteManager(this,
                    AppConstants.createMessageLastFields());
            lastMsgDb.createMsgLastTable();
        }

        /**
         * 初始化黑名单数据库
         */
        BlockUserManager.getInstance().initSql(this);
    }

    /**
     * Adapter over msgList that always reports at least one row, so an empty list shows a single
     * placeholder row with its content views hidden.
     */
    private class MessageAdapter extends BaseAdapter {
        private Context context;

        private LayoutInflater inflater;

        private UserClickListener itemClickListener;

        public MessageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Example: a null or empty list gives a count of 1, three rows give 3.
            if (msgList == null) {
                return 1;
            } else if (msgList.size() == 0) {
                return 1;
            } else {
                return msgList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns null; callers index msgList with the position or id instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, which the item click handler uses directly as the index into
            // msgList.
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates the layout and caches its views in a holder; a recycled row
            // reuses the holder from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_user_message_list,
                        parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Placeholder row: content views are hidden and the current user's avatar is loaded
            // into the hidden avatar view.
            if (msgList == null || msgList.size() == 0) {
                viewHolder.avatarView.setVisibility(View.GONE);
                viewHolder.badgeView.setVisibility(View.GONE);
                viewHolder.messageText.setVisibility(View.GONE);
                viewHolder.statusIcon.setVisibility(View.GONE);
                viewHolder.unreadCountText.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(
                        User.getCurrentUser().getAvatar(), viewHolder.avatarView);
            } else {

                viewHolder.avatarView.setVisibility(View.VISIBLE);
                viewHolder.badgeView.setVisibility(View.GONE);
                viewHolder.messageText.setVisibility(View.VISIBLE);
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                viewHolder.unreadCountText.setVisibility(View.GONE);

                int colorBlue = ContextCompat.getColor(context,
                        R.color.text_blue_medium);
                int colorGray = ContextCompat.getColor(context,
                        R.color.text_gray_light);
                XMPPMsg msg = null;
                // The data column holds a JSON-encoded XMPPMsg; if parsing fails msg stays null
                // and the row keeps whatever the recycled view showed.
                currentItem = (Map) msgList.get(position);

                try {
                    Type type = new TypeToken<XMPPMsg>() {
                    }.getType();
                    msg = new Gson().fromJson(currentItem.get("data").toString(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (msg != null) {
                    String strUserId = "";
                    // The other party is whichever of the two ids is not the current user.
                    if (currentUserId.equals(currentItem.get("other_id").toString())) {
                        strUserId = currentItem.get("user_id").toString();
                    } else {
                        strUserId = currentItem.get("other_id").toString();
                    }

                    // A new listener is built on each bind so the avatar opens the home page of
                    // this row's other party.
                    itemClickListener = new UserClickListener(strUserId);
                    viewHolder.avatarView
                            .setOnClickListener(itemClickListener);

                    // The unread badge shows only when read_count parses above zero; for example
                    // "3" shows 3, while "0" or a missing value hides it.
                    if (currentItem.get("read_count") != null && Integer.parseInt(currentItem.get("read_count").toString()) > 0) {
                        viewHolder.unreadCountText
                                .setVisibility(View.VISIBLE);
                        viewHolder.unreadCountText
                                .setText(currentItem.get("read_count").toString());
                    } else {
                        viewHolder.unreadCountText
                                .setVisibility(View.GONE);
                    }

                    if (currentItem.get("avatar") != null) {
                        // The avatar URL is kept as the view's tag so a recycled row whose tag
                        // already matches the URL skips reloading; a null tag always loads.
                        if (viewHolder.avatarView.getTag() == null) {
                            ImageLoader.getInstance().displayImage(
                                    currentItem.get("avatar").toString(), viewHolder.avatarView);
                        } else {
                            if (!viewHolder.avatarView.getTag().equals(currentItem.get("avatar"))) {
                                ImageLoader
                                        .getInstance()
                                        .displayImage(
                                                currentItem.get("avatar").toString(),
                                                viewHolder.avatarView);

                            }
                        }
                    }
                    // The tag is updated even to null, so the next row bound here with a URL loads
                    // it.
                    viewHolder.avatarView.setTag(currentItem.get("avatar"));

                    // Three lines are built: the name in blue, the body in gray and the time in
                    // blue, each at 14 dp converted to pixels.
                    StyledTextBuilder messageBuilder = new StyledTextBuilder();
                    messageBuilder.appendWithSpans(currentItem.get("user_name") + "\n"
                            , new ForegroundColorSpan(colorBlue),
                            new AbsoluteSizeSpan(DensityUtils.dipToPx(context, 14.0F)));
                    // A message with a url shows the fixed image label instead of its body; msg is
                    // a fresh parse, so the stored data is unchanged.
                    if (!StringUtils.isEmpty(msg.url)) {
                        msg.body = "[图片]";
                    }
                    messageBuilder.appendWithSpans(msg.body + "\n",
                            new ForegroundColorSpan(colorGray),
                            new AbsoluteSizeSpan(DensityUtils.dipToPx(context, 14.0F)));

                    messageBuilder.appendWithSpans(TimeUtils.getReviewTimeSuffix_long(msg.timeline, true),
                            new ForegroundColorSpan(colorBlue),
                            new AbsoluteSizeSpan(DensityUtils.dipToPx(context, 14.0F)));
                    viewHolder.messageText.setText(messageBuilder);
                    // Made visible above and hidden here, so the icon keeps its space without
                    // showing.
                    viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                }

            }
            return convertView;
        }

        /**
         * Caches the five child views of a row so recycled rows skip findViewById.
         */
        protected class ViewHolder {
            private ImageView badgeView;

            private RoundedImageView avatarView;

            private TextView messageText;

            private ImageView statusIcon;

            private TextView unreadCountText;

            public ViewHolder(View view) {
                avatarView = (RoundedImageView) view
                        .findViewById(R.id.user_avatar);
                badgeView = (ImageView) view.findViewById(R.id.user_badge);
                messageText = (TextView) view.findViewById(R.id.last_mesage_text);
                statusIcon = (ImageView) view.findViewById(R.id.user_status_icon);
                unreadCountText = (TextView) view
                        .findViewById(R.id.unread_count_text);
                // The badge is hidden at creation and kept hidden by getView.
                badgeView.setVisibility(View.GONE);

            }
        }

        /**
         * Opens UserHomeActivity with the captured other-party id under the "uid" extra.
         */
        private class UserClickListener implements View.OnClickListener {
            String userId;

            public UserClickListener(String userId) {
                this.userId = userId;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("uid", userId);
                startActivity(intent);
            }
        }
    }

    /**
     * Gives every row one delete action; confirming it removes the conversation from both tables,
     * broadcasts the change and reloads.
     */
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                // The single item is 60 dp wide; at 480 dpi the integer formula below gives 480 *
                // 60 / 160 = 180 px.
                SwipeMenuItem item2 = new SwipeMenuItem(
                        getApplicationContext());
                item2.setBackground(R.color.list_item_selector_delete);

                /*
                 * (60*...)/160 = dp
        		 */
                item2.setWidth((CysavikApplication.screenDensityDpi * 60) / 160);
                item2.setTitle("删除");
                item2.setTitleSize(18);
                item2.setTitleColor(Color.WHITE);
                menu.addMenuItem(item2);


            }
        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Index 0 is the only menu item created above.
                switch (index) {

                    case 0:
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                DFMessageActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("确定要删除吗？");
                        builder.setNegativeButton(R.string.picker_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });

                        builder.setPositiveButton(R.string.picker_confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The tables may not be open yet, and initDatabases opens them
                                // only if needed.
                                initDatabases();

                                // Guards positions outside the list, such as the placeholder row
                                // of an empty list; the dialog then just closes.
                                if (msgList == null || position >= msgList.size()) {
                                    arg0.dismiss();
                                    return;
                                }
                                // Deletes the stored messages with this other party, then the
                                // conversation's last-message row.
                                msgDb.DeleteMsg(currentUserId, ((Map) msgList.get(position)).get("other_id").toString(), null);
                                lastMsgDb.DeleteMsg(currentUserId, ((Map) msgList.get(position)).get("other_id").toString(), ((Map) msgList.get(position)).get("other_id").toString());

                                // Other listeners for this action are told that message state
                                // changed; this activity's own receiver also hears it and reloads
                                // once more through onReceiveBroadcast.
                                Intent intent2 = new Intent();
                                intent2.setAction("cn.cysavik.user.MSG_READ");
                                LocalBroadcastManager.getInstance(DFMessageActivity.this).sendBroadcast(intent2);

                                loadMessages();
                                arg0.dismiss();
                            }
                        });

                        builder.show();
                        break;

                }
                return false;
            }
        });
    }

    /**
     * Views must be found and the adapter set before loadMessages runs at the end, since it
     * touches the header views, refreshView and the adapter.
     */
    private void initViews() {

        receiver = new DFBroadcastReceiver(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        // Both actions lead to a full reload in onReceiveBroadcast.
        filter.addAction("cn.cysavik_ACTION_RECEVICE_MSG_ALL");
        filter.addAction("cn.cysavik.user.MSG_READ");
        broadcastManager.registerReceiver(receiver, filter);

        backButton = (ImageButton) findViewById(R.id.base_back_button);
        titleText = (TextView) findViewById(R.id.base_title_text);
        titleText.setText(R.string.message_format);
        rightButton = (Button) findViewById(R.id.base_right_button);
        rightButton.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        listView = (SwipeMenuListView) findViewById(R.id.custom_listview);
        // The header holds the notification tip, the contacts entry and the unread dot; it is
        // inflated against the list for layout parameters but not attached, because addHeaderView
        // attaches it.
        headerView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.view_users_list_header, listView, false);

        /**
         * 添加footer
         */
        footerView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.view_users_list_footer, listView, false);

        loginTipLayout = (LinearLayout) headerView
                .findViewById(R.id.users_list_tip_section);
        notificationSettingsText = (TextView) headerView
                .findViewById(R.id.notification_settings_text);
        contactsEntry = (RelativeLayout) headerView
                .findViewById(R.id.contacts_entry);
        notiDot = headerView.findViewById(R.id.nti_dot);
        // Header and footer are added before setAdapter, which older Android releases require for
        // ListView.
        listView.addHeaderView(headerView);

        /**
         * 设置footer背景
         */
        footerView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_gray));

        listView.addFooterView(footerView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // With a header the list wraps the adapter in HeaderViewListAdapter, which reports
                // id -1 for header and footer rows; the range check skips those and the
                // placeholder row of an empty list.
                if (id > -1 && msgList != null && id < msgList.size()) {
                    currentItem = (Map) msgList.get((int) id);
                    try {

                        Type type = new TypeToken<XMPPMsg>() {
                        }.getType();
                        currentMsg = new Gson().fromJson(currentItem.get("data").toString(), type);

                        if (currentMsg != null) {

                            // Read state is updated only for an unread message; a read one goes
                            // straight to the chat screen.
                            if (currentMsg.read == 0) {// 未读消息
                                currentMsg.read = 1;

                                //更新消息数据库
                                if (msgDb == null) {
                                    msgDb = new SQLiteManager(DFMessageActivity.this,
                                            AppConstants.createMessageFields());
                                    msgDb.createMsgTable();
                                }
                                // Marks the stored messages between the sender and receiver ids as
                                // read.
                                msgDb.UpdateMsg(currentMsg.from_id, currentMsg.to_id, "read", 1);

                                //更新聊天列表缓存
                                currentItem.put("read_count", 0);
                                // The row's badge disappears at once because the cached row's
                                // read_count was just set to 0.
                                adapter.notifyDataSetChanged();

                                if (lastMsgDb == null) {
                                    lastMsgDb = new SQLiteManager(DFMessageActivity.this,
                                            AppConstants.createMessageLastFields());
                                    lastMsgDb.createMsgLastTable();
                                }
                                /**
                                 * 初始化黑名单数据库
                                 */
                                BlockUserManager.getInstance().initSql(DFMessageActivity.this);
                                lastMsgValues = new HashMap();
                                lastMsgValues.put("read_count", 0);
                                lastMsgValues.put("other_id", currentItem.get("other_id"));
                                lastMsgValues.put("user_id", currentUserId);
                                // Persists the cleared count to the last-message table, matched on
                                // other_id and user_id.
                                lastMsgDb.UpdateLastMsg(currentItem, "other_id", "user_id");

                            }

                            // Passes the other party's id, name and avatar to the chat screen,
                            // using empty strings for missing values.
                            DFMessage message = new DFMessage();
                            message.other_id = currentItem.get("other_id") == null ? "" : currentItem.get("other_id").toString();
                            message.other_name = currentItem.get("user_name") == null ? "" : currentItem.get("user_name").toString();
                            message.other_avatar = currentItem.get("avatar") == null ? "" : currentItem.get("avatar").toString();

                            Intent intent = new Intent(DFMessageActivity.this,
                                    ChatActivity.class);
                            intent.putExtra("msg", message);
                            startActivity(intent);

                        }

                    } catch (Exception e) {
                        // Any parse or update failure is only logged, and no chat screen opens if
                        // it happens before startActivity.
                        e.printStackTrace();
                    }
                }
            }
        });

        // Both pull directions run the same full reload; there is no paging.
        refreshView
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

                    @Override
                    public void onHeaderRefresh(
                            PullToRefreshView view) {
                        loadMessages();
                    }
                });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadMessages();
            }
        });

        adapter = new MessageAdapter(DFMessageActivity.this);
        listView.setAdapter(adapter);

        initSwipeMenu();
        loadMessages();

        // loadMessages also sets this listener when notifications are off; setting it again just
        // replaces the same listener.
        notificationSettingsText.setOnClickListener(this);
        contactsEntry.setOnClickListener(this);
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action is ignored.
        if (StringUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("cn.cysavik_ACTION_RECEVICE_MSG_ALL") || action.equals("cn.cysavik.user.MSG_READ")) {
            loadMessages();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_back_button:
                finish();
                break;
            case R.id.contacts_entry:
                Intent intent = new Intent(this, MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.notification_settings_text:
                intent = new Intent();
                // Opens the system notification settings for this app; the "app_package" and
                // "app_uid" extras are read by older Android releases, and the provider extra by
                // Android 8.0 and later.
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);

                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_users_list);

        // User id and token come from the "userinfo" preferences, with empty strings when absent.
        prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        currentUserId = prefs.getString("user_id", "");
        accessToken = prefs.getString("access_token", "");
        // Chat is initialized with the id from User.getCurrentUser, while currentUserId above
        // comes from preferences.
        LiveChat.getLiveChat().initChat(User.getCurrentUser().getUserId(),
                accessToken, DFMessageActivity.this);
        // initViews performs the first load, and onResume then loads once more when the activity
        // first appears.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each return shows changes made meanwhile, such as messages read in the chat
        // screen.
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover the case where initViews never ran, so there is no receiver to
        // unregister.
        if (broadcastManager != null && receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

}
