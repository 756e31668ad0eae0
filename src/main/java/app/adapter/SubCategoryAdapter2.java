/*
 * Binds a list of Sub entries into brand_filter_item_view rows, each showing a Chinese name, an
 * English name and a count. Rows are inflated once and reused through SubViewHolder, which holds
 * the three text views. Each bind casts the entry at the position to Sub, so every element of subs
 * must be a Sub.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.model.Sub;
import com.zalnera.base.util.StringUtils;

import java.util.List;

public class SubCategoryAdapter2 extends BaseAdapter {

	private Context context;
	
	private List subs;
	
	public SubCategoryAdapter2(List subs, Context context)
	{
		this.subs = subs;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// subs must not be null; an empty list gives no rows.
		return this.subs.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the position, not the Sub stored there.
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) 
	{
		SubViewHolder holder = null;
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(this.context).inflate(R.layout.brand_filter_item_view, null);
			holder = new SubViewHolder();
			holder.nameCn = (TextView)convertView.findViewById(R.id.name_cn);
			holder.nameEn = (TextView)convertView.findViewById(R.id.name_en);
			holder.countView = (TextView)convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		}
		else
		{
			holder = (SubViewHolder)convertView.getTag();
		}
		
		
		// Each text is set from its field, or cleared when the field is empty.
		if(!StringUtils.isEmpty(((Sub)this.subs.get(index)).name))
		{
			holder.nameCn.setText(((Sub)this.subs.get(index)).name);
		}
		else
		{
			holder.nameCn.setText("");
		}
		
		if(!StringUtils.isEmpty(((Sub)this.subs.get(index)).name_en))
		{
			holder.nameEn.setText(((Sub)this.subs.get(index)).name_en);
		}
		else
		{
			holder.nameEn.setText("");
		}
		
		//数量
		if(!StringUtils.isEmpty(((Sub)this.subs.get(index)).pcnt))
		{
			// pcnt is shown as the raw string with no number formatting.
			holder.countView.setText(((Sub)this.subs.get(index)).pcnt);
		}
		else
		{
			holder.countView.setText("");
		}
		
		return convertView;
	}
	
	class SubViewHolder
	{
		//中文
		TextView nameCn;
		
		//英文
		TextView nameEn;
		
		//数量
		TextView countView;
		
	}
	

}
