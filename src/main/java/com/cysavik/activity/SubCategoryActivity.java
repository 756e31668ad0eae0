/*
 * Shows one Sub passed as the parcelable extra "sub". Its name, with name_en on a second line when
 * present, forms the styled header, and its subs fill the ListView through SubCategoryAdapter2.
 * The BaseActivity hooks split the setup, and initViews has to bind the views before initDatas
 * touches closeButton, titleView and listView. setListener wires the back button and row clicks,
 * and a row tap starts RetrieveActivity with the chosen child as "category".
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.adapter.SubCategoryAdapter2;
import app.common.DensityUtils;
import app.text.StyledTextBuilder;

import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.Sub;
import com.zalnera.base.util.StringUtils;

public class SubCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private ImageButton backButton;
    private ImageButton closeButton;
    private TextView titleView;
    private ListView listView;

    /**
     * Null when the extra is absent; the header text and list adapter are then left unset.
     */
    private Sub sub;

    private SubCategoryAdapter2 adapter;

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void initDatas() {
        sub = this.getIntent().getParcelableExtra("sub");

        // GONE, unlike INVISIBLE, also removes the close button's space from the header.
        closeButton.setVisibility(View.GONE);


        if (sub != null) {
            StyledTextBuilder stb = new StyledTextBuilder();
            stb.appendWithSpans(sub.name, new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
                    new AbsoluteSizeSpan(DensityUtils.dpToPx(this, 16.0F)));
            // name_en goes on a second line at 10dp under the 16dp name, both in the primary
            // color.
            if (!StringUtils.isEmpty(sub.name_en)) {
                stb.appendWithSpans("\n"+sub.name_en, new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
                        new AbsoluteSizeSpan(DensityUtils.dpToPx(this, 10.0F)));
            }
            titleView.setText(stb);
            // The adapter gets sub.subs, the same list onItemClick indexes by position.
            adapter = new SubCategoryAdapter2(sub.subs, this);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void initViews() {
        backButton = (ImageButton)findViewById(R.id.back_button);
        titleView = (TextView)findViewById(R.id.header_title);
        closeButton = (ImageButton)findViewById(R.id.close_button);
        listView = (ListView)findViewById(R.id.standard_list);
    }

    @Override
    public void onClick(View view) {
        // Only back_button is wired to this listener, in setListener.
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }

    @Override
    public void setListener() {
        backButton.setOnClickListener(this);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_sub_category);
    }

    @Override
    public void setDatas() {

    }

    /**
     * Position i indexes sub.subs directly. Rows exist only after initDatas set the adapter, which
     * happens only for a non-null sub, so sub is set whenever this runs.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // intent is an inherited field rather than a local, and it is overwritten on each tap.
        intent = new Intent(this, RetrieveActivity.class);
        intent.putExtra("category", sub.subs.get(i));

        launchIntent(intent);
    }
}
