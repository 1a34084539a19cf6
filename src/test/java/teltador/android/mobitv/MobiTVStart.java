package teltador.android.mobitv;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README), not a test: launches MainConsole under Robolectric against the
 * gateway stand-in and prints each channel row the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MobiTVStart extends GatewayTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("Gateway stand-in on 127.0.0.1:" + gateway.port() + " (stubs/catalogue.tsv)");
		ListView list = launch().findViewById(R.id.channelsview);
		waitFor(() -> list.getAdapter().getCount() > 0 || ShadowToast.getLatestToast() != null);
		if (ShadowToast.getLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		for (String row : rows(list))
			System.out.println("Channel: " + row.replace("|", " - "));
	}
}
