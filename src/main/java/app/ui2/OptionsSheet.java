/*
 * Lists string options in a bottom sheet and reports the tapped option's index to an
 * OptionListener. Arguments carry a title and the option strings, and onViewCreated copies them
 * into items and builds the adapter. When the title is non-null, row 0 shows it as a header and
 * every option row moves down by one. Options found in selectedOptions are drawn in the selected
 * colour.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.cysavik.R;
import app.databinding.RecyclerBinding;
import app.databinding.TextViewBinding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class OptionsSheet extends BottomSheetDialogFragment {


    /**
     * Filled from the arguments in onViewCreated and shared with the adapter, which keeps this
     * same list.
     */
    private ArrayList items = new ArrayList();
    /**
     * Holds the option strings to highlight; matching is by equals against each option text.
     */
    private Set selectedOptions = new HashSet();

    public static OptionsSheet newInstance(String title,ArrayList options) {

        OptionsSheet fragment = new OptionsSheet();
        Bundle args = new Bundle();
        args.putString("title",title);
        args.putStringArrayList("item_options",options);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the report menu: index 0 copies to the clipboard and 1 to 4 are report reasons, and
     * the title is always set, so a header row appears.
     */
    public static OptionsSheet newDefaultInstance(Context context) {

        OptionsSheet fragment = new OptionsSheet();
        Bundle args = new Bundle();
        args.putString("title",context.getString(R.string.choice_report_options));
        ArrayList reportOptions = new ArrayList<String>();
        reportOptions.add(context.getString(R.string.copy_clipboard));
        reportOptions.add(context.getString(R.string.report_action_spam));
        reportOptions.add(context.getString(R.string.report_action_violation_title));
        reportOptions.add(context.getString(R.string.report_action_illegal_title));
        reportOptions.add(context.getString(R.string.report_action_other_title));
        args.putStringArrayList("item_options",reportOptions);
        fragment.setArguments(args);
        return fragment;
    }
    public interface OptionListener {
        void onOptionSelected(int id);
    }

    private RecyclerBinding binding;

    private String title = null;
    private OptionListener listener;

    public void setOptionListener(OptionListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RecyclerBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    /**
     * Dropping the binding lets the destroyed view hierarchy be freed while the fragment itself
     * lives on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
    @Override
    public void onStart() {
        super.onStart();
        View contentView = getView();
        contentView.post(new Runnable() {
            @Override
            public void run() {

                View bottomSheetInternal = (View) contentView.getParent();

                bottomSheetInternal.setBackgroundColor(Color.TRANSPARENT);
            }
        });

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A tap on emptyView closes the sheet without calling the listener.
        RecyclerView recyclerView = binding.recyclerView;
        binding.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsSheet.this.dismiss();
            }
        });
        items.addAll(getArguments().getStringArrayList("item_options"));
        title = getArguments().getString("title");

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getContext().getDrawable(R.drawable.divider_vertical));
        recyclerView.addItemDecoration(itemDecoration);
        // The title goes to the adapter as header; a null title means no header row.
        recyclerView.setAdapter(new OptionAdapter(items, title));
    }


    private class OptionAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private final ArrayList options;
        private final String header;
        OptionAdapter(ArrayList options, String header) {
            this.options = options;
            this.header = header;
        }
        class OptionViewHolder extends RecyclerView.ViewHolder {

            final TextView label;

            OptionViewHolder(TextViewBinding binding) {
                super(binding.getRootView());
                this.label = binding.textView;
            }
        }

        /**
         * Every branch sets text, size, colour, background and click handling, so a recycled
         * holder keeps no styling from a row it showed before.
         */
        public void bindOption(OptionViewHolder holder, int position) {
            holder.label.setText(String.valueOf(position));
            // The header row gets no click listener, so tapping it reports nothing.
            if (position == 0) {
                if (header != null) {
                    holder.label.setText(header);
                    holder.label.setTextColor(getContext().getColor(R.color.colorInactive));
                    holder.label.setTextSize(12f);

                    holder.label.setBackground(getContext().getDrawable(R.drawable.bg_divider));
                    holder.label.setOnClickListener(null);
                } else {
                    if (options.size() > 0) {
                        holder.label.setText((CharSequence) options.get(0));
                        holder.label.setTextSize(16);
                        if (selectedOptions.contains(options.get(0))) {
                            holder.label.setTextColor(getContext().getColor(R.color.colorSelected));
                        } else {
                            holder.label.setTextColor(getContext().getColor(R.color.colorPrimary));
                        }
                        holder.label.setBackground(getContext().getDrawable(R.drawable.bg_click_primary));
                        holder.label.setOnClickListener(this);
                        holder.label.setTag(0);
                    }
                }
            } else{
                // Turns a row position into an option index by skipping the header: with a header,
                // row 3 shows options[2] and is tagged 2.
                int position2 =header==null ? position :position-1;
                holder.label.setText((CharSequence) options.get(position2));
                holder.label.setTextSize(16);
                if (selectedOptions.contains(options.get(position2))) {
                    holder.label.setTextColor(getContext().getColor(R.color.colorSelected));
                } else {
                    holder.label.setTextColor(getContext().getColor(R.color.colorPrimary));
                }
                holder.label.setBackground(getContext().getDrawable(R.drawable.bg_click_primary));
                holder.label.setOnClickListener(this);
                holder.label.setTag(position2);
            }

        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new OptionViewHolder(TextViewBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public int getItemCount() {

            // With a header and 5 options there are 6 rows; without one, exactly 5.
            return header==null ? options.size() : options.size()+ 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            bindOption((OptionViewHolder) holder, position);
        }

        /**
         * The tag set in bindOption is the option index, so the listener receives the same index
         * as in the options list, not the row position.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) {
                Integer tag = (Integer) view.getTag();
                listener.onOptionSelected(tag);
            }
        }


    }
    /**
     * Adds to the current set rather than replacing it; rows pick up the colours only when they
     * are next bound, since no refresh is triggered here.
     */
    public void setSelectedOptions(HashSet selectedOptions) {
        this.selectedOptions.addAll(selectedOptions);
    }
}
