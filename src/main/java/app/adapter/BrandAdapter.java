/*
 * Turns a list of Brand objects into rows that each show a name and an English name, with a letter
 * header above the rows where a new initial begins. It also serves a TopHeaderListView.
 * getTopHeaderState marks each position as a section start or not, configureTopHeader writes the
 * pinned header's text from the brand's szpy field, and onScroll passes the first visible position
 * to controlPinnedHeader. The in-row headers in getView compare szpy initials between neighbouring
 * rows, while isSectionStart compares name_en initials.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.model.Brand;
import com.cysavik.views.TopHeaderListView;
import com.zalnera.base.util.StringUtils;

import java.util.List;
import java.util.regex.Pattern;

public class BrandAdapter extends BaseAdapter implements
        TopHeaderListView.TopHeaderAdapter, AbsListView.OnScrollListener {
    /**
     * Keeps the four child views found once per inflated row, so a recycled row can be rebound
     * without calling findViewById again.
     */
    private class BrandViewHolder {
        TextView headerView;
        View divider;
        TextView nameView;
        TextView nameEnView;

        public BrandViewHolder(View view) {
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.headerView = (TextView) view.findViewById(R.id.header_title);
            this.nameEnView = (TextView) view.findViewById(R.id.name_en);
            this.divider = view.findViewById(R.id.header_divider);
        }
    }

    private List brands;

    private Context context;

    /**
     * getView draws in-row headers only while this is 0, and nothing in this class assigns it
     * another value.
     */
    private int headerMode = 0;

    public BrandAdapter(final List brands, final Context context) {
        this.brands = brands;
        this.context = context;
    }

    /**
     * matches() needs the whole string to be exactly one ASCII letter, so "A" is true and "AB",
     * "7" and "" are false. The pattern is compiled again on every call.
     */
    private boolean isAlphabetic(final String abc) {
        Pattern pattern = Pattern.compile( "[a-zA-Z]" );   
        return pattern.matcher(abc).matches();
    }

    /**
     * Returns the trimmed, uppercased first character, or "" when the text is null or blank.
     */
    private String initialOf(final String text) {
        if (text == null || text.trim().length() == 0) {
            return "";
        }
        return text.trim().toUpperCase().substring(0, 1);
    }
    
    /**
     * A brand with an empty name_en never starts a section, and position 0 otherwise always does.
     * A later position starts one only if its initial is a letter that differs, uppercased, from
     * the previous brand's. For example, "apple" after "Audi" gives "A" twice, so it is no start,
     * while "BMW" after "Audi" is a start. A name such as "3M" never starts a section after
     * position 0.
     */
    private boolean isSectionStart(int section) {
        if (StringUtils.isEmpty(((Brand) this.brands.get(section)).name_en)) {
            return false;
        }
        if (section == 0) {
            return true;
        } else if (section > 0 && isAlphabetic(((Brand) this.brands.get(section)).name_en
                .trim().substring(0, 1).toUpperCase())
                && !initialOf(((Brand) this.brands.get(section)).name_en)
                        .equals(initialOf(((Brand) this.brands.get(section - 1)).name_en))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * isAlphabetic needs a single letter, so only a szpy that is one letter after trimming is
     * shown, uppercased. For example, "b " gives "B", while "bm" or "7" gives "#". An empty szpy
     * leaves the header's earlier text in place.
     */
    public void configureTopHeader(View header, int position, int alpha) {
        if (!StringUtils
                .isEmpty(((Brand) this.brands.get(position)).szpy)) {
            TextView txt = (TextView) header
                    .findViewById(R.id.header_title);
            if (isAlphabetic(((Brand) this.brands.get(position)).szpy
                    .trim().toUpperCase())) {
                txt.setText(((Brand) this.brands.get(position)).szpy
                        .trim().toUpperCase());
            } else {
                txt.setText("#");
            }
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows rather than failing.
        return this.brands != null ? this.brands.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        // Returns the position as an Integer, not the Brand at that position.
        return position;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Returns 0 for an empty list or a negative position, 2 when the position starts a section and
     * 1 otherwise.
     */
    @Override
    public int getTopHeaderState(final int section) {
        if (getCount() == 0 || section < 0) {
            return 0;
        }
        if (isSectionStart(section)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            // Inflates against the parent without attaching, so the layout params from the parent
            // apply while the ListView still adds the row itself.
            view = inflater.inflate(R.layout.listitem_brand, parent, false);
            BrandViewHolder holder = new BrandViewHolder(view);
            view.setTag(holder);
        }
        BrandViewHolder holder = (BrandViewHolder) view.getTag();
        // Hidden first because a recycled row may still show a header from its earlier position;
        // the branches below only ever turn them on.
        holder.headerView.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);
        if(!StringUtils.isEmpty(((Brand) this.brands.get(position)).name)) {
        	holder.nameView.setText(((Brand) this.brands.get(position)).name);
        } else {
        	// Cleared so that a recycled row does not keep the previous brand's name.
        	holder.nameView.setText("");
        }
        if(!StringUtils.isEmpty(((Brand) this.brands.get(position)).name_en)) {
	        String enName = ((Brand) this.brands.get(position)).name_en;
	        holder.nameEnView.setText(enName);
	        if (headerMode == 0) {
	            // Position 0 always gets a header. It is "#" when the trimmed name_en does not
	            // begin with a letter, for example "7up".
	            if (position == 0
	                    && ((Brand) this.brands.get(position)).name_en.trim()
	                            .length() > 0
	                    && !isAlphabetic(((Brand) this.brands.get(position)).name_en.trim()
	                            .substring(0, 1))) {
	                holder.headerView.setVisibility(View.VISIBLE);
	                holder.divider.setVisibility(View.VISIBLE);
	                holder.headerView.setText("#");
	            } else if (position == 0
	                    && ((Brand) this.brands.get(position)).name_en.trim()
	                            .length() > 0
	                    && isAlphabetic(((Brand) this.brands.get(position)).name_en.trim()
	                            .substring(0, 1))) {
	                holder.headerView.setVisibility(View.VISIBLE);
	                holder.divider.setVisibility(View.VISIBLE);
	                // The letter is shown as typed, not uppercased, so "audi" at position 0 shows
	                // "a".
	                holder.headerView.setText(((Brand) this.brands.get(position)).name_en
	                        .trim().substring(0, 1));
	            } else if (position > 0
	                    && isAlphabetic(((Brand) this.brands.get(position)).name_en
	                            .trim().substring(0, 1).toUpperCase())
	                    && !initialOf(((Brand) this.brands.get(position)).szpy)
	                            .equals(initialOf(((Brand) this.brands.get(position - 1)).szpy))) {
	                // This runs for later rows whose name_en begins with a letter and whose szpy
	                // initial differs from the previous row's szpy initial. The label is the
	                // uppercased first letter of name_en, not of szpy.
	                holder.headerView.setVisibility(View.VISIBLE);
	                holder.divider.setVisibility(View.VISIBLE);
	                holder.headerView.setText(((Brand) this.brands.get(position)).name_en
	                        .trim().substring(0, 1).toUpperCase());
	            }
	        }
        } else {
        	// Without an English name, the English text is cleared and this row gets no header.
        	holder.nameEnView.setText("");
        }

        return view;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
        // Only a TopHeaderListView is told the first visible position; any other list is ignored.
        if (view instanceof TopHeaderListView) {
            ((TopHeaderListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }

    /**
     * Scroll-state changes need no handling here; pinning follows onScroll alone.
     */
    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

}
