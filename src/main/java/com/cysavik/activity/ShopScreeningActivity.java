/*
 * Lets the user browse shop goods by brand or by category and opens RetrieveActivity for the
 * chosen brand or sub-category. loadData posts to a brand or category endpoint depending on type
 * and fills the brands or categories list, which FilterAdapter renders in the main list. Brands
 * load in pages of 20 driven by onScroll; categories load in one request. In category mode,
 * tapping a category name sets selectedCategory, and rebinding that row copies its subs into
 * subOptions for SubOptionAdapter in the second list. Tab clicks switch type, restyle the tabs,
 * install fresh adapters and reload from page 1.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavik.R;
import com.cysavik.model.Brand;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Option;
import com.cysavik.model.Sub;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.text.StyledTextBuilder;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品筛选页面
 */
public class ShopScreeningActivity extends AppCompatActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

  /**
   * True while a request is in flight; onScroll checks it so one scroll burst does not queue
   * several requests for the same page.
   */
  private boolean loading;

  /**
   * Updated after each brand page: true only when the page held 20 or more items, so another page
   * may follow.
   */
  private boolean hasMore = false;

  /**
   * Either "brand" or "category", defaulting to "brand" when the Intent carries no type. Adapters,
   * view holders and click listeners read this field when they run, so it decides how the current
   * rows are shown and handled.
   */
  private String type;
  /**
   * Index into categories of the highlighted category whose subs fill the second list; starts at
   * the first entry.
   */
  private int selectedCategory = 0;

  private ListView mainListView;
  private ListView subListView;
  private TextView brandTab;
  private TextView categoryTab;
  private StyledTextBuilder tabTextBuilder;
  private ImageButton backButton;
  private LinearLayout footerView;

  private FilterAdapter mainAdapter;
  private SubOptionAdapter subAdapter;

  /**
   * Raw lists cast per item: brands holds Brand, while categories and subOptions hold Option.
   */
  private List brands = new ArrayList<>();
  private List categories = new ArrayList<>();
  /**
   * Points at the selected category's own subs list, not a copy; it is set while the main list
   * binds that row.
   */
  private List subOptions = new ArrayList();

  private RequestBody params;
  private Request request;

  /**
   * Highest brand page that returned items; the next scroll-triggered load asks for loadedPage +
   * 1.
   */
  private int loadedPage = 0;
  /**
   * Page currently being requested; the response handler compares it with 1 to decide whether to
   * replace the list or append to it.
   */
  private int page = 1;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.shop_screening_view);
    type = getIntent().getStringExtra("type");
    if (type == null) {
      type = "brand";
    }
    initViews();
    loadData(type, 1);
  }

  /**
   * Starts an asynchronous load for the given type, and nextPage 1 restarts the brand list. The
   * callback branches on the captured type parameter, which shadows the field, so each reply is
   * parsed for the tab that requested it.
   */
  private void loadData(final String type, int nextPage) {
    loading = true;
    page = nextPage;
    if (page == 1) {
      loadedPage = 0;
    }
    // The category endpoint gets the page field as an empty string; only brands are paged.
    params = new FormBody.Builder()
        .add("page", type.equals("brand") ?
            String.valueOf(page) : "")
        .build();
    request = new Request.Builder()
        .post(params)
        .url(ApiUrls.buildV5Url(type.equals("brand") ?
            ApiUrls.shopGoodsBrandsKey : ApiUrls.shopGoodsCategoriesKey))
        .build();
    RequestHelper.enqueueRequest(request, new MainThreadCallback(
        new ResultCallback<String>() {
          @Override public void onReqSuccess(String result) {
            if (!StringUtils.isEmpty(result)) {
              if (type.equals("brand")) {
                try {
                  Type jsonType = new TypeToken<JSONResult<List<Brand>>>() {
                  }.getType();
                  JSONResult<List<Brand>> jsondata = new Gson().fromJson(result, jsonType);
                  if (jsondata != null && jsondata.code == 0) {
                    // Example: page 1 with 20 brands clears the list, adds them, sets loadedPage
                    // to 1 and hasMore to true. A following page 2 with 7 brands appends them,
                    // sets loadedPage to 2 and hasMore to false. An empty or null data list leaves
                    // loadedPage unchanged.
                    if (page == 1) {
                      brands.clear();
                    }
                    if (jsondata.data != null) {
                      brands.addAll(jsondata.data);
                      if (jsondata.data.size() > 0) {
                        loadedPage = page;
                      }
                      hasMore = jsondata.data.size() < 20 ? false : true;
                    } else {
                      hasMore = false;
                    }
                  }
                } catch (JsonParseException e) {
                  e.printStackTrace();
                }
                // Also runs after a parse failure, so the footer keeps the last hasMore value and
                // a later scroll can request the same page again.
                showFooter(hasMore);
                loading = false;
                mainAdapter.notifyDataSetChanged();
              } else {
                try {
                  Type jsonType = new TypeToken<JSONResult<List<Option>>>() {
                  }.getType();
                  JSONResult<List<Option>> jsondata = new Gson().fromJson(result, jsonType);
                  if (jsondata.code == 0 && jsondata.data != null) {
                    // Replaces the whole list from one response and hides the loading footer,
                    // since categories are not paged.
                    categories = jsondata.data;
                    showFooter(false);
                    mainAdapter.notifyDataSetChanged();
                  }
                } catch (JsonParseException e) {
                  e.printStackTrace();
                }
              }
            }
          }

          @Override public void onReqFailed(String errMsg) {
            // Clears the flag so a later scroll can retry; the lists and footer stay as they were.
            loading = false;
          }
        }));
  }

  private void initViews() {
    brandTab = (TextView) findViewById(R.id.tab_brand);
    brandTab.setOnClickListener(this);
    categoryTab = (TextView) findViewById(R.id.tab_category);
    categoryTab.setOnClickListener(this);
    // The selected tab is drawn in color_c65a47 and bold, the other in color_002070; onClick
    // repeats this styling when the tabs switch.
    if (type.equals("brand")) {
      tabTextBuilder = new StyledTextBuilder();
      tabTextBuilder.appendWithSpans(getString(R.string.label_brand),
          new ForegroundColorSpan(
              ContextCompat.getColor(this, R.color.color_c65a47)),
          new StyleSpan(Typeface.BOLD));
      brandTab.setText(tabTextBuilder);
      tabTextBuilder = new StyledTextBuilder();
      tabTextBuilder.appendWithSpan(getString(R.string.label_category),
          new ForegroundColorSpan(
              ContextCompat.getColor(this, R.color.color_002070)));
      categoryTab.setText(tabTextBuilder);
    } else if (type.equals("category")) {
      tabTextBuilder = new StyledTextBuilder();
      tabTextBuilder.appendWithSpan(getString(R.string.label_brand),
          new ForegroundColorSpan(
              ContextCompat.getColor(this, R.color.color_002070)));
      brandTab.setText(tabTextBuilder);
      tabTextBuilder = new StyledTextBuilder();
      tabTextBuilder.appendWithSpans(getString(R.string.label_category),
          new ForegroundColorSpan(
              ContextCompat.getColor(this, R.color.color_c65a47)),
          new StyleSpan(Typeface.BOLD));
      categoryTab.setText(tabTextBuilder);
    }
    mainListView = (ListView) findViewById(R.id.listview_main);
    // Once a list has a footer, its adapter is wrapped and footer rows report id -1; the click
    // handlers skip those rows with id > -1.
    mainListView.addFooterView(new ViewStub(ShopScreeningActivity.this));
    subListView = (ListView) findViewById(R.id.listview_sub);
    subListView.addFooterView(new ViewStub(ShopScreeningActivity.this));
    backButton = (ImageButton) findViewById(R.id.shop_screening_back);
    backButton.setOnClickListener(this);

    // Inflated with the list as parent only to get layout params, which showFooter later resizes.
    footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.list_loading_view, mainListView, false);
    mainAdapter = new FilterAdapter(ShopScreeningActivity.this);
    mainListView.setAdapter(mainAdapter);
    mainListView.setOnItemClickListener(new BrandClickListener());
    // Only brand mode gets the loading footer and scroll paging.
    if (type.equals("brand")) {
      mainListView.addFooterView(footerView);
      mainListView.setOnScrollListener(this);
    }
    subAdapter = new SubOptionAdapter(ShopScreeningActivity.this);
    subListView.setAdapter(subAdapter);
    subListView.setOnItemClickListener(this);
  }

  /**
   * Handles taps in the sub list. Because getItemId returns the position, id indexes the selected
   * category's subs directly: tapping the third sub reads subs.get(2). The chosen Option is copied
   * into a Sub as style_id and name and sent with type 2.
   */
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (type.equals("category") && id > -1 && selectedCategory > -1) {
      Option option = ((Option) categories.get(selectedCategory)).subs.get((int) id);
      Intent intent = new Intent(ShopScreeningActivity.this, RetrieveActivity.class);
      Sub sub = new Sub();
      sub.style_id = option.id;
      sub.name = option.name;
      intent.putExtra("category", sub);
      intent.putExtra("type", 2);
      startActivity(intent);
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tab_brand:
        type = "brand";
        tabTextBuilder = new StyledTextBuilder();
        tabTextBuilder.appendWithSpans(getString(R.string.label_brand),
            new ForegroundColorSpan(
                ContextCompat.getColor(ShopScreeningActivity.this, R.color.color_c65a47)),
            new StyleSpan(Typeface.BOLD));
        brandTab.setText(tabTextBuilder);
        tabTextBuilder = new StyledTextBuilder();
        tabTextBuilder.appendWithSpan(getString(R.string.label_category),
            new ForegroundColorSpan(
                ContextCompat.getColor(ShopScreeningActivity.this, R.color.color_002070)));
        categoryTab.setText(tabTextBuilder);
        mainAdapter = new FilterAdapter(ShopScreeningActivity.this);
        mainListView.setAdapter(mainAdapter);
        // The sub list belongs only to category mode.
        subListView.setVisibility(View.GONE);
        if (type.equals("brand")) {
          // Removing first keeps the loading footer from being attached twice when brand is tapped
          // while already on brand.
          mainListView.removeFooterView(footerView);
          mainListView.addFooterView(footerView);
          mainListView.setOnScrollListener(this);
        }
        loadData(type, 1);
        break;
      case R.id.tab_category:
        type = "category";
        tabTextBuilder = new StyledTextBuilder();
        tabTextBuilder.appendWithSpan(getString(R.string.label_brand),
            new ForegroundColorSpan(
                ContextCompat.getColor(ShopScreeningActivity.this, R.color.color_002070)));
        brandTab.setText(tabTextBuilder);
        tabTextBuilder = new StyledTextBuilder();
        tabTextBuilder.appendWithSpans(getString(R.string.label_category),
            new ForegroundColorSpan(
                ContextCompat.getColor(ShopScreeningActivity.this, R.color.color_c65a47)),
            new StyleSpan(Typeface.BOLD));
        categoryTab.setText(tabTextBuilder);
        // Both adapters are replaced before the reload. The sub list becomes visible again when
        // the first category row binds.
        mainAdapter = new FilterAdapter(ShopScreeningActivity.this);
        mainListView.setAdapter(mainAdapter);
        subAdapter = new SubOptionAdapter(ShopScreeningActivity.this);
        subListView.setAdapter(subAdapter);
        loadData(type, 1);
        break;
      case R.id.shop_screening_back:
        finish();
        break;
    }
  }

  /**
   * Holds both row variants of shop_filter_item and shows one according to type when the holder is
   * created; FilterAdapter and SubOptionAdapter both use it.
   */
  class ViewHolder {
    TextView nameView;
    View arrowView;
    RelativeLayout categoryLayout;
    RelativeLayout brandLayout;
    ImageView logoView;
    TextView brandNameView;
    TextView storyView;

    ViewHolder(View view) {
      nameView = (TextView) view.findViewById(R.id.name);
      arrowView = view.findViewById(R.id.arrow);
      categoryLayout = (RelativeLayout) view.findViewById(R.id.category_layout);
      brandLayout = (RelativeLayout) view.findViewById(R.id.brand_layout);
      logoView = (ImageView) view.findViewById(R.id.brand_logo);
      brandNameView = (TextView) view.findViewById(R.id.brand_name);
      storyView = (TextView) view.findViewById(R.id.brand_story);
      if (type.equals("brand")) {
        categoryLayout.setVisibility(View.GONE);
        brandLayout.setVisibility(View.VISIBLE);
      } else {
        categoryLayout.setVisibility(View.VISIBLE);
        brandLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Renders the main list from brands or categories according to type. getItem returns null, so
   * listeners look items up by id in the lists instead.
   */
  private class FilterAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    public FilterAdapter(Context context) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
    }

    @Override public int getCount() {
      if (type.equals("category")) {
        return categories.size();
      } else {
        return brands.size();
      }
    }

    @Override public Object getItem(int position) {
      return null;
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.shop_filter_item, parent, false);
        viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      if (type.equals("brand")) {
        Brand brand = (Brand) brands.get(position);
        if (!StringUtils.isEmpty(brand.logo)) {
          ImageLoader.getInstance().displayImage(brand.logo, viewHolder.logoView);
        } else {
          viewHolder.logoView.setImageResource(R.drawable.brand_logo);
        }
        // Shows the name followed by the English name in brackets when they differ: "A" and "B"
        // give "A (B)", while equal names show only "A".
        StyledTextBuilder stb = new StyledTextBuilder();
        if (!StringUtils.isEmpty(brand.name)) {
          stb.append(brand.name);
        }
        if (!StringUtils.isEmpty(brand.name_en) && !brand.name_en.equals(brand.name)) {
          stb.append(" (" + brand.name_en + ")");
        }
        viewHolder.brandNameView.setText(stb);
        // An empty story is written as "" so a recycled row does not keep an earlier brand's
        // story.
        if (!StringUtils.isEmpty(brand.story)) {
          viewHolder.storyView.setText(brand.story);
        } else {
          viewHolder.storyView.setText("");
        }
      } else {
        viewHolder.nameView.setText(((Option) categories.get(position)).name);
        // The listener sits on the name text, not the row; the list's BrandClickListener does
        // nothing in category mode.
        viewHolder.nameView.setOnClickListener(new CategoryClickListener(((Option) categories.get(position)).subs, position));
        subListView.setVisibility(View.VISIBLE);
        // Binding the selected row is what feeds the second list: it highlights the name, hides
        // the arrow, points subOptions at that category's subs and refreshes subAdapter. All other
        // rows get the normal colour and a visible arrow.
        if (selectedCategory == position) {
          viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_c65a47));
          viewHolder.arrowView.setVisibility(View.GONE);
          subOptions = ((Option) categories.get(position)).subs;
          subAdapter.notifyDataSetChanged();
        } else {
          viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_002070));
          viewHolder.arrowView.setVisibility(View.VISIBLE);
        }
      }
      return convertView;
    }

    /**
     * Remembers its row position. A tap makes that row the selected category and refreshes the
     * main list, so getView moves the highlight and swaps in the new subs.
     */
    private class CategoryClickListener implements View.OnClickListener {
      List subs;
      int position;

      public CategoryClickListener(List subs, int position) {
        this.subs = subs;
        this.position = position;
      }

      @Override public void onClick(View v) {
        switch (v.getId()) {
          case R.id.name:
            selectedCategory = position;
            mainAdapter.notifyDataSetChanged();
            break;
        }
      }
    }
  }

  /**
   * Lists the names in subOptions in the second list, with the arrow hidden on every row.
   */
  private class SubOptionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    public SubOptionAdapter(Context context) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
    }

    @Override public int getCount() {
      return subOptions.size();
    }

    @Override public Object getItem(int position) {
      return null;
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.shop_filter_item, parent, false);
        viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      viewHolder.nameView.setText(((Option) subOptions.get(position)).name);
      viewHolder.arrowView.setVisibility(View.GONE);
      return convertView;
    }
  }

  /**
   * Handles main-list taps in brand mode: the brand at id is sent to RetrieveActivity with type 2.
   * Footer taps report id -1 and are skipped.
   */
  private class BrandClickListener implements AdapterView.OnItemClickListener {
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (id > -1) {
        if (type.equals("brand")) {
          Intent intent = new Intent(ShopScreeningActivity.this, RetrieveActivity.class);
          intent.putExtra("brand", (Brand) brands.get((int) id));
          intent.putExtra("type", 2);
          startActivity(intent);
        }
      }
    }
  }

  /**
   * Shown, the footer is 55 dp tall and visible while more brand pages may load; hidden, it is
   * GONE and 1 dp. The layout params object is changed in place.
   */
  void showFooter(boolean shown) {
    final ViewGroup.LayoutParams lp = footerView.getLayoutParams();
    if (shown) {
      lp.height = DensityUtils.dpToPx(ShopScreeningActivity.this, 55);
      footerView.setVisibility(View.VISIBLE);
    } else {
      footerView.setVisibility(View.GONE);
      lp.height = DensityUtils.dpToPx(ShopScreeningActivity.this, 1);
    }
  }

  @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
    //不需要处理，onScroll中来处理
  }

  /**
   * Loads the next brand page once the last item, footers included, comes into view. Example:
   * first 15, visible 5 and total 20 give 20 >= 20, so with loadedPage 1 page 2 is requested;
   * loading then blocks repeats until the reply arrives.
   */
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    if (hasMore) {
      if (!loading && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
        loadData(type, loadedPage + 1);
      }
    }
  }
}
