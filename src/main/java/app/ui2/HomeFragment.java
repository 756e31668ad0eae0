/*
 * Builds the shop home page: a pull-to-refresh list whose header holds a four-column category grid
 * and whose rows are recommendation groups, each with its own nested goods list. loadData fires
 * two separate requests. One fills the category grid and the other replaces recItems; both row
 * adapters read these straight from the fragment's fields. A local broadcast receiver, registered
 * in onViewCreated and removed in onDestroyView, refreshes the shop tab or the cart badge. Header
 * buttons, category cells, goods rows and each group's more button start different activities.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.R;
import com.cysavik.activity.GoodsActivity;
import com.cysavik.activity.LoginActivity;
import com.cysavik.activity.MyCouponActivity;
import com.cysavik.activity.RecGoodslistActivity;
import com.cysavik.activity.RetrieveActivity;
import com.cysavik.activity.SearchAllListActivity;
import com.cysavik.activity.ShopCartActivity;
import com.cysavik.activity.ShopScreeningActivity;
import com.cysavik.model.GoodsCategory;
import com.cysavik.model.GoodsInfo;
import com.cysavik.model.GoodsRec;
import com.cysavik.model.GlobalData;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Sub;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HomeFragment extends Fragment implements DFBroadcastReceiver.ReceiveCallback, View.OnClickListener {
	private ImageButton btnBack;
	private LinearLayout searchBar;
	private ImageButton btnSearch;
	private ImageView cartBadge;
	private PullToRefreshListView refreshList;
	private ListView listView;
	private LinearLayout headerView;
	private RecyclerView categoryRecycler;
	private RecAdapter recAdapter;
	private GoodsListAdapter goodsAdapter;
	private int cartCount = 0;
	/**
	 * Scratch reference shared by loadData, while it builds the local entries, and by
	 * bindCategory, for the cell being bound.
	 */
	private GoodsCategory category;
	/**
	 * Server categories followed by three local entries. CategoryAdapter reads this field
	 * directly, so loadData replaces it before setting a new adapter.
	 */
	private List categories = new ArrayList();
	/**
	 * Last successful category payload. It is kept when a later load returns an error or fails to
	 * parse, so the grid still shows the previous categories.
	 */
	private List serverCategories = new ArrayList();
	private Activity activity;
	private LocalBroadcastManager broadcastManager;
	private DFBroadcastReceiver receiver;
	private ArrayList goodsItems = new ArrayList();
	/**
	 * Recommendation groups shown as list rows; each successful recommend response replaces the
	 * whole list.
	 */
	private List recItems = new ArrayList();
	private RequestBody formBody;
	private Request request;

	/**
	 * Enqueues the category request and then the recommend request, and nothing here orders their
	 * replies. formBody and request are reassigned for the second call; the first request was
	 * already built and handed over, so this does not touch it.
	 */
	private void loadData() {
		//类目
		formBody = new FormBody.Builder()
				.build();
		request = new Request.Builder()
				.url(ApiUrls.buildV5Url(ApiUrls.shopTopCategoryKey))
				.post(formBody)
				.build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
			public void handleResponse(String resp) {
				if (StringUtils.isEmpty(resp)) {
					return;
				}
				JSONResult<List<GoodsCategory>> jsonResult = null;
				Type type = new TypeToken<JSONResult<List<GoodsCategory>>>() {
				}.getType();
				Gson gson = new Gson();
				try {
					jsonResult = gson.fromJson(resp, type);
					// Only code 0 with non-null data replaces serverCategories; an error code,
					// missing data or a parse error keeps the old list.
					if (jsonResult != null && jsonResult.code == 0 && jsonResult.data != null) {
						serverCategories = jsonResult.data;
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				// Skipped when the fragment is detached, since getString needs an attached
				// activity. Example: five server categories give eight cells, with positions 5, 6
				// and 7 being the local entries.
				if (getActivity() != null) {
					categories = new ArrayList(serverCategories);
					category = new GoodsCategory();
					category.local_icon = R.drawable.icon_private;
					category.name = getString(R.string.private_custom);
					category.style_id = "";
					categories.add(category);
					category = new GoodsCategory();
					category.local_icon = R.drawable.icon_friend;
					category.name = getString(R.string.my_coupon);
					category.style_id = "";
					categories.add(category);
					category = new GoodsCategory();
					category.local_icon = R.drawable.icon_discount;
					category.name = getString(R.string.shopscreen);
					category.style_id = "";
					categories.add(category);
					// A new adapter is set here instead of notifying the old one; CategoryAdapter
					// ignores its arguments and reads categories itself.
					categoryRecycler.setAdapter(new CategoryAdapter(activity, categories));
					recAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onReqSuccess(Object result) {
				handleResponse((String) result);
			}

			@Override
			public void onReqFailed(Object errorMsg) {
				handleFailure((String) errorMsg);
			}

			public void handleFailure(String errorMsg) {
			}
		}));
		//推荐
		formBody = new FormBody.Builder()
				.build();
		request = new Request.Builder()
				.url(ApiUrls.buildV5Url(ApiUrls.shopRecommendKey))
				.post(formBody)
				.build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
			public void handleResponse(String resp) {
				if (StringUtils.isEmpty(resp)) {
					// The refresh state is ended on every path, including this empty reply and
					// handleFailure, so the list does not stay in its refreshing state.
					refreshList.onRefreshComplete();
					return;
				}
				JSONResult<List<GoodsRec>> jsonResult = null;
				Type type = new TypeToken<JSONResult<List<GoodsRec>>>() {
				}.getType();
				Gson gson = new Gson();
				try {
					jsonResult = gson.fromJson(resp, type);
					if (jsonResult != null && jsonResult.code == 0 && jsonResult.data != null) {
						recItems = jsonResult.data;
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				recAdapter.notifyDataSetChanged();
				// 延迟结束刷新
				Handler h = new Handler();
				// new Handler() binds to the looper of the thread running this callback; it ends
				// the refresh 300 ms after the rows were notified.
				h.postDelayed(new Runnable() {
					public void run() {
						refreshList.onRefreshComplete();
					}
				}, 300);
			}

			@Override
			public void onReqSuccess(Object result) {
				handleResponse((String) result);
			}

			@Override
			public void onReqFailed(Object errorMsg) {
				handleFailure((String) errorMsg);
			}

			public void handleFailure(String errorMsg) {
				refreshList.onRefreshComplete();
			}
		}));
	}

	/**
	 * The badge is visible only for a logged-in user with a cart item count above zero; a logout
	 * or an empty cart hides it.
	 */
	private void refreshCartBadge() {
		if (User.getCurrentUser().logined()) {
			cartCount = User.getCurrentUser().getCart_items();
			if (cartCount > 0) {
				cartBadge.setVisibility(View.VISIBLE);
			} else {
				cartBadge.setVisibility(View.GONE);
			}
		} else {
			cartBadge.setVisibility(View.GONE);
		}
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if (StringUtils.isEmpty(action)) {
			return;
		}
		switch (action) {
			case "cn.cysavik.fragment.REFRESH":
				// Only a REFRESH whose type equals TAB_SHOP starts this list's refresh; a missing
				// type reads as -1.
				int type = intent.getIntExtra("type", -1);
				if (type == GlobalData.TAB_SHOP) {
					refreshList.setRefreshing(true);
				}
				break;
			// All four user and cart actions just recompute the badge from the current user.
			case "cn.cysavik.user.LOGIN":
			case "cn.cysavik.user.LOGOUT":
			case "cn.cysavik.user.RESTART_SESSION":
			case "cn.cysavik.shopcart.UPDATE":
				refreshCartBadge();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		Intent intent;
		switch (id) {
			case R.id.header_back_btn:
				getActivity().finish();
				break;
			// The cart button is found under header_cart_btn and given the cart icon in
			// onViewCreated, even though its field is named btnSearch.
			case R.id.header_cart_btn:
				startActivity(new Intent(getActivity(), ShopCartActivity.class));
				break;
			case R.id.header_search_bar:
				intent = new Intent(getActivity(), SearchAllListActivity.class);
				intent.putExtra("keyword", "");
				intent.putExtra("type", 9);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Adapter for the recommendation rows, reading recItems from the fragment. getItem returns
	 * null, so rows are addressed by position only.
	 */
	private class RecAdapter extends BaseAdapter implements View.OnClickListener {
		private Context context;
		private LayoutInflater inflater;
		private GoodsClickListener clickListener;

		public RecAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			if (recItems == null) {
				return 0;
			} else {
				return recItems.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_rec, parent, false);
				holder = new RecViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (RecViewHolder) convertView.getTag();
			}
			GoodsRec item = (GoodsRec) recItems.get(position);
			holder.titleView.setText(item.title);
			holder.subtitleView.setText(item.subtitle);
			// A new goods adapter and click listener are built on every bind, recycled views
			// included, so each nested list points at the current group's goods; the goodsAdapter
			// and clickListener fields only hold the most recent ones.
			goodsAdapter = new GoodsListAdapter(context, item.goods);
			holder.goodsListView.setAdapter(goodsAdapter);
			CommonUtils.setListViewHeight(holder.goodsListView);
			clickListener = new GoodsClickListener(item.goods);
			holder.goodsListView.setOnItemClickListener(clickListener);
			// One listener serves every row, so the group is stored as the button's tag for
			// onClick to read back.
			holder.moreButton.setOnClickListener(this);
			holder.moreButton.setTag(item);
			return convertView;
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
				case R.id.rec_more_btn:
					Intent intent;
					GoodsRec rec = (GoodsRec) view.getTag();
					intent = new Intent(context, RecGoodslistActivity.class);
					intent.putExtra("content", rec);
					startActivity(intent);
					break;
				default:
					break;
			}
		}

		public class RecViewHolder {
			private TextView titleView;
			private TextView subtitleView;
			private ListView goodsListView;
			private TextView moreButton;

			RecViewHolder(View view) {
				titleView = (TextView) view.findViewById(R.id.rec_title);
				moreButton = (TextView) view.findViewById(R.id.rec_more_btn);
				goodsListView = (ListView) view.findViewById(R.id.rec_goods_list);
				subtitleView = (TextView) view.findViewById(R.id.rec_subtitle);
			}
		}

		/**
		 * Maps a tap in one group's nested list to that group's goods. The id comes from
		 * GoodsListAdapter.getItemId, which returns the position, so a tap on the third row opens
		 * goods.get(2); negative ids are skipped.
		 */
		private class GoodsClickListener implements AdapterView.OnItemClickListener {
			ArrayList goods;

			public GoodsClickListener(ArrayList goods) {
				this.goods = goods;
			}

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				int pos = (int) id;
				if (pos > -1) {
					Intent intent = new Intent(context, GoodsActivity.class);
					intent.putExtra("goods_id", ((GoodsInfo) goods.get(pos)).goods_id);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Adapter for one group's nested goods list; it keeps the list it was given rather than a
	 * copy.
	 */
	private class GoodsListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList goods;
		private Context context;

		public GoodsListAdapter(Context context, ArrayList goods) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.goods = goods;
		}

		@Override
		public int getCount() {
			if (goods == null) {
				return 0;
			} else {
				return goods.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_rec_goods, parent, false);
				holder = new GoodsViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GoodsViewHolder) convertView.getTag();
			}
			// The cover, name and description are set only when non-empty; an empty value leaves
			// whatever the view already shows.
			GoodsInfo goods = (GoodsInfo) this.goods.get(position);
			if (!StringUtils.isEmpty(goods.cover)) {
				ImageLoader.getInstance().displayImage(goods.cover, holder.coverView);
			}
			if (!StringUtils.isEmpty(goods.name)) {
				holder.nameView.setText(goods.name);
			}
			if (!StringUtils.isEmpty(goods.rec_desc)) {
				holder.descView.setText(goods.rec_desc);
			}
			// The &yen entity renders as the yen sign in front of the price.
			holder.priceView.setText(Html.fromHtml("&yen") + goods.price);
			// The VIP line appears only for a non-empty price other than "0.00". For example,
			// "12.50" gives the vip prefix, the yen sign and 12.50. Otherwise the line is cleared
			// so a recycled row shows no earlier VIP price.
			if (!StringUtils.isEmpty(goods.vip_price) && !goods.vip_price.equals("0.00")) {
				holder.vipPriceView.setText(getString(R.string.vip_prefix) + Html.fromHtml("&yen") + goods.vip_price);
			} else {
				holder.vipPriceView.setText("");
			}
			return convertView;
		}

		protected class GoodsViewHolder {
			private ImageView coverView;
			private TextView nameView;
			private TextView descView;
			private TextView priceView;
			private TextView vipPriceView;

			public GoodsViewHolder(View view) {
				coverView = (ImageView) view.findViewById(R.id.rec_goods_cover);
				descView = (TextView) view.findViewById(R.id.rec_goods_desc);
				nameView = (TextView) view.findViewById(R.id.rec_goods_name);
				priceView = (TextView) view.findViewById(R.id.rec_goods_price);
				vipPriceView = (TextView) view.findViewById(R.id.rec_goods_vip_price);
				// setTextSize(float) takes scaled pixels, so this is 12sp.
				vipPriceView.setTextSize(12);
			}
		}
	}

	/**
	 * Grid adapter for the category cells. It reads the fragment's categories on every call and
	 * ignores its constructor arguments.
	 */
	private class CategoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {
		public CategoryAdapter(Context context, List cats) {
		}

		@Override
		public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.item_category, parent, false);
			return new CategoryViewHolder(view);
		}

		@Override
		public int getItemCount() {
			if (categories == null) {
				return 0;
			}
			return categories.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
			bindCategory(categoryHolder, position);
		}

		/**
		 * Writes the fragment's category field as it binds. Server entries load their icon URL,
		 * while the last three cells use local_icon.
		 */
		public void bindCategory(CategoryViewHolder holder, int position) {
			category = (GoodsCategory) categories.get(position);
			if (!StringUtils.isEmpty(category.name)) {
				holder.nameView.setText(category.name);
			}
			// 最后三项使用本地图标
			if (position < getItemCount() - 3) {
				if (!StringUtils.isEmpty(category.icon)) {
					ImageLoader.getInstance().displayImage(category.icon, holder.iconView);
				}
			} else {
				holder.iconView.setImageResource(category.local_icon);
			}
			holder.itemLayout.setOnClickListener(this);
			// Every cell shares this listener, so the position tag is what onClick uses to tell
			// them apart.
			holder.itemLayout.setTag(position);
		}

		public void onClick(View v) {
			int id = v.getId();
			Intent intent;
			switch (id) {
				case R.id.category_layout:
					// Positions are counted back from the end, so they hold for any number of
					// server categories. With eight cells, 7 opens brand screening, 6 opens
					// category screening, 5 opens coupons or login, and 0 to 4 open
					// RetrieveActivity.
					int position = (int) v.getTag();
					if (position == getItemCount() - 1) {
						intent = new Intent(getActivity(), ShopScreeningActivity.class);
						intent.putExtra("type", "brand");
						startActivity(intent);
						return;
					}
					if (position == getItemCount() - 2) {
						intent = new Intent(getActivity(), ShopScreeningActivity.class);
						intent.putExtra("type", "category");
						startActivity(intent);
						return;
					}
					if (position == getItemCount() - 3) {
						// Coupons need a logged-in user; anyone else is sent to login instead.
						if (User.getCurrentUser().logined()) {
							intent = new Intent(activity, MyCouponActivity.class);
							startActivity(intent);
						} else {
							intent = new Intent(activity, LoginActivity.class);
							startActivity(intent);
						}
						return;
					}
					// A server category passes its name and style_id in a Sub under "category",
					// with type 2.
					intent = new Intent(getActivity(), RetrieveActivity.class);
					Sub sub = new Sub();
					sub.name = ((GoodsCategory) categories.get(position)).name;
					sub.style_id = ((GoodsCategory) categories.get(position)).style_id;
					intent.putExtra("category", sub);
					intent.putExtra("type", 2);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	}

	private class CategoryViewHolder extends RecyclerView.ViewHolder {
		private ImageView iconView;
		private TextView nameView;
		private LinearLayout itemLayout;

		public CategoryViewHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.category_icon);
			nameView = (TextView) itemView.findViewById(R.id.category_name);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.category_layout);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_page, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getActivity();
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		receiver = new DFBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.cysavik.fragment.REFRESH");
		intentFilter.addAction("cn.cysavik.user.LOGIN");
		intentFilter.addAction("cn.cysavik.user.LOGOUT");
		intentFilter.addAction("cn.cysavik.user.RESTART_SESSION");
		intentFilter.addAction("cn.cysavik.shopcart.UPDATE");
		// Registered here and unregistered in onDestroyView, so each view lifetime holds exactly
		// one registration.
		broadcastManager.registerReceiver(receiver, intentFilter);
		btnBack = (ImageButton) view.findViewById(R.id.header_back_btn);
		btnBack.setOnClickListener(HomeFragment.this);
		searchBar = (LinearLayout) view.findViewById(R.id.header_search_bar);
		searchBar.setOnClickListener(HomeFragment.this);
		btnSearch = (ImageButton) view.findViewById(R.id.header_cart_btn);
		btnSearch.setImageResource(R.drawable.ic_shopping_cart_white_24dp);
		btnSearch.setOnClickListener(HomeFragment.this);
		cartBadge = (ImageView) view.findViewById(R.id.header_cart_badge);
		// Set once here; later changes arrive through the broadcasts registered above.
		refreshCartBadge();

		refreshList = (PullToRefreshListView) view.findViewById(R.id.home_page_list_view);
		listView = refreshList.getRefreshableView();
		// Inflated against listView to get its layout parameters but not attached; addHeaderView
		// attaches it.
		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.header_home, listView, false);
		categoryRecycler = (RecyclerView) headerView.findViewById(R.id.category_recycler);
		categoryRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
		recAdapter = new RecAdapter(activity);
		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		listView.addHeaderView(headerView);
		listView.setAdapter(recAdapter);
		// Pulling the list reloads both the categories and the recommendations.
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
                loadData();
			}
		});
		// Initial load when the view is created.
		loadData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated so a recreated view does not leave a second
		// receiver behind.
		broadcastManager.unregisterReceiver(receiver);
	}
}
