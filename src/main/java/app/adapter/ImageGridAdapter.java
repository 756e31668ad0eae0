/*
 * Fills a grid of square cells from a list of maps. A cell shows its "txt" value when present,
 * otherwise the image named by "photo", and a video icon whenever "video" is present. Each call
 * inflates a new cell and does not reuse convertView. The imageView, videoIcon and textView fields
 * therefore always refer to the cell built most recently.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.AsyncImageLoader;
import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.GlobalData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.ObjectUtils;

import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
	/**
	 * Overwritten by every getView call, so these fields hold the views of the cell built last.
	 */
	ImageView imageView;
	ImageView videoIcon;
	 private Context context;
	 private List items;
	 private AsyncImageLoader imageLoader;
	 private boolean selected = false;
	 private int position = -1;
	 TextView textView;
	 
	 public ImageGridAdapter(Context context, List items) {
		 this.context = context;
		 this.items = items;
		 imageLoader = AsyncImageLoader.getInstance(3, AsyncImageLoader.QueueOrder.LIFO);
	 }

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; callers cannot fetch the map through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// Inflates a new cell on every call and ignores any recycled view.
		convertView = LayoutInflater.from(context).inflate(R.layout.grid_item,null);
        
        imageView = (ImageView)convertView.findViewById(R.id.imageView);
        videoIcon = (ImageView)convertView.findViewById(R.id.videoIcon);
        textView = (TextView) convertView.findViewById(R.id.listViewLabelDate);
        
        textView.setVisibility(View.INVISIBLE);
        
        videoIcon.setVisibility(View.GONE);
        
        ViewGroup.LayoutParams para = imageView.getLayoutParams();
    	// Each cell is a third of the screen width minus 6, so a width of 1080 gives 354 by 354.
    	// The image view's params object is also given to the text view, so both share it.
    	int width = CysavikApplication.screenWidth / 3 - 6;
    	para.width = width;
    	para.height = width;
    	textView.setLayoutParams(para);
    	
    	if(!ObjectUtils.isEquals(((Map)this.items.get(position)).get("txt"), null)){
    		
    		// txt_type is parsed as an integer: above 1 gives 22 and otherwise 15. A missing or
    		// non-numeric value throws.
    		if(Integer.valueOf(((Map)this.items.get(position)).get("txt_type").toString()) > 1) {
    			textView.setTextSize(22f);
    		} else {
    			textView.setTextSize(15f);
    		}
    		textView.setVisibility(View.VISIBLE);
    		textView.setText(""+((Map)this.items.get(position)).get("txt"));
    	}else if(!ObjectUtils.isEquals(((Map)this.items.get(position)).get("photo"), null)) {
    		// A photo starting with "http" is loaded as it is; otherwise it is loaded relative to
    		// GlobalData.FILE_ROOT.
    		if(((Map)this.items.get(position)).get("photo").toString().startsWith("http")){
    			ImageLoader.getInstance().displayImage(((Map)this.items.get(position)).get("photo").toString(), imageView);
        	}else{
        		ImageLoader.getInstance().displayImage(GlobalData.FILE_ROOT + ((Map)this.items.get(position)).get("photo").toString(), imageView);
        	}	
    	}
    	
    	// The video icon is checked separately, so it can appear over either text or an image.
    	if(!ObjectUtils.isEquals(((Map)this.items.get(position)).get("video"), null)){
    		videoIcon.setVisibility(View.VISIBLE);
    	}
    	
        return convertView;
	}

}
