/*
 * Shows the columns of one TV channel, passed in through the launching Intent, in a list, and lets
 * the user play or subscribe to a column from a long-press context menu. onCreate reads the
 * channel name and the parcelable column list, binds that list to the inner adapter and registers
 * the list view for the context menu. Play and Subscribe each open a progress dialog, send a
 * request on a background thread, read a status code from the reply's "MVS_ORDER_RSP" object and
 * report back through runOnUiThread. The adapter and both menu handlers index the same columns
 * list by row position, so that list must match what the view shows. The preference helpers read
 * and write two keys in the default shared preferences through the static application context that
 * onCreate sets first.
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

public class TVChannelConsole extends Activity {
	
	
	/**
	 * Its adapter is replaced each time loadTVChannelColumns runs, and onContextItemSelected reads
	 * item ids back through it.
	 */
	private ListView listView;
    /**
     * Dialog of the latest Play or Subscribe request; each handled exit of the request threads
     * dismisses it.
     */
    private ProgressDialog progress;
    private TVChannelColumnList columnList;
    /**
     * Replaced in onCreate by the Intent's COLUMNS list, so the empty initial list is only seen
     * before then; row positions in the view index this list.
     */
    private ArrayList<TVChannelColumn> columns = new ArrayList<TVChannelColumn>(); 

	/**
	 * Rebuilt by loadTVChannelColumns; it wraps the same columns list object rather than a copy of
	 * it.
	 */
	private TVChannelColumnArrayAdapter DataArrayAdapter;

    // Static data members
    private static Context appContext;					// the Application's context


    // Data members
    private String Channel;
    private String columnsJSON;
    /**
     * Log tag for the play response code.
     */
    private static final String DEB_TAG = "Json_Android";

    // DB data members
    private DBHelper dbHelper;

    /**
     * appContext is set before prefsGetAutoDelete and loadTVChannelColumns run, since both read
     * it.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Held statically so the preference helpers and the worker thread's exception log can
		// reach it.
		appContext = getApplicationContext();

        setContentView(R.layout.column_list);

        Intent i = getIntent();

        // Getting Channel
        Channel = i.getStringExtra("CHANNEL");
        // This list object is shared by the adapter and both context-menu handlers; edits to a
        // column here show up in all of them.
        columns = i.getParcelableArrayListExtra("COLUMNS");
        TextView ChannelText = (TextView) findViewById(R.id.channel_name);
        		ChannelText.setText(Channel);

		listView = (ListView) findViewById(R.id.columnsview);
        DataArrayAdapter = new TVChannelColumnArrayAdapter(this, R.layout.column_layout, columns);
        listView.setAdapter(DataArrayAdapter);
        // Without registration a long press on a row would not call onCreateContextMenu.
        registerForContextMenu(listView);
        
        prefsGetAutoDelete();
        // Used by saveData and updateData.
        dbHelper = new DBHelper(this);

        columnList = new TVChannelColumnList();
		Log.e("Teltador Live", "App started");
		loadTVChannelColumns();
	}
	
	/**
	 * Starts a thread whose only work is to post a runnable to the UI thread, where a new adapter
	 * over the current columns list is built and set on listView. Called from onCreate, saveData
	 * and updateData.
	 */
	private void loadTVChannelColumns()
    {
        Thread thread = new Thread()
        {
           @Override
           public void run() {
              try {
                 // The ListView and its adapter may only be changed on the UI thread, so the
                 // rebinding is posted there.
                 TVChannelConsole.this.runOnUiThread(new Runnable(){
			        @Override
			        public void run(){
                        DataArrayAdapter = new TVChannelColumnArrayAdapter(TVChannelConsole.this, R.layout.column_layout, columns);
                        listView.setAdapter(DataArrayAdapter);

			            DataArrayAdapter.notifyDataSetChanged();	// fire onChange to update all other user interface intents that are dependent on this data source
			        }
			    });
              } catch (Exception e) {
                 // appContext is static and set in onCreate, so it is available to this thread.
                 Log.d(appContext.getString(R.string.app_name), "Exception: " + e);
              }
           }
        };
        thread.start();
    }
	
	/**
	 * Builds the long-press menu for a row: the header is the column's name, Play is always added,
	 * and Subscribe only when the column's order is non-empty. For example, order "0" gives Play
	 * and Subscribe, while order "" gives Play only.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
	    super.onCreateContextMenu(menu, v, menuInfo); 

		int id = v.getId();
	    // Only the registered column list gets items; other views get just what super added.
	    if (id == R.id.columnsview) 
	    {
		    // For an AdapterView the menu info is an AdapterContextMenuInfo, whose position is the
		    // row index into columns.
		    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		    TVChannelColumn column = columns.get(info.position);

		    menu.setHeaderTitle(column.name);
	    	
	    	// Add menu items
		    menu.add(0, CONTEXT_MENU_PLAY_ITEM, 0, "Play");
	    
	    	// Order
	    	if(!column.order.equalsIgnoreCase("")){
			    menu.add(0, CONTEXT_MENU_ORDER_ITEM, 0, "Subscribe");
	    	}
	    }
	}


	/**
	 * These ids must match the ones passed to menu.add, because onContextItemSelected switches on
	 * them. UPDATE shares its value with ORDER.
	 */
	final int CONTEXT_MENU_PLAY_ITEM = Menu.FIRST;
	final int CONTEXT_MENU_ORDER_ITEM = Menu.FIRST + 1;
	final int CONTEXT_MENU_UPDATE_ITEM = Menu.FIRST + 1;
	final int CONTEXT_MENU_DELETE_ITEM = Menu.FIRST + 2;

    String  ResponseCode = "";

    /**
     * Play returns true straight away; Subscribe breaks out, so it and any unmatched id return
     * super's result.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	boolean result = true;
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	Long columnId = listView.getAdapter().getItemId(info.position);

    	switch (item.getItemId()) 
    	{
		    case CONTEXT_MENU_PLAY_ITEM: // Play
            {
                final TVChannelColumn column = columns.get(info.position);

                // Plays when chargetype is anything other than 1, or when it is 1 and order is
                // "1". Example: chargetype 0 plays; chargetype 1 with order "0" shows the
                // not-subscribed toast; chargetype 1 with order "1" plays.
                if(column.chargetype > 1 || column.chargetype < 1
                    || (column.chargetype==1 && column.order.equalsIgnoreCase("1"))){
                   
                    showBusyCursor(true);

                    // Indeterminate dialog; the thread below dismisses it on each of its exits.
                    progress = ProgressDialog.show(TVChannelConsole.this, "Please wait...", "Loading Stream", true);

                    new Thread(){
                        // Thread-local fields: PlayURL is read later by the runnable posted on
                        // success.
                        JSONObject PlayResponse = null;
                        String PlayURL = "";
                        public void run() {
                            // Cleared first so a code left by an earlier request is not read as
                            // this one's result.
                            ResponseCode = "";
                            try
                            {
                                // Building or sending may throw JSONException; that path logs,
                                // dismisses the dialog and posts a failure toast.
                                PlayRequest play = new PlayRequest(column.contentid, "2");
                                play.buildPlayRequest();
                                PlayResponse = play.sendPlayRequest();

                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                                showBusyCursor(false);
                                progress.dismiss();
                                runOnUiThread(new Runnable(){
                                    public void run(){
                                        Toast.makeText(getApplicationContext(), "Failed to play to this channel, please try in a few minutes", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }

                            try{
                                    // Expected reply layout: MVS_ORDER_RSP holds a Status object
                                    // with code and a PLAY_URL string; any missing key ends in the
                                    // failure toast.
                                    JSONObject PlayResponseJSON = PlayResponse.getJSONObject("MVS_ORDER_RSP");
                                    JSONObject ResponseStatus = PlayResponseJSON.getJSONObject("Status");
                                    PlayURL = PlayResponseJSON.getString("PLAY_URL");
                                    ResponseCode = ResponseStatus.getString("code");
                                    Log.i(DEB_TAG, "Requesting " + ResponseCode);

                            }  catch (JSONException e)
                            {
                                //show the message
                                showBusyCursor(false);
                                progress.dismiss();

                                runOnUiThread(new Runnable(){
                                    public void run(){
                                        Toast.makeText(getApplicationContext(), "Failed to play to this channel, please try in a few minutes", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }

                        // Only the code "200" counts as success. Anything else takes the failure
                        // branch.
                        if(ResponseCode.equalsIgnoreCase("200")){
                            showBusyCursor(false);
                            progress.dismiss();

                            // Stored on the shared column object, so the URL stays with that list
                            // entry.
                            column.url = PlayURL;
                            runOnUiThread(new Runnable(){
                                public void run(){
                                    // ACTION_VIEW with the stream URI lets the system choose an
                                    // app that can open it.
                                    Uri uri = Uri.parse( PlayURL );
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            });

                        }else{
                            showBusyCursor(false);
                            progress.dismiss();

                            runOnUiThread(new Runnable(){
                                public void run(){
                                    Toast.makeText(getApplicationContext(), "Failed to play to this channel, please try in a few minutes", Toast.LENGTH_LONG).show();

                                }
                            });
                        }
                       
                        }
                    }.start();
                }else{
                    // Runs directly on the UI thread, since the menu handler is already there.
                    Toast.makeText(getApplicationContext(), "You have not yet subscribed for this product", Toast.LENGTH_LONG).show();
                }

			    // Returning true here skips super.onContextItemSelected.
			    return result;
            }
            case CONTEXT_MENU_ORDER_ITEM:
                final TVChannelColumn column = columns.get(info.position);
                // Acts only on order "0"; any other non-empty value, such as "1", gets the
                // already-subscribed toast.
                if (column.order.equalsIgnoreCase("0"))
                {
                    showBusyCursor(true);

                    progress = ProgressDialog.show(TVChannelConsole.this, "Please wait...", "Subscribing", true);

                    new Thread(){
                        JSONObject OrderResponse  = null;


                        public void run() {
                            ResponseCode = "";
                            try
                            {

                                // Subscription is keyed by the column's product index, not its
                                // content id.
                                OrderRequest order = new OrderRequest(column.columnindex, "1");
                                order.buildOrderRequest();
                                OrderResponse = order.sendOrderRequest();

                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                                showBusyCursor(false);
                                progress.dismiss();
                                runOnUiThread(new Runnable(){
                                    public void run(){
                                        Toast.makeText(getApplicationContext(), "Failed to subscribe for this product, please try again in a few minutes", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                            try{

                                    // Only the status code is read here; the order reply has no
                                    // URL field to parse.
                                    JSONObject OrderResponseJSON = OrderResponse.getJSONObject("MVS_ORDER_RSP");
                                    JSONObject ResponseStatus = OrderResponseJSON.getJSONObject("Status");
                                    ResponseCode = ResponseStatus.getString("code");


                            }
                            catch (JSONException e)
                            {
                                showBusyCursor(false);
                                progress.dismiss();

                                //show the message
                                runOnUiThread(new Runnable(){
                                    public void run(){
                                        Toast.makeText(getApplicationContext(), "Failed to subscribe for this product, please try again in a few minutes", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                        if(ResponseCode.equalsIgnoreCase("200")){
                            // Marks the column subscribed in memory, so a later Play passes the
                            // chargetype 1 check and a later Subscribe reports it is already
                            // subscribed.
                            column.order = "1";
                            showBusyCursor(false);
                            progress.dismiss();

                            runOnUiThread(new Runnable(){
                                public void run(){
                                    Toast.makeText(getApplicationContext(), "Product subscription successfully", Toast.LENGTH_LONG).show();
                                }
                            });

                        }else{
                            showBusyCursor(false);
                            progress.dismiss();

                            runOnUiThread(new Runnable(){
                                public void run(){
                                    Toast.makeText(getApplicationContext(), "Failed to subscribe for this product, please try again in a few minutes", Toast.LENGTH_LONG).show();
                                }
                            });

                        }

                        }
                    }.start();

                }else{
                    Toast.makeText(getApplicationContext(), "You have already subscribed for this product", Toast.LENGTH_LONG).show();

                }
                // After break, the result comes from super.onContextItemSelected, as it does for
                // any unmatched id.
                break;
		}
    	// Reached by Subscribe and by any id not handled above.
    	result = super.onContextItemSelected(item);
    	return result;
    }

	/**
	 * Makes a row id of "R" plus System.nanoTime(), e.g. "R123456789", inserts the row through
	 * dbHelper, confirms with a toast and rebinds the list.
	 */
	public void saveData(String station, String employees, String description)
    {
        String channelid = "R"+System.nanoTime();
        dbHelper.insert(channelid, station, employees, description);

        Log.e("Data Collector", "Data to Database Saved");
        Toast.makeText(getApplicationContext(), "Data has been saved", Toast.LENGTH_LONG).show();

        // Rebinds the adapter to the columns list on the UI thread.
        loadTVChannelColumns();
    }

    /**
     * Updates the row with the given id through dbHelper, confirms with a toast and rebinds the
     * list.
     */
    public void updateData(String channelid, String station, String employees, String description)
    {
        dbHelper.update(channelid, station, employees, description);
        Log.e("Data Collector", "Data to Database Updated");
        Toast.makeText(getApplicationContext(), "Data has been Updated", Toast.LENGTH_LONG).show();

        loadTVChannelColumns();
    }

    /**
     * Returns false both when the key is unset and when it holds a non-boolean value, since the
     * ClassCastException is swallowed.
     */
    public boolean prefsGetAutoDelete() {
        boolean v = false;

        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences( appContext );
        String key = appContext.getString(R.string.prefs_autodelete_key);
        try {
            v = sprefs.getBoolean(key, false);
        } catch (ClassCastException e) {
            ; // do nothing
        }

        return v;
    }

    /**
     * commit writes synchronously and returns a success flag, which this method does not pass on.
     */
    public void prefsSetAutoDelete(boolean v) {
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences( appContext );
        SharedPreferences.Editor e = sprefs.edit();
        String key = appContext.getString(R.string.prefs_autodelete_key);
        e.putBoolean(key, v);
        e.commit();
    }

    /**
     * Returns null when the key is unset or holds a non-string value.
     */
    public String prefsGetFilename() {
        String v = null;

        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences( appContext );
        String key = appContext.getString(R.string.prefs_assetname_channelslist_key);
        try {
            v = sprefs.getString(key, null);
        } catch (ClassCastException e) {
            ; // do nothing
        }

        return v;
    }

    /**
     * Writes the string under the channels-list key with a synchronous commit.
     */
    public void prefsSetFilename(String v) {
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences( appContext );
        SharedPreferences.Editor e = sprefs.edit();
        String key = appContext.getString(R.string.prefs_assetname_channelslist_key);
        e.putString(key, v);
        e.commit();
    }

    /**
     * Toggles the title bar's indeterminate progress indicator.
     */
    private void showBusyCursor(Boolean show) {
        setProgressBarIndeterminateVisibility(show);
    } // showBusyCursor

    /**
     * Shows a modal Notice dialog; the Ok handler is empty because the neutral button already
     * closes the dialog.
     */
    private void showAlertBox(String msg){
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle("Notice");
        alertbox.setMessage(msg);

        alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        alertbox.show();
    }


    // ----------------------Inner class start here---------------------------------------
    public class TVChannelColumnArrayAdapter extends ArrayAdapter<TVChannelColumn> {
		  /**
		   * Held next to the superclass's own copies so getView can read rows and the layout id
		   * directly.
		   */
		  private final Activity context;
		  private final ArrayList<TVChannelColumn> columns;
		  private int resourceId;

		  public TVChannelColumnArrayAdapter(Activity context, int resourceId, ArrayList<TVChannelColumn> columns) {
		    super(context, resourceId, columns);
		    this.context = context;
		    this.columns = columns;
		    this.resourceId = resourceId;
		  }

		  /**
		   * Reuses convertView when one is given and inflates the row layout only when it is null,
		   * then fills the label from the column's name and the sublabel from its desc.
		   */
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    View rowView = convertView;

		    if ( rowView==null ) {
			    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    // Inflated with a null parent, so the row is not attached here; the ListView adds
			    // it.
			    rowView = vi.inflate(resourceId, null);
		    }
		    
		    // fill data
            TVChannelColumn column = columns.get(position);

		    TextView rowTxt = (TextView) rowView.findViewById(R.id.row_label);
		    rowTxt.setText( column.name );

		    TextView rowDesc = (TextView) rowView.findViewById(R.id.row_sublabel);
            rowDesc.setText(column.desc);

		    return rowView;
		  }
		} // inner class
}
