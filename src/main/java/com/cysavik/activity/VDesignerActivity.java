/*
 * Collects a designer application as a scrolling form of text fields and photo rows, using the
 * company layout when the "type" extra is 1 and the personal layout when it is 0. Text lives in
 * the seven-slot values list, and photos live in three lists split by type (1 ID, 2 certification,
 * 3 licence). DesignerFormAdapter draws both and writes edits back through per-row text watchers.
 * initViews restores a saved draft from two SQLiteManager tables, and saveForm rewrites that draft
 * on back or next; next opens the second step only when the required fields and photos are
 * present. Picked districts return through onActivityResult, picked photos arrive in static
 * AppConstants lists read in onResume, and photo deletions and a final-submit signal arrive as
 * local broadcasts.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CommonUtils;
import app.common.DensityUtils;
import app.calendar.AppConstants;
import app.ui2.MessageDialog;
import com.cysavik.model.DesignerPhoto;
import com.cysavik.model.GlobalData;
import com.cysavik.model.User;
import com.cysavik.model.VDesigner;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VDesignerActivity extends AppCompatActivity implements View.OnClickListener, DFBroadcastReceiver.ReceiveCallback {
    /**
     * Equals the applyType value that selects the company layout everywhere in this class.
     */
    public static int TYPE_COMPANY = 1;
    /**
     * Fallback for applyType when the launching intent has no "type" extra; it is read once in
     * onCreate.
     */
    public static int defaultType;
    private ImageButton backButton;
    private Button submitButton;
    private TextView titleView;
    private TextView nextButton;
    private ListView formList;
    private DesignerFormAdapter adapter;
    /**
     * Hints for the personal layout, indexed by list position minus one, so position 1 gets the
     * name hint and position 6 gets the address-detail hint; the order must match the personal
     * slots of values.
     */
    private int[] personalHintIds = {
            R.string.personal_name_hint,
            R.string.personal_id_hint,
            R.string.personal_mobile_hint,
            R.string.wechat_id_hint,
            R.string.personal_district_hint,
            R.string.personal_address_hint
    };
    /**
     * Labels for the personal photo rows, indexed by position minus seven: position 7 shows ID
     * photos and position 8 shows certification photos.
     */
    private int[] personalLabelIds = {
            R.string.id_photos,
            R.string.cert_photos
    };
    /**
     * Hints for the company layout over positions 1 to 7, indexed by position minus one; the order
     * matches the company slots of values, so position 2 is the licence number stored at
     * values[1].
     */
    private int[] companyHintIds = {
            R.string.company_name_hint,
            R.string.company_license_no_hint,
            R.string.company_principal_hint,
            R.string.personal_mobile_hint,
            R.string.wechat_id_hint,
            R.string.personal_district_hint,
            R.string.personal_address_hint
    };
    /**
     * Labels for the company photo rows, indexed by position minus eight: 8 is ID, 9 is licence
     * and 10 is certification, the same order the photo-row switch in getView uses.
     */
    private int[] photoLabelIds = {
            R.string.company_id_photos,
            R.string.license_photos,
            R.string.cert_photos
    };

    /**
     * Rebuilt by every saveForm call, then checked and passed on by the next button; it stays null
     * until the first save.
     */
    private VDesigner designer;
    /**
     * Seven text slots seeded with empty strings in onCreate. Company: 0 name, 1 licence number, 2
     * principal, 3 mobile, 4 WeChat ID, 5 address from the district picker, 6 address detail.
     * Personal: 0 name, 1 ID number, 2 mobile, 3 WeChat ID, 4 address, 5 address detail, with 6
     * kept empty.
     */
    private ArrayList values = new ArrayList();
    private ArrayList extraValues = new ArrayList();
    /**
     * Value 1 picks the company branch in saveForm, initViews, getItemViewType and
     * onActivityResult; getCount returns the shorter personal count only for 0.
     */
    private int applyType;

    private SQLiteManager designerDb;
    private SQLiteManager photoDb;
    /**
     * Scratch map shared by queries and inserts. Each step builds a fresh map before use, and
     * after a draft is restored it also points at the loaded row.
     */
    private Map params;
    private List savedRows = new ArrayList();
    private Intent pendingIntent;
    /**
     * Type 1 photos. Together with certPhotos (type 2) and licensePhotos (type 3), these lists
     * feed the photo rows, are rewritten to photoDb by saveForm and shrink on delete broadcasts.
     */
    private List identityPhotos = new ArrayList();
    private List certPhotos = new ArrayList();
    private List licensePhotos = new ArrayList();
    private LocalBroadcastManager localBroadcastManager;
    private DFBroadcastReceiver receiver;
    /**
     * Photo type of the last tapped photo label, kept so the permission callback can open the
     * picker for the same type once access is granted.
     */
    private int selectedPosition;
    /**
     * Set by each FieldClickListener built for an input; onActivityResult writes the picked
     * district into it.
     */
    private EditText activeEditText;
    private RecyclerView activeRecyclerView;
    private boolean canSubmit = false;

    /**
     * Writes the form and photos to the two tables and rebuilds designer from them. The text row
     * is written only when values has all seven slots. Each photo type is replaced wholesale: the
     * user's rows of that type are deleted, then one row is inserted per list entry, so a photo
     * removed in memory also leaves storage on the next save.
     */
    private void saveForm() {
        // Opens the tables lazily; the call returns at once when both managers already exist.
        openDatabases();

        designer = new VDesigner();

        if (designerDb != null && values != null && values.size() == 7) {
            params = new HashMap();

            designer.name = (String) values.get(0);
            params.put("user_id", User.getCurrentUser().getUserId());
            params.put("apply_type", applyType);
            params.put("name", designer.name);

            // Company branch: values[1] is the licence number and values[2] the principal, so
            // mobile and the later fields start at values[3].
            if (applyType == 1) {
                designer.principal = (String) values.get(2);
                params.put("principal", designer.principal);
                designer.mobile_phone = (String) values.get(3);
                designer.wechat_id = (String) values.get(4);
                designer.address = (String) values.get(5);
                designer.address_detail = (String) values.get(6);
                designer.license_no = (String) values.get(1);
                params.put("license_no", designer.license_no);

            } else {
                // The personal layout has no principal, so each later field sits one slot lower;
                // for example, mobile comes from values[2] instead of values[3].
                designer.idcard_no = (String) values.get(1);
                params.put("idcard_no", designer.idcard_no);
                designer.mobile_phone = (String) values.get(2);
                designer.wechat_id = (String) values.get(3);
                designer.address = (String) values.get(4);
                designer.address_detail = (String) values.get(5);
            }

            // The shared columns are added after the branch, so both layouts write the same keys.
            params.put("mobile_phone", designer.mobile_phone);
            params.put("wechat_id", designer.wechat_id);
            params.put("address", designer.address);
            params.put("address_detail", designer.address_detail);

            // The draft for this user and apply type is replaced, so the other apply type's draft
            // stays and repeated saves keep one row.
            designerDb.Delete_two(params, "user_id", "apply_type");
            designerDb.Add(params);
        }

        // Photo types: 1 = ID card, 2 = certification, 3 = licence
        if (photoDb != null) {
            // Delete-then-insert leaves exactly the in-memory list in the table: with two ID
            // photos in the list and three stored rows, the three rows go and two are added.
            if (identityPhotos != null) {
                params = new HashMap();
                params.put("type", 1);
                params.put("user_id", User.getCurrentUser().getUserId());
                photoDb.Delete_two(params, "type", "user_id");

                for (int i = 0; i < identityPhotos.size(); i++) {
                    params = new HashMap();
                    params.put("photo", ((DesignerPhoto) identityPhotos.get(i)).photo);
                    params.put("type", 1);
                    params.put("user_id", User.getCurrentUser().getUserId());
                    photoDb.Add(params);
                }

                // designer.idcard refers to the same list object, so later changes to
                // identityPhotos show through designer as well.
                designer.idcard = identityPhotos;
            }

            if (certPhotos != null) {
                params = new HashMap();
                params.put("type", 2);
                params.put("user_id", User.getCurrentUser().getUserId());
                photoDb.Delete_two(params, "type", "user_id");

                for (int i = 0; i < certPhotos.size(); i++) {
                    params = new HashMap();
                    params.put("photo", ((DesignerPhoto) certPhotos.get(i)).photo);
                    params.put("type", 2);
                    params.put("user_id", User.getCurrentUser().getUserId());
                    photoDb.Add(params);
                }

                designer.certification = certPhotos;
            }

            if (licensePhotos != null) {
                params = new HashMap();
                params.put("type", 3);
                params.put("user_id", User.getCurrentUser().getUserId());
                photoDb.Delete_two(params, "type", "user_id");

                for (int i = 0; i < licensePhotos.size(); i++) {
                    params = new HashMap();
                    params.put("photo", ((DesignerPhoto) licensePhotos.get(i)).photo);
                    params.put("type", 3);
                    params.put("user_id", User.getCurrentUser().getUserId());
                    photoDb.Add(params);
                }

                // The licence list is stored in the field spelled lisence, which the next-button
                // check reads.
                designer.lisence = licensePhotos;
            }
        }
    }

    /**
     * Registers for the delete and submit broadcasts and restores this user's draft for the
     * current apply type into values and the photo lists. It then binds the header views, adds a
     * 60dp logo footer and attaches the form adapter. It must run after values holds seven
     * entries, because restoring calls set on fixed indexes; onDestroy unregisters the receiver.
     */
    private void initViews() {
        receiver = new DFBroadcastReceiver(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.cysavik.DELETE_DESIGNER_PHOTO");
        intentFilter.addAction("cn.cysavik_APPLY_DESIGNER_SUBMIT");
        localBroadcastManager.registerReceiver(receiver, intentFilter);

        openDatabases();

        if (designerDb != null) {
            params = new HashMap();
            params.put("user_id", User.getCurrentUser().getUserId());
            params.put("apply_type", applyType);
            // Only the first matching row is read into the form.
            savedRows = designerDb.SearchAll(params, "user_id", "apply_type", null, false, null);

            if (savedRows != null && savedRows.size() > 0) {
                // Both row and the params field point at the found row from here on.
                Map row = params = (Map) savedRows.get(0);
                // A missing column becomes an empty string, so setText and later saves never see
                // null.
                values.set(0, row.get("name") == null ? "" : row.get("name").toString());

                if (applyType == 1) {
                    values.set(2, row.get("principal") == null ? "" : row.get("principal").toString());
                    values.set(1, row.get("license_no") == null ? "" : row.get("license_no").toString());
                    values.set(3, row.get("mobile_phone") == null ? "" : row.get("mobile_phone").toString());
                    values.set(4, row.get("wechat_id") == null ? "" : row.get("wechat_id").toString());
                    values.set(5, row.get("address") == null ? "" : row.get("address").toString());
                    values.set(6, row.get("address_detail") == null ? "" : row.get("address_detail").toString());
                } else {
                    values.set(1, row.get("idcard_no") == null ? "" : row.get("idcard_no").toString());
                    values.set(2, row.get("mobile_phone") == null ? "" : row.get("mobile_phone").toString());
                    values.set(3, row.get("wechat_id") == null ? "" : row.get("wechat_id").toString());
                    values.set(4, row.get("address") == null ? "" : row.get("address").toString());
                    values.set(5, row.get("address_detail") == null ? "" : row.get("address_detail").toString());
                    // Slot 6 is cleared for the personal layout, which never shows or saves it.
                    values.set(6, "");
                }
            }
        }

        if (photoDb != null) {
            params = new HashMap();
            params.put("user_id", User.getCurrentUser().getUserId());
            params.put("type", 1);
            // The query is keyed on user_id. Each returned row is then routed by its own type
            // column, and rows whose type is not 1, 2 or 3 are skipped.
            List<Map<String, Object>> records = photoDb.SearchAll(params, "user_id", null, null, false, null);

            if (records != null && records.size() > 0) {
                for (int j = 0; j < records.size(); j++) {
                    DesignerPhoto photo = new DesignerPhoto();
                    params = records.get(j);
                    photo.photo = params.get("photo") == null ? "" : params.get("photo").toString();
                    // type and user_id are read without a null check, so every stored photo row
                    // must have both.
                    photo.type = params.get("type").toString();
                    photo.user_id = params.get("user_id").toString();
                    if (Integer.valueOf(params.get("type").toString()) == 1) {
                        identityPhotos.add(photo);
                    } else if (Integer.valueOf(params.get("type").toString()) == 2) {
                        certPhotos.add(photo);
                    } else if (Integer.valueOf(params.get("type").toString()) == 3) {
                        licensePhotos.add(photo);
                    }
                }
            }
        }

        backButton = (ImageButton) findViewById(R.id.button_back);
        submitButton = (Button) findViewById(R.id.button_save);
        submitButton.setText(R.string.get_faq);
        titleView = (TextView) findViewById(R.id.text_title);
        nextButton = (TextView) findViewById(R.id.text_next);
        formList = (ListView) findViewById(R.id.list_designer_form);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        titleView.setText(R.string.title_new_designer);

        // A plain TextView used only as a 60dp-high footer, with the app logo as its background.
        TextView footerView = new TextView(this);
        footerView.setBackgroundResource(R.mipmap.app_logo);
        // This local params shadows the map field of the same name for the rest of the method.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 60));
        footerView.setLayoutParams(params);

        formList.addFooterView(footerView);

        // The adapter is attached last, after values and the photo lists are restored, so the
        // first layout pass already shows the draft.
        adapter = new DesignerFormAdapter(this);
        formList.setAdapter(adapter);
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("cn.cysavik.DELETE_DESIGNER_PHOTO")) {
            // Integer.valueOf needs a numeric string here; a missing or non-numeric type extra
            // throws.
            int type = Integer.valueOf(intent.getStringExtra("type"));
            int position = intent.getIntExtra("position", -1);

            if (type == 1) {
                if (position > -1 && identityPhotos != null && position < identityPhotos.size()) {
                    identityPhotos.remove(position);
                }
                adapter.notifyDataSetChanged();
            } else if (type == 2) {
                if (position > -1 && certPhotos != null && position < certPhotos.size()) {
                    certPhotos.remove(position);
                }
                adapter.notifyDataSetChanged();
            } else if (type == 3) {
                if (position > -1 && licensePhotos != null && position < licensePhotos.size()) {
                    licensePhotos.remove(position);
                }
                adapter.notifyDataSetChanged();
            }
        } else if (action.equals("cn.cysavik_APPLY_DESIGNER_SUBMIT")) {
            finish();
        }
    }

    /**
     * Renders the form as a fixed set of rows. getView binds each row from the activity's values
     * and photo lists, and installs listeners that write edits, touches and picker requests back
     * into activity state. Row kinds come from getItemViewType: 0 title, 1 the last text field, 2
     * photo rows, 3 the other text fields.
     */
    private class DesignerFormAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * List position of the last touched text field, or -1. getView gives focus back to that
         * row when it is rebound, since notifyDataSetChanged redraws every row and clears focus.
         */
        private int focusYear = -1;
        private Context context;

        public DesignerFormAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Personal has a title, six fields and two photo rows, making 9; company has a title,
            // seven fields and three photo rows, making 11.
            if (applyType == 0) {
                return 9;
            } else {
                return 11;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Company: 0 title, 1-6 field rows, 7 single field, 8-10 photos. Personal: 0 title, 1-5
         * field rows, 6 single field, 7-8 photos. These numbers must stay in step with getCount,
         * the hint and label arrays, and the photo switch in getView.
         */
        public int getItemViewType(int position) {
            if (applyType == 1) {
                if (position == 0) {
                    return 0;
                } else if (position == 7) {
                    return 1;
                } else if (position > 7) {
                    return 2;
                } else {
                    return 3;
                }
            } else {
                if (position == 0) {
                    return 0;
                } else if (position == 6) {
                    return 1;
                } else if (position == 7 || position == 8) {
                    return 2;
                } else {
                    return 3;
                }
            }
        }

        /**
         * Four kinds, so ListView only hands back a convertView built for the same kind; this
         * keeps the getTag casts below valid.
         */
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            TitleHolder titleHolder = null;
            SingleFieldHolder singleFieldHolder = null;
            PhotoRowHolder photoRowHolder = null;
            DualFieldHolder dualFieldHolder = null;

            // A new view is inflated with the holder for its kind, and the holder is stored as the
            // view's tag; a recycled view gets its holder back from that tag.
            if (convertView == null) {
                if (type == 0) {
                    convertView = inflater.inflate(R.layout.item_form_title, parent, false);
                    titleHolder = new TitleHolder(convertView);
                    convertView.setTag(titleHolder);
                } else if (type == 1) {
                    convertView = inflater.inflate(R.layout.item_form_single_field, parent, false);
                    singleFieldHolder = new SingleFieldHolder(convertView);
                    convertView.setTag(singleFieldHolder);
                } else if (type == 2) {
                    convertView = inflater.inflate(R.layout.item_form_photos, parent, false);
                    photoRowHolder = new PhotoRowHolder(convertView);
                    convertView.setTag(photoRowHolder);
                } else if (type == 3) {
                    // Uses the same layout as kind 1, but DualFieldHolder binds form_edittext
                    // instead of form_edittext2.
                    convertView = inflater.inflate(R.layout.item_form_single_field, parent, false);
                    dualFieldHolder = new DualFieldHolder(convertView);
                    convertView.setTag(dualFieldHolder);
                }
            } else {
                if (type == 0) {
                    titleHolder = (TitleHolder) convertView.getTag();
                } else if (type == 1) {
                    singleFieldHolder = (SingleFieldHolder) convertView.getTag();
                } else if (type == 2) {
                    photoRowHolder = (PhotoRowHolder) convertView.getTag();
                } else if (type == 3) {
                    dualFieldHolder = (DualFieldHolder) convertView.getTag();
                }
            }

            switch (type) {
                case 0:
                    titleHolder.title.setText(R.string.apply_designer);
                    break;
                case 1:
                    if (applyType == 1) {
                        singleFieldHolder.input.setHint(companyHintIds[position - 1]);
                    } else {
                        singleFieldHolder.input.setHint(personalHintIds[position - 1]);
                    }
                    singleFieldHolder.input.clearFocus();
                    // The watcher left by the row this view showed before must come off before
                    // setText; otherwise it would copy this row's text into the old row's slot of
                    // values.
                    if (singleFieldHolder.input.getTag() instanceof FieldTextWatcher) {
                        singleFieldHolder.input.removeTextChangedListener((FieldTextWatcher)singleFieldHolder.input.getTag());
                    }

                    // The index is position minus one, so company position 7 reads values[6] and
                    // personal position 6 reads values[5].
                    singleFieldHolder.input.setText((CharSequence) values.get(position - 1));
                    // Moves the cursor to the end of the restored text.
                    singleFieldHolder.input.setSelection(singleFieldHolder.input.getText().length());

                    if (focusYear != -1 && focusYear == position) {
                        singleFieldHolder.input.requestFocus();
                    }

                    // A new touch listener and watcher are made on each bind so they carry this
                    // position; the watcher is also kept as the tag so the next bind can remove
                    // it.
                    touchListener = new FocusTouchListener(position);
                    singleFieldHolder.input.setOnTouchListener(touchListener);

                    watcher = new FieldTextWatcher(position);
                    singleFieldHolder.input.addTextChangedListener(watcher);
                    singleFieldHolder.input.setTag(watcher);
                    break;
                case 2:
                    // photoType goes into the label's tag and from there to SelectPhotoActivity.
                    // Company rows 8, 9 and 10 map to types 1, 3 and 2, so the middle row shows
                    // licences; personal rows 7 and 8 map to types 1 and 2.
                    int photoType = 0;
                    if (applyType == 1) {
                        photoRowHolder.label.setText(photoLabelIds[position - 8]);
                        switch (position) {
                            case 8:
                                photoType = 1;
                                // The strip is hidden when its list is empty; otherwise it gets a
                                // fresh horizontal layout manager and adapter on every bind.
                                if (identityPhotos != null && identityPhotos.size() > 0) {
                                    photoRowHolder.photoContainer.setVisibility(View.VISIBLE);
                                    photoRowHolder.photoList.setLayoutManager(new LinearLayoutManager(VDesignerActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                    photoRowHolder.photoList.setAdapter(new PhotoListAdapter(VDesignerActivity.this, identityPhotos));
                                } else {
                                    photoRowHolder.photoContainer.setVisibility(View.GONE);
                                }
                                break;
                            case 9:
                                photoType = 3;
                                if (licensePhotos != null && licensePhotos.size() > 0) {
                                    photoRowHolder.photoContainer.setVisibility(View.VISIBLE);
                                    photoRowHolder.photoList.setLayoutManager(new LinearLayoutManager(VDesignerActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                    photoRowHolder.photoList.setAdapter(new PhotoListAdapter(VDesignerActivity.this, licensePhotos));
                                } else {
                                    photoRowHolder.photoContainer.setVisibility(View.GONE);
                                }
                                break;
                            case 10:
                                photoType = 2;
                                if (certPhotos != null && certPhotos.size() > 0) {
                                    photoRowHolder.photoContainer.setVisibility(View.VISIBLE);
                                    photoRowHolder.photoList.setLayoutManager(new LinearLayoutManager(VDesignerActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                    photoRowHolder.photoList.setAdapter(new PhotoListAdapter(VDesignerActivity.this, certPhotos));
                                } else {
                                    photoRowHolder.photoContainer.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                photoType = 1;
                                break;
                        }
                    } else {
                        photoRowHolder.label.setText(personalLabelIds[position - 7]);
                        switch (position) {
                            case 7:
                                photoType = 1;
                                if (identityPhotos != null && identityPhotos.size() > 0) {
                                    photoRowHolder.photoContainer.setVisibility(View.VISIBLE);
                                    photoRowHolder.photoList.setLayoutManager(new LinearLayoutManager(VDesignerActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                    photoRowHolder.photoList.setAdapter(new PhotoListAdapter(VDesignerActivity.this, identityPhotos));
                                } else {
                                    photoRowHolder.photoContainer.setVisibility(View.GONE);
                                }
                                break;
                            case 8:
                                photoType = 2;
                                if (certPhotos != null && certPhotos.size() > 0) {
                                    photoRowHolder.photoContainer.setVisibility(View.VISIBLE);
                                    photoRowHolder.photoList.setLayoutManager(new LinearLayoutManager(VDesignerActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                    photoRowHolder.photoList.setAdapter(new PhotoListAdapter(VDesignerActivity.this, certPhotos));
                                } else {
                                    photoRowHolder.photoContainer.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                photoType = 1;
                                break;
                        }
                    }

                    photoRowHolder.label.setTag(photoType);
                    // This constructor also stores the strip in the activity's activeRecyclerView.
                    clickHandler = new FieldClickListener(photoRowHolder.photoList);
                    photoRowHolder.label.setOnClickListener(clickHandler);
                    break;
                case 3:
                    if (applyType == 1) {
                        dualFieldHolder.primaryInput.setHint(companyHintIds[position - 1]);
                    } else {
                        dualFieldHolder.primaryInput.setHint(personalHintIds[position - 1]);
                    }
                    dualFieldHolder.primaryInput.clearFocus();
                    if (dualFieldHolder.primaryInput.getTag() instanceof FieldTextWatcher) {
                        dualFieldHolder.primaryInput.removeTextChangedListener((FieldTextWatcher) dualFieldHolder.primaryInput.getTag());
                    }

                    // Company position 4 and personal position 3 hold the mobile number and take
                    // digits. Company 6 and personal 5 hold the address and are made
                    // non-focusable, so a tap opens the district picker instead of the keyboard.
                    // Focusable is reset to true first because a recycled view may come from the
                    // address row.
                    if (applyType == 1) {
                        dualFieldHolder.primaryInput.setFocusable(true);
                        if (position == 4) {
                            dualFieldHolder.primaryInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else if (position == 6) {
                            dualFieldHolder.primaryInput.setFocusable(false);
                            clickHandler = new FieldClickListener(dualFieldHolder.primaryInput);
                            dualFieldHolder.primaryInput.setOnClickListener(clickHandler);
                        } else {
                            dualFieldHolder.primaryInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                    } else {
                        dualFieldHolder.primaryInput.setFocusable(true);
                        if (position == 3) {
                            dualFieldHolder.primaryInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else if (position == 5) {
                            dualFieldHolder.primaryInput.setFocusable(false);
                            clickHandler = new FieldClickListener(dualFieldHolder.primaryInput);
                            dualFieldHolder.primaryInput.setOnClickListener(clickHandler);
                        } else {
                            dualFieldHolder.primaryInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                    }

                    // Text is set after the old watcher is removed and before the new one is
                    // added, so binding itself never writes into values.
                    dualFieldHolder.primaryInput.setText((CharSequence) values.get(position - 1));
                    // Focus is restored before the cursor is moved, so the focused field shows its
                    // caret at the end of the text.
                    if (focusYear != -1 && focusYear == position) {
                        dualFieldHolder.primaryInput.requestFocus();
                    }
                    dualFieldHolder.primaryInput.setSelection(dualFieldHolder.primaryInput.getText().length());

                    touchListener = new FocusTouchListener(position);
                    dualFieldHolder.primaryInput.setOnTouchListener(touchListener);

                    watcher = new FieldTextWatcher(position);
                    dualFieldHolder.primaryInput.addTextChangedListener(watcher);
                    dualFieldHolder.primaryInput.setTag(watcher);
                    break;
            }

            return convertView;
        }

        private FieldTextWatcher watcher;
        private FieldClickListener clickHandler;
        private FocusTouchListener touchListener;

        class TitleHolder {
            private TextView title;

            TitleHolder(View root) {
                title = (TextView) root.findViewById(R.id.form_title);
            }
        }

        /**
         * Shows only form_edittext2 from the shared row layout; the row container, label and
         * divider are hidden once, when the holder is built.
         */
        class SingleFieldHolder {
            private TextView label;
            private EditText input;
            private RelativeLayout container;
            private View divider;

            SingleFieldHolder(View root) {
                container = (RelativeLayout) root.findViewById(R.id.form_row);
                label = (TextView) root.findViewById(R.id.form_label2);
                input = (EditText) root.findViewById(R.id.form_edittext2);
                divider = root.findViewById(R.id.form_divider);
                divider.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
                label.setVisibility(View.GONE);
                input.setVisibility(View.VISIBLE);
            }
        }

        class PhotoRowHolder {
            private TextView label;
            private LinearLayout photoContainer;
            private RecyclerView photoList;

            PhotoRowHolder(View root) {
                label = (TextView) root.findViewById(R.id.form_photo_label);
                photoContainer = (LinearLayout) root.findViewById(R.id.photo_container);
                photoList = (RecyclerView) root.findViewById(R.id.list_photo);
            }
        }

        /**
         * Binds form_edittext from the shared row layout and hides its label.
         */
        class DualFieldHolder {
            private TextView label;
            private EditText primaryInput;
            private RelativeLayout container;
            private TextView hintLabel;
            private EditText secondaryInput;

            DualFieldHolder(View root) {
                container = (RelativeLayout) root.findViewById(R.id.form_row);
                label = (TextView) root.findViewById(R.id.form_label);
                label.setVisibility(View.GONE);
                primaryInput = (EditText) root.findViewById(R.id.form_edittext);
                hintLabel = (TextView) root.findViewById(R.id.form_label2);
                secondaryInput = (EditText) root.findViewById(R.id.form_edittext2);
            }
        }

        /**
         * One listener class serves two targets and tells them apart by the clicked view's id. The
         * address input opens the district picker for a result with request code 0, and a photo
         * label opens the photo picker for the type held in its tag. Each constructor records its
         * target in the activity's activeEditText or activeRecyclerView.
         */
        private class FieldClickListener implements View.OnClickListener {
            public FieldClickListener(EditText input) {
                activeEditText = input;
            }

            public FieldClickListener(RecyclerView list) {
                activeRecyclerView = list;
            }

            public void onClick(View v) {
                int id = v.getId();

                switch (id) {
                    case R.id.form_edittext:
                        // The keyboard is hidden before leaving for the picker; the chosen
                        // district comes back in onActivityResult.
                        CommonUtils.hideKeyboard(context, v);
                        pendingIntent = new Intent();
                        pendingIntent.setClass(context, DistrictPickerActivity.class);
                        startActivityForResult(pendingIntent, 0);
                        break;
                    case R.id.form_photo_label:
                        // The tag was set from photoType in getView; it is kept in
                        // selectedPosition so the permission callback can reuse it.
                        selectedPosition = (int) v.getTag();
                        if (CommonUtils.alwaysTrue()) {
                            // When storage access is denied, a dialog explains why, and its
                            // confirm asks for the permission with request code 2;
                            // onRequestPermissionsResult then opens the picker.
                            if (CommonUtils.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE, VDesignerActivity.this)) {
                                final MessageDialog dialog = MessageDialog.newInstance(getString(R.string.storage_denied_title), getString(R.string.storage_denied_description));
                                dialog.setListener(new MessageDialog.ConfirmListener() {
                                    public void onConfirm() {
                                        ActivityCompat.requestPermissions(VDesignerActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                    }
                                });
                                dialog.show(getSupportFragmentManager(), "alert_write");
                            } else {
                                pendingIntent = new Intent(context, SelectPhotoActivity.class);
                                pendingIntent.putExtra("type", selectedPosition);
                                startActivity(pendingIntent);
                            }
                        } else {
                            pendingIntent = new Intent(context, SelectPhotoActivity.class);
                            pendingIntent.putExtra("type", selectedPosition);
                            startActivity(pendingIntent);
                        }
                        break;
                }
            }
        }

        /**
         * Records which row was touched when the finger lifts; returning false leaves the
         * EditText's own touch handling, including focus and cursor placement, in place.
         */
        private class FocusTouchListener implements View.OnTouchListener {
            private int position;

            public FocusTouchListener(int position) {
                this.position = position;
            }

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    focusYear = position;
                }
                return false;
            }
        }

        /**
         * Copies the final text into values[position - 1] after each edit; for example, typing in
         * company position 4 updates values[3], the mobile number.
         */
        class FieldTextWatcher implements TextWatcher {
            private int position;

            public FieldTextWatcher(int position) {
                this.position = position;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    values.set(position - 1, s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String value = data.getStringExtra("value");

            if (applyType == 1) {
                values.set(5, value);
            } else {
                values.set(4, value);
            }
            activeEditText.setText(value);
        }
    }

    /**
     * Horizontal strip for one of the activity's photo lists. A new instance is made on each bind
     * of a photo row, and it reads the list it is given directly, so removals show after the form
     * redraws.
     */
    private class PhotoListAdapter extends RecyclerView.Adapter {
        private Context context;
        private List photos;
        private PhotoClickListener clickListener;

        public PhotoListAdapter(Context context, List photos) {
            this.context = context;
            this.photos = photos;
        }

        /**
         * Sizes each cell to a 108x98dp frame around a 98x98dp center-cropped image, sets the tap
         * handler and loads the image. Values starting with "http" load as given; others are
         * prefixed with GlobalData.FILE_ROOT.
         */
        public void bindPhoto(PhotoViewHolder root, int position) {
            DesignerPhoto photo = (DesignerPhoto) photos.get(position);
            ViewGroup.LayoutParams params = root.frame.getLayoutParams();
            params.width = DensityUtils.dpToPx(context, 108);
            params.height = DensityUtils.dpToPx(context, 98);
            root.frame.setLayoutParams(params);

            ViewGroup.LayoutParams params2 = root.photoView.getLayoutParams();
            params2.width = DensityUtils.dpToPx(context, 98);
            params2.height = DensityUtils.dpToPx(context, 98);
            root.photoView.setLayoutParams(params2);
            root.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            clickListener = new PhotoClickListener(photo, position);
            root.photoView.setOnClickListener(clickListener);

            if (photo.photo.startsWith("http")) {
                ImageLoader.getInstance().displayImage(photo.photo, root.photoView);
            } else {
                ImageLoader.getInstance().displayImage(GlobalData.FILE_ROOT + photo.photo, root.photoView);
            }
        }

        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_designer_photo, parent, false);
            return new PhotoViewHolder(root);
        }

        /**
         * A null list counts as empty.
         */
        public int getItemCount() {
            if (photos != null) {
                return photos.size();
            } else {
                return 0;
            }
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPhoto((PhotoViewHolder) holder, position);
        }


        /**
         * Opens DesignerPhotoActivity with the photo and its index in the list; only taps on the
         * image_photo view are acted on.
         */
        private class PhotoClickListener implements View.OnClickListener {
            private int index;
            private DesignerPhoto photo;

            public PhotoClickListener(DesignerPhoto photo, int index) {
                this.photo = photo;
                this.index = index;
            }

            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.image_photo:
                        pendingIntent = new Intent(VDesignerActivity.this, DesignerPhotoActivity.class);
                        pendingIntent.putExtra("position", index);
                        pendingIntent.putExtra("content", photo);
                        startActivity(pendingIntent);
                        break;
                }
            }
        }
    }

    /**
     * Holds the image and the frame around it; bindPhoto resizes both.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private ViewGroup frame;

        public PhotoViewHolder(View v) {
            super(v);
            photoView = (ImageView) v.findViewById(R.id.image_photo);
            frame = (ViewGroup) v.findViewById(R.id.frame_background);
        }
    }

    /**
     * Creates each SQLiteManager once, from the designer and photo field definitions, and creates
     * its table. Later calls do nothing, so both saveForm and initViews can call it safely.
     */
    private void openDatabases() {
        if (designerDb == null) {
            designerDb = new SQLiteManager(this, AppConstants.createDesignerFields());
            designerDb.createTable();
        }

        if (photoDb == null) {
            photoDb = new SQLiteManager(this, AppConstants.createDesignerPhotoFields());
            photoDb.createTable();
        }
    }

    /**
     * Back saves the draft before closing, so a later visit restores it in initViews, and save
     * opens MiscActivity with TAG 5. Next saves first, then rebuilds canSubmit from the fresh
     * designer. A company needs all seven text fields, at least one ID photo and one licence
     * photo; a personal applicant needs six fields and at least one ID photo. Certification photos
     * are never required.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_back:
                saveForm();
                finish();
                break;
            case R.id.button_save:
                Intent intent = new Intent(VDesignerActivity.this, MiscActivity.class);
                intent.putExtra("TAG", 5);
                startActivity(intent);
                break;
            case R.id.text_next:
                saveForm();
                // Reset so the result of an earlier tap cannot carry over.
                canSubmit = false;
                if (designer != null) {
                    if (applyType == 1) {
                        // Example: a company with every field filled and two ID photos but no
                        // licence photo leaves canSubmit false, and the toast is shown.
                        if (!StringUtils.isEmpty(designer.name) && !StringUtils.isEmpty(designer.principal) && !StringUtils.isEmpty(designer.license_no) && !StringUtils.isEmpty(designer.mobile_phone) && !StringUtils.isEmpty(designer.wechat_id) && !StringUtils.isEmpty(designer.address) && !StringUtils.isEmpty(designer.address_detail)) {
                            if (designer.idcard != null && designer.idcard.size() > 0) {
                                if (designer.lisence != null && designer.lisence.size() > 0) {
                                    canSubmit = true;
                                }
                            }
                        }
                    } else {
                        if (!StringUtils.isEmpty(designer.name) && !StringUtils.isEmpty(designer.idcard_no) && !StringUtils.isEmpty(designer.mobile_phone) && !StringUtils.isEmpty(designer.wechat_id) && !StringUtils.isEmpty(designer.address) && !StringUtils.isEmpty(designer.address_detail)) {
                            if (designer.idcard != null && designer.idcard.size() > 0) {
                                canSubmit = true;
                            }
                        }
                    }
                }

                if (canSubmit) {
                    pendingIntent = new Intent(VDesignerActivity.this, VDesignerStep2Activity.class);
                    // The whole designer, text fields and photo lists together, goes to the second
                    // step as the content extra.
                    pendingIntent.putExtra("content", designer);
                    startActivity(pendingIntent);
                } else {
                    ToastUtils.show(this, "请将信息填写完整！");
                }
                break;
        }
    }

    /**
     * Reads the apply type first, then seeds values with seven empty strings before initViews
     * runs, because initViews and saveForm use the fixed indexes 0-6 and ArrayList.set throws on
     * missing ones.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer);

        applyType = getIntent().getIntExtra("type", defaultType);

        for (int i = 0; i < 7; i++) {
            values.add("");
        }

        initViews();
    }

    /**
     * Handles the storage request (code 2) made from the photo-label dialog. When access is
     * granted, it opens the photo picker for the type saved in selectedPosition; otherwise it
     * shows a toast.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pendingIntent = new Intent(this, SelectPhotoActivity.class);
                pendingIntent.putExtra("type", selectedPosition);
                startActivity(pendingIntent);
            } else {
                ToastUtils.show(this, "请在应用管理中打开天天时装文件访问权限！");
            }
        }
    }

    /**
     * Picks up photo paths left in static AppConstants lists: goodsList adds ID photos, tagList
     * certification photos and uploadQueue licence photos. Each list is cleared after use, so a
     * later resume does not add the same paths twice. Only the first non-empty list is handled per
     * resume, because the branches form an else-if chain.
     */
    protected void onResume() {
        super.onResume();
        if (AppConstants.goodsList != null && AppConstants.goodsList.size() > 0) {
            for (int i = 0; i < AppConstants.goodsList.size(); i++) {
                DesignerPhoto photo = new DesignerPhoto();
                photo.photo = AppConstants.goodsList.get(i);
                photo.type = String.valueOf(1);
                photo.user_id = User.getCurrentUser().getUserId();
                identityPhotos.add(photo);
            }

            adapter.notifyDataSetChanged();
            AppConstants.goodsList.clear();
        } else if (AppConstants.tagList != null && AppConstants.tagList.size() > 0) {
            for (int i = 0; i < AppConstants.tagList.size(); i++) {
                DesignerPhoto photo = new DesignerPhoto();
                photo.photo = AppConstants.tagList.get(i);
                photo.type = String.valueOf(2);
                photo.user_id = User.getCurrentUser().getUserId();
                certPhotos.add(photo);
            }

            adapter.notifyDataSetChanged();
            AppConstants.tagList.clear();
        } else if (AppConstants.uploadQueue != null && AppConstants.uploadQueue.size() > 0) {
            for (int i = 0; i < AppConstants.uploadQueue.size(); i++) {
                DesignerPhoto photo = new DesignerPhoto();
                photo.photo = AppConstants.uploadQueue.get(i);
                photo.type = String.valueOf(3);
                photo.user_id = User.getCurrentUser().getUserId();
                licensePhotos.add(photo);
            }
            adapter.notifyDataSetChanged();
            AppConstants.uploadQueue.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initViews.
        localBroadcastManager.unregisterReceiver(receiver);
    }
}
