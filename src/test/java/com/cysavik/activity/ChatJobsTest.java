/*
 * Robolectric end-to-end tests of chat, conversation list, notices, blocking and photo sending,
 * run against a backend started for each test and a chat server reached over TLS. Class setup
 * picks the chat address and installs a temporary trust store holding the chat server's
 * certificate through JVM SSL properties, and class teardown clears them. Each test starts the
 * backend, ends any leftover chat session and nulls static database and manager singletons, then
 * drives activities one after another, building each from the intent its predecessor started. Chat
 * and network work runs on other threads, so checks poll with Backend.waitFor, and list helpers
 * skip header rows so index 0 is the first data row.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.AppConstants;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.BlockUserManager;
import com.cysavik.model.LiveChat;
import com.cysavik.model.User;
import com.flyco.tablayout.CommonTabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import backend.BackendServer;

/** Jobs 44, 45, 54: the chat server is the prosody that .ci/prosody.sh starts (user = user_id, password = token). */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Started fresh in setUp and stopped in tearDown; tests read its store to check the rows and
     * media the app wrote.
     */
    BackendServer server;

    @BeforeClass
    public static void chatServer() throws Exception {
        // The default is only applied when the property is unset, so a value passed with -D wins.
        if (System.getProperty("cysavik.chat") == null) {
            System.setProperty("cysavik.chat", "127.0.0.1:5222");
        }
        // LiveChat requires TLS: trust the certificate the script made for the chat domain.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // load(null, null) initializes an empty key store; adding a certificate entry to an
        // unloaded store throws KeyStoreException.
        trust.load(null, null);
        try (FileInputStream in = new FileInputStream("/etc/prosody/certs/www.cysavik.cn.crt")) {
            trust.setCertificateEntry("chat", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        // The trust store system property takes a file path rather than a KeyStore object, so the
        // store is written to a temp file with a password that must match the one set below.
        File store = File.createTempFile("chat-trust", ".p12");
        try (OutputStream out = new FileOutputStream(store)) {
            trust.store(out, "chat".toCharArray());
        }
        // These properties replace the JDK default trust store for the whole JVM when the default
        // SSLContext is first built, so they must be in place before the first TLS connection of
        // the run.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "chat");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @AfterClass
    public static void chatServerDone() {
        // All four are cleared so later test classes in the same JVM fall back to the defaults.
        for (String p : new String[]{"cysavik.chat", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
            System.clearProperty(p);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The backend must be up before the agreement flag and the sign-out, which both talk to
        // the app state it serves.
        server = Backend.start();
        Backend.agreementAccepted();
        signOut(); // no chat session left from an earlier test class
        // The chat tables are opened once per process; each test has a fresh app data directory.
        clear(LiveChat.class, "msgSQLiteManager");
        // Nulling the static fields drops the handles opened under an earlier test's data
        // directory.
        clear(LiveChat.class, "msgLastSQLiteManager");
        clear(BlockUserManager.class, "manager");
    }

    @After
    public void tearDown() {
        // Signing out before stopping the server lets the logout wait see the chat connection
        // close.
        signOut();
        server.stop();
    }

    /**
     * Sets a static field to null by reflection; set(null, ...) only works for static fields, and
     * a wrong name throws NoSuchFieldException, which fails setUp.
     */
    private static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The user signs in on this device (saved session restored by the launcher, chat login) and enters home. */
    private static DFHomeActicity home(String uid, String token) {
        // Waits for a working chat connection before tapping through the launcher, then builds
        // home from the intent the launcher recorded and waits for AppConstants.isLoading to turn
        // true.
        MainActivity splash = Backend.signIn(uid, token, uid);
        Backend.waitFor(() -> LiveChat.getLiveChat().checkConnection());
        splash.findViewById(R.id.right_image).performClick();
        DFHomeActicity home = Robolectric.buildActivity(DFHomeActicity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> AppConstants.isLoading); // the served config (enable_chat) has arrived
        return home;
    }

    private static void signOut() {
        User.getCurrentUser().logout();
        // Returns only after both the static connection and listener are null, so the next sign-in
        // starts a new session.
        Backend.waitFor(() -> LiveChat.mConnection == null && LiveChat.inListener == null);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded intent; if nothing was started it is null
        // and the following line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The signed-in user opens another user's page (uid, shown name) and starts a chat from it. */
    private static ChatActivity chatWith(String uid, String name) {
        // The title is polled until it shows the expected name, meaning the profile has loaded,
        // and the chat entry area must be visible before its chat button is tapped.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class).putExtra("uid", uid);
        UserHomeActivity userPage = Robolectric.buildActivity(UserHomeActivity.class, page).setup().get();
        Backend.waitFor(() -> name.equals(((TextView) userPage.findViewById(R.id.tv_title)).getText().toString()));
        assertEquals(View.VISIBLE, userPage.findViewById(R.id.enter_ll).getVisibility());
        userPage.findViewById(R.id.tv_chat).performClick();
        return next(userPage, ChatActivity.class);
    }

    /** Home tab 3, then its envelope: the conversation list. */
    private static DFMessageActivity envelope(DFHomeActicity home) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(3).performClick();
        // The fragment for tab 3 is attached after the click, so it is polled for by tag before
        // its view is used.
        Backend.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("3") != null);
        home.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.main_message_button).performClick();
        return next(home, DFMessageActivity.class);
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row from its current data on each
        // call; with one header, row(list, 0) asks for position 1.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(ListView list, int i) {
        int p = list.getHeaderViewsCount() + i;
        // Passes the adapter position and id so the item listener sees the same header-offset
        // position a real tap would give.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
    }

    private static ListView rows(ChatActivity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.message_list)).getRefreshableView();
    }

    private static int count(ListView list) {
        // Counts data rows only: an adapter count of 4 with one header and one footer gives 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void textSentFromChatReachesTheOthersLiveChatDotAndConversationList() {
        // User 1 sends a text and signs out; user 2 then gets the tab dot, notification 1 that
        // opens the conversation list, a row with the text and unread count 1, and opening the row
        // shows the text and clears the count.
        home("1", "seed-token-alice");
        ChatActivity chat = chatWith("2", "Bob Studio");
        ((EditText) chat.findViewById(R.id.send_message_input)).setText("Is the linen dress in stock?");
        chat.findViewById(R.id.send_text_button).performClick();
        ListView sent = rows(chat);
        Backend.waitFor(() -> count(sent) == 1);
        assertEquals("Is the linen dress in stock?", text(row(sent, 0), R.id.self_text));
        signOut();

        DFHomeActicity bobHome = home("2", "seed-token-bob");
        CommonTabLayout tabs = bobHome.findViewById(R.id.tab_layout);
        NotificationManager notifications = (NotificationManager) bobHome.getSystemService(Context.NOTIFICATION_SERVICE);
        // the chat thread posts the notification just after the broadcast that shows the dot
        Backend.waitFor(() -> tabs.getMsgView(3).getVisibility() == View.VISIBLE && shadowOf(notifications).getNotification(1) != null);
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals(DFMessageActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(n.getChannelId()); // Android 8 and later drop a notification without a channel
        assertNotNull(notifications.getNotificationChannel(n.getChannelId()));

        DFMessageActivity conversations = envelope(bobHome);
        ListView list = conversations.findViewById(R.id.custom_listview);
        // The last-message text is the sender's shown name, a newline, then the message, so only
        // the start is checked.
        Backend.waitFor(() -> text(row(list, 0), R.id.last_mesage_text).startsWith("Alice\nIs the linen dress in stock?"));
        assertEquals("1", text(row(list, 0), R.id.unread_count_text));
        click(list, 0);
        ChatActivity reply = next(conversations, ChatActivity.class);
        assertEquals("Is the linen dress in stock?", text(row(rows(reply), 0), R.id.receive_text_item));
        // The row is rebuilt from adapter data, so GONE here means the unread count was reset
        // after the conversation opened.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.unread_count_text).getVisibility());
    }

    @Test
    public void textThatCannotBeSentIsKeptInTheField() {
        home("1", "seed-token-alice");
        ChatActivity chat = chatWith("2", "Bob Studio");
        // Dropping the static connection directly makes the next send fail while the chat screen
        // stays open.
        LiveChat.mConnection.disconnect(); // the chat connection drops
        EditText input = chat.findViewById(R.id.send_message_input);
        input.setText("Is the linen dress in stock?");
        chat.findViewById(R.id.send_text_button).performClick();
        // The failure shows as a toast with exactly this text; the field keeps the text and no row
        // is added.
        Backend.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Is the linen dress in stock?", input.getText().toString());
        assertEquals(0, count(rows(chat)));
    }

    @Test
    public void blockingSendsANoticeThatClosesTheBlockedUsersOpenChat() {
        home("2", "seed-token-bob");
        // User 2's chat screen stays alive across the sign-out; the last step checks that this
        // same instance reacts to the block.
        ChatActivity bobsChat = chatWith("1", "Alice");
        assertEquals(View.VISIBLE, bobsChat.findViewById(R.id.input_layout).getVisibility());
        signOut();

        home("1", "seed-token-alice");
        ChatActivity chat = chatWith("2", "Bob Studio");
        chat.findViewById(R.id.menu_button).performClick();
        Backend.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("CircleDialog") != null);
        // The dialog's options list is the third child of the fragment's view; option 1 is tapped
        // and the confirm dialog's positive button pressed.
        ListView options = (ListView) ((ViewGroup) ((DialogFragment) chat.getSupportFragmentManager()
                .findFragmentByTag("CircleDialog")).getView()).getChildAt(2);
        options.performItemClick(options.getChildAt(1), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> chat.findViewById(R.id.input_layout).getVisibility() == View.GONE);
        // Exactly one block row must exist on the server with uid 1 blocking block_uid 2.
        assertEquals(1, server.store().count("block", "uid", "1", "block_uid", "2"));
        Backend.waitFor(() -> BlockUserManager.getInstance().blockUserList != null && BlockUserManager.getInstance().blockUserList.size() == 1); // the notice has gone out by now
        signOut();

        home("2", "seed-token-bob");
        // Once user 2 signs in and receives the notice, the still-open chat screen hides its input
        // area.
        Backend.waitFor(() -> bobsChat.findViewById(R.id.input_layout).getVisibility() == View.GONE);
    }

    @Test
    public void notificationListShowsServedNotificationsAndMarksTheTappedOneRead() {
        DFMessageActivity conversations = envelope(home("1", "seed-token-alice"));
        ListView chats = conversations.findViewById(R.id.custom_listview);
        assertEquals(1, count(chats)); // no conversations: the placeholder row
        // Tapping the placeholder row must start nothing.
        click(chats, 0);
        assertNull(shadowOf(conversations).getNextStartedActivity());
        conversations.findViewById(R.id.contacts_entry).performClick();
        MessageActivity notices = next(conversations, MessageActivity.class);
        ListView list = notices.findViewById(R.id.list_view);
        // Two notifications are served, so position 2 is the footer row, which must start nothing
        // when tapped.
        Backend.waitFor(() -> count(list) == 2);
        click(list, 2); // the footer row
        assertNull(shadowOf(notices).getNextStartedActivity());
        assertTrue(text(row(list, 1), R.id.subtitle).startsWith("Bob Studio\n"));
        // The unread notice shows its dot while the read one uses INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btn_message_dot).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.btn_message_dot).getVisibility());
        click(list, 1);
        // Tapping notification 1 marks it read on the server, hides its dot and opens the page of
        // uid 2.
        Backend.waitFor(() -> server.store().get("notification", "id", "1").is("isread", "1"));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.btn_message_dot).getVisibility());
        Intent opened = shadowOf(notices).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("uid"));
    }

    @Test
    public void cameraPhotoIsUploadedSentShownFullScreenAndListedForTheOther() {
        home("1", "seed-token-alice");
        ChatActivity chat = chatWith("2", "Bob Studio");
        // The camera path needs mounted external storage and both permissions granted before the
        // attach button is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.attach_button).performClick();
        Backend.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("more") != null);
        RecyclerView options = ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("more")).getView().findViewById(R.id.list);
        // RecyclerView only creates child views during measure and layout, so without these two
        // calls getChildAt(1) would be null.
        options.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1000, 2000);
        options.getChildAt(1).performClick(); // 拍照
        // The capture is started for a result, and its EXTRA_OUTPUT Uri is where the app reads the
        // photo from.
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40x30 bitmap compressed as JPEG at quality 90 serves as the photo bytes registered for
        // that Uri before the OK result is delivered.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(chat.getContentResolver()).registerInputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);

        ListView sent = rows(chat);
        Backend.waitFor(() -> count(sent) == 1);
        View image = row(sent, 0).findViewById(R.id.self_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Exactly one upload reaches the server, and the shown image's tag ends with that upload's
        // key, tying the row to the stored file.
        assertEquals(1, server.store().media.size());
        assertTrue(image.getTag().toString().endsWith(server.store().media.keySet().iterator().next()));
        image.performClick();
        ChatPhotoActivity photo = next(chat, ChatPhotoActivity.class);
        // The full-screen view loads the image asynchronously, so its drawable is polled for.
        Backend.waitFor(() -> ((ImageView) photo.findViewById(R.id.photo_view)).getDrawable() != null);
        signOut();

        ListView list = envelope(home("2", "seed-token-bob")).findViewById(R.id.custom_listview);
        // For the other user, the conversation's last message is the sender's name followed by the
        // image placeholder text.
        Backend.waitFor(() -> text(row(list, 0), R.id.last_mesage_text).startsWith("Alice\n[图片]"));
    }
}
