/*
 * Shows the columns of one channel, passed in by the launching intent as a channel name and a JSON
 * string, in a list with a long-press menu for playing or subscribing. onCreate must run first: it
 * reads the extras, binds an adapter and starts loadTVChannelColumns, which parses the JSON on a
 * worker thread and swaps in a new adapter on the UI thread. The menu handlers look rows up by
 * list position in the shared columns field. They send a play or order request on a worker thread
 * and report the result through toasts or by opening the returned URL. Both request threads write
 * the shared ResponseCode and progress fields.
 */
package teltador.android.mobitv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TVChannelColumnConsole extends Activity {

	private TVChannelColumnList columnList;

	/**
	 * Reassigned by loadTVChannelColumns to the parsed list; the context menu handlers index it by
	 * list position, so it has to be the same list the adapter displays.
	 */
	private ArrayList<TVChannelColumn> columns = new ArrayList<TVChannelColumn>();

	/**
	 * The first adapter wraps the still-empty columns list, and it is replaced with a new adapter
	 * each time loading succeeds.
	 */
	private TVChannelColumnArrayAdapter DataArrayAdapter;
	/**
	 * Static and set in onCreate; the worker thread's logging and the preference helpers read it,
	 * so they depend on onCreate having run.
	 */
	private static Context appContext;

	private static final String DEB_TAG = "Json_Android";

	/**
	 * Holds the dialog shown while a play or order request runs; the worker thread dismisses it in
	 * each of its handled outcomes.
	 */
	private ProgressDialog progress;
	private String Channel;
	private String columnsJSON;
	private DBHelper dbHelper;
	private ListView listView;
	/**
	 * Item ids given to menu.add and matched again in onContextItemSelected.
	 */
	final int CONTEXT_MENU_PLAY_ITEM = Menu.FIRST;
	final int CONTEXT_MENU_ORDER_ITEM = Menu.FIRST + 1;
	final int CONTEXT_MENU_UPDATE_ITEM = Menu.FIRST + 1;
	final int CONTEXT_MENU_DELETE_ITEM = Menu.FIRST + 2;
	/**
	 * Status code of the latest play or order reply, written by the worker threads and compared
	 * against "200".
	 */
	String ResponseCode = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = getApplicationContext();

		// Read Intent Parameters
		setContentView(R.layout.column_list);
		// If the intent carries no extras this is null and the next line throws; the casts also
		// throw if CHANNEL or COLUMNS is not a String.
		Bundle extras = getIntent().getExtras();
		Channel = (String) extras.get("CHANNEL");
		columnsJSON = (String) extras.get("COLUMNS");
		
		
		TextView  ChannelText = (TextView)findViewById(R.id.channel_name);
		ChannelText.setText(Channel);

		// ///////// Data Array Adapter Linking /////////////
		listView = (ListView) findViewById(R.id.columnsview);
		// Binding an adapter over the empty list right away gives the ListView a data source
		// before parsing finishes.
		DataArrayAdapter = new TVChannelColumnArrayAdapter(this,
				R.layout.column_layout, columns);
		listView.setAdapter(DataArrayAdapter);
		// A long press on a row now calls onCreateContextMenu with this ListView as the view.
		registerForContextMenu(listView);

		////////// Auto DB Flush Options////////////////
		this.prefsGetAutoDelete();
		dbHelper = new DBHelper(this);

		// Data Class Call
		columnList = new TVChannelColumnList();
		Log.e("Teltador Live", "App started");
		loadTVChannelColumns();
	}

	/**
	 * Parses columnsJSON on a worker thread and, on success, replaces both the columns field and
	 * the adapter. listSelectAll returns an empty or partial list when the JSON is bad, so a
	 * malformed string empties the view rather than leaving it unchanged.
	 */
	private void loadTVChannelColumns() {
		new Thread() {
			public void run() {
				try {

					// Get Data
					final ArrayList<TVChannelColumn> dbTVChannelColumn = columnList
							.listSelectAll(columnsJSON);

					if (dbTVChannelColumn != null) {
						columns = dbTVChannelColumn;

						// The adapter and ListView may only be touched on the UI thread, so the
						// rebuild is posted there; the new adapter wraps the same list object just
						// stored in columns.
						runOnUiThread(new Runnable() {
							public void run() {

								DataArrayAdapter = new TVChannelColumnArrayAdapter(
										TVChannelColumnConsole.this,
										R.layout.column_layout, dbTVChannelColumn);

								listView.setAdapter(DataArrayAdapter);
								DataArrayAdapter.notifyDataSetChanged();
							}
						});
					}// close if
				} catch (Exception e) {
					// Catches what the parse lets through, such as NumberFormatException from a
					// non-numeric CHARGE_TYPE; the list then keeps its previous content.
					Log.d(appContext.getString(R.string.app_name),
							"Exception: " + e);
				}
			}
		}.start();
	}

	/**
	 * Builds the long-press menu for a row. Play is always offered, but Subscribe only when
	 * chargetype is 1. The header comes from the row found by position in columns.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.columnsview) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			TVChannelColumn column = columns.get(info.position);
			menu.setHeaderTitle(column.name);
			menu.add(0, CONTEXT_MENU_PLAY_ITEM, 0, "Play");
			if (column.chargetype == 1)
				menu.add(0, CONTEXT_MENU_ORDER_ITEM, 0, "Subscribe");
		}
	}

	/**
	 * Runs the chosen action for the long-pressed row. The Play case returns true itself, while
	 * the order case breaks and falls through to the superclass result.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Long id = listView.getAdapter().getItemId(info.position);
		switch (item.getItemId()) {
		case CONTEXT_MENU_PLAY_ITEM: {

			final TVChannelColumn column = columns.get(info.position);

			// Play is allowed when chargetype is above 1, or is 1 with order "1"; for example,
			// chargetype 1 with order "0" gets the not-subscribed toast and sends no request.
			if (column.chargetype > 1
					|| (column.chargetype == 1 && column.order
							.equalsIgnoreCase("1"))) {// Can be accessed

				showBusyCursor(true);
				progress = ProgressDialog.show(this, "Please wait...",
						"Processing Request", true);

				// The request runs on a worker thread; toasts and the viewer are posted back to the
				// UI thread.
				new Thread() {
					// Kept as thread fields rather than locals so the runnable that starts the
					// viewer can read PlayURL after it has been assigned.
					JSONObject PlayResponse = null;
					String PlayURL = "";

					public void run() {
						// Cleared so that a "200" left by an earlier request cannot pass for this one.
						ResponseCode = "";

						///// Send Request Here /////////////

						try {
							PlayRequest p = new PlayRequest(column.contentid, "2");
							p.buildPlayRequest();
							PlayResponse = p.sendPlayRequest();
						} catch (JSONException e) {
							e.printStackTrace();
							showBusyCursor(false);
							progress.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											"Failed to play to this channel, please try in a few minutes",
											Toast.LENGTH_LONG).show();
								}
							});
							return;
						}

						/// Send Response Parser Here

						try {
							// The reply must hold MVS_ORDER_RSP with a Status object and a
							// PLAY_URL string; any missing key throws JSONException and ends in
							// the failure toast.
							JSONObject PlayResponseJSON = PlayResponse
									.getJSONObject("MVS_ORDER_RSP");
							JSONObject ResponseStatus = PlayResponseJSON
									.getJSONObject("Status");
							PlayURL = PlayResponseJSON.getString("PLAY_URL");
							ResponseCode = ResponseStatus.getString("code");
							Log.i(DEB_TAG, "Requesting " + ResponseCode);
						} catch (JSONException e) {
							showBusyCursor(false);
							progress.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											"Failed to play to this channel, please try in a few minutes",
											Toast.LENGTH_LONG).show();
								}
							});
							return;
						}

						// Only code "200", matched without regard to case, opens the stream; any
						// other code shows the failure toast.
						if (ResponseCode.equalsIgnoreCase("200")) {

							showBusyCursor(false);
							progress.dismiss();

							// Stores the URL on the shared column object, so the list entry keeps
							// it after this request.
							column.url = PlayURL;
							runOnUiThread(new Runnable() {
								public void run() {
									// Hands the URL to whichever app handles ACTION_VIEW for that
									// URI; startActivity throws ActivityNotFoundException if none
									// does.
									Uri uri = Uri.parse(PlayURL);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							});
						} else {
							showBusyCursor(false);
							progress.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											"Failed to play to this channel, please try in a few minutes",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}.start();
			} else {
				Toast
						.makeText(getApplicationContext(),
								"You have not yet subscribed for this product",
								Toast.LENGTH_LONG).show();
			}
			return true;
		}
		case CONTEXT_MENU_ORDER_ITEM:
			final TVChannelColumn column = columns.get(info.position);
			// Only order "0" sends a request; any other value, including the "1" set after a
			// successful order, gets the already-subscribed toast.
			if (column.order.equalsIgnoreCase("0")) {// Can be Ordered

				showBusyCursor(true);
				progress = ProgressDialog.show(this, "Please wait...",
						"Processing Request", true);

				Log.i(DEB_TAG, "Requesting ");

				new Thread() {
					JSONObject OrderResponse = null;

					public void run() {
						ResponseCode = "";

						///// Send Request Here /////////////

						try {
							// The order is sent with columnindex, the PRODUCT_INDEX from the JSON,
							// whereas Play sends contentid.
							OrderRequest p = new OrderRequest(column.columnindex, "1");
							p.buildOrderRequest();
							OrderResponse = p.sendOrderRequest();
						} catch (JSONException e) {
							e.printStackTrace();
							showBusyCursor(false);
							progress.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast
											.makeText(
													getApplicationContext(),
													"Failed to subscribe for this product, please try again in a few minutes",
													Toast.LENGTH_LONG).show();
								}
							});
							return;
						}

						/// Send Response Parser Here

						try {
							// Only Status.code is read from an order reply; no URL is expected.
							JSONObject OrderResponseJSON = OrderResponse
									.getJSONObject("MVS_ORDER_RSP");
							JSONObject ResponseStatus = OrderResponseJSON
									.getJSONObject("Status");
							ResponseCode = ResponseStatus.getString("code");
						} catch (JSONException e) {
							showBusyCursor(false);
							progress.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast
											.makeText(
													getApplicationContext(),
													"Failed to subscribe for this product, please try again in a few minutes",
													Toast.LENGTH_LONG).show();
								}
							});
							return;
						}

						if (ResponseCode.equalsIgnoreCase("200")) {
							// Marks the column as ordered in memory, so Play now passes its check
							// for chargetype 1 and Subscribe reports it as already subscribed.
							column.order = "1";

							showBusyCursor(false);
							progress.dismiss();

							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(),
											"Product subscription successfully",
											Toast.LENGTH_LONG).show();
								}
							});
						} else {
							showBusyCursor(false);
							progress.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast
											.makeText(
													getApplicationContext(),
													"Failed to subscribe for this product, please try again in a few minutes",
													Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}.start();

			} else {
				Toast.makeText(getApplicationContext(),
						"You have already subscribed for this product",
						Toast.LENGTH_LONG).show();
			}

			break;
		}
		return super.onContextItemSelected(item);
	}

	/////////////// View Adapter ///////////////

	public class TVChannelColumnArrayAdapter extends
			ArrayAdapter<TVChannelColumn> {
		private final Activity context;
		private final ArrayList<TVChannelColumn> columns;
		private int resourceId;

		/**
		 * Keeps its own reference to the wrapped list so getView reads rows from it, while passing
		 * it to super lets ArrayAdapter report the count.
		 */
		public TVChannelColumnArrayAdapter(Activity context, int resourceId,
				ArrayList<TVChannelColumn> columns) {
			super(context, resourceId, columns);
			this.context = context;
			this.columns = columns;
			this.resourceId = resourceId;
		}

		/**
		 * Reuses convertView when the ListView offers a recycled row and inflates resourceId only
		 * otherwise, then fills the label and sublabel from the column at that position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = vi.inflate(resourceId, null);

			}

			TVChannelColumn column = columns.get(position);

			TextView rowTxt = (TextView) rowView.findViewById(R.id.row_label);
			rowTxt.setText(column.name);

			TextView rowDesc = (TextView) rowView
					.findViewById(R.id.row_sublabel);
			rowDesc.setText(column.desc);

			return rowView;
		}
	}

	public void saveData(String station, String employees, String description) {
		// Ids are "R" followed by System.nanoTime(), for example "R123456789", so two saves give
		// different ids unless the clock value repeats.
		String recordId = "R" + System.nanoTime();
		dbHelper.insert(recordId, station, employees, description);
		Log.e("Data Collector", "Data to Database Saved");
		Toast.makeText(getApplicationContext(), "Data has been saved",
				Toast.LENGTH_LONG).show();
		// Rebuilds the list after the database write, and so does updateData.
		loadTVChannelColumns();
	}

	public void updateData(String channelid, String station, String employees,
			String description) {
		dbHelper.update(channelid, station, employees, description);
		Log.e("Data Collector", "Data to Database Updated");
		Toast.makeText(getApplicationContext(), "Data has been Updated",
				Toast.LENGTH_LONG).show();
		loadTVChannelColumns();
	}

	/**
	 * Returns false both when the key is absent and when it holds a non-boolean value, which
	 * getBoolean signals with ClassCastException.
	 */
	public boolean prefsGetAutoDelete() {
		boolean rc = false;
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		String key = appContext.getString(R.string.prefs_autodelete_key);
		try {
			rc = sprefs.getBoolean(key, false);
		} catch (ClassCastException e) {
		}
		return rc;
	}

	public void prefsSetAutoDelete(boolean value) {
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor e = sprefs.edit();
		String key = appContext.getString(R.string.prefs_autodelete_key);
		e.putBoolean(key, value);
		// commit writes synchronously and returns whether it succeeded; that result is not checked
		// here.
		e.commit();
	}

	/**
	 * Returns null both when the key is absent and when it holds a non-string value.
	 */
	public String prefsGetFilename() {
		String rc = null;
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		String key = appContext
				.getString(R.string.prefs_assetname_channelslist_key);
		try {
			rc = sprefs.getString(key, null);
		} catch (ClassCastException e) {
		}
		return rc;
	}

	public void prefsSetFilename(String value) {
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor e = sprefs.edit();
		String key = appContext
				.getString(R.string.prefs_assetname_channelslist_key);
		e.putString(key, value);
		e.commit();
	}

	/**
	 * Shows the title-bar spinner while a play or order request runs, and hides it when the
	 * request ends.
	 */
	private void showBusyCursor(Boolean value) {
		// Set the progress bar visibility.
		setProgressBarIndeterminateVisibility(value);
	}

	/**
	 * The Ok button's listener does nothing, so the button simply closes the dialog.
	 */
	private void showAlertBox(String msg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("Notice");
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		alertbox.show();
	}

}
