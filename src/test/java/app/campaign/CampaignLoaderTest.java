/*
 * Tests the campaign loader under Robolectric against a local HTTP server that is started again
 * for each test. Each test fills the route table, then calls the loader's background, filter or
 * post-execute step directly and checks the result, the stored preferences or the menu's views.
 * The server counts requests by path, so a test can tell a cached answer from a real fetch. The
 * stored fetch time is moved back a day whenever a test needs the loader to fetch again.
 */
package app.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import com.cytaria.drop.R;
import com.cytaria.drop.activities.MainMenuActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class CampaignLoaderTest {

	/** The local campaign server: body by path (none: 404, "/fail": 500), and requests by path. */
	public static final Map<String, byte[]> routes = new ConcurrentHashMap<>();
	/**
	 * Request counts by path. The server's handler writes them while the test thread reads them,
	 * hence the concurrent maps.
	 */
	public static final Map<String, Integer> hits = new ConcurrentHashMap<>();
	public static String host;
	public static HttpServer server;

	/**
	 * Clears both maps so no routes or counts carry over from an earlier test. Binding to port 0
	 * lets the system pick a free port, and host is built from the port actually bound.
	 */
	public static void serve() throws Exception {
		routes.clear();
		hits.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String p = x.getRequestURI().getPath();
			hits.merge(p, 1, Integer::sum);
			// A path without a route still gets a one-byte body, sent with a 404.
			byte[] b = routes.getOrDefault(p, new byte[1]);
			// "/fail" answers 500 even if a body is routed for it; other routed paths answer 200.
			x.sendResponseHeaders(p.equals("/fail") ? 500 : routes.containsKey(p) ? 200 : 404, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		host = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** A campaign ending in the given number of days, its icon on the local server. */
	public static String json(String id, int days, int engagementMin) {
		// Only the day is kept, counted from now. A negative count gives a past day, so days -1
		// ends yesterday. The product is long, so large counts do not overflow.
		String end = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + days * DateUtils.DAY_IN_MILLIS));
		// A null id leaves the id key out entirely rather than writing null.
		return "{" + (id == null ? "" : "\"id\":\"" + id + "\",") + "\"image_url\":\"" + host + "/icon.png\",\"title\":\"Title\",\"sub_title\":\"Sub\","
				+ "\"link\":\"https://example.org/game\",\"end_date\":\"" + end + "\",\"engagement_min\":" + engagementMin + "}";
	}

	MainMenuActivity menu;
	CampaignLoader loader;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		serve();
		menu = Robolectric.buildActivity(MainMenuActivity.class).create().get();
		// prefs is taken from the loader itself, so the test reads and writes the very store the
		// loader uses.
		loader = new CampaignLoader(menu, menu);
		prefs = loader.prefs;
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	Campaign load(String path) {
		// Runs the fetch synchronously on the test thread, against the given path on the local
		// server.
		return (Campaign) loader.doInBackground(new String[] {host + path, "2"});
	}

	void dayPassed() {
		// Puts the last fetch a day and a second in the past, just beyond a full day, so the next
		// load fetches again.
		prefs.edit().putLong("lastFetchTime", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS - 1000).commit();
	}

	@Test
	public void fetchesAtMostOnceADay() {
		routes.put("/c", json("a", 3, 0).getBytes());
		assertEquals("a", load("/c").id);
		routes.put("/c", json("b", 3, 0).getBytes());
		assertEquals("a", load("/c").id);
		// The second load was answered from the cache, so "b" was never requested.
		assertEquals(1, (int) hits.get("/c"));
		dayPassed();
		assertEquals("b", load("/c").id);
	}

	@Test
	public void failedOrBadFetchFallsBackToTheLastGoodJson() {
		routes.put("/c", json("a", 3, 0).getBytes());
		load("/c");
		String good = prefs.getString("jsonCache", null);
		// A truncated body that cannot parse as a campaign. The load still returns "a", and the
		// stored JSON stays the earlier good one.
		routes.put("/c", "{\"title\":".getBytes());
		dayPassed();
		assertEquals("a", load("/c").id);
		assertEquals(good, prefs.getString("jsonCache", null));
		dayPassed();
		// A 500 answer also falls back to the cached campaign.
		assertEquals("a", load("/fail").id);
	}

	@Test
	public void missingResourceClearsTheCache() {
		routes.put("/c", json("a", 3, 0).getBytes());
		load("/c");
		dayPassed();
		// Unlike a failure, a 404 returns no campaign and removes the cached JSON.
		assertNull(load("/gone"));
		assertNull(prefs.getString("jsonCache", null));
	}

	@Test
	public void iconThatIsNoImageIsNotCachedAndIsFetchedAgain() throws Exception {
		final ImageView view = menu.findViewById(R.id.moreGamesIcon);
		final String[] input = {host + "/icon.png", "icon"};
		// As on a device, a body that is no image decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		routes.put("/icon.png", "no image".getBytes());
		// The first body is no image, so the result is null. The real PNG from the resources then
		// decodes, which shows the failed body was not kept.
		assertNull(new BitmapLoader(new ImageViewHolder(view)).doInBackground(input));
		routes.put("/icon.png", Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/ball_g.png")));
		assertNotNull(new BitmapLoader(new ImageViewHolder(view)).doInBackground(input));
	}

	@Test
	public void dropsExpiredTooDemandingAndDismissedCampaigns() throws Exception {
		// Ended a day ago, so it is dropped.
		assertNull(loader.filterCampaign(CampaignLoader.parseCampaign(json("a", -1, 0)), 2));
		Campaign c = CampaignLoader.parseCampaign(json("a", 3, 3));
		// An engagement minimum of 3 is above the given 2, so the campaign is dropped. With 3
		// given, the same object is returned.
		assertNull(loader.filterCampaign(c, 2));
		assertSame(c, loader.filterCampaign(c, 3));
		// A dismissal stored under the campaign's id drops it even when every other check passes.
		prefs.edit().putLong("dismiss_id_a", 1).commit();
		assertNull(loader.filterCampaign(c, 3));
	}

	@Test
	public void campaignWithoutIdOrSubtitleShowsNoCloseButtonOrSubtitle() {
		// The id and subtitle are null; the other views must hide because of them.
		loader.onPostExecute(new Campaign(null, host + "/icon.png", "Title", null, "https://example.org/game", "", 0));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.moreGamesButton).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.closeCampaignButton).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.subTitle).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.subTitlePadding).getVisibility());
	}
}
