/*
 * Drives the detail screen of one trend as a single list with four row types. The trend's photos
 * come first, then a header row, then related trends and related goods, with a second header
 * between those two groups when both exist. getCount and getItemViewType derive this layout from
 * three counts captured in the constructor, and getView maps each position back to an index in the
 * matching list. Rows of related goods carry click listeners: one opens the cart screen, the other
 * toggles a follow state through an HTTP request and updates the shared RelatedGoods object when
 * the server reports success.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.Html;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.cysavik.R;
import com.cysavik.activity.ContentErrorActivity;
import com.cysavik.activity.JoinShopCartActivity;
import com.cysavik.activity.LoginActivity;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Photo;
import com.cysavik.model.RelatedGoods;
import com.cysavik.model.RelatedTrends;
import com.cysavik.model.Trend;
import com.cysavik.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import java.util.List;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.common.ScreenUtils;
import app.text.StyledTextBuilder;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TrendDetailAdapter extends BaseAdapter {
	
	private Trend trend;
	private List photos;
	private List goods;	
	private List relatedTrends;
	/**
	 * The three counts are set once in the constructor and stay 0 for a null list; later changes
	 * to the trend's lists do not update them.
	 */
	private int photoCount = 0;
	private int relatedTrendCount = 0;
	private int relatedGoodsCount = 0;
	
	private LayoutInflater inflater;
	private Context context;
	private Point screenSize;
	private FragmentManager fragmentManager;
	/**
	 * Both fields are overwritten by each follow click and are used only to build and send that
	 * request.
	 */
	private RequestBody request;
	private Request followRequest;
	
	public TrendDetailAdapter(Trend trend, Context context, FragmentManager fragmentManager) {
		this.context = context;
		this.trend = trend;
		this.photos = trend.photos;
		this.goods = trend.goods;
		this.relatedTrends = trend.trends_related;
		if(photos != null) {
			this.photoCount = photos.size();
		}
		if(relatedTrends != null)
		{
			this.relatedTrendCount = relatedTrends.size();
		}
		if(goods != null)
		{
			this.relatedGoodsCount = goods.size();
		}
		
		this.inflater = LayoutInflater.from(context);
		this.screenSize = ScreenUtils.getScreenSize(context);
		this.fragmentManager = fragmentManager;
	}

	@Override
	public int getCount() {
		// One header row follows the photos, and a second is added only when both related lists
		// are non-empty. Example: 3 photos, 2 trends and 2 goods give 3 + 1 + 2 + 2 + 1 = 9 rows.
		int count = photoCount + 1 + relatedTrendCount + relatedGoodsCount;
		if(relatedTrendCount > 0 && relatedGoodsCount > 0)
		{
			count = count + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 is a photo, 1 a header, 3 a related trend and 2 a related good. With 3 photos, 2
		// trends and 2 goods, rows 0 to 2 are photos and 3 is the first header. Rows 4 and 5 are
		// trends, 6 equals 3 + 2 + 1 and is the second header, and 7 and 8 are goods.
		if(position < photoCount) {
			return 0;
		}
		else if(position == photoCount)
		{
			return 1;			
		}
		else if(relatedTrendCount > 0 && relatedGoodsCount > 0 && position == photoCount + relatedTrendCount + 1)
		{
			return 1;
		}
		else if(position > photoCount && (relatedTrendCount > 0 && position < photoCount + relatedTrendCount + 1) )
		{
			return 3;
		}
		else if(position > photoCount && ((relatedGoodsCount > 0 && position < getCount())))
		{
			return 2;
		}
		else
		{
			// Reached only for positions at or past getCount().
			return 0;
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int type = getItemViewType(position);
		// Each branch inflates its own layout when no recycled view is given and otherwise reuses
		// the holder from the tag. The list recycles views per type, so the holder class in the
		// tag matches the branch.
		if(type == 0) {
			PhotoHolder holder;
			if(view == null) {
				view = inflater.inflate(R.layout.item_trend_info, parent, false);
				holder = new PhotoHolder();
				holder.brand = (TextView) view.findViewById(R.id.brand);				
				holder.season = (TextView) view.findViewById(R.id.season);
				holder.photo = (ImageView) view.findViewById(R.id.photo);
				view.setTag(holder);
			}
			else {
				holder = (PhotoHolder) view.getTag();
			}
			LayoutParams params = holder.photo.getLayoutParams();			
			// The photo width is the screen width minus 30dp. The height follows the photo's own
			// aspect ratio when both dimensions are given, e.g. a 600 by 800 photo on a 1080-pixel
			// screen at density 3 gets 990 by 990 * 800 / 600 = 1320 pixels. Otherwise the height
			// already in the layout params is kept.
			params.width = screenSize.x - DensityUtils.dip2px(context, 30);
			
			if(!StringUtils.isEmpty(((Photo) photos.get(position)).width)
					&&
					!StringUtils.isEmpty(((Photo) photos.get(position)).height))
			{
				int w = Integer.valueOf(((Photo) photos.get(position)).width);
				int h = Integer.valueOf(((Photo) photos.get(position)).height);
				params.height = params.width * h / w;
			}
			holder.photo.setLayoutParams(params);
			if(!StringUtils.isEmpty(((Photo) photos.get(position)).photo)) {
				ImageLoader.getInstance().displayImage(((Photo) photos.get(position)).photo, holder.photo);
			}
			if(!StringUtils.isEmpty(((Photo) photos.get(position)).brand)) {
				holder.brand.setText(((Photo) photos.get(position)).brand);
			} else {
				holder.brand.setText("");
			}
			// The English brand is appended only when present and different from brand. Brand A
			// with English brand B shows "A, B", and an empty brand with English brand B shows ",
			// B".
			if(
					!StringUtils.isEmpty(((Photo) photos.get(position)).brand_en)
					&&
					!((Photo) photos.get(position)).brand_en.equals(((Photo) photos.get(position)).brand)
				)
			{
				holder.brand.append(", " + ((Photo) photos.get(position)).brand_en);
			}
			

			if(!StringUtils.isEmpty(((Photo) photos.get(position)).season)) {
				holder.season.setText(((Photo) photos.get(position)).season);
			} else {
				holder.season.setText("");
			}
			
		}
		else if(type == 1)
		{
			TrendInfoHolder holder;
			if(view==null){
	            view = inflater.inflate(R.layout.item_trend_info_head, parent,false);
	            holder = new TrendInfoHolder(view);
	            view.setTag(holder);
	        }
			else
			{
				holder = (TrendInfoHolder) view.getTag();
			}
			// Only the first header gets the view count and the button listeners. The count is
			// parsed from the trend's views string and left blank when it is not above zero.
			if(position == photoCount)
			{
				int count = Integer.parseInt(this.trend.views);
	            if(count > 0)
	            {
	            	holder.viewCount.setText(String.valueOf(count)+"阅读");
	            }
	            else
	            {
	            	holder.viewCount.setText("");
	            }
	            // Opens ContentErrorActivity for this trend, passing its id and the type "trend".
	            holder.commentButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ContentErrorActivity.class);
						intent.putExtra("obj_id", trend.trend_id);
						intent.putExtra("type", "trend");
						context.startActivity(intent);
						
					}
				});
	            holder.shareButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The feedback dialog gets a description of the form <trend-ID> built from
						// this trend's id.
						String desc = "<trend-" + trend.trend_id + ">";
						CommonUtils.showFeedbackDialog((Activity)context, desc, fragmentManager);
						
					}
				});
			}
			// The first header titles the related trends when there are any, otherwise the related
			// goods. The second header is never at photoCount and exists only when goods are
			// present, so it always reaches the goods case. With neither list filled, the title
			// and divider are hidden.
			if(position == photoCount && relatedTrends != null && relatedTrends.size() > 0)
			{
				String text = context.getString(R.string.related_trends);
	            holder.relatedTitle.setText(text);
	            holder.relatedDivider.setVisibility(View.GONE);
			}
			else if(goods != null && goods.size() > 0)
            {
                String text = context.getString(R.string.related_goods);
                holder.relatedTitle.setText(text);
                holder.relatedDivider.setVisibility(View.VISIBLE);
            }
			else
			{
				holder.relatedTitle.setVisibility(View.GONE);
				holder.relatedDivider.setVisibility(View.GONE);
			}
			
		}
		else if(type==3){ // related trends
            RelatedTrendHolder holder;
            if(view==null){
                view = inflater.inflate(R.layout.item_related_trends,parent, false);
                holder = new RelatedTrendHolder(view);
                view.setTag(holder);
            }
            else {
                holder = (RelatedTrendHolder) view.getTag();
            }
            
            // Trend rows start right after the first header, so position 4 with 3 photos maps to
            // index 0.
            int index = position - 1 - photoCount;
            RelatedTrends trends = (RelatedTrends) relatedTrends.get(index);
            if(!StringUtils.isEmpty(trends.trend_cover)) {
            	ImageLoader.getInstance().displayImage(trends.trend_cover, holder.trendCover);
            }
            
            if(!StringUtils.isEmpty(trends.title)) {
                holder.trendTitle.setText(trends.title);
            } else {
                holder.trendTitle.setText("");
            }
            
        }
		else if(type == 2)
		{
			RelatedGoodsHolder holder;
            if(view==null){
                view = inflater.inflate(R.layout.item_related_goods,parent, false);
                holder = new RelatedGoodsHolder(view);
                view.setTag(holder);
            }
            else {
                holder = (RelatedGoodsHolder) view.getTag();
            }
			
            // Goods rows also skip the trend rows and the second header when trends exist:
            // position 7 with 3 photos and 2 trends gives 7 - 1 - 3 = 3, then 3 - 1 - 2 = 0.
            int index = position - 1 - photoCount;
            if(relatedTrendCount > 0)
            {
            	index = index - 1 - relatedTrendCount;
            }
            RelatedGoods relatedGoods = (RelatedGoods) goods.get(index);
            
            if(relatedGoods!=null){
                ImageLoader.getInstance().displayImage(relatedGoods.cover, holder.goodsCover);
                final StyledTextBuilder builder = new StyledTextBuilder();
                ContextCompat.getColor(context,R.color.gary_06);
                int colorPrice = ContextCompat.getColor(context, R.color.main_color);
                if(relatedGoods.name!=null&&relatedGoods.name.length()>0) {
                	holder.goodsName.setText(relatedGoods.name);
                } else {
                	holder.goodsName.setText("");
                }

                // The price is prefixed with the yen entity passed through Html.fromHtml and
                // styled in the main color at 14sp. A member price is appended after four spaces
                // only when it parses to a number above zero.
                if(relatedGoods.price.length()>0){
                    builder.appendWithSpans(
                                    Html.fromHtml("&yen")+relatedGoods.price, new ForegroundColorSpan(colorPrice),
                                    new AbsoluteSizeSpan(DensityUtils.sp2px(context, 14)));
                }
                
                if(!StringUtils.isEmpty(relatedGoods.vip_price) && Double.valueOf(relatedGoods.vip_price) > 0)
                {
                	builder.appendWithSpans(
                			"    " + context.getString(R.string.trend_edit_mention_buyer) + Html.fromHtml("&yen")+relatedGoods.vip_price, 
                			new ForegroundColorSpan(ContextCompat.getColor(context, 2131099746)), 
                			new AbsoluteSizeSpan(DensityUtils.dip2px(context, 14)));
                }
                holder.goodsPrice.setText(builder);
            }
            
            holder.cartButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.shoppingcart_filled_green));
            // Both listeners capture the goods index computed at this bind. Each bind replaces
            // them, so a recycled row acts on the good it currently shows.
            holder.cartButton.setOnClickListener(new AddToCartListener(index));

            holder.favButton.setOnClickListener(new FollowClickListener(index));
            // The heart icon reflects the stored follow flag, where only "1" counts as followed.
            if(relatedGoods.followed!=null&&relatedGoods.followed.equals("1"))
                holder.favButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.heart_favorited));
            else
                holder.favButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.heart_fav_gray));
		}
		
		return view;
	}
	
	private class PhotoHolder
	{
		ImageView photo;
		TextView brand;
		TextView season;
	}
	
	private class TrendInfoHolder {
        private TextView viewCount, commentButton, shareButton, relatedTitle;
        private View headerView, relatedDivider;

        public TrendInfoHolder(View convertView) {
            headerView = convertView.findViewById(R.id.header_view);
            viewCount = (TextView) convertView.findViewById(R.id.xview);
            commentButton = (TextView) convertView.findViewById(R.id.xcomment);
            relatedTitle = (TextView) convertView.findViewById(R.id.related_title);
            relatedDivider = convertView.findViewById(R.id.divider);
            shareButton = (TextView) convertView.findViewById(R.id.btn_share);
        }
    }
	
	private class RelatedTrendHolder {

        private ImageView trendCover;
        private TextView trendTitle;

        public RelatedTrendHolder(View convertView){
        	trendCover = (ImageView) convertView.findViewById(R.id.trend_cover);
        	trendTitle = (TextView) convertView.findViewById(R.id.trend_title);
        }
    }
	
	private class RelatedGoodsHolder {

        private ImageView goodsCover;
        private TextView goodsName, goodsPrice;

        private ImageButton cartButton, favButton;

        public RelatedGoodsHolder(View convertView){

            goodsCover = (ImageView) convertView.findViewById(R.id.goods_cover);
            goodsName = (TextView) convertView.findViewById(R.id.goods_name);
            goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
            cartButton = (ImageButton) convertView.findViewById(R.id.shoppingcart_button);
            favButton = (ImageButton) convertView.findViewById(R.id.favorite_button);
        }
    }
	
	/**
	 * When a user is logged in, opens JoinShopCartActivity with the good's id, name, cover and
	 * price; otherwise opens LoginActivity.
	 */
	private class AddToCartListener implements OnClickListener{
        private int goodsIndex;

        public AddToCartListener(int index){
            goodsIndex = index;
        }

        @Override
        public void onClick(View v) {
            User user = User.getCurrentUser();
            if(user.logined()){
                RelatedGoods goods = (RelatedGoods) TrendDetailAdapter.this.goods.get(goodsIndex);
                Intent i = new Intent();
                i.setClass(context, JoinShopCartActivity.class);
                i.putExtra("goods_id", goods.goods_id);
                i.putExtra("goods_name", goods.name);
                i.putExtra("goods_cover", goods.cover);
                i.putExtra("goods_price", goods.price);
                ((Activity)context).startActivity(i);

            }else{
                Intent i = new Intent(context,LoginActivity.class);
                context.startActivity(i);
            }
        }
    }
	
	private class FollowClickListener implements OnClickListener{
        private int goodsIndex;

        public FollowClickListener(int index){
            goodsIndex = index;
        }

        @Override
        public void onClick(View v) {
            User user = User.getCurrentUser();
            if (user.logined()) {
                final RelatedGoods goods = (RelatedGoods) TrendDetailAdapter.this.goods.get(goodsIndex);
                final ImageButton button = (ImageButton) v;
                // The requested state is the opposite of the stored one: "1" becomes "0", and
                // anything else, including null, becomes "1".
                final String newState = "1".equals(goods.followed) ? "0" : "1";
                // The form sends the goods id, the requested state as v, and type 5 to the follow
                // endpoint built by ApiUrls.buildV5Url.
                request = new FormBody.Builder()
                        .add("obj_id", goods.goods_id)
                        .add("v", newState)
                        .add("type", "5")
                        .build();

                followRequest = new Request.Builder()
                        .post(request).url(ApiUrls.buildV5Url("follow")).build();

                // The callback is wrapped in MainThreadCallback. Success and failure reach
                // handleResult and handleFailure through onReqSuccess and onReqFailed, and both
                // cast the payload to String.
                RequestHelper.enqueueRequest(followRequest
                        , new MainThreadCallback(new ResultCallback() {
					
					public void handleResult(String result) {
						if(!StringUtils.isEmpty(result))
	                    {
	                    	JSONResult res = JSONCommonResult.fromJsonString(result);
	                    	// State and icon change only when the body parses and its code is 0.
	                    	// An empty body, a null parse result, any other code or a failed
	                    	// request leave both as they were.
	                    	if(res != null && res.code == 0)
	                    	{
	                    		// The stored state is the value that was sent with this request.
	                    		goods.followed = newState;
	                    		if ("0".equals(newState)) {
	                                button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.heart_fav_gray));
	                            } else {
	                                button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.heart_favorited));
	                            }
	                    	}
	                    }
						
					}
					
					// Failures change nothing, so the icon keeps showing the previous state.
					public void handleFailure(String error) {
						
						
					}

					@Override
					public void onReqFailed(Object o) {
						handleFailure((String) o);
					}

					@Override
					public void onReqSuccess(Object o) {
						handleResult((String) o);
					}
				}));
            } else {
                Intent i = new Intent(context,LoginActivity.class);
                context.startActivity(i);
            }

        }

    }
}
