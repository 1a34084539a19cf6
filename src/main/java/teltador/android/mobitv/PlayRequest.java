/*
 * Builds an XML file-play request carrying a file id, a content type and a timestamp, posts it
 * over HTTP to wap/MVS_FILEPLAY_REQ on the gateway, and returns the parsed JSON reply.
 * buildPlayRequest must run before sendPlayRequest, since Request starts empty.
 */
package teltador.android.mobitv;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayRequest {

	String Host = System.getProperty("mobitv.gateway.host", "192.168.10.75");
	String Port = System.getProperty("mobitv.gateway.port", "80");
	String Url = "wap/MVS_FILEPLAY_REQ";
	String Request = "";
	String FileID="";
	String ContentType="";

	RestJsonClient httpClient = new RestJsonClient(); // Service Client
	private JSONObject ResponseJSON = null;  // Response from webserver

	// constructor
	public PlayRequest(String fileid, String contenttype) {
		FileID = fileid;
		ContentType = contenttype;
	}
	public void buildPlayRequest() {
		// FileID and ContentType are inserted as given, unescaped. Calling this again rebuilds
		// Request with a fresh timestamp.
		Request = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>"
				+ "<MVS_FILEPLAY_REQ>"
				+ "<FILE_ID>" + FileID +"</FILE_ID>" 
				+ "<CONTENT_TYPE>" + ContentType + "</CONTENT_TYPE >"
				+ "<TIMESTAMP>" + getTimeStamp() + "</TIMESTAMP>"
				+ "</MVS_FILEPLAY_REQ>";
	}

	public JSONObject sendPlayRequest() throws JSONException {

		// Host and Port come from the mobitv.gateway.host and mobitv.gateway.port system
		// properties when they are set, read once when the object is built.
		String RequestUrl = "http://" + Host + ":" + Port + "/" + Url;// server
		ResponseJSON = RestJsonClient.postRequest(RequestUrl, Request);
		return ResponseJSON;

	}

	// Get time stamp for request
	private String getTimeStamp() {
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		String TimeStamp = sdfDate.format(now);
		return TimeStamp;

	}
}
