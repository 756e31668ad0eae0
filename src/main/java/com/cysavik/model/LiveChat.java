/*
 * Keeps one process-wide XMPP chat session built on Smack: it connects and logs in, listens for
 * incoming one-to-one messages, stores them in two local SQLite tables, announces them by local
 * broadcast and may post a notification, and sends outgoing messages with optional extension data.
 * Nearly all state is static (connection, chat manager, listener, ping manager, stores), so the
 * getLiveChat singleton and the static helpers share it. The usual order is initChat or login,
 * which builds the connection, registers the ping-failure listener, attaches the incoming listener
 * through recevieMessage_all and only then sends presence. discon tears the same pieces down on a
 * background thread, and a failed ping disconnects and starts a timer that retries until a
 * reconnect succeeds.
 */
package com.cysavik.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cysavik.R;
import com.cysavik.activity.DFMessageActivity;
import com.google.gson.Gson;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.TimeUtils;

import app.common.Logger;
import app.common.ProcessUtils;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.calendar.AppConstants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Implements PingFailedListener so that the singleton itself receives ping failures from the
 * PingManager that login registers.
 */
public class LiveChat implements PingFailedListener {

    private static final String LOG_TAG = LiveChat.class.getSimpleName();
    /**
     * Created lazily by getLiveChat; initChat and discon act on this instance rather than on
     * whichever object they are called through.
     */
    private static LiveChat mLiveChat = null;

    /**
     * Set on every incoming message callback, even a null one. Cleared by discon() and by login
     * when it replaces a connection.
     */
    public static boolean hasRecevie = false;

    /**
     * Return codes of getNetworkState; ReConnectTimer only distinguishes NETWORN_NONE from the
     * other two.
     */
    public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_MOBILE = 2;

    /**
     * Shared connection, null until createConnection runs and again after discon. createConnection
     * stores it before connecting, so a non-null value does not mean connected or authenticated.
     */
    public static XMPPTCPConnection mConnection = null;
    /**
     * Cached by getChatManager and reset to null whenever the connection is dropped or replaced,
     * so the next call binds to the current connection.
     */
    private static ChatManager chatManager = null;
    /**
     * Result of the most recent login call; reset at its start so that a failed attempt returns
     * false.
     */
    private static boolean is_return = false;
    /**
     * Context from the last login, used later by ReConnectTimer's network check and by the
     * reconnect path in setPresence.
     */
    private static Context mContext;

    /**
     * Bound to the connection in login; discon and login unregister the ping listener from it
     * before the connection is replaced.
     */
    private static PingManager myPingManager;
    // 断线的时候需要自动重连
    private PingFailedListener pingFailedListener = this;
    // 重连时间间隔
    private int delay = 10 * 1000;
    /**
     * Replaced on every ping failure; queued ReConnectTimer tasks reschedule on whatever timer
     * this field holds when they run.
     */
    private Timer reConnectTimer;

    /**
     * Created once by initSql; holds one row per unblocked incoming message.
     */
    private static SQLiteManager msgSQLiteManager;
    /**
     * Created once by initSql; holds one summary row per other_id and user_id pair, with unread
     * count, last data and blocked flag.
     */
    private static SQLiteManager msgLastSQLiteManager;

    /**
     * Scratch map, rebuilt before each insert, lookup or update in the listener.
     */
    private static Map<String, Object> map;
    /**
     * avatar and user_name are copied into a summary row only when the first message from a sender
     * creates that row.
     */
    static String avatar = "";
    static String user_name = "";
    /**
     * Last message the listener parsed, replaced on each arrival; recevieMessage_all returns it.
     */
    static XMPPMsg mXMPPMsg;

    /**
     * At most one listener is registered: recevieMessage_all adds it only while this is null, and
     * discon or a re-login clears it.
     */
    public static InChatMessageListener inListener;

    /**
     * Runs on Smack's delivery thread for each incoming chat message: turns it into an XMPPMsg,
     * persists it, broadcasts it and, in the foreground, notifies.
     */
    private static class InChatMessageListener implements IncomingChatMessageListener {

