package teltador.android.mobitv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP client: posts an XML request body to the gateway and reads the reply as JSON.
 */
public class RestJsonClient {

	/**
	 * A failed request, like a reply that is not JSON, throws JSONException, which the request
	 * classes hand on to their callers.
	 */
	public static JSONObject postRequest(String url, String body) throws JSONException {

		String reply;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, length);
			}
			in.close();
			connection.disconnect();
			reply = bytes.toString("UTF-8");
		} catch (IOException e) {
			throw new JSONException("Request to " + url + " failed: " + e);
		}
		return new JSONObject(reply);
	}
}
