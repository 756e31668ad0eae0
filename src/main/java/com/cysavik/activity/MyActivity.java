/*
 * Shows the user's own page: a login panel when signed out, or a menu list headed by the profile
 * (avatar, name with gender icon, city, signature, follow counts) when signed in. onCreate picks
 * the state from User.getCurrentUser(). A signed-in start or a LOGIN broadcast also posts the uid
 * to the user_home API through UserHomeCallback. Local broadcasts keep the screen current: profile
 * updates redraw the header from the current User, message-read events recompute the notification
 * dot, and body-data or lookbook updates refresh the menu adapter. Menu taps open other screens by
 * item id.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.model.GlobalData;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.cysavik.receiver.DFBroadcastReceiver.ReceiveCallback;
import app.calendar.AppConstants;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.data.SQLiteManager;

import app.common.HttpClientProvider;
import app.common.ApiUrls;

import java.util.Map;

public class MyActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ReceiveCallback {

    final static String TAG = MyActivity.class.getSimpleName();

    private ListView listView;
    private LinearLayout loginPanel;

    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView locationView;
    private TextView signatureView;
    private Button followerButton;
    private Button followingButton;
    private ImageButton messageButton;
    private ImageView notificationDot;
    private View signatureDivider;

    /**
     * Menu list adapter, refreshed on body-data and lookbook broadcasts.
     */
    MyMenuAdapter profileAdapter;
    Map<String, String> extraData;
    private DFBroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Opened with the lookbook draft fields in onCreate.
     */
    SQLiteManager database;

    /**
     * Swaps which of the list and login panel is visible, and shows the message button only when
     * signed in. The dot starts hidden in both states; refreshUserProfile or a MSG_READ broadcast
     * turns it on.
     */
    private void setLoginState(boolean logined) {
        if (logined) {
            listView.setVisibility(View.VISIBLE);
            loginPanel.setVisibility(View.INVISIBLE);
            messageButton.setVisibility(View.VISIBLE);
            notificationDot.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.INVISIBLE);
            loginPanel.setVisibility(View.VISIBLE);
            messageButton.setVisibility(View.INVISIBLE);
            notificationDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requires a current user with an id, because that id is sent as uid; the response is handled
     * by UserHomeCallback.
     */
    private void loadUserHome() {
        RequestParams params = new RequestParams();
        params.put("uid", User.getCurrentUser().getUserId());

        HttpClientProvider.getClient().post(ApiUrls.getUrl("user_home"), params, new UserHomeCallback(this));
    }



    /**
     * Renders the header entirely from User.getCurrentUser(), so it shows whatever that object
     * holds at the time of the call.
     */
    final void refreshUserProfile() {
        User user = User.getCurrentUser();
        ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView);
        // The dot shows if either count is positive; for example, 0 notifications and 2 messages
        // still show it.
        if (user.getNoti_cnt() > 0 || user.getMsg_cnt() > 0) {
            notificationDot.setVisibility(View.VISIBLE);
        } else {
            notificationDot.setVisibility(View.INVISIBLE);
        }
        // An empty or null signature hides both the text and its divider, so no blank row remains.
        if (!TextUtils.isEmpty(user.getSignature())) {
            signatureView.setText(user.getSignature());
            signatureView.setVisibility(View.VISIBLE);
            signatureDivider.setVisibility(View.VISIBLE);
        } else {
            signatureView.setVisibility(View.GONE);
            signatureDivider.setVisibility(View.GONE);
        }
        nameView.setText(user.getUserName());
        Drawable genderDrawable = ContextCompat.getDrawable(this, user.isMale() ? R.drawable.male : R.drawable.female);
        // setCompoundDrawables needs explicit bounds, so the icon's minimum size is used for them.
        genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
        nameView.setCompoundDrawables(null, null, genderDrawable, null);
        // Falls back to a fixed unknown-region label when GlobalData has no city for the id.
        String location = GlobalData.getCity(user.getCityId(), this);
        if (location != null) {
            locationView.setText(location);
        } else {
            locationView.setText("未知地区");
        }

        // For example, 12 followers are shown as "12名关注者".
        followerButton.setText(String.format("%d名关注者", user.getFlw_cnt()));
        followingButton.setText(String.format("正在关注%d", user.getFlwing_cnt()));
    }

    /**
     * Dispatches on the action; a null action or any action not listed is ignored.
     */
    @Override
    public final void onReceiveBroadcast(android.content.Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("cn.cysavik.user.LOGIN")) {
                // Switches to the signed-in layout before fetching fresh profile data.
                setLoginState(true);
                loadUserHome();
            } else if (action.equals("cn.cysavik.user.UPDATE_PROFILE")) {
                refreshUserProfile();
            } else if (action.equals("cn.cysavik.user.UPDATE_BODY_DATA")) {
                if (profileAdapter != null) {
                    profileAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("cn.cysavik.user.MSG_READ")) {
                // Same rule as in refreshUserProfile, applied to the current counts without
                // redrawing the rest of the header.
                if (User.getCurrentUser().getNoti_cnt() > 0 || User.getCurrentUser().getMsg_cnt() > 0) {
                    notificationDot.setVisibility(View.VISIBLE);
                } else {
                    notificationDot.setVisibility(View.INVISIBLE);
                }
            } else if (action.equals("cn.cysavik.lookbook.UPDATE")) {
                if (profileAdapter != null) {
                    profileAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_message:
                Intent intent = new Intent();
                intent.setClass(this, MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.signin_btn:
                startActivity(new Intent(MyActivity.this, LoginActivity.class));
                break;
            case R.id.back_button:
                finish();
                break;
            case R.id.avatar:
                Intent ProfileIntent = new Intent();
                ProfileIntent.setClass(this, UserProfileActivity.class);
                startActivity(ProfileIntent);
                break;
            // Followers and following both open FollowUserActivity, told apart by the type extra:
            // 2 for followers, 1 for following.
            case R.id.follower_btn:
                Intent intentFan = new Intent();
                intentFan.putExtra("type", 2);
                intentFan.setClass(this, FollowUserActivity.class);
                startActivity(intentFan);
                break;
            case R.id.following_btn:
                Intent followingIntent = new Intent();
                followingIntent.putExtra("type", 1);
                followingIntent.setClass(this, FollowUserActivity.class);
                startActivity(followingIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        // Registered here and unregistered in onDestroy. The receiver calls onReceiveBroadcast, which
        // touches this activity's views.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("cn.cysavik.user.LOGIN");
        filter.addAction("cn.cysavik.user.UPDATE_PROFILE");
        filter.addAction("cn.cysavik.user.UPDATE_BODY_DATA");
        filter.addAction("cn.cysavik.user.MSG_READ");
        filter.addAction("cn.cysavik.lookbook.UPDATE");
        broadcastManager.registerReceiver(receiver, filter);

        // onSetup runs right after construction, before the database is used.
        database = new SQLiteManager(this, AppConstants.createLookbookIdDraftFields());
        database.onSetup();

        listView = (ListView) findViewById(R.id.my_list);
        loginPanel = (LinearLayout) findViewById(R.id.login_panel);
        ImageView loginButton = (ImageView) loginPanel.findViewById(R.id.signin_btn);
        loginButton.setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);
        messageButton = (ImageButton) findViewById(R.id.btn_message);
        messageButton.setOnClickListener(this);
        notificationDot = (ImageView) findViewById(R.id.message_notification);

        // The header uses listView only for layout params; it is attached by addHeaderView, which
        // comes before setAdapter.
        LinearLayout headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_my_list_header, listView, false);
        avatarView = (RoundedImageView) headerView.findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        nameView = (TextView) headerView.findViewById(R.id.name);
        locationView = (TextView) headerView.findViewById(R.id.user_location);
        followerButton = (Button) headerView.findViewById(R.id.follower_btn);
        followingButton = (Button) headerView.findViewById(R.id.following_btn);
        followerButton.setOnClickListener(this);
        followingButton.setOnClickListener(this);
        signatureDivider = headerView.findViewById(R.id.signature_divider);
        signatureView = (TextView) headerView.findViewById(R.id.signature);

        profileAdapter = new MyMenuAdapter(this, this);
        listView.addHeaderView(headerView);
        listView.setAdapter(profileAdapter);
        listView.setOnItemClickListener(this);

        // A user who is already signed in gets the same handling as a LOGIN broadcast.
        if (User.getCurrentUser().logined()) {
            setLoginState(true);
            loadUserHome();
        } else {
            setLoginState(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Switches on id, so the header row, which gets id -1 once wrapped, matches no case; ids that
     * are not listed, such as 0 or 4, also open nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        int postion = (int)id;
        switch (postion) {
            case 1:
                Intent LookbookIntent = new Intent(this, MyLookbookActivity.class);
                startActivity(LookbookIntent);
                break;
            case 2:
                Intent favoriteIntent = new Intent();
                favoriteIntent.setClass(this, MyFavoriteActivity.class);
                startActivity(favoriteIntent);
                break;
            case 3:
                Intent followIntent = new Intent();
                followIntent.setClass(this, MyFollowActivity.class);
                startActivity(followIntent);
                break;
            case 5:
                Intent orderIntent = new Intent();
                orderIntent.setClass(this, MyOrderActivity.class);
                startActivity(orderIntent);
                break;
            case 6:
                Intent heightWeightIntent = new Intent();
                heightWeightIntent.setClass(this, HeightWeightActivity.class);
                startActivity(heightWeightIntent);
                break;
            case 7:
                Intent couponIntent = new Intent();
                couponIntent.setClass(this, MyCouponActivity.class);
                startActivity(couponIntent);
                break;
        }
    }
}
