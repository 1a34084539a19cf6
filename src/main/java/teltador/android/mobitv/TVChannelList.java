/*
 * Turns a JSON array of content rows into channels, each carrying the columns built from its rows.
 * The first pass makes one channel per run of adjacent rows with the same CHANNEL_INDEX. The
 * second pass rescans the whole array for each channel and builds a column from every row with a
 * matching index, reading nested PRODUCT and FILELIST.FILE.SUBFILELIST objects. Any JSONException
 * clears the list and returns null. channellist is not cleared at the start of a call, so a second
 * call on one instance appends to the earlier result.
 */
package teltador.android.mobitv;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVChannelList { 

	JSONObject json;
	JSONArray ContentObjectArray;
	
	ArrayList<TVChannel> channellist = new ArrayList<TVChannel>();
	ArrayList<TVChannelColumn> columnlist;
	
	/**
	 * Holds the previous row's channel index, so duplicates are dropped only between adjacent
	 * rows. Indices 5,5,7,5 give channels 5,7,5. Each call starts it at "0" again, so a leading
	 * row with index "0" is skipped.
	 */
	String ChannelIndexFilter = "0"; 
		
	
	/**
	 * Work grows with channels times rows, because each channel scans every row. For indices 5,7,5
	 * the first and third channels each get the columns from rows 0 and 2.
	 */
	public ArrayList<TVChannel> listSelectAll(JSONArray Array){
		
        try {
            
        	ContentObjectArray = Array;
        	// Reset per call so the first row is compared with "0".
        	ChannelIndexFilter = "0";
	        
        int length = ContentObjectArray.length();
        int i;
            for(i=0;i<length;i++){
            	
            	 JSONObject o = ContentObjectArray.getJSONObject(i);
            	 
            	 String channelid  = o.getString("CHANNEL_INDEX");
            	
                 String name = o.getString("CHANNEL_NAME");
                 String desc = o.getString("DESCCN");
                 
                 TVChannel channel = new TVChannel();
                 channel.channelid = channelid ;
                 channel.name = name;
                 channel.desc = desc;
                 
                 // Only a change of index from the previous row starts a new channel.
                 if(!channelid.equalsIgnoreCase(ChannelIndexFilter)){
                	 channellist.add(channel);
                 }
                 
                 ChannelIndexFilter = channelid;
                 

             }
            
            if(channellist!=null){	        
		        	for(i=0; i<channellist.size(); i++){
		        			TVChannel channel = channellist.get(i);
		        			
		        			String channelindex = channel.channelid;
	               		     int contentlength = ContentObjectArray.length();
	            		         
	            		     // A fresh list per channel, so channels never share column lists.
	            		     columnlist = new ArrayList<TVChannelColumn>();
	            		         
					         for(int j=0; j<contentlength; j++){
					        	 
					        	 JSONObject columnObject = ContentObjectArray.getJSONObject(j);
					        	 
					        	 String channelid = columnObject.getString("CHANNEL_INDEX");
				            	 
				        		 // Compared ignoring case, the same test as the first pass.
				        		 if(channelindex.equalsIgnoreCase(channelid)){
				        			 
				        			 // A missing nested key throws JSONException, which ends the
				        			 // build: the channels built so far are dropped and null is
				        			 // returned.
				        			 JSONObject ProductObject = columnObject.getJSONObject("PRODUCT");
				        			 JSONObject FileListObject = columnObject.getJSONObject("FILELIST");
				        			 JSONObject FileObject = FileListObject.getJSONObject("FILE");
				        			 JSONObject SubFileListObject = FileObject.getJSONObject("SUBFILELIST");
				        			 
				        			 String columnid  = columnObject.getString("CONTENT_ID");
				        			 String name = ProductObject.getString("PRODUCT_NAME");
				                     String desc = ProductObject.getString("DESCRIPTION");
				                     String columnindex = ProductObject.getString("PRODUCT_INDEX");
				                     String contentid = SubFileListObject.getString("SUBFILEID");
				                     String chargetype = ProductObject.getString("CHARGE_TYPE");
				                     String order= ProductObject.getString("ORDER");
				                     String dwonfee= ProductObject.getString("DWON_FEE");
				                     String vodfee= ProductObject.getString("VOD_FEE");
				                     
				                     TVChannelColumn column = new TVChannelColumn();
				                     column.columnid = columnid; 
				                     column.name = name;
				                     column.desc = desc;
				                     column.columnindex = columnindex;
				                     column.contentid = contentid;
				                     // A non-numeric CHARGE_TYPE throws NumberFormatException,
				                     // which the JSONException handler below does not catch, so it
				                     // leaves the method.
				                     column.chargetype = Integer.parseInt(chargetype);
				                     column.order = order;
				                     // Starts empty; the console fills it in when a play request
				                     // succeeds.
				                     column.url = "";
				                     column.dwonfee = dwonfee;
				                     column.vodfee = vodfee;		
				                     columnlist.add(column);
				               }        
					         } 
		                     channel.columns = columnlist;
		                     channellist.set(i, channel);
		        	}
        	}

            } catch (JSONException e) {
                e.printStackTrace();
                // Clearing before returning null drops the partly built channels together with any
                // from earlier calls.
                channellist.clear();
                return null;
            }
            
	 return channellist;
   	}
	
	
}
