// Stand-in for CircleDialog 2.x (not served by any registry): a DialogFragment showing a title, subtitle, a list of items and a negative button.
package com.mylhyl.circledialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigItems;
import com.mylhyl.circledialog.callback.ConfigSubTitle;
import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.SubTitleParams;
import com.mylhyl.circledialog.params.TitleParams;

import java.util.Arrays;
import java.util.List;

public class CircleDialog {

    public static class Builder {
        private final DialogParams params = new DialogParams();

        public Builder setTitle(String text) {
            title().text = text;
            return this;
        }

        public Builder configTitle(ConfigTitle config) {
            config.onConfig(title());
            return this;
        }

        public Builder setSubTitle(String text) {
            subTitle().text = text;
            return this;
        }

        public Builder configSubTitle(ConfigSubTitle config) {
            config.onConfig(subTitle());
            return this;
        }

        public Builder setItems(Object items, AdapterView.OnItemClickListener listener) {
            items().items = items;
            params.items.listener = listener;
            return this;
        }

        public Builder configItems(ConfigItems config) {
            config.onConfig(items());
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            negative().text = text;
            params.negative.listener = listener;
            return this;
        }

        public Builder configNegative(ConfigButton config) {
            config.onConfig(negative());
            return this;
        }

        public DialogFragment show(FragmentManager manager) {
            DialogFragmentImpl dialog = new DialogFragmentImpl();
            dialog.params = params;
            dialog.show(manager, "CircleDialog");
            return dialog;
        }

        private TitleParams title() {
            if (params.title == null) params.title = new TitleParams();
            return params.title;
        }

        private SubTitleParams subTitle() {
            if (params.subTitle == null) params.subTitle = new SubTitleParams();
            return params.subTitle;
        }

        private ItemsParams items() {
            if (params.items == null) params.items = new ItemsParams();
            return params.items;
        }

        private ButtonParams negative() {
            if (params.negative == null) params.negative = new ButtonParams();
            return params.negative;
        }
    }

    static class DialogParams {
        TitleParams title;
        SubTitleParams subTitle;
        ItemsParams items;
        ButtonParams negative;
    }

    public static class DialogFragmentImpl extends DialogFragment {
        DialogParams params;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The builder's listeners do not survive recreation, so a recreated dialog closes.
            if (params == null) dismissAllowingStateLoss();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(12));
            root.setBackground(background);
            if (params == null) return root;
            if (params.title != null) {
                root.addView(text(params.title.text, params.title.textColor, params.title.textSize),
                        rowParams(params.title.height));
            }
            if (params.subTitle != null) {
                TextView sub = text(params.subTitle.text, params.subTitle.textColor, params.subTitle.textSize);
                sub.setBackgroundColor(params.subTitle.backgroundColor);
                root.addView(sub, rowParams(params.subTitle.height));
            }
            if (params.items != null) {
                final ItemsParams items = params.items;
                List<Object> rows = items.items instanceof Object[] ? Arrays.asList((Object[]) items.items)
                        : items.items instanceof List ? (List<Object>) items.items : Arrays.asList();
                ListView list = new ListView(getContext());
                list.setAdapter(new ArrayAdapter<Object>(getContext(), 0, rows) {
                    @NonNull
                    @Override
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        TextView row = text(String.valueOf(getItem(position)), items.textColor, items.textSize);
                        row.setMinHeight(dp(48));
                        return row;
                    }
                });
                list.setOnItemClickListener((parent, view, position, id) -> {
                    dismissAllowingStateLoss();
                    if (items.listener != null) items.listener.onItemClick(parent, view, position, id);
                });
                root.addView(list, rowParams(0));
            }
            if (params.negative != null) {
                final ButtonParams negative = params.negative;
                View line = new View(getContext());
                line.setBackgroundColor(0xFFD7D7DB);
                root.addView(line, rowParams(1));
                TextView button = text(negative.text, negative.textColor, negative.textSize);
                button.setMinHeight(dp(48));
                button.setOnClickListener(v -> {
                    dismissAllowingStateLoss();
                    if (negative.listener != null) negative.listener.onClick(v);
                });
                root.addView(button, rowParams(0));
            }
            return root;
        }

        @Override
        public void onStart() {
            super.onStart();
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.85f),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        private TextView text(String text, int color, int sizePx) {
            TextView view = new TextView(getContext());
            view.setText(text);
            view.setTextColor(color);
            if (sizePx > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
            view.setGravity(Gravity.CENTER);
            int pad = dp(12);
            view.setPadding(pad, pad, pad, pad);
            return view;
        }

        private LinearLayout.LayoutParams rowParams(int heightPx) {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    heightPx > 0 ? heightPx : ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        private int dp(int value) {
            return (int) (value * getResources().getDisplayMetrics().density);
        }
    }
}
