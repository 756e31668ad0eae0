/*
 * Lists related goods, each row showing a name, a brand line and a badge, and reuses row views
 * through a GoodsHolder kept as the view tag. Each getView call sets every field, so recycled rows
 * never keep values from an earlier item.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.model.RelatedGoods;
import com.zalnera.base.util.StringUtils;

import java.util.List;

public class RelatedGoodsAdapter extends BaseAdapter {
    private Context context;
    private List goods;

    public RelatedGoodsAdapter(List goods, Context context) {
        this.goods = goods;
        this.context = context;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the goods item.
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GoodsHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.related_item_view, null);
            holder = new GoodsHolder();
            holder.brandView = (TextView) view.findViewById(R.id.goods_brand_view);
            holder.nameView = (TextView) view.findViewById(R.id.goods_name_view);
            holder.badge = (ImageView) view.findViewById(R.id.badge_view);
            view.setTag(holder);
        } else {
            holder = (GoodsHolder) view.getTag();
        }
        // The badge is hidden first and shown only when the item has a goods_url.
        holder.badge.setVisibility(View.GONE);

        // An empty or missing name clears the text instead of leaving a recycled row's name.
        if (!StringUtils.isEmpty(((RelatedGoods) goods.get(position)).name)) {
            holder.nameView.setText(((RelatedGoods) goods.get(position)).name);
        } else {
            holder.nameView.setText("");
        }
        // The brand line is the label plus the brand, with the store appended after a comma; brand
        // "A" and store "B" give 品牌：A,B. A store without a brand shows nothing.
        if (!StringUtils.isEmpty(((RelatedGoods) goods.get(position)).brand)) {
            holder.brandView.setText("品牌：" + ((RelatedGoods) goods.get(position)).brand);
            if (!StringUtils.isEmpty(((RelatedGoods) goods.get(position)).store)) {
                holder.brandView.append("," + ((RelatedGoods) goods.get(position)).store);
            }
        } else {
            holder.brandView.setText("");
        }
        if (!StringUtils.isEmpty(((RelatedGoods) goods.get(position)).goods_url)) {
            holder.badge.setVisibility(View.VISIBLE);
        }
        return view;
    }

    class GoodsHolder {
        TextView nameView;
        TextView brandView;
        ImageView badge;
    }
}
