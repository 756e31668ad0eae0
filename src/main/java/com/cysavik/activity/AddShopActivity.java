/*
 * A screen for adding, editing or deleting the purchase details of a photo: goods name, brand,
 * store and URL. An optional RelatedGoods extra switches it from add to edit mode. An empty "id"
 * extra keeps all changes in a local SQLite table, while a non-empty one sends them to the
 * server's goods_save or goods_del endpoints. The top-bar button saves only when the goods name is
 * non-empty, and the lower button deletes. Save sets result 105 and delete sets result 106, both
 * with "goods" = "1".
 */
package com.cysavik.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.RelatedGoods;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.StringUtils;

import app.calendar.AppConstants;
import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 添加购买点
 */
public class AddShopActivity extends BaseActivity
{
	private ImageButton backButton;
	/**
	 * Despite its name, this is the send_button and triggers saving. It is visible only while the
	 * goods name is non-empty.
	 */
	private ImageButton clearButton;
	private TextView titleView;
	private Request request;
	private RequestBody formBody;
	private EditText goodsEdit;
	private EditText brandEdit;
	private EditText storeEdit;
	private EditText urlEdit;
	/**
	 * Despite its name, this is the delete_button and triggers deleteGoods. It is shown only when
	 * existing goods were passed in.
	 */
	private Button saveButton;
	private String photoId;
	private String lookbookId;
	private SQLiteManager goodsDb;
	private Map params;
	private RelatedGoods goods;
	/**
	 * An empty value selects the local database path. Otherwise it is sent to the server as
	 * photo_id.
	 */
	private String remoteId;
	private boolean hasGoods;
	
	@Override
	public void ResumeDatas()
	{
		
	}

	@Override
	public void initDatas()
	{
		photoId = getIntent().getStringExtra("photo_id");
		lookbookId = getIntent().getStringExtra("lookbook_id");
		// null means a new entry. A non-null value means editing or deleting, and its goods_id is
		// the key used.
		goods = (RelatedGoods) getIntent().getParcelableExtra("data");
		remoteId = getIntent().getStringExtra("id");
		goodsDb = new SQLiteManager(this, AppConstants.createShopFields);
		goodsDb.onSetup();
		titleView.setText("添加商品购买信息");
		clearButton.setVisibility(View.INVISIBLE);
		saveButton.setVisibility(View.GONE);
		if (null != goods)
		{
			saveButton.setVisibility(View.VISIBLE);
			// A prefilled name makes the save button visible straight away.
			if (!StringUtils.isEmpty(goods.name))
			{
				goodsEdit.setText(goods.name);
				clearButton.setVisibility(View.VISIBLE);
			}
			if (!StringUtils.isEmpty(goods.goods_url))
			{
				urlEdit.setText(goods.goods_url);
			}
			if (!StringUtils.isEmpty(goods.brand))
			{
				brandEdit.setText(goods.brand);
			}
			if (!StringUtils.isEmpty(goods.store))
			{
				storeEdit.setText(goods.store);
			}
		}
	}
	
