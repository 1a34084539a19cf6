/*
 * Builds an XML order request carrying a product index, an order value and a timestamp, posts it
 * over HTTP to the gateway's wap/MVS_ORDER_REQ path, and returns the parsed JSON reply.
 * buildOrderRequest must run before sendOrderRequest, since Request starts empty.
 */
package teltador.android.mobitv;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderRequest {

	String Host = System.getProperty("mobitv.gateway.host", "192.168.10.75");
	String Port = System.getProperty("mobitv.gateway.port", "80");
	String Url = "wap/MVS_ORDER_REQ";
	String Request = "";
	String ColumnIndex="";
	String OrderType="";

	RestJsonClient httpClient = new RestJsonClient(); // Service Client
	private JSONObject ResponseJSON = null;  // Response from webserver

	// constructor
	public OrderRequest(String index, String ordertype) {
		ColumnIndex = index;
		OrderType = ordertype;
	}
	
	public void buildOrderRequest() {
		// ColumnIndex and OrderType go into PRODUCT_INDEX and ORDER as given, unescaped. The
		// timestamp is fixed when this runs.
		Request = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>"
				+ "<MVS_ORDER_REQ>"
				+ "<PRODUCT_INDEX>" + ColumnIndex +"</PRODUCT_INDEX>" 
				+ "<ORDER>" + OrderType + "</ORDER>"
				+ "<TIMESTAMP>" + getTimeStamp() + "</TIMESTAMP>"
				+ "</MVS_ORDER_REQ>";
	}

	public JSONObject sendOrderRequest() throws JSONException {

		// Host and Port come from the mobitv.gateway.host and mobitv.gateway.port system
		// properties when they are set, read once when the object is built.
		String RequestUrl = "http://" + Host + ":" + Port + "/" + Url;// server
		ResponseJSON = RestJsonClient.postRequest(RequestUrl, Request);
		return ResponseJSON;

	}

	// Get time stamp for request
	private String getTimeStamp() {
		// HH gives a 24-hour clock in the device's default time zone.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		String TimeStamp = sdfDate.format(now);
		return TimeStamp;

	}
}