        Context context;
        String uid;
        String access_token;

        public InChatMessageListener(Context context2, String uid2, String access_token2) {
            context = context2;
            uid = uid2;
            access_token = access_token2;
        }

        @Override
        public void newIncomingMessage(EntityBareJid from, org.jivesoftware.smack.packet.Message message, Chat chat) {

            hasRecevie = true;
            if (message != null) {
                mXMPPMsg = new XMPPMsg();
                mXMPPMsg.body = message.getBody();
                // from_id is the local part of the sender's address and to_id the current user's
                // id; when they are equal the message is dropped before anything is stored or
                // broadcast.
                mXMPPMsg.from_id = from.getLocalpart().toString();
                mXMPPMsg.to_id = User.getCurrentUser().getUserId();
                mXMPPMsg.type = "chat";
                // Receive time is the default; a delayed-delivery stamp below overrides it, so
                // messages held by the server keep their original send time.
                mXMPPMsg.timeline = TimeUtils.getCurrentTimeInLong();
                mXMPPMsg.read = 0;

                if (mXMPPMsg.from_id.equals(mXMPPMsg.to_id)) {
                    return;
                }

                // A delay extension marks a message delivered late; it also resets the current
                // user's message count to 0 and broadcasts the message-read action, whether or not
                // the stamp is present.
                if (message.hasExtension("delay", "urn:xmpp:delay")) {
                    DelayInformation mDelayInformation = (DelayInformation) message.getExtension("delay", "urn:xmpp:delay");
                    if (mDelayInformation.getStamp() != null) {
                        mXMPPMsg.timeline = TimeUtils.getGMTTOLong(mDelayInformation.getStamp().toString());
                    }
                    User.getCurrentUser().setMsg_cnt(0);
                    Intent intent2 = new Intent();
                    intent2.setAction("cn.cysavik.user.MSG_READ");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                }
                // value becomes 1 when the block extension is present; a blocked message is not
                // added to the message table, its summary row gets no data entry, and it is
                // broadcast under the block action.
                int value = 0;
                if (message.hasExtension(XMPPMessage.EXTENSION_BLOCK, XMPPMessage.NAME_SPACE)) {
                    value = 1;
                }

                // Copies up to five known child elements of the tag extension into the message;
                // unknown names are ignored and an element with no text becomes "".
                if (message.hasExtension(XMPPMessage.EXTENSION_TAG, XMPPMessage.NAME_SPACE)) {
                    StandardExtensionElement payload = (StandardExtensionElement) message.getExtension(XMPPMessage.EXTENSION_TAG, XMPPMessage.NAME_SPACE);
                    List<StandardExtensionElement> packets = payload.getElements();
                    for (int i = 0; i < packets.size(); i++) {
                        if (packets.get(i).getElementName().equals("objid")) {
                            mXMPPMsg.objid = packets.get(i).getText() == null ? "" : packets.get(i).getText();
                        } else if (packets.get(i).getElementName().equals("objtype")) {
                            mXMPPMsg.objtype = packets.get(i).getText() == null ? "" : packets.get(i).getText();
                        } else if (packets.get(i).getElementName().equals("mime")) {
                            mXMPPMsg.mime = packets.get(i).getText() == null ? "" : packets.get(i).getText();
                        } else if (packets.get(i).getElementName().equals("url")) {
                            mXMPPMsg.url = packets.get(i).getText() == null ? "" : packets.get(i).getText();
                        } else if (packets.get(i).getElementName().equals("thumb")) {
                            mXMPPMsg.thumb = packets.get(i).getText() == null ? "" : packets.get(i).getText();
                        }
                    }
                }

                // Must run before either store is used; it creates each store and its table only
                // once.
                initSql(context);

                if (value == 0) {
                    map = new HashMap<String, Object>();
                    map.put("from_id", mXMPPMsg.from_id);
                    map.put("to_id", mXMPPMsg.to_id);
                    map.put("type", mXMPPMsg.type);
                    map.put("body", mXMPPMsg.body);
                    // Attachment fields that are null or empty are stored as "", so every row has
                    // all columns filled.
                    map.put("objid", StringUtils.isEmpty(mXMPPMsg.objid) ? "" : mXMPPMsg.objid);
                    map.put("objtype", StringUtils.isEmpty(mXMPPMsg.objtype) ? "" : mXMPPMsg.objtype);
                    map.put("mime", StringUtils.isEmpty(mXMPPMsg.mime) ? "" : mXMPPMsg.mime);
                    map.put("url", StringUtils.isEmpty(mXMPPMsg.url) ? "" : mXMPPMsg.url);
                    map.put("thumb", StringUtils.isEmpty(mXMPPMsg.thumb) ? "" : mXMPPMsg.thumb);
                    map.put("read", mXMPPMsg.read);
                    map.put("timeline", mXMPPMsg.timeline);
                    msgSQLiteManager.Add(map);
                }

                if (msgLastSQLiteManager != null) {
                    map = new HashMap<String, Object>();
                    map.put("other_id", mXMPPMsg.from_id);
                    map.put("user_id", mXMPPMsg.to_id);

                    // Looks up the existing summary row for this sender and receiver pair.
                    List<Map<String, Object>> list = msgLastSQLiteManager.SearchMsg(map, "other_id", "user_id", true);
                    if (list != null && list.size() > 0) {
                        // read_count "3" becomes 4, an empty string restarts at 1, and a missing
                        // key leaves the count at 0.
                        int msg_cnt = 0;
                        if (list.get(0).get("read_count") != null) {
                            if (!list.get(0).get("read_count").equals("")) {
                                msg_cnt = Integer.parseInt(list.get(0).get("read_count").toString())
                                        + 1;
                            } else {
                                msg_cnt = 1;
                            }
                        }
                        map = new HashMap<String, Object>();
                        map.put("other_id", mXMPPMsg.from_id);
                        map.put("user_id", mXMPPMsg.to_id);
                        // data is written only for unblocked messages; a blocked one updates
                        // count, time and the blocked flag only.
                        if (value == 0) {
                            map.put("data", new Gson().toJson(mXMPPMsg));
                        }
                        map.put("read_count", msg_cnt);
                        map.put("timeline", mXMPPMsg.timeline);
                        map.put("blocked", value);
                        msgLastSQLiteManager.UpdateLastMsg(map, "other_id", "user_id");
                    } else {
                        // First message from this sender: a new summary row starts at one unread
                        // message and takes user_name and avatar.
                        map = new HashMap<String, Object>();
                        map.put("other_id", mXMPPMsg.from_id);
                        map.put("user_id", mXMPPMsg.to_id);
                        if (value == 0) {
                            map.put("data", new Gson().toJson(mXMPPMsg));
                        }
                        map.put("read_count", 1);
                        map.put("user_name", user_name);
                        map.put("avatar", avatar);
                        map.put("timeline", mXMPPMsg.timeline);
                        map.put("blocked", value);
                        msgLastSQLiteManager.Add(map);
                    }

                }

                // The action tells receivers whether the message was blocked; from_id tells them
                // which conversation changed.
                Intent intent = new Intent();
                if (value > 0) {
                    intent.setAction("cn.cysavik_ACTION_RECEVICE_MSG_BLOCK");
                } else {
                    intent.setAction("cn.cysavik_ACTION_RECEVICE_MSG_ALL");
                }
                intent.putExtra("from_id", mXMPPMsg.from_id);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                // The notification is posted only when ProcessUtils reports the app in the
                // foreground. On Android 8 and later a channel must exist first, and creating one
                // with an existing id leaves it in place.
                if (ProcessUtils.isAppInForeground(context.getApplicationContext())) {
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    final String channelId = "chat_message";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                    }
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                            context, channelId);
                    mBuilder.setContentTitle(context.getString(R.string.app_name)).setContentText("您有一条新私信，快来看看！")
                            .setTicker("您有一条新私信，快来看看！")
                            .setWhen(System.currentTimeMillis())
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false).setDefaults(NotificationCompat.DEFAULT_VIBRATE).setSmallIcon(R.drawable.ic_notification_small);
                    Intent intent1 = new Intent(context, DFMessageActivity.class);

