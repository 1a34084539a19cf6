/*
 * Turns the JSON string of a channel's columns into TVChannelColumn objects, reading each element
 * of the top-level CONTENT array field by field.
 */
package teltador.android.mobitv;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVChannelColumnList {

	public TVChannelColumnList() {
		super();
	}

	/**
	 * Returns the columns parsed so far when a JSONException occurs. Unparseable input or a
	 * missing CONTENT gives an empty list, and a missing key in element 3 keeps elements 0 to 2. A
	 * non-numeric CHARGE_TYPE throws NumberFormatException out of the method.
	 */
	public ArrayList<TVChannelColumn> listSelectAll(String input) {
		// Deserialize the input so that you get back the array.
		ArrayList<TVChannelColumn> list = new ArrayList<TVChannelColumn>();

		try {
			// Get Top Json Object
			JSONObject json = new JSONObject(input);

			JSONArray contentArray = json.getJSONArray("CONTENT");
			int numOfColumns = contentArray.length();
			// ////////// Get Column Object ///////////
			for (int loop = 0; loop < numOfColumns; loop++) {
				// /////// Get Each Column
				JSONObject messageObject = contentArray.getJSONObject(loop);

				String columnid = messageObject.getString("CONTENT_ID");
				String name = messageObject.getString("PRODUCT_NAME");
				String desc = messageObject.getString("DESCRIPTION");
				String columnindex = messageObject.getString("PRODUCT_INDEX");
				String contentid = messageObject.getString("SUBFILEID");
				String chargetype = messageObject.getString("CHARGE_TYPE");
				String order = messageObject.getString("ORDER");
				String dwonfee = messageObject.getString("DWON_FEE");
				String vodfee = messageObject.getString("VOD_FEE");

				TVChannelColumn TVColumn = new TVChannelColumn();
				TVColumn.columnid = columnid;
				TVColumn.name = name;
				TVColumn.desc = desc;
				TVColumn.columnindex = columnindex;
				TVColumn.contentid = contentid;
				// chargetype is the only field converted to a number; for example, "1" becomes 1,
				// which the console uses to offer Subscribe.
				TVColumn.chargetype = Integer.parseInt(chargetype);
				TVColumn.order = order;
				TVColumn.dwonfee = dwonfee;
				TVColumn.vodfee = vodfee;

				list.add(TVColumn);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
