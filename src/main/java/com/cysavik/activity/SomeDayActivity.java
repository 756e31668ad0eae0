/*
 * Shows a header for the date in the extra PARAM_DATE and hosts a TimelineFragment built for that
 * date. onCreate sets the layout and calls initViews, which styles the title, hides the close
 * button and, only for a non-empty date, swaps the fragment into timeline_fragment_container; the
 * back button finishes the activity.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.common.DensityUtils;
import app.text.StyledTextBuilder;
import app.ui2.TimelineFragment;

public class SomeDayActivity extends AppCompatActivity implements View.OnClickListener {
    private String date;
    private ImageButton closeButton;
    private TextView dateTextView;

    void initViews() {
        findViewById(R.id.back_button).setOnClickListener(this);

        dateTextView = (TextView) findViewById(R.id.header_title);

        closeButton = (ImageButton) findViewById(R.id.close_button);
        // INVISIBLE hides the close button but keeps its space in the header layout.
        closeButton.setVisibility(View.INVISIBLE);
        date = getIntent().getStringExtra("PARAM_DATE");

        // With a missing or empty date neither the title nor the fragment is set, so the header
        // and container keep what the layout defines.
        if (!TextUtils.isEmpty(date)) {
            // The date is followed directly by the R.string.date text; the whole string gets the
            // primary color and a 16dp size converted to pixels.
            String text = date + getText(R.string.date);

            StyledTextBuilder stb = new StyledTextBuilder();
            stb.appendWithSpans(text, new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
                    new AbsoluteSizeSpan(DensityUtils.dpToPx(this, 16.0F)));
            dateTextView.setText(stb);


            date.split("-");

            if (date != null) {
                TimelineFragment storyFragment = TimelineFragment.newInstance(date);

                FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
                // replace removes any fragment already in the container before adding the new one,
                // and the transition animates the swap.
                fragTransaction.replace(R.id.timeline_fragment_container, storyFragment);
                fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragTransaction.commit();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_some_day);

        initViews();
    }

    @Override
    public void onClick(View view) {
        // Only back_button is wired to this listener, in initViews.
        switch (view.getId()) {
            case R.id.back_button:
                finish();
        }
    }
}
