/*
 * Shows a product's cover, name and price from the launching intent, fetches its available sizes,
 * and lets the user pick one size and a quantity before posting an add-to-cart request. onCreate
 * reads the extras, initViews binds and fills the static views, then loadGoodsSizes posts the
 * goods id. Its success callback either marks the item sold out or builds a four-column grid of
 * size cells and wires the add button. The cells share sizeViews and selectedSize with the add
 * handler, which refuses to send until a size has been chosen. A successful add bumps the current
 * user's cart count, broadcasts a cart update and closes the screen.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.GoodsStore;
import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.cysavik.views.AmountView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JoinShopCartActivity extends AppCompatActivity {

  private ImageView coverImage;
  private TextView goodsNameView, priceView;
  private TextView quantityLabel, addToCartButton;
  private AmountView amountView;
  private String goodsId = "";
  private String goodsName = "";
  private String goodsCover = "";
  private String goodsPrice = "";
  /**
   * Raw list of size entries from the server; each element is read as a Map whose "size" key holds
   * the label text, and the whole list is replaced on a successful size response.
   */
  List sizes = new ArrayList();
  // size list table
  private TableLayout sizeTable;
  /**
   * One cell per size, in creation order; each cell's tag is its index into sizes, which the click
   * handler uses to find the chosen one.
   */
  ArrayList<TextView> sizeViews = new ArrayList<>();
  // size text
  private String selectedSize = "";
  /**
   * Index of the last tapped size cell, taken from that cell's tag.
   */
  int selectedIndex;
  // request params
  private RequestBody requestParams;
  /**
   * Both requestParams and request are reused: the size lookup fills them first, and the
   * add-to-cart click overwrites them.
   */
  private Request request;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cysavik_activity_join_shopcart);
    // getStringExtra returns null for an absent extra, replacing the empty-string defaults above.
    goodsId = getIntent().getStringExtra("goods_id");
    goodsName = getIntent().getStringExtra("goods_name");
    goodsPrice = getIntent().getStringExtra("goods_price");
    goodsCover = getIntent().getStringExtra("goods_cover");
    // Views must be bound before the size request, because its callback writes to addToCartButton,
    // amountView and sizeTable.
    initViews();
    loadGoodsSizes();
  }
  // load goods sizes
  private void loadGoodsSizes() {
    requestParams = new FormBody.Builder().add("goods_id", goodsId).build();
    request = new Request.Builder()
        .post(requestParams)
        .url(ApiUrls.buildV5Url("sale_goods_store"))
        .build();
    // A failed lookup, or an empty, unparseable or non-zero response, leaves the screen as
    // initViews left it, with no listener on the add button.
    RequestHelper.enqueueRequest(request, new MainThreadCallback(
        new ResultCallback() {
          public void handleFailure(String result) {}

          public void handleSuccess(String result) {
            if (!StringUtils.isEmpty(result)) {
              try {
                // TypeToken keeps the generic argument so Gson can build the GoodsStore inside
                // data.
                Type type = new TypeToken<JSONResult<GoodsStore>>() {}.getType();
                JSONResult<GoodsStore> jr = new Gson().fromJson(result, type);
                if (jr != null && jr.code == 0) {
                  sizes = jr.data.sizes;
                  // An empty size list is treated as sold out: the button text changes, the
                  // quantity controls are hidden, and no click listener is attached.
                  if (sizes.size() == 0) { // empty sizes means sold out
                    addToCartButton.setText("已售罄"); // sold out
                    quantityLabel.setVisibility(View.GONE);
                    amountView.setVisibility(View.GONE);
                  } else {
                    addToCartButton.setText("加入购物车"); // join shopcart
                    quantityLabel.setVisibility(View.VISIBLE);
                    amountView.setVisibility(View.VISIBLE);
                    amountView.setGoods_storage(100);
                    // create dynamic table
                    int rows = sizes.size() % 4 == 0 ?
                        sizes.size() / 4 : sizes.size() / 4 + 1;
                    // The row count above is the ceiling of size count over four, e.g. 6 sizes
                    // gives 6 % 4 = 2, so 6 / 4 + 1 = 2 rows. Widths are dp values scaled by
                    // densityDpi/160; at 320 dpi, 187 becomes 374 px and 33 becomes 66 px, leaving
                    // 308 px, so each cell is 77 px wide.
                    int layoutWidth = 187 * CysavikApplication.screenDensityDpi / 160;
                    int paddingRow = 33 * CysavikApplication.screenDensityDpi / 160;
                    int trueWidth = layoutWidth - paddingRow;
                    int cellWidth = trueWidth / 4;
                    for (int i = 0; i < rows; i++) {
                      TableRow tableRow = new TableRow(JoinShopCartActivity.this);
                      // Adds 10 dp of bottom padding under each row.
                      tableRow.setPadding(0, 0, 0, 10 * CysavikApplication.screenDensityDpi / 160);
                      // Row i covers indices 4i to 4i+3; the bounds check skips slots past the
                      // end, so the last row may hold fewer than four cells.
                      for (int j = 4 * i; j < 4 * i + 4; j++) {
                        if (j < sizes.size()) {
                          TextView view = new TextView(JoinShopCartActivity.this);
                          // The tag stores the global index j, which the click handler unboxes
                          // back to an int.
                          view.setTag(j);
                          view.setText((CharSequence) ((Map) sizes.get(j)).get("size"));
                          view.setTextSize(16);
                          view.setBackgroundResource(R.drawable.cysavik_shape_size_normal);
                          view.setTextColor(
                              androidx.core.content.ContextCompat.getColor(JoinShopCartActivity.this, R.color.text_normal_black));
                          view.setWidth(cellWidth);
                          // Cell height is the width minus a density-scaled 9; at 320 dpi, 77 − 18
                          // = 59 px.
                          view.setHeight(cellWidth - CysavikApplication.screenDensityDpi / 160 * 9);
                          view.setGravity(Gravity.CENTER);
                          // Every cell except the fourth in its row gets a 10 dp right margin, so
                          // there is no trailing gap after the last column.
                          if (j != 4 * i + 3) {
                            TableRow.LayoutParams lp = new TableRow.LayoutParams();
                            lp.setMargins(0, 0, 10 * CysavikApplication.screenDensityDpi / 160, 0);
                            view.setLayoutParams(lp);
                          }
                          sizeViews.add(view);
                          view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                              // Re-styles every cell: only the one whose tag matches is drawn
                              // selected and has its text copied into selectedSize, while all
                              // others revert to the normal look, so at most one size appears
                              // selected.
                              selectedIndex = (int) v.getTag();
                              for (int j = 0; j < sizeViews.size(); j++) {
                                int pos = (Integer) sizeViews.get(j).getTag();
                                if (pos == selectedIndex) {
                                  sizeViews.get(j).setBackgroundResource(R.drawable.cysavik_shape_size_selected);
                                  sizeViews.get(j).setTextColor(
                                      androidx.core.content.ContextCompat.getColor(JoinShopCartActivity.this,
                                          R.color.white));
                                  selectedSize = sizeViews.get(j).getText().toString();
                                } else {
                                  sizeViews.get(j).setBackgroundResource(R.drawable.cysavik_shape_size_normal);
                                  sizeViews.get(j).setTextColor(
                                      androidx.core.content.ContextCompat.getColor(JoinShopCartActivity.this,
                                          R.color.text_normal_black));
                                }
                              }
                            }
                          });
                          tableRow.addView(view);
                        }
                      }
                      sizeTable.addView(tableRow);
                    }
                    // add to shopcart
                    addToCartButton.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        // if selectedSize is empty, alert
                        if (selectedSize.equals("")) {
                          ToastUtils.show(JoinShopCartActivity.this, "请选择尺码！");
                          return;
                        }
                        // The quantity is sent as the AmountView's text.
                        String amount = amountView.getText();
                        requestParams = new FormBody.Builder()
                            .add("goods_id", goodsId)
                            .add("size", selectedSize)
                            .add("num", amount).build();
                        request = new Request.Builder().post(requestParams)
                            .url(ApiUrls.buildV5Url("sale_shopcart_add"))
                            .build();
                        RequestHelper.enqueueRequest(request, new MainThreadCallback(
                            new ResultCallback() {
                              public void handleFailure(String result) {
                                ToastUtils.show(JoinShopCartActivity.this, "添加失败！");
                              }

                              public void handleSuccess(String result) {
                                if (!StringUtils.isEmpty(result)) {
                                  try {
                                    Type type = new TypeToken<JSONResult>(){}.getType();
                                    JSONResult jr = new Gson().fromJson(result, type);
                                    if (jr != null && jr.code == 0) {
                                      ToastUtils.show(JoinShopCartActivity.this, "添加成功！");
                                      // The local cart count rises by one per successful add,
                                      // whatever quantity was sent.
                                      User.getCurrentUser().setCart_items(
                                          User.getCurrentUser().getCart_items() + 1);
                                      Intent intent = new Intent();
                                      // Receivers registered with LocalBroadcastManager for this
                                      // action are notified before finish closes this screen.
                                      intent.setAction("cn.cysavik.shopcart.UPDATE");
                                      LocalBroadcastManager.getInstance(JoinShopCartActivity.this)
                                          .sendBroadcast(intent);
                                      finish();
                                    } else {
                                      // A non-zero code, like a parse error or an empty body
                                      // below, falls back to the same failure toast.
                                      handleFailure(result);
                                    }
                                  } catch (JsonParseException e) {
                                    e.printStackTrace();
                                    handleFailure(result);
                                  }
                                } else {
                                  handleFailure(result);
                                }
                              }
                              @Override
                              public void onReqFailed(Object result) {
                                // The request layer passes Object; both overrides cast it to
                                // String and route it into the handlers above.
                                this.handleFailure((String) result);
                              }
                              @Override
                              public void onReqSuccess(Object result) {
                                this.handleSuccess((String) result);
                              }
                            }));
                      }
                    });
                  }
                }
              } catch (JsonParseException e) {
                // A malformed size response is only logged, and the screen stays without sizes.
                e.printStackTrace();
              }
            }
          }
          @Override
          public void onReqFailed(Object result) {
            this.handleFailure((String) result);
          }
          @Override
          public void onReqSuccess(Object result) {
            this.handleSuccess((String) result);
          }
        }));
  }

  private void initViews() {
    coverImage = (ImageView) findViewById(R.id.iv_goods_cover);
    goodsNameView = (TextView) findViewById(R.id.tv_goods_info);
    priceView = (TextView) findViewById(R.id.tv_goods_price);
    findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // size table
    sizeTable = (TableLayout) findViewById(R.id.tb_size_list);
    // quantity
    quantityLabel = (TextView) findViewById(R.id.tv_quantity);
    amountView = (AmountView) findViewById(R.id.aw_amount);
    addToCartButton = (TextView) findViewById(R.id.tv_add_to_cart);
    quantityLabel.setText("购买数量");
    goodsNameView.setText(goodsName);
    priceView.getPaint().setFakeBoldText(true);
    // Html.fromHtml turns the entity into the yen sign, which is concatenated with the raw price
    // string.
    priceView.setText(Html.fromHtml("&yen") + goodsPrice); // yen
    // The cover is loaded through ImageLoader only when a URL was supplied.
    if (!StringUtils.isEmpty(goodsCover))
      ImageLoader.getInstance().displayImage(goodsCover, coverImage);
  }
}
