/*
 * Shows line items either from a shopping cart (a Parcelable array whose entries are cast to
 * ShopCart) or from an order (a list of OrderGoods), both in the cart_item layout. The constructor
 * used decides the source: getCount, getItem and getView all test items first, so orderGoods is
 * only read while items is null. In order mode, viewMode picks what goes under the name: the size
 * (1), a colored order-status label (2), or the size plus how many pieces are still unsent (3).
 * CartViewHolder reads items, viewMode and imageSize when each row is first inflated. It hides the
 * selection and delete controls and sizes the row and thumbnail from the screen density.
 */
package app.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.OrderGoods;
import com.cysavik.model.ShopCart;
import com.cysavik.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import app.common.CommonUtils;
import app.common.DensityUtils;
import app.text.StyledTextBuilder;

import java.util.List;

public class CartOrderAdapter extends BaseAdapter 
{
	private Context context;
	private LayoutInflater inflater;
	
	//购物车数据
	private Parcelable[] items = null;
	
	/**
	 * Scratch reference to the cart row being bound; each getView call in cart mode overwrites it.
	 */
	private ShopCart currentCart = null;
	
	//订单商品数据列表
	private List orderGoods = null;
	
	/**
	 * Scratch reference to the order row being bound; each getView call in order mode overwrites
	 * it.
	 */
	private OrderGoods currentGoods = null;
	
	//条目高度(dp)
	private int imageSize = 130;
	
	//显示模式：1显示尺寸，2显示订单状态，3显示尺寸和发货情况
	private int viewMode = 1;
	
	//订单状态
	private String orderStatus = "";
	
