/*
 * Lists related goods with a cover, a name, a price line and two buttons. getView binds the
 * RelatedGoods at each position and attaches new AddToCartListener and FollowClickListener objects
 * that hold that position and read goods again when clicked. Add-to-cart opens
 * JoinShopCartActivity with the item's id, name, cover and price, or LoginActivity when the
 * current user is not logged in. Follow posts the opposite of the item's current follow state to
 * the "follow" endpoint. When the response code is 0, it writes the new state into the item and
 * the clicked button's icon. The params and request fields are shared by all follow clicks, and
 * each click overwrites them.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysavik.activity.JoinShopCartActivity;
import com.cysavik.activity.LoginActivity;
import com.cysavik.R;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.RelatedGoods;
import com.cysavik.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.text.StyledTextBuilder;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RelatedGoodsAdapter2 extends BaseAdapter 
{
	//关注请求参数
	private RequestBody params;
	
	//关注请求
	private Request request;
	
	/**
	 * 商品集合
	 */
	List goods = new ArrayList();
	
	Context context; 
	
	LayoutInflater inflater;
	
	//为true时显示底部分隔线
	boolean editable = false;

	public RelatedGoodsAdapter2(Context context, List goods)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.goods = goods;
	}
	
	public RelatedGoodsAdapter2(Context context, List goods, boolean editable)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.goods = goods;
		this.editable = editable;		
	}
	
	@Override
	public int getCount() 
	{
		// goods must not be null; an empty list gives no rows.
		return this.goods.size();
	}

	@Override
	public Object getItem(int index) 
	{
		// Always returns null, so callers needing an item must read goods directly.
		return null;
	}

	@Override
	public long getItemId(int index) 
	{
		return index;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		RelatedViewHolder holder = null;
		
		if(convertView == null)
		{
			// Inflating against the parent without attaching gives the row the parent's layout
			// params.
			convertView = this.inflater.inflate(R.layout.related_goods_item2, parent, false);
			holder = new RelatedViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (RelatedViewHolder)convertView.getTag();
		}
		
		if(this.editable)
		{
			holder.divider.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.divider.setVisibility(View.GONE);
		}
		
		RelatedGoods item = (RelatedGoods)this.goods.get(position);
		if(item != null)
		{
			// The cover's tag holds the URL last requested for this view, so a rebind with the
			// same cover starts no new load.
			if(holder.cover.getTag() == null || !holder.cover.getTag().equals(item.cover))
			{
				ImageLoader.getInstance().displayImage(item.cover, holder.cover);
				holder.cover.setTag(item.cover);
			}
			
			StyledTextBuilder builder = new StyledTextBuilder();
			final int color = ContextCompat.getColor(context, R.color.red_price);
			
			if(item.name != null && item.name.length() > 0)
			{
				holder.nameView.setText(item.name);
			}
			else
			{
				holder.nameView.setText("");
			}
			
			// The price is added only when it parses to more than 0, in red_price at 14sp. The VIP
			// part follows after four spaces. If neither price qualifies, the builder stays empty
			// and the price view is cleared.
			if(!StringUtils.isEmpty(item.price) && Double.valueOf(item.price) > 0)
			{
				builder.appendWithSpans(Html.fromHtml("&yen") + item.price, new ForegroundColorSpan(color), new AbsoluteSizeSpan(DensityUtils.spToPx(this.context, 14)));
			}
			
			//vip价格 
			if(!StringUtils.isEmpty(item.vip_price) && Double.valueOf(item.vip_price) > 0)
			{
				builder.appendWithSpans("    " + context.getString(R.string.other_user_vip_sub_price_label) + Html.fromHtml("&yen") + item.vip_price, new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vip)), new AbsoluteSizeSpan(DensityUtils.spToPx(this.context, 14)));
			}
			
			holder.priceView.setText(builder);  
		}
		
		
		//加购物车
		holder.addCartButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.add_to_cart_bg));
		// Both listeners are replaced on every bind, so a recycled row always acts on the position
		// it currently shows.
		holder.addCartButton.setOnClickListener(new AddToCartListener(position));
		
		//关注/取消关注
		holder.followButton.setOnClickListener(new FollowClickListener(position));
		//根据关注状态设置图标
		if(item.followed != null && item.followed.equals("1"))
		{
			// Only the value "1" shows the followed star; null or any other value shows the
			// not-followed icon.
			holder.followButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_normal_bg));
		}
		else
		{
			holder.followButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.not_follow_star_bg));
		}
		
		return convertView;
	}
	
	
	private class AddToCartListener implements View.OnClickListener
	{
		private int position;
		
		public AddToCartListener(int pos)
		{
			this.position = pos;
		}

		@Override
		public void onClick(View v) 
		{
			if(User.getCurrentUser().logined())
			{
				RelatedGoods item = (RelatedGoods)goods.get(position);
				Intent intent = new Intent();
				intent.setClass(context, JoinShopCartActivity.class);
				intent.putExtra("goods_id", item.goods_id);	
				intent.putExtra("goods_name", item.name);	
				intent.putExtra("goods_cover", item.cover);	
				intent.putExtra("goods_price", item.price);	
				context.startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
		}
		
	}
	
	private class FollowClickListener implements View.OnClickListener
	{		
		private int position;	
		
		public FollowClickListener(int pos)
		{
			this.position = pos;
		}		

		@Override
		public void onClick(View v) 
		{
			if(User.getCurrentUser().logined())
			{
				final RelatedGoods item = (RelatedGoods)goods.get(this.position);
				final ImageButton button = (ImageButton)v;
				// Flips the state: "1" becomes "0", and anything else, including null, becomes
				// "1".
				final String newState = "1".equals(item.followed)?"0":"1";
				
				//v (0:取消收藏 1:收藏)
				//type(5:商品)
				params = new FormBody.Builder()
				.add("obj_id", item.goods_id)
				.add("v", newState)
				.add("type", "5")
				.build();		
				
				// Posts obj_id, v and type as form fields to the follow URL built by ApiUrls.
				request = new Request.Builder().post(params)
				.url(ApiUrls.buildV5Url("follow"))
				.build();
				
				RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() 
				{
					@Override
					public void onReqFailed(String error) 
					{	
						
					}

					@Override
					public void onReqSuccess(String result) 
					{
						if(!StringUtils.isEmpty(result))
						{
							JSONResult body = JSONCommonResult.fromJsonString(result);
							// Only code 0 stores the state that this request sent in item.followed
							// and the icon. The button captured at click time is the one updated.
							if(body != null && body.code == 0)
							{
								if("0".equals(newState))
								{
									//取消
									item.followed = "0";
									button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.not_follow_star_bg));
								}
								else
								{
									//关注
									item.followed = "1";
									button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_normal_bg));
								}
							}
						}						
					}
				}));
							
			}
			else
			{
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
			
		}
		
	}
	
	protected class RelatedViewHolder
	{
		//底部分隔线
		private View divider;
		
		//封面
		private ImageView cover;
		
		//名称
		private TextView nameView;
		
		//价格
		private TextView priceView;
		
		//加入购物车
		private ImageButton addCartButton;
		
		//添加关注/收藏
		private ImageButton followButton;
		
		/**
		 * Looks up the row's views once per inflated row. The divider's visibility is then set on
		 * every bind from editable.
		 */
		public RelatedViewHolder(View view)
		{
			this.cover = (ImageView)view.findViewById(R.id.cover);
			this.nameView = (TextView)view.findViewById(R.id.name);
			this.priceView = (TextView)view.findViewById(R.id.price);		
			
			//按钮
			this.addCartButton = (ImageButton)view.findViewById(R.id.add_cart);
			this.followButton = (ImageButton)view.findViewById(R.id.add_follow);

			this.divider = view.findViewById(R.id.divider);
		}
	}
	
}
