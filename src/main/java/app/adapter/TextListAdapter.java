/*
 * Shows a list of strings, one per row, using the sel_general_textitem layout. Rows are reused
 * through a holder in the view's tag. Each element is cast to String, so any other element type
 * throws ClassCastException.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.R;
import com.zalnera.base.util.StringUtils;

import java.util.List;

public class TextListAdapter extends BaseAdapter {

	private List items;
	private Context context;
	
	public TextListAdapter(List items, Context context) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextViewHolder holder = null;
		// A new row is inflated and its item_text label cached only when no recycled view is
		// supplied.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sel_general_textitem, null);
			holder = new TextViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
		} else {
			holder = (TextViewHolder) convertView.getTag();
		}
		// A null or empty item clears the label, so a recycled row shows no old text.
		if(!StringUtils.isEmpty((String)items.get(position))) {
			holder.label.setText((String)items.get(position));
		} else {
			holder.label.setText("");
		}
		return convertView;
	}

	/**
	 * Holds the row's only label so that rebinding skips findViewById.
	 */
	class TextViewHolder {
		TextView label;
	}
}
