/*
 * Lists the top-level categories from AppConfig and opens either a sub-category screen or a
 * results screen for the tapped entry. The adapter is built on the fragment's own subs list. That
 * list is filled from AppConfig's cached categories, or after loadAppCategories completes when
 * nothing is cached yet. Taps index into the same list, so it must stay in step with what the
 * adapter shows.
 */
package app.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.adapter.SubCategoryAdapter2;

import com.cysavik.R;
import com.cysavik.activity.RetrieveActivity;
import com.cysavik.activity.SubCategoryActivity;
import com.cysavik.model.AppConfig;
import com.cysavik.model.Sub;

import java.util.ArrayList;
import java.util.List;

/**
 * The category tree's top level (AppConfig's categories, loaded when not yet there). A category
 * with sub-categories opens SubCategoryActivity, one without opens its RetrieveActivity page.
 */
public class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * The adapter holds this same list object, so it is always refilled in place with clear and
     * addAll, never replaced.
     */
    private final List<Sub> subs = new ArrayList<>();
    private SubCategoryAdapter2 adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.category_list);
        adapter = new SubCategoryAdapter2(subs, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // With cached categories the list is filled right away; only the asynchronous path below
        // calls notifyDataSetChanged.
        if (AppConfig.getInstance().subs != null) {
            subs.clear();
            subs.addAll(AppConfig.getInstance().subs);
        } else {
            AppConfig.getInstance().loadAppCategories(new AppConfig.RequestResultCall() {
                @Override
                public void completion(boolean isSuccess, String str) {
                    // The completion may arrive after the fragment has left its activity, or after
                    // a load that left subs null; both cases leave the list untouched. isSuccess
                    // itself is not checked.
                    if (getActivity() == null || AppConfig.getInstance().subs == null) return;
                    subs.clear();
                    subs.addAll(AppConfig.getInstance().subs);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Sub sub = subs.get(position);
        Intent intent;
        // A null or empty sub-category list counts as a leaf. For example, a category with zero
        // subs opens RetrieveActivity under the "category" extra instead of SubCategoryActivity
        // under "sub".
        if (sub.subs != null && sub.subs.size() > 0) {
            intent = new Intent(getActivity(), SubCategoryActivity.class);
            intent.putExtra("sub", sub);
        } else {
            intent = new Intent(getActivity(), RetrieveActivity.class);
            intent.putExtra("category", sub);
        }
        startActivity(intent);
    }
}
