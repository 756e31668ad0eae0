/*
 * Hosts one of several secondary pages in a single container, chosen by the integer "TAG" extra.
 * setupPage sets the toolbar title and shows the fragment for that value. These are web pages by
 * key, settings, or feedback. Only the feedback page keeps the toolbar action button, which
 * submits through the stored FeedbackFragment.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cysavik.R;

import app.ui2.FeedbackFragment;
import app.ui2.SettingsFragment;
import app.ui2.WebPageFragment;

public class MiscActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageButton backButton;
    private Button actionButton;

    /**
     * Page selector read from the launching intent. It also decides what the action button does.
     */
    private int pageType = 0;
    /**
     * Set only for page 3, so the action button can reach the feedback form.
     */
    private FeedbackFragment fragment;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_action:
                // The button is visible only on page 3. The check and the null test keep other
                // pages from acting on it.
                if (pageType == 3) {
                    if (fragment != null) {
                        fragment.submitFeedback();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misc);

        Intent intent = getIntent();
        // A missing extra gives 0, which matches no case in setupPage. The container stays empty
        // and the title keeps its layout text.
        pageType = intent.getIntExtra("TAG", 0);
        setupPage(pageType);
    }

    /**
     * Replaces whatever the container holds, without adding to the back stack, so Back closes the
     * activity.
     */
    void switchFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    void setupPage(int pageType) {
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        actionButton = (Button) findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);

        // Values outside 1 to 8 leave the title and action button as in the layout. Each web page
        // case passes the key that WebPageFragment loads.
        switch (pageType) {
            case 1:
                titleView.setText(R.string.main_menu_writer);
                actionButton.setVisibility(View.GONE);
                switchFragment(WebPageFragment.newInstance("writer"));
                break;
            case 2:
                titleView.setText(R.string.main_menu_settings);
                actionButton.setVisibility(View.GONE);
                switchFragment(new SettingsFragment());
                break;
            case 3:
                titleView.setText(R.string.mine_menu_feedback);
                actionButton.setText(R.string.btn_label_feedback_submit);
                fragment = new FeedbackFragment();
                switchFragment(fragment);
                break;
            case 4:
                titleView.setText(R.string.rules_title);
                actionButton.setVisibility(View.GONE);
                switchFragment(WebPageFragment.newInstance("terms"));
                break;
            case 5:
                titleView.setText(R.string.get_faq);
                actionButton.setVisibility(View.GONE);
                switchFragment(WebPageFragment.newInstance("common_question"));
                break;
            case 6:
                titleView.setText(R.string.privacy_policy_title);
                actionButton.setVisibility(View.GONE);
                switchFragment(WebPageFragment.newInstance("private_terms"));
                break;
            case 7:
                titleView.setText(R.string.personal_info_collection);
                actionButton.setVisibility(View.GONE);
                switchFragment(WebPageFragment.newInstance("personal_info_collection"));
                break;
            case 8:
                titleView.setText(R.string.third_party_info_sharing);
                actionButton.setVisibility(View.GONE);
                switchFragment(WebPageFragment.newInstance("third_party_info_sharing"));
                break;
        }
    }
}
