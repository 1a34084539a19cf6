/*
 * Builds an XML content request that names a content type and a timestamp, posts it over HTTP to
 * the gateway, and returns the parsed JSON reply. Call buildContentRequest before
 * sendContentRequest, because Request starts empty and an empty body would be posted.
 */
package teltador.android.mobitv;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentRequest {

	String Host = System.getProperty("mobitv.gateway.host", "192.168.10.75");  // the mobitv.gateway.host/.port properties override it
	String Port = System.getProperty("mobitv.gateway.port", "80");
	String Url = "wap/MVS_ORDER_REQ";
	String Request = "";
	String ContentType="";

	RestJsonClient httpClient = new RestJsonClient(); // Service Client
	private JSONObject ResponseJSON = null;  // Response from webserver
	private static final String DEB_TAG = "Json_Android";  // Debug Tag

	// constructor
	public ContentRequest(String contenttype) {
		ContentType = contenttype;
	}
	
	public void buildContentRequest() {
		// ContentType goes between the tags as given, with no escaping. The timestamp is fixed
		// when this runs, not when the request is sent.
		Request = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>"
				+ "<MVS_CONTENT_REQ>"
				+ "<CONTENT_TYPE>" + ContentType +"</CONTENT_TYPE>" 
				+ "<TIMESTAMP>" + getTimeStamp() + "</TIMESTAMP>"
				+ "</MVS_CONTENT_REQ>";

	}

	public JSONObject sendContentRequest() throws JSONException {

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
