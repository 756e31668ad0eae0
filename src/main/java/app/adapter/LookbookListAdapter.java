/*
 * Binds Lookbook entries to list cells and also acts as the click listener for their avatars.
 * getView inflates a cell once and keeps its child views in a LookbookHolder tag. It then sizes
 * the cell from the screen width, fills title, uploader and picture count, and loads the cover and
 * avatar through ImageLoader. Each avatar stores the uploader's uid as its tag, and onClick reads
 * that tag to open the user's home screen.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.activity.CalendarActivity;
import com.cysavik.activity.TrendInfoActivity;
import com.cysavik.activity.UserHomeActivity;
import com.cysavik.model.Lookbook;
import com.cysavik.model.TrendTwins;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import app.calendar.ImageOptions;
import app.common.DensityUtils;
import app.common.ScreenUtils;

public class LookbookListAdapter extends BaseAdapter implements OnClickListener {
	
	private List lookbooks;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Read once in the constructor; every cell height is derived from it.
	 */
	private int screenWidth;
	
	public LookbookListAdapter(Context context, List lookbooks) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.lookbooks = lookbooks;
		this.screenWidth = ScreenUtils.getScreenWidth(context);
		
	}

	@Override
	public Lookbook getItem(int position) {
		return (Lookbook) lookbooks.get(position);
	}

	@Override
	public int getCount() {
		return lookbooks.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	 @Override  
	 public int getViewTypeCount() {  
	     return 3; 
	 } 
	 
	 @Override  
	 public View getView(int position, View convertView, ViewGroup parent) {
		
		Lookbook lookbook = getItem(position);
		
		LookbookHolder holder = null;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_lookbook_list_cell, parent, false);
			holder = new LookbookHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (LookbookHolder) convertView.getTag();
		}
		  
        LayoutParams params = convertView.getLayoutParams();   
       
        DensityUtils.dip2px(context, 4);
        // Half the screen width minus 4 raw pixels, then scaled by 474/316 (exactly 1.5) and
        // increased by 72dp. Example: a 1080-pixel screen gives 538, then 807, plus 216 at density
        // 3, for a 1023-pixel cell.
        int padding = ( screenWidth - 4 ) / 2;
        params.height =  (int) (  padding * 474.0 / 316.0 + DensityUtils.dip2px(context, 72) );
        
        holder.title.setText(lookbook.title);
        holder.uploader.setText(lookbook.uname);
        holder.picCount.setText(lookbook.pcnt + "图");
        
        // The cover URL last requested for this ImageView is kept in its tag. A new load starts
        // only when the URL differs, so rebinding the same row does not restart the load.
        String refUrl = (String) holder.cover.getTag();
        if(refUrl == null || !refUrl.equals(lookbook.cover))
        {
        	ImageLoader.getInstance().displayImage(lookbook.cover, holder.cover);
        	holder.cover.setTag(lookbook.cover);
        }
        
        // The adapter itself is the avatar's listener; the uid tag set next is what the avatar
        // case of onClick casts to String.
        holder.avatar.setOnClickListener(this);
		holder.avatar.setTag(lookbook.uid);
		int corner = DensityUtils.dip2px(context, 15);
        // Loaded on every bind, with a default icon and corners of 15dp converted to pixels.
        ImageLoader.getInstance().displayImage(lookbook.uavatar, holder.avatar,
    			ImageOptions.createOptions(R.drawable.home_defult_icon, corner, 0));
		
		return convertView;
	}
	
	private class LookbookHolder {
		private ImageView cover, avatar;
		private TextView title, uploader;
		private TextView picCount;

		public LookbookHolder(View convertView) {
			cover = (ImageView) convertView.findViewById(R.id.cover);
			title = (TextView) convertView.findViewById(R.id.title);
			uploader = (TextView) convertView.findViewById(R.id.uname);
			avatar = (ImageView) convertView.findViewById(R.id.avatar);
			picCount = (TextView) convertView.findViewById(R.id.picCount);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. In this class only avatars are registered; the
		// trend cases expect a TrendTwins tag, and the calendar case reads no tag.
		switch (v.getId()) {
		case R.id.trend_edit_thumb:
			Intent intent = new Intent(context, TrendInfoActivity.class);
			TrendTwins trendTwins = (TrendTwins) v.getTag();
			// A missing left trend ends the click without starting anything.
			if(trendTwins.leftOne == null)
			{
				return;
			}
			intent.putExtra("trend_id", trendTwins.leftOne.trend_id);
			context.startActivity(intent);
			break;
		case R.id.trend_edit_thumb_right:
			Intent intent2 = new Intent(context, TrendInfoActivity.class);
			TrendTwins trendTwins2 = (TrendTwins) v.getTag();
			if(trendTwins2.rightOne == null)
			{
				return;
			}
			intent2.putExtra("trend_id", trendTwins2.rightOne.trend_id);
			context.startActivity(intent2);
			break;
		case R.id.avatar:
			String uid = (String) v.getTag();
			Intent intent3 = new Intent(context, UserHomeActivity.class);
			intent3.putExtra("uid", uid);
			context.startActivity(intent3);
			break;
		case R.id.calendar_btn:
			Intent intent4 = new Intent(context, CalendarActivity.class);
			context.startActivity(intent4);
			break;
		}
	}
}
