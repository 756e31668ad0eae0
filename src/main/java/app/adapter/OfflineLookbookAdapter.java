/*
 * Shows offline lookbooks as rows with a cover, placeholder background, rounded avatar, title and
 * count text, all read from the saved folder and the entry map. Delete-button clicks remove the
 * database row and the folder and then send a local broadcast. Avatar clicks open the owner's
 * UserHomeActivity.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.calendar.ImageUtils;

import com.cysavik.R;
import com.cysavik.activity.UserHomeActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.FileUtils;
import com.zalnera.base.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists offline lookbooks. Each entry is a Map read by the keys lookbook_id, uid, title, uname and
 * pcnt. Files come from CysavikApplication.picturesPath + lookbook_id + "/".
 */
public class OfflineLookbookAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Raw list of Map entries held by reference. onClick reads from it but does not remove the
     * deleted entry.
     */
    private List lookbooks;
    /**
     * Used only inside getView for the entry being bound.
     */
    private Map currentItem;
    /**
     * Decoded once and shared as the background of every row.
     */
    private Bitmap placeholderBitmap;
    private SQLiteManager database;
    /**
     * Read in getView, so a change only appears on rows bound afterwards.
     */
    private boolean showDelete;

    @Override
    public int getCount() {
        return lookbooks.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public OfflineLookbookAdapter(List products, Context context, SQLiteManager database) {
        this.database = database;
        this.lookbooks = products;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.closet_bg);
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_offline_lookbook_row, null);
            holder = new ViewHolder();
            holder.countText = (TextView) convertView.findViewById(R.id.count_text);
            holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
            holder.collectedByText = (TextView) convertView.findViewById(R.id.collected_by_text);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatar_image);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.cover_image);
            holder.backgroundImage = (ImageView) convertView.findViewById(R.id.background_image);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.delete_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        currentItem = (Map) lookbooks.get(position);
        holder.deleteButton.setVisibility(View.GONE);
        if (showDelete) holder.deleteButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setOnClickListener(this);
        // The position tag lets onClick find the entry to delete.
        holder.deleteButton.setTag(position);
        // cover.png is decoded at full size on every bind. A row with no cover file gets a null
        // bitmap, so it does not keep a recycled image.
        File coverFileUrl = new File(CysavikApplication.picturesPath + currentItem.get("lookbook_id") + "/cover.png");
        if (coverFileUrl.exists()) {
            Bitmap coverImage = BitmapFactory.decodeFile(CysavikApplication.picturesPath + currentItem.get("lookbook_id") + "/cover.png");
            holder.coverImage.setImageBitmap(coverImage);
        } else holder.coverImage.setImageBitmap(null);
        ViewGroup.LayoutParams p = holder.coverImage.getLayoutParams();
        // Cover and background are squares with side CysavikApplication.coverSize.
        p.height = p.width = CysavikApplication.coverSize;
        ViewGroup.LayoutParams backgroundParams = holder.backgroundImage.getLayoutParams();
        backgroundParams.height = backgroundParams.width = CysavikApplication.coverSize;
        holder.backgroundImage.setLayoutParams(backgroundParams);
        holder.coverImage.setLayoutParams(p);
        holder.backgroundImage.setImageBitmap(placeholderBitmap);

        File avatarFileUrl = new File(CysavikApplication.picturesPath + currentItem.get("lookbook_id") + "/avatar.png");
        if (avatarFileUrl.exists()) {
            Bitmap avatarBitmap = BitmapFactory.decodeFile(CysavikApplication.picturesPath + currentItem.get("lookbook_id") + "/avatar.png");
            // Saved avatars are drawn rounded, and the default avatar resource is used when the
            // file is missing.
            holder.avatarImage.setImageBitmap(ImageUtils.toRoundedBitmap(avatarBitmap, 100));
        } else holder.avatarImage.setImageResource(R.drawable.default_avatar);
        holder.avatarImage.setOnClickListener(this);
        // onClick reads this uid tag to open the profile.
        holder.avatarImage.setTag(currentItem.get("uid"));
        // Texts are cleared because recycled rows keep the previous entry's text.
        holder.titleText.setText("");
        holder.countText.setText("");
        holder.collectedByText.setText("");
        // title must be present, because toString is called on it without a null check.
        if (!StringUtils.isEmpty(currentItem.get("title").toString()))
            holder.titleText.setText(currentItem.get("title").toString());
        // A digits-only value is shown as a picture count, so "12" becomes " , 12图". Any other
        // value is shown as "Collected by" plus the value. pcnt is handled the same way
        // afterwards, so its text replaces what uname set.
        if (currentItem.get("uname") != null && !StringUtils.isEmpty(currentItem.get("uname").toString()))
            if (TextUtils.isDigitsOnly(currentItem.get("uname").toString()))
                holder.countText.setText(" , "+currentItem.get("uname").toString() + "图");
            else holder.collectedByText.setText("Collected by " + currentItem.get("uname").toString());
        if (currentItem.get("pcnt") != null && !StringUtils.isEmpty(currentItem.get("pcnt").toString()))
            if (TextUtils.isDigitsOnly(currentItem.get("pcnt").toString()))
                holder.countText.setText(" , "+currentItem.get("pcnt").toString() + "图");
            else holder.collectedByText.setText("Collected by " + currentItem.get("pcnt").toString());
        return convertView;
    }

    class ViewHolder {
        ImageView coverImage;
        ImageView backgroundImage;
        ImageView avatarImage;
        TextView countText;
        TextView titleText;
        TextView collectedByText;
        ImageButton deleteButton;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_button:
                // Deletes the rows matching lookbook_id and the whole picture folder for that
                // lookbook, then sends the delete action so listeners can refresh.
                int position = (Integer) view.getTag();
                String lookbookId = ((Map) lookbooks.get(position)).get("lookbook_id").toString();
                Map<String, Object> where = new HashMap<String, Object>();
                where.put("lookbook_id", lookbookId);
                database.Delete(where, "lookbook_id");
                FileUtils.deleteFile(CysavikApplication.picturesPath + lookbookId);
                Intent intent = new Intent();
                intent.setAction("cn.cysavik_ACTION_DELETE_OFFLINE_LOOKBOOK");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                break;
            case R.id.avatar_image:
                // The avatar tag is the entry's uid. An empty uid opens nothing.
                String uid = (String) view.getTag();
                if (!StringUtils.isEmpty(uid)) {
                    Intent profileIntent = new Intent(context,
                            UserHomeActivity.class);
                    profileIntent.putExtra("uid", uid);
                    context.startActivity(profileIntent);
                }
                break;
        }
    }
}
