package teltador.android.mobitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainConsoleTest extends GatewayTestCase {

	static final List<String> LIVE = Arrays.asList("News 24|Round-the-clock news",
			"Sports Live|Live matches and results");

	@Test
	public void startListsLiveChannels() throws Exception {
		ListView list = launch().findViewById(R.id.channelsview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(LIVE, rows(list));
	}

	@Test
	public void menuReloadsVodAndDownloadChannels() throws Exception {
		MainConsole main = (MainConsole) launch();
		ListView list = main.findViewById(R.id.channelsview);
		waitFor(() -> rows(list).equals(LIVE));
		shadowOf(main).clickMenuItem(R.id.menu_vod);
		waitFor(() -> rows(list).equals(Arrays.asList("Movies On Demand|Films to watch any time")));
		shadowOf(main).clickMenuItem(R.id.menu_vod); // the same type again
		waitFor(() -> rows(list).equals(Arrays.asList("Movies On Demand|Films to watch any time")));
		shadowOf(main).clickMenuItem(R.id.menu_dwon);
		waitFor(() -> rows(list).equals(Arrays.asList("Downloads|Programmes to keep")));
	}

	@Test
	public void preferencesScreenStoresWhatTheAppReads() throws Exception {
		MainConsole main = (MainConsole) launch();
		shadowOf(main).clickMenuItem(R.id.menu_prefs);
		Intent next = shadowOf(main).getNextStartedActivity();
		AppPreferenceActivity prefs = Robolectric.buildActivity(AppPreferenceActivity.class, next).setup().get();
		((CheckBoxPreference) prefs.findPreference(main.getString(R.string.prefs_autodelete_key))).setChecked(true);
		((EditTextPreference) prefs.findPreference(main.getString(R.string.prefs_assetname_channelslist_key))).setText("channels.xml");
		assertTrue(main.prefsGetAutoDelete());
		assertEquals("channels.xml", main.prefsGetFilename());

		main.prefsSetFilename("other.xml");
		prefs = Robolectric.buildActivity(AppPreferenceActivity.class, next).setup().get();
		assertEquals("other.xml", ((EditTextPreference) prefs.findPreference(main.getString(R.string.prefs_assetname_channelslist_key))).getText());
	}

	static final String LOAD_FAILED = "Failed to load channels, Please ensure your WAP settings are correct";

	@Test
	public void failedLoadsShowOneToastAndListNothing() throws Exception {
		gateway.stop();
		Path liveOnly = Files.createTempFile("catalogue", ".tsv");
		Files.write(liveOnly, Files.readAllLines(Paths.get("stubs/catalogue.tsv")).stream()
				.filter(line -> line.startsWith("200\t")).collect(Collectors.toList()));
		startGateway(liveOnly);
		MainConsole main = (MainConsole) launch();
		ListView list = main.findViewById(R.id.channelsview);
		waitFor(() -> rows(list).equals(LIVE));
		// a reply without the OK code
		assertEquals(LOAD_FAILED, toastOf(() -> shadowOf(main).clickMenuItem(R.id.menu_vod)));
		assertEquals(0, list.getAdapter().getCount());

		// no reply at all
		gateway.stop();
		assertEquals(LOAD_FAILED, toastOf(() -> shadowOf(main).clickMenuItem(R.id.menu_live)));
		assertEquals(0, list.getAdapter().getCount());
	}
}
