/*
 * Shows a list of notification toggles backed by one NotificaitonSettingFlag held in memory, whose
 * flags are strings where "1" means on. onViewCreated builds a four-row adapter and a footer that
 * opens the system notification settings for this app. It then calls loadNotifySettings, which
 * fetches the server flags and redraws the list. Toggling a row calls updateNotifySetting, which
 * changes the local flag before posting it. If the post fails, setLocalFlag writes the opposite
 * value and the list is redrawn, so the switch flips back.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.R;
import com.cysavik.model.JSONResult;
import com.cysavik.model.NotificaitonSettingFlag;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;
import com.zalnera.base.util.StringUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;

public class SettingsFragment extends Fragment {
    /**
     * getView calls equals on s2 to s5, so those fields must be non-null whenever the list draws,
     * including after the server values are copied in.
     */
    private NotificaitonSettingFlag notifyFlags = new NotificaitonSettingFlag();
    private SettingAdapter adapter;
    private ListView listView;
    private LinearLayout footerLayout;
    private TextView footerText;
    /**
     * Shared by both requests; each call rebuilds these before enqueueing.
     */
    private Request request;
    private RequestBody requestParams;

    /**
     * Maps a row key to a flag field and a numeric type: "s0" is 0, "expired_str" writes s1 as
     * type 1, and "s2" to "s6" use their own digit. For example, ("s3", true) sets s3 to "1" and
     * posts type=3, s=1. An unmatched key changes no field, and typeValue stays at -1.
     */
    void updateNotifySetting(String type, boolean on) {
        if (type == null) return;
        int typeValue = -1;
        String flag = on ? "1" : "0";
        switch (type) {
            case "s0":
                notifyFlags.s0 = flag;
                typeValue = 0;
                break;
            case "expired_str":
                notifyFlags.s1 = flag;
                typeValue = 1;
                break;
            case "s2":
                notifyFlags.s2 = flag;
                typeValue = 2;
                break;
            case "s3":
                notifyFlags.s3 = flag;
                typeValue = 3;
                break;
            case "s4":
                notifyFlags.s4 = flag;
                typeValue = 4;
                break;
            case "s5":
                notifyFlags.s5 = flag;
                typeValue = 5;
                break;
            case "s6":
                notifyFlags.s6 = flag;
                typeValue = 6;
                break;
        }
        requestParams = new FormBody.Builder()
                .add("type", String.valueOf(typeValue))
                .add("s", flag)
                .build();
        request = new Request.Builder()
                .post(requestParams)
                .url(ApiUrls.buildV5Url("notif_set_save"))
                .build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
            // A successful save needs no action because the local flag already holds the new
            // value.
            public void onSuccess(String result) {

            }

            public void onFailure(String errorCode) {
                // Writes back the value from before the toggle. Because getView clears each switch
                // listener before setting its state, this redraw does not fire another save.
                setLocalFlag(type, on ? "0" : "1");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReqFailed(Object o) {
                onFailure((String) o);
            }

            @Override
            public void onReqSuccess(Object o) {
                onSuccess((String) o);
            }
        }));
    }

    /**
     * Same key-to-field mapping as updateNotifySetting, without a request; an unmatched key
     * changes nothing.
     */
    private void setLocalFlag(String type, String flag) {
        switch (type) {
            case "s0": notifyFlags.s0 = flag; break;
            case "expired_str": notifyFlags.s1 = flag; break;
            case "s2": notifyFlags.s2 = flag; break;
            case "s3": notifyFlags.s3 = flag; break;
            case "s4": notifyFlags.s4 = flag; break;
            case "s5": notifyFlags.s5 = flag; break;
            case "s6": notifyFlags.s6 = flag; break;
        }
    }


    void loadNotifySettings() {
        // The flag query posts an empty form body.
        requestParams = new FormBody.Builder()
                .build();
        request = new Request.Builder()
                .url(ApiUrls.buildV5Url("notif_set_flag"))
                .post(requestParams)
                .build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
            public void onSuccess(String result) {
                try {
                    if (StringUtils.isEmpty(result)) return;
                    // A TypeToken keeps the generic NotificaitonSettingFlag argument so Gson can
                    // fill the data field.
                    Type type = new TypeToken<JSONResult<NotificaitonSettingFlag>>() {}.getType();
                    JSONResult<NotificaitonSettingFlag> value = new Gson().fromJson(result, type);
                    // A null result or a non-zero code leaves the current flags and list as they
                    // are.
                    if (value == null || value.code != 0) return;

                    NotificaitonSettingFlag data = value.data;
                    // The values are copied into the existing object rather than replacing it; the
                    // list is redrawn even when data is null.
                    if (data != null) {
                        notifyFlags.s0 = data.s0;
                        notifyFlags.s1 = data.s1;
                        notifyFlags.s2 = data.s2;
                        notifyFlags.s3 = data.s3;
                        notifyFlags.s4 = data.s4;
                        notifyFlags.s5 = data.s5;
                        notifyFlags.s6 = data.s6;
                    }
                    adapter.notifyDataSetChanged();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(String errorCode) {

            }

            @Override
            public void onReqFailed(Object o) {
                onFailure((String) o);
            }

            @Override
            public void onReqSuccess(Object o) {
                onSuccess((String) o);
            }
        }));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.listView);
        // Inflated without a parent; ListView gives the footer its layout params when it is added.
        footerLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.settings_footer, null);

        footerText = footerLayout.findViewById(R.id.textView);
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // 设置应用通知设置的 Action
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // 指定应用的包名
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                // 启动设置页面
                startActivity(intent);
            }
        });
        // The adapter must exist before loadNotifySettings, because that request's callback calls
        // notifyDataSetChanged on it.
        adapter = new SettingAdapter(getActivity());

        // The footer is added before setAdapter, which older Android versions require.
        listView.addFooterView(footerLayout);
        listView.setAdapter(adapter);
        loadNotifySettings();
    }

    class SettingAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public SettingAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Four rows: positions 0 to 3 show s5, s2, s3 and s4 in that order; s0, s1 and s6 have
            // no row here.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = null;
            // A new row inflates the layout and stores a ViewHolder in its tag; a recycled row
            // reuses that holder.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.notification_setting_item, parent, false);
                ViewHolder viewHolder = new ViewHolder(itemView);
                itemView.setTag(viewHolder);
            } else {
                itemView = convertView;
            }
            ViewHolder holder = (ViewHolder)itemView.getTag();
            // The listener is cleared while the row is bound and replaced afterwards, so a
            // recycled switch does not keep the previous row's listener. It reads the key from
            // the switch tag at the moment it fires, not when the listener is set.
            holder.switchView.setOnCheckedChangeListener(null);
            // Each case sets the title, the switch state and the flag key tag together, so a
            // recycled row takes on every part of its new position.
            switch (position) {
                case 0:
                    holder.titleView.setText(R.string.SettingsActivity_laidianzanwan);
                    holder.switchView.setCheckedImmediately(notifyFlags.s5.equals("1"));
                    holder.switchView.setTag("s5");
                    break;
                case 1:
                    holder.titleView.setText(R.string.SettingsActivity_jiangzuixinpinpaiyututiao);
                    holder.switchView.setCheckedImmediately(notifyFlags.s2.equals("1"));
                    holder.switchView.setTag("s2");
                    break;
                case 2:
                    holder.titleView.setText(R.string.SettingsActivity_jianchashuaxintongzhi);
                    holder.switchView.setCheckedImmediately(notifyFlags.s3.equals("1"));
                    holder.switchView.setTag("s3");
                    break;
                case 3:
                    holder.titleView.setText(R.string.SettingsActivity_song__membershipexpiration);
                    holder.switchView.setCheckedImmediately(notifyFlags.s4.equals("1"));
                    holder.switchView.setTag("s4");
                    break;
            }
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The key is read from the switch tag when the change fires, so it always
                    // matches the row currently shown.
                    updateNotifySetting((String)buttonView.getTag(), isChecked);
                }
            });

            return itemView;
        }

        /**
         * Caches the title and switch lookups so recycled rows skip findViewById.
         */
        class ViewHolder {
            private TextView titleView;
            private SwitchButton switchView;

            public ViewHolder(View view) {
                titleView = view.findViewById(R.id.titleView);
                switchView = view.findViewById(R.id.switchButton);
            }
        }
    }
}