	@Override
	public void initViews()
	{
		backButton = (ImageButton) findViewById(R.id.back_button);
		titleView = (TextView) findViewById(R.id.title_text);
		clearButton = (ImageButton) findViewById(R.id.send_button);
		goodsEdit = (EditText) findViewById(R.id.goods_edit);
		brandEdit = (EditText) findViewById(R.id.brand_edit);
		storeEdit = (EditText) findViewById(R.id.store_edit);
		urlEdit = (EditText) findViewById(R.id.url_edit);
		saveButton = (Button) findViewById(R.id.delete_button);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_button:
				finish();
				break;
			case R.id.delete_button:
				deleteGoods();
				break;
			case R.id.send_button:
				// An empty goods name is ignored. Otherwise goods decides between insert and
				// update.
				if (!StringUtils.isEmpty(goodsEdit.getText().toString()))
				{
					if (null == goods)
					{
						saveGoods();
					}
					else
					{
						updateGoods();
					}
				}
				break;
		}
	}
	
	@Override
	public void setContentView()
	{
		setContentView(R.layout.activity_add_shop);
	}
	
	@Override
	public void setDatas()
	{
		
	}
	
	@Override
	public void setListener()
	{
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		goodsEdit.addTextChangedListener(new GoodsNameTextWatcher(R.id.goods_edit));
	}

	/**
	 * 商品名编辑修改
	 */
    public class GoodsNameTextWatcher implements TextWatcher {
        int viewId;

        public GoodsNameTextWatcher( int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if(viewId ==R.id.goods_edit)
            {
                 if (!StringUtils.isEmpty(s.toString()))
                 {
                	 hasGoods = true;
                 }
                 else
                 {
                	 hasGoods = false;
                 }
            }
            // Visibility follows hasGoods, which only changes for the goods_edit view.
            if (hasGoods)
            {
            	clearButton.setVisibility(View.VISIBLE);
            }
            else
            {
            	clearButton.setVisibility(View.INVISIBLE);
            }
            
        }
    }
	
	private void saveGoods()
	{
		// Local path: inserts a row tied to the photo and lookbook ids. The result is then set and
		// the screen closed below.
		if (StringUtils.isEmpty(remoteId))
		{
			params = new HashMap<>();
			params.put("goods", goodsEdit.getText().toString());
			params.put("brand", brandEdit.getText().toString());
			params.put("store", storeEdit.getText().toString());
			params.put("goods_url", urlEdit.getText().toString());
			params.put("photo_id", photoId);

			params.put("lookbook_id", lookbookId);
			goodsDb.Add(params);
		}
		else
		{
			formBody = new FormBody.Builder()
	        .add("photo_id", remoteId)
	        .add("goods", goodsEdit.getText().toString())
	        .add("brand", brandEdit.getText().toString())
	        .add("store", storeEdit.getText().toString())
	        .add("goods_url", urlEdit.getText().toString())
	        .build();
	        request = new Request.Builder().post(formBody).url(ApiUrls.buildV5Url("goods_save")).build();

	        // On server failure a toast is shown and the screen stays open. Only on success is
	        // result 105 set and the screen closed.
	        RequestHelper.enqueueRequest(request,new MainThreadCallback(new ResultCallback()
	        {
	            public void handleFailure(String response)
	            {
	                Toast.makeText(AddShopActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
	            }

	            public void handleSuccess(String response)
	            {
	                Intent data = new Intent();
	                data.putExtra("goods", "1");
	                AddShopActivity.this.setResult(105, data);
	                AddShopActivity.this.finish();
	            }

	            @Override
	            public void onReqFailed(Object response)
	            {
	                handleFailure((String) response);
	            }

	            @Override
	            public void onReqSuccess(Object response)
	            {
	                handleSuccess((String) response);
	            }
	        }));
	        // Returning here keeps the local result-and-finish code below from running before the
	        // server replies.
	        return;
		}
		// For local goods result 105 is set and the screen closed at once. Server goods wait for
		// the request to succeed.
		intent = new Intent();
        intent.putExtra("goods", "1");
        setResult(105, intent);
		finish();
	}

	private void deleteGoods()
	{
		// Both paths read goods.goods_id, so this relies on goods being non-null, which holds when
		// the delete button is visible.
		if (StringUtils.isEmpty(remoteId))
		{
			params = new HashMap<>();
			params.put("_id", goods.goods_id);
			goodsDb.Delete(params, "_id");
		}
		else
		{
			formBody = new FormBody.Builder()
	        .add("goods_id", goods.goods_id)
	        .build();
	        request = new Request.Builder().post(formBody).url(ApiUrls.buildV5Url("goods_del")).build();

	        // The delete callbacks do nothing with the reply. The screen does not wait for it.
	        RequestHelper.enqueueRequest(request,new MainThreadCallback(new ResultCallback()
	        {
	            public void handleFailure(String response)
	            {
	                
	            }

	            public void handleSuccess(String response)
	            {
	                StringUtils.isEmpty(response);
	            }

	            @Override
	            public void onReqFailed(Object response)
	            {
	                handleFailure((String) response);
	            }

	            @Override
	            public void onReqSuccess(Object response)
	            {
	                handleSuccess((String) response);
	            }
	        }));
		}
		// Result 106 is set and the screen closed right after the local delete or after the server
		// request is queued.
		intent = new Intent();
        intent.putExtra("goods", "1");
        setResult(106, intent);
		finish();
	}
	
	private void updateGoods()
	{
		// Sets the shared isUploading flag on both paths. Nothing in this class clears it.
		AppConstants.isUploading = true;
		if (StringUtils.isEmpty(remoteId))
		{
			params = new HashMap<>();
	    	params.put("goods", goodsEdit.getText().toString());
			params.put("brand", brandEdit.getText().toString());
			params.put("store", storeEdit.getText().toString());
			params.put("goods_url", urlEdit.getText().toString());
			// Updates the local row whose _id equals the goods id.
			params.put("_id", goods.goods_id);
			goodsDb.Update(params, "_id");
		}
		else
		{
			// Same endpoint and fields as the save request, plus goods_id.
			formBody = new FormBody.Builder()
	        .add("photo_id", remoteId)
	        .add("goods_id", goods.goods_id)
	        .add("goods", goodsEdit.getText().toString())
	        .add("brand", brandEdit.getText().toString())
	        .add("store", storeEdit.getText().toString())
	        .add("goods_url", urlEdit.getText().toString())
	        .build();
	        request = new Request.Builder().post(formBody).url(ApiUrls.buildV5Url("goods_save")).build();

	        RequestHelper.enqueueRequest(request,new MainThreadCallback(new ResultCallback()
	        {
	            public void handleFailure(String response)
	            {
	                Toast.makeText(AddShopActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
	            }

	            public void handleSuccess(String response)
	            {
	                // Closes without setting a result code, unlike saveGoods.
	                AddShopActivity.this.finish();
	            }

	            @Override
	            public void onReqFailed(Object response)
	            {
	                handleFailure((String) response);
	            }

	            @Override
	            public void onReqSuccess(Object response)
	            {
	                handleSuccess((String) response);
	            }
	        }));
	        return;
		}
		// The local update closes the screen at once, also without a result code.
		finish();
	}
}
