/*
 * Shows the reward part of a Topic passed in the "topic" extra: its title, description, first
 * reward photo as a large square, price, and a list of the reward photos through
 * RewardPhotoAdapter. initViews must run before initDatas fills the views, and the back button is
 * the only control, which closes the screen.
 */
package com.cysavik.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.adapter.RewardPhotoAdapter;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.Topic;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.view.ScrollListView;

/**
 * 礼物详情
 */
public class GiftDetailsActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleView;
    private ImageButton moreButton;

    private TextView rewardTitleView;
    private TextView rewardDescView;
    private ImageView photoView;
    private TextView priceView;
    private ScrollListView listView;
    private Topic topic;
    private ViewGroup.LayoutParams photoLayoutParams;
    private RewardPhotoAdapter photoAdapter;

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void initDatas() {
        // Without the extra, only the title and the hidden more button are set, and the body keeps
        // its layout defaults.
        topic = getIntent().getParcelableExtra("topic");
        titleView.setText("详情");
        moreButton.setVisibility(View.GONE);

        if (topic != null) {

            if (!StringUtils.isEmpty(topic.reward_title)) {
                rewardTitleView.setText(topic.reward_title);
            }
            if (!StringUtils.isEmpty(topic.reward_desc)) {
                rewardDescView.setText(topic.reward_desc);
            }

            // The first photo is sized as a square of screen width minus 120 px, for example 960 x
            // 960 on a 1080-px-wide screen; an empty but non-null list makes get(0) throw.
            if (topic.reward_photos != null) {
                photoLayoutParams = photoView.getLayoutParams();
                photoLayoutParams.width = CysavikApplication.screenWidth - 120;
                photoLayoutParams.height = photoLayoutParams.width;
                ImageLoader.getInstance().displayImage(topic.reward_photos.get(0).photo, photoView);
            }

            if (!StringUtils.isEmpty(topic.reward_price)) {
                // A price of "99" is shown as "礼物价值：99元"; an empty price leaves the layout text.
                priceView.setText("礼物价值：" + topic.reward_price + "元");
            }

            photoAdapter = new RewardPhotoAdapter(topic.reward_photos, this);
            listView.setAdapter(photoAdapter);
        }
    }

    @Override
    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.nav_back_btn);
        titleView = (TextView) findViewById(R.id.nav_title);
        moreButton = (ImageButton) findViewById(R.id.nav_more_btn);

        rewardTitleView = (TextView) findViewById(R.id.gift_title_tv);
        rewardDescView = (TextView) findViewById(R.id.gift_desc_tv);
        photoView = (ImageView) findViewById(R.id.gift_photo_img);
        priceView = (TextView) findViewById(R.id.gift_price_tv);
        listView = (ScrollListView) findViewById(R.id.gift_listview);

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_gift_details);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        // Back is the only control with a listener on this screen.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.nav_back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
