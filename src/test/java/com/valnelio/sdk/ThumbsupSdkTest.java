/*
 * Robolectric tests that run the SDK against a local HTTP server, AdServer, which answers from
 * campaign JSON files. setUp installs a fresh meta-data bundle, so each test configures ServerUrl
 * and other settings by putting keys into meta. It also resets ThumbsupSdk's static client id and
 * show count. Helpers idle the main looper while waiting for background server replies, take the
 * next started Intent and build the page it names, and count the server's recorded request lines
 * by prefix.
 */
package com.valnelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.AdServer;

/** The SDK as a host app joins it: initSdk against the ad server's stand-in, then Open, Showing and the pages. */
@RunWith(RobolectricTestRunner.class)
public class ThumbsupSdkTest {
	/**
	 * Counts callback outcomes so tests can wait for them and assert on them.
	 */
	static class Recorder implements ThumbsupCallback {
		int successes, failures;
		public void onSuccess() { successes++; }
		public void onFailure() { failures++; }
	}

	Application app;
	Activity host;
	AdServer server;
	final Bundle meta = new Bundle();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Makes the test's bundle the app's meta-data, so keys put into meta act as ConfigUtils
		// settings.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		host = Robolectric.buildActivity(Activity.class).setup().get();
		ThumbsupSdk.clientId = ""; // a new process
		ThumbsupSdk.showCount = 0;
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	void startServer(Path campaign) throws Exception {
		// Port 0 lets the system pick a free port, and address() reports it for ServerUrl.
		server = new AdServer(0, campaign);
		meta.putString("ServerUrl", server.address());
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 10 seconds, idling the main looper first so that tasks
		// posted by background callbacks run before each check.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
		}
		throw new AssertionError("timed out");
	}

	long requests(String prefix) {
		// Recorded lines look like "POST /show show_aid=show-game-1", so a prefix can match the
		// path and the leading fields.
		return server.requests.stream().filter(r -> r.startsWith(prefix)).count();
	}

	boolean init() throws InterruptedException {
		Recorder result = new Recorder();
		ThumbsupSdk.initSdk(host, result, null);
		waitFor(() -> result.successes + result.failures > 0);
		// Only exactly one success counts as a passed init; a failure or a second success does
		// not.
		return result.successes == 1;
	}

	Intent nextStarted() {
		// Idling first runs posted startActivity calls, such as the one from thumbsupPage.show.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	<T extends Activity> T openPage(Class<T> page) {
		Intent intent = nextStarted();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		// The page is built from the Intent that was actually started, so it runs as it would when
		// launched.
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	void install(String... packageNames) {
		for (String packageName : packageNames) {
			PackageInfo info = new PackageInfo();
			info.packageName = packageName;
			// Registers the package with the shadow PackageManager so that installed-app checks
			// find it.
			shadowOf(app.getPackageManager()).installPackage(info);
		}
	}

	static View find(Activity page, String idName) {
		return find(page.getWindow().getDecorView(), idName);
	}

	static View find(View root, String idName) {
		// Resolves ids by name, the same way ActivityComponent does.
		return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
	}

	thumbsupPage openGamePage(Recorder callback) throws Exception {
		startServer(Paths.get("stubs/game-campaign.json"));
		assertTrue(init());
		ThumbsupSdk.Open(callback);
		thumbsupPage page = openPage(thumbsupPage.class);
		// populateItems makes the ListView create its rows, so getChildAt works without a layout
		// pass.
		shadowOf((ListView) find(page, "thumbsup_page_list")).populateItems();
		return page;
	}

	@Test
	public void initSavesTheClientIdAndReusesItAfterARestart() throws Exception {
		startServer(Paths.get("stubs/game-campaign.json"));
		assertTrue(init());
		String clientId = ThumbsupSdk.clientId;
		// The first init requests a new id and then sends it with the init request.
		assertEquals(1, requests("POST /clientid"));
		assertEquals(1, requests("POST /init package_name=com.valnelio.sdk client_id=" + clientId));

		ThumbsupSdk.clientId = "";
		// After the in-memory id is cleared, init must find the saved id rather than request a new
		// one, so the clientid count stays at 1.
		assertTrue(init());
		assertEquals(1, requests("POST /clientid"));
		assertEquals(clientId, ThumbsupSdk.clientId);

		// with shared storage mounted, the id is looked up and saved there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Of the two restarts, only the first requests a new id for shared storage; the count of 2
		// holds after both.
		for (int restart = 0; restart < 2; restart++) {
			ThumbsupSdk.clientId = "";
			assertTrue(init());
			assertEquals(2, requests("POST /clientid"));
		}

		server.stop();
		ThumbsupSdk.clientId = "";
		// With the server stopped, init fails even though an id is saved.
		assertFalse(init());
	}

	@Test
	public void openInGameModeReportsTheShowAndListsTheTasks() throws Exception {
		thumbsupPage page = openGamePage(null);
		// The show report goes out on a background thread, so the test waits for it.
		waitFor(() -> requests("POST /show show_aid=show-game-1") == 1);
		assertEquals("Star Farm", ((TextView) find(page, "thumbsup_page_title")).getText().toString());
		ListView list = (ListView) find(page, "thumbsup_page_list");
		// Two rows, one for each task in game-campaign.json.
		assertEquals(2, list.getChildCount());
		assertEquals("Try the puzzle game", ((TextView) find(list.getChildAt(1), "thumbsup_note1")).getText().toString());
		find(page, "thumbsup_page_close").performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void tasksOpenTheirAppOrUrlReportTheActivationAndCallBack() throws Exception {
		Recorder callback = new Recorder();
		thumbsupPage page = openGamePage(callback);
		ListView list = (ListView) find(page, "thumbsup_page_list");
		// Only the first task's app is installed, so the two taps take different paths.
		install("com.example.forum");

		// with a message: MsgPage's countdown first, then the installed app
		list.getChildAt(0).performClick();
		MsgPage message = openPage(MsgPage.class);
		// Runs out MsgPage's three-second countdown so that the button responds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		find(message, "relativeLayout_button").performClick();
		assertEquals("forumapp://follow/star-farm", nextStarted().getDataString());
		assertTrue(message.isFinishing());
		waitFor(() -> requests("POST /activation") == 1 && callback.successes == 1);
		assertEquals(1, requests("POST /activation package_name=com.valnelio.sdk client_id=" + ThumbsupSdk.clientId + " a_id=a-101"));
		ImageView button = (ImageView) find(list.getChildAt(0), "thumbsup_iteam_button");
		// Pixel (2,2) of the button's bitmap shows which picture is set.
		assertEquals(0xFF757575, ((BitmapDrawable) button.getDrawable()).getBitmap().getPixel(2, 2)); // greyed
		assertTrue(ThumbsupSdk.HaveTask());

		// no message, app not installed: its url
		list.getChildAt(1).performClick();
		assertEquals("https://games.example.com/puzzle", nextStarted().getDataString());
		waitFor(() -> requests("POST /activation") == 2 && callback.successes == 2);
		assertEquals(1, requests("POST /activation package_name=com.valnelio.sdk client_id=" + ThumbsupSdk.clientId + " a_id=a-102"));

		// every task done: Open does nothing
		assertFalse(ThumbsupSdk.HaveTask());
		ThumbsupSdk.Open(callback);
		// nextStarted returns null when no page was started.
		assertNull(nextStarted());
	}

	@Test
	public void openInLinkModeShowsTheMessageThenOpensTheLinkOnce() throws Exception {
		startServer(Paths.get("stubs/link-campaign.json"));
		assertTrue(init());
		Recorder callback = new Recorder();
		ThumbsupSdk.Open(callback);
		MsgPage message = openPage(MsgPage.class);
		TextView countDown = (TextView) find(message, "textView_countDown");
		assertEquals("3 S", countDown.getText().toString());

		// clicks before the countdown ends do nothing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After two of the three seconds, the label reads 1 S.
		assertEquals("1 S", countDown.getText().toString());
		find(message, "relativeLayout_button").performClick();
		assertNull(nextStarted());
		assertFalse(message.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Once the countdown ends, a tap on the page background also opens the link.
		find(message, "thumbsup_msg_page_bg").performClick();
		assertEquals("https://landing.example.com/star-farm", nextStarted().getDataString());
		// The success callback has already run, before the activation report reaches the server.
		assertEquals(1, callback.successes);
		waitFor(() -> requests("POST /activation package_name=com.valnelio.sdk client_id=" + ThumbsupSdk.clientId + " a_id=a-201") == 1);

		// A second Open starts nothing and does not call back again.
		ThumbsupSdk.Open(callback);
		assertNull(nextStarted());
		assertEquals(1, callback.successes);
	}

	@Test
	public void showingRetriesUntilInitIsDoneThenReportsTheShow() throws Exception {
		Path campaign = Files.createTempFile("campaign", ".json");
		String linkCampaign = Files.readString(Paths.get("stubs/link-campaign.json"));
		// Writes a copy of the link campaign with the app_url key renamed; /init still answers,
		// but without that field.
		Files.writeString(campaign, linkCampaign.replace("\"app_url\"", "\"other_url\""));
		startServer(campaign);
		assertFalse(init()); // link mode without app_url

		// Showing is called before any init has succeeded.
		ThumbsupSdk.Showing();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// AdServer reads the campaign file again for each /init, so this restores the full
		// campaign.
		Files.writeString(campaign, linkCampaign);
		assertTrue(init());
		// No show has been reported yet; it arrives on a later main-looper tick, which the next
		// idleFor reaches.
		assertEquals(0, requests("POST /show"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> requests("POST /show show_aid=show-link-1") == 1);

		// as in a new process, whose mode is not known yet: Showing right after initSdk
		server.stop();
		assertFalse(init());
		// Starts from game mode even though the campaign is a link campaign; the show sent later
		// is the link campaign's show-link-1.
		ThumbsupSdk.gameMode = true;
		startServer(campaign);
		Recorder result = new Recorder();
		ThumbsupSdk.initSdk(host, result, null);
		// Showing is called while initSdk is still waiting for the server.
		ThumbsupSdk.Showing();
		waitFor(() -> result.successes == 1);
		assertEquals(0, requests("POST /show"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> requests("POST /show show_aid=show-link-1") == 1);
	}

	@Test
	public void aMiniProgramLinkReachesTheLauncher() {
		meta.putString("WxAppId", "wx0123456789");
		ShadowLog.clear();
		// The link separates its parts with a full-width comma and a full-width semicolon; the
		// expected log line shows the user name and path split out.
		ThumbsupUtils.openUrl(host, "wxMiniProgram:gh_0a1b2c，pages/index；from=game");
		// A mini-program link starts no Activity.
		assertNull(nextStarted());
		assertTrue(ShadowLog.getLogsForTag("MiniProgramLauncher").stream()
				.anyMatch(log -> log.msg.equals("launch gh_0a1b2c pages/index not sent")));
	}

	@Test
	public void theMessageButtonTakesTheDomesticPictureForGameType国内() throws Exception {
		int[] colours = new int[2];
		String[] gameTypes = { "", "国内" };
		startServer(Paths.get("stubs/link-campaign.json"));
		for (int i = 0; i < 2; i++) {
			// Each pass sets GameType, inits and opens MsgPage without a link, then reads the
			// button's background.
			meta.putString("GameType", gameTypes[i]);
			assertTrue(init());
			MsgPage.show(host, null, 0, null);
			MsgPage message = openPage(MsgPage.class);
			colours[i] = ((BitmapDrawable) find(message, "relativeLayout_button").getBackground()).getBitmap().getPixel(2, 2);
		}
		assertEquals(0xFF2E7D32, colours[0]);
		assertEquals(0xFFC62828, colours[1]);
	}

	// The rules in ThumbsupUtils that the jobs rest on

	@Test
	public void installedAppsComeFromAppsNameAndTheirPackageSettings() {
		// The name list mixes full-width and ASCII separators and ends with a blank entry.
		meta.putString("AppsName", "qq，wechat；forum; ");
		meta.putString("PackageName_qq", "com.tencent.mobileqq");
		meta.putString("PackageName_wechat", "com.tencent.mm； com.tencent.mm.lite");
		meta.putString("PackageName_forum", "com.example.forum");
		install("com.tencent.mobileqq", "com.tencent.mm.lite");
		// qq matches its only package and wechat its second one; forum's package is not installed,
		// so forum is left out.
		assertEquals("qq,wechat", ThumbsupUtils.getInstalledAppsText(host));
	}

	@Test
	public void openWithFallbackTakesTheUrlOnlyWhenTheAppIsInstalled() {
		// With no PackageName_ setting and nothing installed, the web URL opens with no package
		// set.
		ThumbsupUtils.openWithFallback(host, "com.example.forum", "forumapp://follow", "https://forum.example.com");
		Intent intent = nextStarted();
		assertEquals("https://forum.example.com", intent.getDataString());
		assertNull(intent.getPackage());

		// The setting lists candidate packages for the name; the installed lite package receives
		// the app link.
		meta.putString("PackageName_com.example.forum", "com.example.forum.hd, com.example.forum.lite");
		install("com.example.forum.lite");
		ThumbsupUtils.openWithFallback(host, "com.example.forum", "forumapp://follow", "https://forum.example.com");
		intent = nextStarted();
		assertEquals("forumapp://follow", intent.getDataString());
		assertEquals("com.example.forum.lite", intent.getPackage());
	}

	@Test
	public void mqqwpaLinksGoToTheConfiguredQqOnlyWhenItIsInstalled() {
		meta.putString("PackageName_qq", "com.tencent.tim, com.tencent.mobileqq");
		ThumbsupUtils.openUrl(host, "mqqwpa://im/chat?uin=10001");
		// With neither listed package installed, the link still opens, but with no package.
		assertNull(nextStarted().getPackage());

		install("com.tencent.mobileqq");
		// The scheme also matches in upper case, and the one installed package from the list is
		// chosen.
		ThumbsupUtils.openUrl(host, "MQQWPA://im/chat?uin=10001");
		assertEquals("com.tencent.mobileqq", nextStarted().getPackage());
	}
}