	/**
	 * Cart constructor; orderGoods stays null, and imageSize, viewMode and orderStatus keep their
	 * defaults of 130, 1 and "".
	 */
	public CartOrderAdapter(Context context, Parcelable[] items)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;		
	}
	
	/**
	 * Order constructor; items stays null, so every method takes its orderGoods path.
	 */
	public CartOrderAdapter(Context context, List orderGoods, int imageSize, int viewMode, String orderStatus)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.orderGoods = orderGoods;
		this.imageSize = imageSize;
		this.viewMode = viewMode;
		this.orderStatus = orderStatus;		
		
	}
	
	
	@Override
	public int getCount() {
		
		if(this.items != null)
		{
			return this.items.length;
		}
		
		if(this.orderGoods != null)
		{
			return orderGoods.size();
		}
		
		// With neither source set the list has no rows.
		return 0;
		
	}

	@Override
	public Object getItem(int index) 
	{
		if(this.items != null)
		{
			return this.items[index];
		}
		
		// Reached only when items is null, so this reads the order list.
		return this.orderGoods.get(index);
	}

	@Override
	public long getItemId(int index) 
	{
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		CartViewHolder holder = null;
		
		if(convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.cart_item, null);
			holder = new CartViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CartViewHolder)convertView.getTag();
		}
		
		if(this.items != null) 
		{
			this.currentCart = (ShopCart)this.items[position];
			
			//设置图片
			if(holder.thumb.getTag() == null || (holder.thumb.getTag() != null && !holder.thumb.getTag().equals(this.currentCart.getThumb())))
			{
				// The thumb's tag records the URL last requested for this view, so a rebind with
				// the same URL starts no new load. An empty URL cancels any pending load and
				// blanks the image.
				holder.thumb.setTag(this.currentCart.getThumb());
				
				if(!StringUtils.isEmpty(this.currentCart.getThumb()))
				{
					ImageLoader.getInstance().displayImage(this.currentCart.getThumb(), holder.thumb);
				}
				else
				{
					ImageLoader.getInstance().cancelDisplayTask(holder.thumb);
					holder.thumb.setImageDrawable(null);
				}
			}
			
			//设置名称
			holder.nameView.setText(this.currentCart.getName());
			
			//设置尺寸
			holder.sizeView.setText("尺寸:  " + this.currentCart.getSize());
			
			//价格 如果用户是vip 则显示vip_price 否则显示普通价格
			String priceTxt = this.currentCart.getPrice();			
			// The VIP price replaces the normal price only when the current user is VIP and
			// vip_price parses to more than 0, e.g. price "99" with vip_price "0" still shows 99.
			if(User.getCurrentUser() != null && User.getCurrentUser().getIs_vip() > 0)
			{
				if(!StringUtils.isEmpty(this.currentCart.getVip_price()) && Double.valueOf(this.currentCart.getVip_price()) > 0)
				{
					priceTxt = this.currentCart.getVip_price();
				}				
			}			
			// Html.fromHtml("&yen") yields the yen sign, which is prepended to the chosen price.
			holder.priceView.setText(Html.fromHtml("&yen") + priceTxt);//设置价格
						
			//设置数量
			holder.numView.setText("X" + this.currentCart.getNum());			
			
			// Cart rows return here, so the viewMode handling below only ever applies to order
			// rows.
			return convertView;
		}
		else//订单中过来的
		{
			this.currentGoods = (OrderGoods)orderGoods.get(position);
			
			//设置图片
			if(StringUtils.isEmpty(this.currentGoods.getThumb()))
			{
				ImageLoader.getInstance().cancelDisplayTask(holder.thumb);
				holder.thumb.setImageDrawable(null);
				// Clearing the tag makes the next non-empty URL on this recycled view always start
				// a load.
				holder.thumb.setTag(null);
			}
			else if(holder.thumb.getTag() == null || !holder.thumb.getTag().equals(this.currentGoods.getThumb()))
			{
				final String url = this.currentGoods.getThumb();
				ImageLoader.getInstance().displayImage(url, holder.thumb);
				holder.thumb.setTag(url);			
			}
			
			//设置名称
			holder.nameView.setText(this.currentGoods.getName());
			
			//设置价格
			if(!StringUtils.isEmpty(this.currentGoods.getOld_price()))
			{
				// A non-empty old_price is shown in place of the current price.
				holder.priceView.setText(Html.fromHtml("&yen") + this.currentGoods.getOld_price());
			}
			else
			{
				holder.priceView.setText(Html.fromHtml("&yen") + this.currentGoods.getPrice());
			}
			
			//设置数量
			holder.numView.setText("X" + this.currentGoods.getNum());
			
			// Any viewMode other than 1, 2 or 3 leaves the size and status views as the recycled
			// row last set them.
			if(viewMode == 1)
			{
				holder.sizeView.setVisibility(View.VISIBLE);
				holder.statusView.setVisibility(View.GONE);
				holder.sizeView.setText("尺寸:  " + this.currentGoods.getSize());
				
			}
			else if(viewMode == 2)
			{
				holder.sizeView.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
				// The label text comes from CommonUtils for the adapter-wide orderStatus, so every
				// row shows the same status.
				holder.statusView.setText(CommonUtils.getOrderStatusLabel(orderStatus));
				
				// WAIT_PAY is shown in pink, PART_SENDED and SENDED in red_price, and every other
				// status in level2.
				if(this.orderStatus.equals("WAIT_PAY"))
				{
					//设置颜色
					holder.statusView.setTextColor(ContextCompat.getColor(this.context, R.color.pink));
				}
				else if(this.orderStatus.equals("PART_SENDED") || this.orderStatus.equals("SENDED"))
				{
					//设置颜色
					holder.statusView.setTextColor(ContextCompat.getColor(this.context, R.color.red_price));
				}
				else
				{
					//设置颜色
					holder.statusView.setTextColor(ContextCompat.getColor(this.context, R.color.level2));
				}
				
			}
			else if(viewMode == 3)
			{
				//尺寸
				holder.sizeView.setVisibility(View.VISIBLE);
				holder.sizeView.setText("尺寸:  " + this.currentGoods.getSize());
				holder.sizeView.setTextColor(ContextCompat.getColor(this.context, R.color.light_black));
				// The cast requires the size view's parent to be a LinearLayout. A 2dp bottom
				// margin here and a 2dp top margin on the status view leave about 4dp between
				// them.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.sizeView.getLayoutParams();
				params.setMargins(0, 0, 0 , DensityUtils.dpToPx(this.context, 2));
				holder.sizeView.setLayoutParams(params);
				
				//设置状态
				holder.statusView.setVisibility(View.VISIBLE);
				params = (LinearLayout.LayoutParams) holder.statusView.getLayoutParams();
				params.setMargins(0, DensityUtils.dpToPx(this.context, 2), 0 , 0);
				holder.statusView.setLayoutParams(params);
				
				StyledTextBuilder builder = new StyledTextBuilder();
				// Unsent count is num minus saler_send_num, e.g. num "5" with "2" sent shows
				// "剩3件未发". Zero or less shows "已发完". Both fields must parse as integers or
				// parseInt throws.
				int left = Integer.parseInt(this.currentGoods.getNum()) - Integer.parseInt(this.currentGoods.saler_send_num);
				if(left > 0)
				{
					builder.appendWithSpan("剩" + left + "件未发", new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.sub_light_black)));
				}
				else
				{
					builder.appendWithSpan("已发完", new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.light_black)));
				}
				
				holder.statusView.setText(builder);
				holder.statusView.setGravity(Gravity.LEFT);//左对齐
			}
		}
		
		return convertView;
	}
	
	protected class CartViewHolder
	{
		//单选按钮
		private RadioButton radio;
		
		//选择按钮所在的布局
		private RelativeLayout layout;
		
		//缩略图
		private ImageView thumb;
		
		//名称
		private TextView nameView;
		
		//数量
		private TextView numView;
		
		//规格
		private TextView sizeView;
		
		//价格
		private TextView priceView;
		
		//状态
		private TextView statusView;
		
		//不需要显示的布局
		private LinearLayout hiddenLayout;
		
		//不需要显示的布局
		private RelativeLayout hiddenRow;
		
		//条目内容布局
		private RelativeLayout itemContainer;
		
		public CartViewHolder(View convertView)
		{
			this.radio = (RadioButton)convertView.findViewById(R.id.item_selected);
			this.layout = (RelativeLayout)convertView.findViewById(R.id.selected_layout);
			// The selection layout is hidden for every row built here, so no radio selection is
			// shown in either mode.
			this.layout.setVisibility(View.GONE);
			
			this.thumb = (ImageView)convertView.findViewById(R.id.item_thumb);
			this.nameView = (TextView)convertView.findViewById(R.id.item_name);
			this.sizeView = (TextView)convertView.findViewById(R.id.item_size);
			this.priceView = (TextView)convertView.findViewById(R.id.item_price);
			this.numView = (TextView)convertView.findViewById(R.id.item_num);
			this.statusView = (TextView)convertView.findViewById(R.id.item_status);
			
			this.hiddenLayout = (LinearLayout)convertView.findViewById(R.id.delete_layout);
			this.hiddenLayout.setVisibility(View.GONE);
			
			this.hiddenRow = (RelativeLayout)convertView.findViewById(R.id.hidden_container);
			this.hiddenRow.setVisibility(View.GONE);
			
			this.itemContainer = (RelativeLayout)convertView.findViewById(R.id.item_layout);
			
			// Converts imageSize from dp to px as dp * dpi / 160 with integer division, e.g. 130dp
			// at 480 dpi is 390px.
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSize * CysavikApplication.screenDensityDpi / 160);
			
			// A 16dp left margin is applied in cart mode or in order mode 1; modes 2 and 3 of the
			// order list get no margin.
			if(items != null || viewMode == 1)
			{
				params.setMargins(16 * CysavikApplication.screenDensityDpi / 160, 0, 0, 0);
			}
			
			this.itemContainer.setLayoutParams(params);
			
			// Thumbnail side is 100dp in modes 1 and 3 and 108dp in mode 2. For example, 108dp at
			// 320 dpi gives 216px for both width and height.
			int w = 100;
			if(viewMode == 1)
			{
				w = 100;				
			}
			else if (viewMode == 2)
			{
				w = 108;
			}
			
			ViewGroup.LayoutParams tparams = this.thumb.getLayoutParams();
			tparams.width = w * CysavikApplication.screenDensityDpi / 160;
			tparams.height = w * CysavikApplication.screenDensityDpi / 160;
			this.thumb.setLayoutParams(tparams);
		}
		
	}


}
