/*
 * Lists lookbooks saved in a local SQLite table, lets the user toggle delete controls, and opens a
 * lookbook's items when a row is tapped. The list is read from the database when the view is
 * created and again whenever an offline-lookbook update or delete broadcast arrives. Each reload
 * builds a new adapter and applies the current editMode to it.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.OfflineLookbookAdapter;
import app.calendar.AppConstants;

import com.cysavik.R;
import com.cysavik.activity.LookbookItemsActivity;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.zalnera.base.data.SQLiteManager;

import java.util.List;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class OfflineLookbookFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        DFBroadcastReceiver.ReceiveCallback {
    private TextView titleView;
    private ImageButton backButton, toggleButton;
    private ListView listView;

    private OfflineLookbookAdapter adapter;
    /**
     * Rows returned by SearchAll, each read as a Map; onItemClick looks rows up by list position.
     */
    private List lookbooks;
    /**
     * Created and set up on the first load, then reused for every later reload.
     */
    private SQLiteManager database;
    /**
     * Kept on the fragment rather than the adapter, so it carries over when a reload replaces the
     * adapter.
     */
    private boolean editMode = false;

    private DFBroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline_lookbook, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        receiver = new DFBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // Both actions lead to the same full reload.
        intentFilter.addAction("cn.cysavik.offline.lookbook.UPDATE");
        intentFilter.addAction("cn.cysavik_ACTION_DELETE_OFFLINE_LOOKBOOK");
        broadcastManager.registerReceiver(receiver, intentFilter);

        backButton = (ImageButton) view.findViewById(R.id.button_back);
        backButton.setVisibility(View.GONE);
        titleView = (TextView) view.findViewById(R.id.title_text);
        toggleButton = (ImageButton) view.findViewById(R.id.button_right);
        listView = (ListView) view.findViewById(R.id.list_view);

        backButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        toggleButton.setImageResource(R.drawable.ios_icon_edit);
        titleView.setText("离线");

        loadOfflineLookbooks();
    }

    /**
     * Re-queries every row with an empty orderBy. A null result leaves the previous adapter in
     * place.
     */
    private void loadOfflineLookbooks() {
        if (database == null) {
            database = new SQLiteManager(getActivity(), AppConstants.lookbookTable());
            database.onSetup();
        }

        String orderBy = "";
        lookbooks = database.SearchAll(null, null, null, null, true, orderBy);
        if (lookbooks != null) {
            adapter = new OfflineLookbookAdapter(lookbooks, getActivity(), database);
            adapter.setShowDelete(editMode);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        // A reload needs the activity as context, so broadcasts that arrive while detached are
        // ignored.
        if (intent.getAction() == null || getActivity() == null) {
            return;
        }

        loadOfflineLookbooks();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_right) {
            toggleEditMode();
        }
    }

    /**
     * Requires an adapter, which exists only after a load has returned a non-null result.
     */
    private void toggleEditMode() {
        editMode = !editMode;
        adapter.setShowDelete(editMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows with id -1, such as headers or footers, are skipped. lookbook_id and pcnt are read from
     * the row's map and passed as strings.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (id > -1) {
            Intent intent = new Intent(getActivity(), LookbookItemsActivity.class);
            intent.putExtra("lookbook_id", ((Map) lookbooks.get(position)).get("lookbook_id").toString());
            intent.putExtra("pcnt", ((Map) lookbooks.get(position)).get("pcnt").toString());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Pairs with the registration in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        broadcastManager.unregisterReceiver(receiver);
    }
}
