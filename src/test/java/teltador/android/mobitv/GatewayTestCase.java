package teltador.android.mobitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import gateway.MobileTVGateway;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the gateway stand-in of stubs/ on a free loopback port for each test and points the
 * request classes at it, and drives the app's screens as a user does.
 */
public abstract class GatewayTestCase {

	protected MobileTVGateway gateway;

	@Before
	public void startGateway() throws IOException {
		startGateway(Paths.get("stubs/catalogue.tsv"));
	}

	protected void startGateway(Path catalogue) throws IOException {
		gateway = new MobileTVGateway(0, catalogue);
		System.setProperty("mobitv.gateway.host", "127.0.0.1");
		System.setProperty("mobitv.gateway.port", String.valueOf(gateway.port()));
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	/** Starts the launcher activity that the manifest names, as Android does. */
	protected static Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Runs the main looper until done holds: the app's worker threads post back to it. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The rows a list shows, as "label|sublabel". */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.row_label)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.row_sublabel)).getText());
		}
		return rows;
	}

	/** Long-presses a row and picks an entry of the context menu that opens. */
	protected static void choose(ListView list, int position, String entry) {
		assertTrue(list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition())));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(entry)) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		fail("no " + entry + " in the menu");
	}

	/** Runs action, lets the app's workers finish, and returns the text of the one toast shown. */
	protected static String toastOf(Runnable action) throws InterruptedException {
		int before = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}
}
