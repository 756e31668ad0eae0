/*
 * Lists the user's addresses (type 1) or contacts (any other type) from sale_contact_list. A
 * tapped row goes back to the caller as the "value" extra with RESULT_OK. Each row's swipe menu
 * offers delete, which asks for confirmation and then calls sale_contact_remove, dropping the row
 * locally only on server code 0. It also offers edit, which opens ContactEditActivity with a copy
 * of the row. The right button opens the same editor for a new entry, and an editor result code of
 * 10001 triggers a reload.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.Contact;
import com.cysavik.model.JSONResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.List;

public class ContactChooseActivity extends AppCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	SwipeMenuListView listView;
	ImageButton backButton;
	TextView titleView;
	/**
	 * 1 means addresses; anything else means contacts. It picks the request parameter, the title,
	 * the row layout, and the type (1 or 2) sent to the editor.
	 */
	private int type = 1;
	Button actionButton;
	/**
	 * Null until the first successful load. ContactAdapter reads this field directly, so the list
	 * swapped in by loadContacts is picked up on notifyDataSetChanged.
	 */
	private List contacts;
	private ContactAdapter adapter;
	private Request request;
	private RequestBody params;
	private Contact editingContact;

	/**
	 * Menu items are added in order, so delete is index 0 and edit is index 1; onMenuItemClick
	 * switches on those indexes.
	 */
	private void setupSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(R.color.btn_gray_color);
				// Converts 60dp to px, multiplying before dividing so integer division does not
				// truncate early. For example, 60 * 480 / 160 = 180 px at 480 dpi.
				int width = (60 * CysavikApplication.screenDensityDpi) / 160;
				deleteItem.setWidth(width);
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);

				// create "edit" item
				SwipeMenuItem editItem = new SwipeMenuItem(
						getApplicationContext());
				editItem.setBackground(R.color.btn_red_color);
				width = (60 * CysavikApplication.screenDensityDpi) / 160;
				editItem.setWidth(width);
				editItem.setTitle("编辑");
				editItem.setTitleSize(18);
				editItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(editItem);
			}
		};

		// set creator
		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:

					final AlertDialog.Builder builder = new AlertDialog.Builder(
							ContactChooseActivity.this);
					builder.setTitle("提示");
					builder.setMessage("确定要删除吗？");
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// delete current contact which have been
									// selected

									params = new FormBody.Builder()
											.add("contact_id",
													((Contact) contacts.get(position))
															.getContactId())
											.build();
									// position is the row index at tap time, and the success
									// handler removes that same index.
									request = new Request.Builder()
											.post(params)
											.url(ApiUrls.buildV5Url("sale_contact_remove"))
											.build();
									RequestHelper
											.enqueueRequest(
													request,
													new MainThreadCallback(
															new ResultCallback() {

																public void handleSuccess(
																		String result) {
																	if (StringUtils
																			.isEmpty(result)) {
																		return;
																	}

																	com.google.gson.reflect.TypeToken<JSONResult> typeToken = new com.google.gson.reflect.TypeToken<JSONResult>() {
																	};
																	Type type = typeToken
																			.getType();
																	try {
																		Gson gson = new Gson();
																		JSONResult jsonResult = gson
																				.fromJson(
																						result,
																						type);
																		// Only code 0 removes the row. Other codes, an empty
																		// body or a parse error leave the list as it was.
																		if (jsonResult != null
																				&& jsonResult.code == 0) {
																			contacts.remove(position);
																			adapter.notifyDataSetChanged();
																		}
																	} catch (JsonParseException e) {
																		e.printStackTrace();
																	}
																}

																public void handleFailure(
																		String reqTag) {
																}

																@Override
																public void onReqFailed(
																		Object reqTag) {
																	handleFailure((String) reqTag);
																}

																@Override
																public void onReqSuccess(
																		Object reqTag) {
																	handleSuccess((String) reqTag);
																}
															}));
									// The dialog closes as soon as the request is queued; the
									// reply arrives later.
									dialog.dismiss();
								}
							});
					builder.show();
					break;
				case 1:
					// Copies six fields into a new Contact, so the editor gets a separate object
					// rather than the listed one.
					editingContact = new Contact();
					editingContact.setContactId(((Contact) contacts.get(position))
							.getContactId());
					editingContact.setCity(((Contact) contacts.get(position)).getCity());
					editingContact
							.setAddress(((Contact) contacts.get(position)).getAddress());
					editingContact.setFullname(((Contact) contacts.get(position))
							.getFullname());
					editingContact.setZipcode(((Contact) contacts.get(position))
							.getZipcode());
					editingContact
							.setMobile(((Contact) contacts.get(position)).getMobile());

					Intent intent = new Intent();
					// The editor gets 1 for addresses and 2 for any other type.
					intent.putExtra("type", type == 1 ? 1 : 2);
					intent.putExtra("contact_data", editingContact);
					intent.setClass(ContactChooseActivity.this,
							ContactEditActivity.class);
					startActivityForResult(intent, 0);
					break;
				}
				return false;
			}
		});
	}

	void loadContacts() {
		// The server selects the list kind from this value: "address" for type 1, "contact"
		// otherwise.
		params = new FormBody.Builder().add("type", type == 1 ? "address" : "contact").build();
		request = new Request.Builder().post(params).url(ApiUrls.buildV5Url("sale_contact_list")).build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(
				new ResultCallback() {

					public void handleSuccess(String data) {
						if (StringUtils.isEmpty(data)) {
							return;
						}

						Type type = new TypeToken<JSONResult<List<Contact>>>() {
						}.getType();
						JSONResult<List<Contact>> result;
						try {
							result = new Gson().fromJson(
									data, type);
						} catch (JsonParseException e) {
							e.printStackTrace();
							return;
						}
						// On success the whole list is replaced. A null data leaves getCount at 0.
						if (result != null && result.code == 0) {
							contacts = result.data;
							adapter.notifyDataSetChanged();
						}
					}

					public void handleFailure(String string) {
					}

					@Override
					public void onReqFailed(Object jsonParams) {
						handleFailure((String) jsonParams);
					}

					@Override
					public void onReqSuccess(Object jsonParams) {
						handleSuccess((String) jsonParams);
					}

				}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is used for both add and edit. The list reloads only when the editor
		// reports code 10001; other codes change nothing.
		if (resultCode == RESULT_OK && requestCode == 0) {
			int code = data.getIntExtra("code", 0);
			if (code == 10001) {
				loadContacts();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			Intent intent = new Intent();
			intent.putExtra("type", type == 1 ? 1 : 2);
			intent.setClass(this, ContactEditActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_choose);

		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("type", 1);
		} else {
			type = 1;
		}
		setupViews(type);
		loadContacts();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// position indexes contacts directly; no header views are added to this list.
		Contact contact = (Contact) contacts.get(position);
		if (contact != null) {
			// Reuses the launching intent, so its extras go back together with "value".
			Intent intent = getIntent();
			if (intent == null) {
				intent = new Intent();
			}
			intent.putExtra("value", contact);
			setResult(RESULT_OK, intent);
			this.finish();
		}
	}

	/**
	 * Runs before loadContacts, so the adapter exists by the time the first reply arrives.
	 */
	void setupViews(int type) {
		listView = (SwipeMenuListView) findViewById(R.id.contacts_listview);
		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.title);
		actionButton = (Button) findViewById(R.id.right_button);
		actionButton.setText(R.string.add_new);
		actionButton.setOnClickListener(this);

		if (type == 1) {
			titleView.setText(R.string.contact_address);
		} else {
			titleView.setText(R.string.contact_person);
			actionButton.setText(R.string.add_new_or_modify_contact);
		}
		listView.setOnItemClickListener(this);

		adapter = new ContactAdapter(this);
		listView.setAdapter(adapter);
		setupSwipeMenu();

	}

	private class ContactAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		class ContactViewHolder {

			public TextView nameText;
			public TextView phoneText, addressText;
		}

		public ContactAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (contacts != null) {
				return contacts.size();
			} else {
				return 0;
			}
		}

		/**
		 * Returns null and id 0; getView and onItemClick read rows from contacts instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactViewHolder holder = null;
			View view = convertView;

			if (view == null) {

				holder = new ContactViewHolder();
				view = inflater.inflate(R.layout.item_contact_list, null);
				holder.nameText = (TextView) view.findViewById(R.id.name_text);
				holder.phoneText = (TextView) view.findViewById(R.id.phone_text);
				holder.addressText = (TextView) view
						.findViewById(R.id.address_text);
				view.setTag(holder);
			} else {
				holder = (ContactViewHolder) view.getTag();
			}
			Contact contact = (Contact) ContactChooseActivity.this.contacts
					.get(position);
			// This is the activity's type field. Address rows show "city address" joined by a
			// space, and a null part prints as "null". Contact mode hides the address text, and
			// since type is fixed for the activity's life, recycled views never need it shown
			// again.
			if (type == 1) {
				holder.nameText.setText(contact.getFullname());
				holder.phoneText.setText(contact.getMobile());

				String city = contact.getCity();
				String address = contact.getAddress();
				String addr = String.format("%s %s", city, address);
				holder.addressText.setText(addr);
			} else {
				holder.nameText.setText(contact.getFullname());
				holder.phoneText.setText(contact.getMobile());
				holder.addressText.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
