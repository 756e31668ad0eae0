/*
 * Shows a confirmation screen whose content depends on the integer thank_type extra, with values 0
 * to 3. Any other value leaves the layout's default content. Type 0 picks the avatar from is_self.
 * Type 1 increments a count stored in AppStatus and shows it. Type 2 chooses between two string
 * resources using is_vip and expired_in, and type 3 shows a single string. The ok button closes
 * the screen.
 */
package com.cysavik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.R;
import com.cysavik.model.AppStatus;
import com.cysavik.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import app.calendar.ImageOptions;

public class ThankYouActivity extends AppCompatActivity implements View.OnClickListener {
    private int thankType;
    private String isSelf = "";
    private String expiredIn = "";
    private int vipFlag;

    private ImageView avatarView;
    private TextView titleText, subtitleText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_v:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        // Missing thank_type defaults to 0, so the type 0 content is shown; only types 0 and 2
        // read further extras.
        thankType = getIntent().getIntExtra("thank_type", 0);
        if (thankType == 0) {
            isSelf = getIntent().getStringExtra("is_self");
        }
        if (thankType == 2) {
            vipFlag = getIntent().getIntExtra("is_vip", 0);
            expiredIn = getIntent().getStringExtra("expired_in");
        }
        avatarView = findViewById(R.id.avatar_iv);
        titleText = findViewById(R.id.title_tv);
        subtitleText = findViewById(R.id.sub_title_tv);
        switch (thankType) {
            case 0:
                titleText.setText("你可以在个人主页查询订单状态");
                subtitleText.setText("我们会尽快将货品发出");
                // Only "1" shows the current user's avatar (or the logo if it has none); any other
                // value shows a fixed icon.
                if (isSelf.equals("1")) {
                    if (!StringUtils.isEmpty(User.getCurrentUser().getAvatar())) {
                        ImageLoader.getInstance().displayImage(User.getCurrentUser().getAvatar(), avatarView, ImageOptions.createRoundedOptions(110));
                    } else {
                        avatarView.setImageResource(R.drawable.ic_logo);
                    }
                } else {
                    avatarView.setImageResource(R.drawable.order_success_icon);
                }
                break;
            case 1:
                int donateIndex = 1;
                // When a count is stored, it is parsed, increased by one and written back, so "41"
                // shows and stores 42. A non-numeric value throws NumberFormatException. With no
                // stored count, 1 is shown and nothing is stored.
                if (AppStatus.getAppStatus().getDonate_count() != null) {
                    donateIndex = Integer.parseInt(
                            AppStatus.getAppStatus().getDonate_count()) + 1;
                    AppStatus.getAppStatus().setDonate_count(String.valueOf(donateIndex));
                }
                titleText.setText("赞助成功！");
                subtitleText.setText("您是第" + donateIndex + "位赞助者");
                avatarView.setImageResource(R.drawable.ic_smile);
                break;
            case 2:
                if (!StringUtils.isEmpty(User.getCurrentUser().getAvatar())) {
                    ImageLoader.getInstance().displayImage(User.getCurrentUser().getAvatar(), avatarView, ImageOptions.createRoundedOptions(110));
                } else {
                    avatarView.setImageResource(R.drawable.ic_logo);
                }
                // A missing expired_in extra is normalized to empty so the test below cannot hit a
                // null.
                if (expiredIn == null) expiredIn = "";
                // vip_start_success is chosen only when is_vip is not 1 and expired_in is empty or
                // "0000-00-00"; every other case gets vip_renew_success.
                if (vipFlag != 1 && (StringUtils.isEmpty(expiredIn) || expiredIn.equals("0000-00-00"))) {
                    titleText.setText(R.string.vip_start_success);
                } else {
                    titleText.setText(R.string.vip_renew_success);
                }
                break;
            case 3:
                if (!StringUtils.isEmpty(User.getCurrentUser().getAvatar())) {
                    ImageLoader.getInstance().displayImage(User.getCurrentUser().getAvatar(), avatarView, ImageOptions.createRoundedOptions(110));
                } else {
                    avatarView.setImageResource(R.drawable.ic_logo);
                }
                titleText.setText(R.string.verify_success);
                break;
        }
        findViewById(R.id.ok_v).setOnClickListener(this);
    }
}