                    // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions;
                    // request code 0 and the fixed target mean later messages reuse the same
                    // intent.
                    PendingIntent pendingIntent1 = PendingIntent.getActivity(
                            context, 0, intent1, PendingIntent.FLAG_IMMUTABLE);

                    mBuilder.setContentIntent(pendingIntent1);
                    Notification n = mBuilder.build();
                    n.flags = Notification.FLAG_AUTO_CANCEL;
                    // Fixed id 1, so each new message replaces the previous notification instead
                    // of stacking.
                    notificationManager.notify(1, n);
                }

            }
        }

    }

    /**
     * Builds a connection from the "host:port" setting with a fixed domain, required TLS,
     * compression and no automatic presence, then connects and logs in. Any exception, including a
     * setting without a colon that makes the port lookup fail, is only logged, and the possibly
     * unconnected or unauthenticated connection is still returned, so callers check
     * isAuthenticated.
     */
    private static XMPPTCPConnection createConnection(String username, String password) {

        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        // Where the chat server runs, "host:port" (setting cysavik.chat); the domain is the one every chat address uses.
        String[] chatServer = System.getProperty("cysavik.chat", "www.chat-server.example:5222").split(":");

        try {

            builder.setXmppDomain("www.cysavik.cn");
            // 端口
            builder.setPort(Integer.parseInt(chatServer[1]));
            // 通信时的安全策略
            builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            // 关闭debug调试模式
            builder.setDebuggerEnabled(false);
            // 不自动发送<presence/>
            builder.setSendPresence(false);
            // 启用压缩，数据压缩传送
            builder.setCompressionEnabled(true);
            builder.setUsernameAndPassword(username, password);
            // The host is resolved by DNS here, and connect and login below also block on the
            // network, so callers run this off the main thread, as initChat does.
            builder.setHostAddress(InetAddress.getByName(chatServer[0]));
            // 设置配置
            XMPPTCPConnectionConfiguration config = builder.build();
            // A static default that must be set before the connection is constructed for it to
            // apply.
            XMPPTCPConnection.setUseStreamManagementDefault(false);
            // 创建连接
            mConnection = new XMPPTCPConnection(config);
            // 连接服务器
            mConnection.connect();
            mConnection.login();

        } catch (Exception e) {
            Log.e(LOG_TAG, "createConnection: 连接失败" + e.toString());
            e.printStackTrace();

        }
        return mConnection;

    }

    /**
     * Runs on its own thread because disconnect does network I/O. It drops the connection, removes
     * and clears the listener, clears hasRecevie, then unregisters the ping listener;
     * myPingManager itself keeps its reference.
     */
    public static void discon() {

        new Thread(new Runnable() {
            public void run() {
                if (mConnection != null) {
                    mConnection.disconnect();
                    mConnection = null;
                }
                if (chatManager != null) {
                    if (inListener != null) {
                        chatManager.removeListener(inListener);
                    }
                    chatManager = null;
                }
                hasRecevie = false;
                if (inListener != null) {
                    inListener = null;
                }
                if (mLiveChat != null && myPingManager != null) {
                    myPingManager.unregisterPingFailedListener(mLiveChat.pingFailedListener);
                }
            }
        }).start();
    }

    /**
     * Returns null while there is no connection; otherwise binds lazily to the current connection.
     */
    public static ChatManager getChatManager() {

        if (chatManager == null && mConnection != null) {

            chatManager = ChatManager.getInstanceFor(mConnection);

        }

        return chatManager;
    }

    /**
     * Lazy singleton accessor for the instance that initChat, login and pingFailed work with.
     */
    public static LiveChat getLiveChat() {

        if (mLiveChat == null) {
            mLiveChat = new LiveChat();
        }
        return mLiveChat;

    }

    /**
     * Wi-Fi is checked first, then mobile data. NETWORN_NONE means neither is connected or
     * connecting.
     */
    public static int getNetworkState(Context context) {
        // Wi-Fi, then mobile: a device that is connecting to Wi-Fi and has mobile data reports
        // NETWORN_WIFI.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)

            return NETWORN_WIFI;

        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && (mobileInfo.getState() == NetworkInfo.State.CONNECTED
                || mobileInfo.getState() == NetworkInfo.State.CONNECTING))

            return NETWORN_MOBILE;

        return NETWORN_NONE;
    }

    /**
     * Idempotent: each store is built only when still null, and the block-user store is
     * initialised from the same context on every call.
     */
    private static void initSql(Context context) {

        if (msgSQLiteManager == null) {
            msgSQLiteManager = new SQLiteManager(context, AppConstants.createMessageFields());
            msgSQLiteManager.createMsgTable();
        }
        if (msgLastSQLiteManager == null) {
            msgLastSQLiteManager = new SQLiteManager(context, AppConstants.createMessageLastFields());
            msgLastSQLiteManager.createMsgLastTable();
        }
        BlockUserManager.getInstance().initSql(context);
    }

    /**
     * Registers the listener only when a connection exists and none is registered yet. The return
     * value is the last message received so far, possibly null, not a message that arrives later.
     */
    public static XMPPMsg recevieMessage_all(Context context, String uid, String access_token) {

        if (getChatManager() != null) {
            if (inListener == null) {
                inListener = new InChatMessageListener(context, uid, access_token);
                getChatManager().addIncomingListener(inListener);
            }
        }
        return mXMPPMsg;
    }

    /**
     * 点对点聊天消息发送
     */
    public static void sendChatMessage(String to, XMPPMsg msg, boolean block)
            throws XmppStringprepException, SmackException.NotConnectedException, InterruptedException {
        // to must be a bare address of the form local@domain, otherwise JidCreate throws. A live
        // connection is needed, since getChatManager returns null without one.
        EntityBareJid jid = JidCreate.entityBareFrom(to);
        Chat chat = getChatManager().chatWith(jid);
        Message message = new Message(jid, Message.Type.chat);
        message.setBody(msg.body == null ? "" : msg.body);
        // block takes precedence: a blocked message carries only the block flag and any attachment
        // fields are not sent. Otherwise the extension is added only if at least one attachment
        // field is non-empty, with null fields sent as "".
        if (block) {
            XMPPMessage extension = new XMPPMessage();
            extension.setBlock(block);
            message.addExtension(extension);
        } else if (!StringUtils.isEmpty(msg.objid) || !StringUtils.isEmpty(msg.objtype)
                || !StringUtils.isEmpty(msg.mime) || !StringUtils.isEmpty(msg.url)
                || !StringUtils.isEmpty(msg.thumb)) {
            // 附带对象信息的消息
            XMPPMessage extension = new XMPPMessage();
            extension.setObjId(msg.objid == null ? "" : msg.objid);
            extension.setObjType(msg.objtype == null ? "" : msg.objtype);
            extension.setMime(msg.mime == null ? "" : msg.mime);
            extension.setUrl(msg.url == null ? "" : msg.url);
            extension.setThumb(msg.thumb == null ? "" : msg.thumb);
            message.addExtension(extension);
        }
        chat.send(message);
    }

    /**
     * Runs on a worker thread because login does blocking network work; it logs in only when
     * checkConnection fails.
     */
    public void initChat(final String userId, final String access_token, final Context context) {
        new Thread(new Runnable() {
            public void run() {
                if (!mLiveChat.checkConnection()) {
                    mLiveChat.login(userId, access_token, context);
                }
            }
        }).start();

    }

    /**
     * True only when a connection exists, is connected and is authenticated.
     */
    public boolean checkConnection() {
        if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()) {
            return true;
        }
        return false;
    }

    /**
     * Three cases: with no connection it creates one; with an unauthenticated one it tears down
     * the listener, chat manager and ping registration and creates a new one; with an
     * authenticated one it keeps it and goes straight to the setup below.
     */
    public boolean login(final String username, String password, Context context) {
        mContext = context;
        is_return = false;
        if (mConnection == null) {
            mConnection = createConnection(username, password);
        } else if (!mConnection.isAuthenticated()) {
            mConnection.disconnect();
            if (chatManager != null && inListener != null) {
                chatManager.removeListener(inListener);
            }
            chatManager = null;
            inListener = null;
            hasRecevie = false;
            if (myPingManager != null) {
                myPingManager.unregisterPingFailedListener(pingFailedListener);
            }
            mConnection = createConnection(username, password);
        }
        // Setup runs only after a successful login, and the return value reports whether the
        // connection ended up authenticated.
        if (mConnection != null && mConnection.isAuthenticated()) {
            // 开启ping功能，每10秒一次；
            PingManager.setDefaultPingInterval(10);
            myPingManager = PingManager.getInstanceFor(mConnection);

            // 监听Ping失败事件
            myPingManager.registerPingFailedListener(pingFailedListener);

            // 接收消息
            recevieMessage_all(context, username, password);
            // 需要实时接收在线消息
            setPresence(Presence.Type.available);

            is_return = true;
        }
        return is_return;
    }

    /**
     * Drops a still-connected connection and schedules a retry delay milliseconds later on a fresh
     * timer thread.
     */
    @Override
    public void pingFailed() {
        Log.d("xmpp", "pingFailed: ");
        if (mConnection != null && mConnection.isConnected()) {
            mConnection.disconnect();
        }
        // 创建重连定时器
        reConnectTimer = new Timer();
        // delay毫秒后执行重连任务
        reConnectTimer.schedule(new ReConnectTimer(), delay);
    }

    /**
     * Retries on the same connection object, which keeps the configured credentials. It
     * reschedules itself on the same timer while there is no network or the retry throws.
     */
    class ReConnectTimer extends TimerTask {

        @Override
        public void run() {
            // With no network the task only reschedules itself, checking again every delay
            // milliseconds.
            if (getNetworkState(mContext) == NETWORN_NONE) {
                Logger.logInfo("xmpp", "无网络连接，" + delay / 1000 + "s后重新连接");
                reConnectTimer.schedule(new ReConnectTimer(), delay);
                return;
            }
            try {
                // Reconnects the same connection object, which keeps the credentials from
                // createConnection. The timer is cancelled after a login; when the connection is
                // already authenticated nothing is rescheduled, so the retry chain still ends.
                mConnection.connect();
                if (!mConnection.isAuthenticated()) {
                    mConnection.login();
                    reConnectTimer.cancel();
                }
                Logger.logInfo("xmpp", "重连成功");
            } catch (Exception e) {
                Logger.logInfo("xmpp", "重连失败，" + delay / 1000 + "s后重新连接");
                e.printStackTrace();
                // Any failure in connect or login queues another attempt after delay milliseconds.
                reConnectTimer.schedule(new ReConnectTimer(), delay);
            }

        }
    }

    /**
     * Sends the presence when connected, logging send errors. Otherwise, if the current user is
     * logged in, login runs on a new thread with that user's credentials; if a user exists but is
     * not logged in, discon runs; with no user nothing happens.
     */
    public void setPresence(Presence.Type type) {
        if (mConnection != null && mConnection.isConnected()) {
            Presence presence = new Presence(type);
            try {
                mConnection.sendStanza(presence);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // 中断后重新连接; login closes the old connection itself before it makes a new one
            if (User.getCurrentUser() != null) {
                if (User.getCurrentUser().logined()) {
                    new Thread(new Runnable() {
                        public void run() {
                            login(User.getCurrentUser().getUserId(),
                                    User.getCurrentUser().getAccess_token(), mContext);
                        }
                    }).start();
                } else
                    discon();
            }

        }
    }

}
