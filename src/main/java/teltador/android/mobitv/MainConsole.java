/*
 * Shows a list of TV channels fetched from the gateway and opens a column view when one is tapped.
 * onCreate wires the list, opens the database helper and starts a load. loadTVChannels clears the
 * list, shows a progress dialog and works on a background thread: it sends a ContentRequest, reads
 * the status code and CONTENT array from the reply, turns the array into channels through
 * TVChannelList, and swaps in a new adapter on the UI thread. The options menu reloads with
 * another content type, opens preferences or exits, and the preference helpers use shared
 * preferences through the static application context.
 */
package teltador.android.mobitv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainConsole extends Activity {

	private static final String DEB_TAG = "Json_Android";  // Debug Tag
	/**
	 * Set in onCreate. The preference helpers and the worker thread's error log read it, so they
	 * rely on onCreate having run first.
	 */
	private static Context appContext;
	
	private TVChannelArrayAdapter DataArrayAdapter;
	
	/**
	 * showColumns indexes this list by the tapped position, so it must be the same list the
	 * current adapter shows. A successful load replaces it with the list handed to the new
	 * adapter.
	 */
	private ArrayList<TVChannel> channels = new ArrayList<TVChannel>();
	/**
	 * Written by the loading thread from the reply's CONTENT array, and kept from one load to the
	 * next.
	 */
	private JSONArray ContentObject;
	private String[] channelsArray;
	private TVChannelList channelList;
		
	private ListView listView;
	private DBHelper dbHelper;

	//context menu
	final int CONTEXT_MENU_PLAY_ITEM = Menu.FIRST;
	final int CONTEXT_MENU_ORDER_ITEM = Menu.FIRST + 1;
	final int CONTEXT_MENU_UPDATE_ITEM = Menu.FIRST + 1;
	final int CONTEXT_MENU_DELETE_ITEM = Menu.FIRST + 2;

	/**
	 * Status code of the latest reply; only "200" counts as success.
	 */
	String ResponseCode = "";
	private ProgressDialog progress;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();

		setContentView(R.layout.main);
		
		//Handle TVChannel Click Event
		listView = (ListView) findViewById(R.id.channelsview);
		// The first adapter wraps the empty channels list, so nothing shows until a load finishes.
		DataArrayAdapter = new TVChannelArrayAdapter(this, R.layout.rowlayout, channels);
		listView.setAdapter(DataArrayAdapter);
		listView.setClickable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	
		    	showColumns(position);
		    }
		});
			
		prefsGetAutoDelete();
		dbHelper = new DBHelper(this);
		channelList = new TVChannelList();
		Log.e("MobiTV Live", "App started");
	
		// "200" is the same content type the menu_live item requests.
		loadTVChannels("200");

	}	  

	private void showColumns(int position) {
		
		TVChannel channel = channels.get(position);
				
		Intent columnview = new Intent(this, TVChannelConsole.class);
		columnview.putExtra("CHANNEL", channel.name);	
		// The column list travels as Parcelables and relies on TVChannelColumn writing and reading
		// its fields in the same order.
		columnview.putParcelableArrayListExtra("COLUMNS", channel.columns);
		startActivity(columnview);  
	}
 /**
  * ContentType is final because the anonymous worker thread reads it. Every exit from that thread
  * calls progress.dismiss. Failures before and after parsing show the settings toast, while a null
  * ContentObject shows No Channels Available.
  */
 private void loadTVChannels(final String ContentType){
	 
	 // Old rows are cleared first so stale channels don't stay visible during the load.
	 DataArrayAdapter.clear(); 
	 DataArrayAdapter.notifyDataSetChanged();
	 
	 showBusyCursor(true); 
	 progress = ProgressDialog.show(this, "Please wait...", "Loading Channels", true);
	 
	 	new Thread() {
	       public void run() {
	    	 	   	    			    	    	
	   			// Reset on each load so a "200" from an earlier load can't pass the check below.
	   			ResponseCode = "";
	   			try {
	    			
	    			JSONObject ContentResponse = null;
	    			
	    			//build initial request and get response
	    			try{
		   				ContentRequest content = new ContentRequest(ContentType);
						content.buildContentRequest();		
						ContentResponse = content.sendContentRequest();	
						
	    			}catch(JSONException e){
	    				
	    				e.printStackTrace();
	    				showBusyCursor(false);
	    				progress.dismiss();
	    				runOnUiThread(new Runnable() {
	    					public void run() {
	    						Toast.makeText(MainConsole.this.getApplicationContext(), "Failed to load channels, Please ensure your WAP settings are correct", Toast.LENGTH_LONG).show();
	    					}
	    				});
	    				return;
	    			}

	    			//display response
					try{		    			
						
		    			   			
		    			// Expected shape is {"MVS_CONTENT_RSP": {"Status": {"code": "200"},
		    			// "CONTENT": [...]}}. A missing key or a wrong type throws JSONException
		    			// and ends the load with the settings toast.
		    			JSONObject ContentResponseJSON = ContentResponse.getJSONObject("MVS_CONTENT_RSP");	
		    			JSONObject ResponseStatus=ContentResponseJSON.getJSONObject("Status");
		    			ContentObject=ContentResponseJSON.getJSONArray("CONTENT");	    			
		    			// Android's getString coerces a number, so {"code": 200} also yields
		    			// "200".
		    			ResponseCode=ResponseStatus.getString("code");
			
		   					    		
		    // response could not be parsed
	    }catch (JSONException e) {
		    	
	    	showBusyCursor(false);
	    	progress.dismiss();
	    	runOnUiThread(new Runnable() { 
	    	    public void run() { 
	    	    	
	    	    	Toast.makeText(MainConsole.this.getApplicationContext(), "Failed to load channels, Please ensure your WAP settings are correct", Toast.LENGTH_LONG).show();	    	    	
	    	    } 
	    	});
	    	return;
	    }
	    			
	   		// For a numeric code, equalsIgnoreCase acts like equals. Any code other than "200"
	   		// gets the settings toast.
	   		if(ResponseCode.equalsIgnoreCase("200")){

	    	    		showBusyCursor(false); 
    	    			progress.dismiss();
	    	    	    			
    	    			if(ContentObject != null){

    	    				// TVChannelList turns the CONTENT array into channels on this worker
    	    				// thread. A null result leads to the settings toast.
    	    				final ArrayList<TVChannel> dbTVChannel = channelList.listSelectAll(ContentObject);    	    				
    	    				if(dbTVChannel!=null){
    	    					    	    		   
    	    					// Replaced here, off the UI thread and before the adapter swap, so
    	    					// showColumns finds the same list the new adapter displays.
    	    					channels = dbTVChannel;

    	    					runOnUiThread(new Runnable() { 
										    	    		    public void run() { 
										    	    		    	
										    	    		        // A new adapter is built on the UI thread because
										    	    		        // Android views may only be changed there.
										    	    		        DataArrayAdapter = new TVChannelArrayAdapter(MainConsole.this, R.layout.rowlayout, dbTVChannel);
										    	    		    	listView.setAdapter(DataArrayAdapter);	 
										    	    		    	DataArrayAdapter.notifyDataSetChanged();
										    	    		    } 
    	    					});
    	    				}else{
    	    					showBusyCursor(false); 	  	    			
    	    	    			progress.dismiss();
    	    					
        	    				runOnUiThread(new Runnable() { 
			    	    		    	public void run() {
			        	    				
			        	    				Toast.makeText(MainConsole.this.getApplicationContext(), "Failed to load channels, Please ensure your WAP settings are correct", Toast.LENGTH_LONG).show();
			        	    		    	
			        	    		    }
        	    				}); 	    				
        	    			} 	    				
    	    			} else {
    	    		    		// This branch runs only when ContentObject is null.
    	    		    		showBusyCursor(false); 	  	    			
    	    		    		progress.dismiss();
    	    		    		runOnUiThread(new Runnable() { 
								    	    		    public void run() { 
								    	    		    	
								    	    		    	Toast.makeText(MainConsole.this.getApplicationContext(), "No Channels Available", Toast.LENGTH_LONG).show();
								    	    		    	 
								    	    		    } 
								    	    		});  	        	    				
    	    			}
	   			}else{

	   				showBusyCursor(false); 	  	    			
		    		progress.dismiss();
					runOnUiThread(new Runnable() {
						
	    		    	public void run() {
	        	    				
	        	    				Toast.makeText(MainConsole.this.getApplicationContext(), "Failed to load channels, Please ensure your WAP settings are correct", Toast.LENGTH_LONG).show();
	        	    		    	
	        	    		    }
	        	    				});    
	   				  	    			
	   			}   			
	   			
	    		} catch (Exception e) {  
	    			
	    			// Reached by any other exception, such as a non-numeric CHARGE_TYPE. It only ends
	    			// the busy state and logs; no toast is shown.
	    			showBusyCursor(false); 	  	    			
	    			progress.dismiss();
	    			Log.d(appContext.getString(R.string.app_name), "Exception: " + e);
	            }    	
			
	       }
	 	}.start(); 	 
 }
 
 /// Handle Application menu - reload the channels

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);		
		getMenuInflater().inflate(R.menu.main_menu, menu);			
		Log.e("Data Collector", "menu created");		
		return true;
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// menu_live, menu_vod and menu_dwon reload with content types "200", "100" and "400". Each
		// of these calls starts a new worker thread.
		switch(item.getItemId()){
		
		case R.id.menu_live:
			
			loadTVChannels("200");
			break;

		case R.id.menu_vod:
			
			loadTVChannels("100");
			break;
			
		case R.id.menu_dwon:
			
			loadTVChannels("400");
			break;	
			
		case R.id.menu_prefs:
			
			Intent i = new Intent(this, AppPreferenceActivity.class);
			startActivity(i);	
			break;	
			
		case R.id.menu_exit:
			
			// System.exit ends the whole process without the usual Activity shutdown, so the break
			// after it never runs.
			System.exit(0);
			break;			
		}
		
		return true;
	}

	public void saveData(String station, String employees, String description){			 
		// The id is "R" plus System.nanoTime, for example "R123456789012", and it is stored in the
		// recordid column.
		String recordid = "R"+ System.nanoTime();
		dbHelper.insert(recordid, station, employees, description);
		
		Log.e("Data Collector", "Data to Database Saved");		
		Toast.makeText(this.getApplicationContext(), "Data has been saved", Toast.LENGTH_LONG).show();
	}

	public void updateData(String channelid, String station, String employees, String description){
		// channelid is matched against the recordid column; an id that matches no row updates
		// nothing.
		dbHelper.update(channelid, station, employees, description);
		
		Log.e("Data Collector", "Data to Database Updated");
		Toast.makeText(this.getApplicationContext(), "Data has been Updated", Toast.LENGTH_LONG).show();
	}		

	/**
	 * Returns null when the key is unset or holds a non-string value, since the ClassCastException
	 * is swallowed.
	 */
	public String prefsGetFilename() {
	    SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(appContext);
	    String key = appContext.getString(R.string.prefs_assetname_channelslist_key);
	    String v = null;
	    try {
	        v = sprefs.getString(key, null);
	    } catch (ClassCastException e) {
	    }
	    return v;
	}

	public void prefsSetFilename(String v) {
	    SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(appContext);
	    SharedPreferences.Editor e = sprefs.edit();
	    String key = appContext.getString(R.string.prefs_assetname_channelslist_key);
	    e.putString(key, v);
	    e.commit();
	}

	/**
	 * Returns false when the key is unset or not stored as a boolean.
	 */
	public boolean prefsGetAutoDelete() {
	    SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(appContext);
	    String key = appContext.getString(R.string.prefs_autodelete_key);
	    boolean v = false;
	    try {
	        v = sprefs.getBoolean(key, false);
	    } catch (ClassCastException e) {
	    }
	    return v;
	}

	public void prefsSetAutoDelete(boolean v) {
	    SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(appContext);
	    SharedPreferences.Editor e = sprefs.edit();
	    String key = appContext.getString(R.string.prefs_autodelete_key);
	    e.putBoolean(key, v);
	    e.commit();
	}
		
	private void showBusyCursor(Boolean show){
		setProgressBarIndeterminateVisibility(show);
	}
	
	private void showAlertBox(String msg){
		
		// Builds a one-button notice dialog. The Ok button's empty listener leaves closing to the
		// dialog's default behavior.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle("Notice");
        alertbox.setMessage(msg);
        alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        alertbox.show();				
	}
	
	/// rowlayout TVChannelArrayAdapter
	
	public class TVChannelArrayAdapter extends ArrayAdapter<TVChannel> {

	    private int resourceId;
        private final Activity context;
        private final ArrayList<TVChannel> channels;        

        /**
         * Keeps its own reference to the list, so getView reads rows from the exact list the
         * adapter was built with.
         */
        public TVChannelArrayAdapter(Activity context,int resourceId, ArrayList<TVChannel> channels) {
            super(context,resourceId, channels);
            this.context = context;
            this.channels = channels;  
            this.resourceId=resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

        	View rowView = convertView;
           
            // A recycled row is reused; a new one is inflated only when the ListView has none to
            // give.
            if (rowView == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = vi.inflate(resourceId, null);
            }
        	
            TVChannel channel = channels.get(position);

            TextView rowTxt = (TextView) rowView.findViewById(R.id.row_label);
            // name fills the main label and desc fills the sub label; a null value leaves that
            // label empty.
            rowTxt.setText(channel.name);
            
            TextView rowDesc = (TextView) rowView.findViewById(R.id.row_sublabel);
            rowDesc.setText(channel.desc);
        
            return rowView;
        }
    }
}
