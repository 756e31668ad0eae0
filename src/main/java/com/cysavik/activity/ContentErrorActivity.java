/*
 * Shows an error screen titled with the network-error string and hosts a FeedbackFragment, whose
 * form is sent when the header's right button is pressed. onCreate copies the "obj_id" and "type"
 * extras into static fields, so other code can read them without a reference to this activity.
 * Each launch overwrites the values left by the one before.
 */
package com.cysavik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.R;

import app.ui2.FeedbackFragment;

/**
 * 加载内容发生错误显示错误界面, 并显示反馈表单提交按钮.
 */
public class ContentErrorActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These are static and reassigned on every onCreate. They become null when the launching
     * intent lacks the extra.
     */
    public static String objId;
    public static String type;

    private TextView titleView;
    private ImageButton backButton;
    private Button retryButton;
    private FeedbackFragment errorFragment;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_header_back_button:
                finish();
                break;
            case R.id.item_header_right_button:
                // The fragment is created in onCreate, and this guard skips the submit if it is
                // not there yet.
                if (this.errorFragment != null) {
                    this.errorFragment.submitFeedback();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_content_error);

        objId = getIntent().getStringExtra("obj_id");
        type = getIntent().getStringExtra("type");
        this.titleView = (TextView) findViewById(R.id.item_header_title_view);
        this.titleView.setText(R.string.title_network_error);

        this.backButton = (ImageButton) findViewById(R.id.item_header_back_button);
        this.backButton.setOnClickListener(this);
        this.retryButton = (Button) findViewById(R.id.item_header_right_button);
        this.retryButton.setOnClickListener(this);
        this.retryButton.setText(R.string.action_submit);

        this.errorFragment = new FeedbackFragment();

        // replace swaps the fragment into the content container, and commit schedules the
        // transaction rather than running it at once.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.item_content_container, errorFragment).commit();
    }
}
