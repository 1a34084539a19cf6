package teltador.android.mobitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest extends GatewayTestCase {

	static final String PLAY_FAILED = "Failed to play to this channel, please try in a few minutes";
	static final String SUBSCRIBE_FAILED = "Failed to subscribe for this product, please try again in a few minutes";

	/** Taps the first live channel, News 24, and opens the screen that the tap starts. */
	private TVChannelConsole openNews() throws Exception {
		Activity main = launch();
		ListView channels = main.findViewById(R.id.channelsview);
		waitFor(() -> channels.getChildCount() > 0);
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(TVChannelConsole.class, next).setup().get();
	}

	private void waitForView(Activity screen, String file) throws Exception {
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:" + gateway.port() + "/stream/" + file, view.getDataString());
	}

	@Test
	public void tapOnChannelListsItsProducts() throws Exception {
		TVChannelConsole console = openNews();
		assertEquals("News 24", ((TextView) console.findViewById(R.id.channel_name)).getText().toString());
		ListView products = console.findViewById(R.id.columnsview);
		waitFor(() -> products.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Headlines|Hourly news bulletin", "News Extra|Interviews and analysis"), rows(products));
	}

	@Test
	public void playOfFreeProductOpensItsUrl() throws Exception {
		TVChannelConsole console = openNews();
		choose(console.findViewById(R.id.columnsview), 0, "Play");
		waitForView(console, "F1001");
	}

	@Test
	public void subscribeLetsPlayPass() throws Exception {
		TVChannelConsole console = openNews();
		ListView products = console.findViewById(R.id.columnsview);
		choose(products, 1, "Subscribe");
		waitFor(() -> ShadowToast.showedToast("Product subscription successfully"));
		choose(products, 1, "Play");
		waitForView(console, "F1002");
	}

	private static TVChannelColumn product(String file, int chargetype, String order) {
		TVChannelColumn column = new TVChannelColumn();
		column.name = file;
		column.desc = "";
		column.contentid = file;
		column.columnindex = "P" + file;
		column.chargetype = chargetype;
		column.order = order;
		return column;
	}

	@Test
	public void playAndSubscribeRules() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("CHANNEL", "Rules")
				.putParcelableArrayListExtra("COLUMNS", new ArrayList<TVChannelColumn>(Arrays.asList(
						product("F1002", 1, "0"), product("F2001", 1, "1"), product("F9999", 0, "0"))));
		TVChannelConsole console = Robolectric.buildActivity(TVChannelConsole.class, intent).setup().get();
		ListView products = console.findViewById(R.id.columnsview);
		waitFor(() -> products.getChildCount() == 3);

		// unsubscribed charge type 1: refused at once, nothing sent
		choose(products, 0, "Play");
		assertEquals("You have not yet subscribed for this product", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(console).getNextStartedActivity());

		choose(products, 1, "Subscribe");
		assertEquals("You have already subscribed for this product", ShadowToast.getTextOfLatestToast());

		// a file the gateway doesn't know
		choose(products, 2, "Play");
		waitFor(() -> ShadowToast.showedToast(PLAY_FAILED));
		assertNull(shadowOf(console).getNextStartedActivity());
	}

	private static final String TWO_PRODUCTS = "{\"CONTENT\":["
			+ "{\"CONTENT_ID\":\"C3001\",\"PRODUCT_NAME\":\"Feature Film\",\"DESCRIPTION\":\"Tonight's feature\",\"PRODUCT_INDEX\":\"P3001\","
			+ "\"SUBFILEID\":\"F3001\",\"CHARGE_TYPE\":\"2\",\"ORDER\":\"0\",\"DWON_FEE\":\"0\",\"VOD_FEE\":\"5\"},"
			+ "{\"CONTENT_ID\":\"C1002\",\"PRODUCT_NAME\":\"News Extra\",\"DESCRIPTION\":\"Interviews and analysis\",\"PRODUCT_INDEX\":\"P1002\","
			+ "\"SUBFILEID\":\"F1002\",\"CHARGE_TYPE\":\"1\",\"ORDER\":\"0\",\"DWON_FEE\":\"0\",\"VOD_FEE\":\"2\"}]}";

	private TVChannelColumnConsole openColumns(String json) throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("CHANNEL", "Picks").putExtra("COLUMNS", json);
		TVChannelColumnConsole console = Robolectric.buildActivity(TVChannelColumnConsole.class, intent).setup().get();
		ListView products = console.findViewById(R.id.columnsview);
		waitFor(() -> products.getChildCount() > 0);
		return console;
	}

	@Test
	public void columnConsoleListsJsonProductsAndPlays() throws Exception {
		TVChannelColumnConsole console = openColumns(TWO_PRODUCTS);
		ListView products = console.findViewById(R.id.columnsview);
		assertEquals(Arrays.asList("Feature Film|Tonight's feature", "News Extra|Interviews and analysis"), rows(products));
		choose(products, 0, "Play");
		waitForView(console, "F3001");
	}

	@Test
	public void columnConsoleRules() throws Exception {
		// the gateway doesn't know the first product's file
		TVChannelColumnConsole console = openColumns(TWO_PRODUCTS.replace("F3001", "F9999"));
		ListView products = console.findViewById(R.id.columnsview);

		choose(products, 1, "Play");
		assertEquals("You have not yet subscribed for this product", ShadowToast.getTextOfLatestToast());
		assertEquals("Product subscription successfully", toastOf(() -> choose(products, 1, "Subscribe")));
		choose(products, 1, "Play");
		waitForView(console, "F1002");
		choose(products, 1, "Subscribe");
		assertEquals("You have already subscribed for this product", ShadowToast.getTextOfLatestToast());

		// a failed play after one that passed opens nothing
		assertEquals(PLAY_FAILED, toastOf(() -> choose(products, 0, "Play")));
		assertNull(shadowOf(console).getNextStartedActivity());
	}

	@Test
	public void unreachableGatewayShowsOneToast() throws Exception {
		ListView products = openNews().findViewById(R.id.columnsview);
		ListView picks = openColumns(TWO_PRODUCTS).findViewById(R.id.columnsview);
		gateway.stop();
		assertEquals(PLAY_FAILED, toastOf(() -> choose(products, 0, "Play")));
		assertEquals(SUBSCRIBE_FAILED, toastOf(() -> choose(products, 1, "Subscribe")));
		assertEquals(PLAY_FAILED, toastOf(() -> choose(picks, 0, "Play")));
		assertEquals(SUBSCRIBE_FAILED, toastOf(() -> choose(picks, 1, "Subscribe")));
	}
}
