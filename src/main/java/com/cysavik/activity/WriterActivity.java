/*
 * Shows the author-platform introduction taken from AppConfig.wikiContent. When the content has
 * the wiki_ques block, only that block is used, turned into styled HTML. The start button opens
 * TreatyActivity with a title and the wiki URL.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnera.base.util.StringUtils;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.util.AppConfig;

import app.common.ApiUrls;

/**
 * 作者平台介绍
 */
public class WriterActivity extends BaseActivity{
	
	private ImageButton menuButton;
	private TextView titleView;
	private ImageButton searchButton;
	private TextView contentView,startView;

	@Override
	public final void initContentView() {
		setContentView(R.layout.activity_writer);
	}

	@Override
	public final void initViews() {
		contentView = (TextView) findViewById(R.id.tv_content);
		menuButton = (ImageButton) findViewById(R.id.ibtn_mune);
		searchButton = (ImageButton) findViewById(R.id.ibtn_search);
		titleView = (TextView) findViewById(R.id.tv_title);
		startView = (TextView) findViewById(R.id.tv_start);
		
	}

	@Override
	public final void loadData() {
		
	}

	@Override
	public final void initData() {
		titleView.setText("作者平台介绍");
		searchButton.setVisibility(View.GONE);
		if(!StringUtils.isEmpty(AppConfig.wikiContent)){
			String content = AppConfig.wikiContent,string;
			// The marker `id="wiki_ques"` is 14 characters long.
			int index = content.indexOf("id=\"wiki_ques\"");
			if(index>=0){
				// 15 skips the 14-character marker plus one more character. With the marker at
				// 100, the text starts at 115 and runs to the first "</div>" after that point.
				int x = index+15;
				int y = index+15;
				string = content.substring(x,content.indexOf("</div>",y));
			}else{
				// Without the marker, the whole content is shown.
				string = content;
			}
			// The order matters: existing <br/> tags are removed first, then each <p> becomes
			// <br/>, so only paragraph starts break lines. Each <h3> heading becomes a new
			// paragraph with colored text.
			String result = string.replace("<br/>", "").replace("<p>", "<br/>").replace("<h3>", "<p><font color=\"#50CCAA\">").replace("</h3>", "</font>");
        	contentView.setText(Html.fromHtml(result));
		}
	}

	@Override
	public final void initListeners() {
		menuButton.setOnClickListener(this);
		startView.setOnClickListener(this);
	}

	@Override
	public final void initOthers() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_mune:
			finish();
			break;
		case R.id.tv_start:
			// startIntent is inherited from BaseActivity. TreatyActivity receives the page title
			// as "name" and the address as "url".
			startIntent = new Intent(this,TreatyActivity.class);
			startIntent.putExtra("name", "作者平台介绍");
			startIntent.putExtra("url", ApiUrls.buildUrl("wiki/"));
			startActivity(startIntent);
			break;
		default:
			break;
		}
	}
	
}
