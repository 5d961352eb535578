/*
 * Covers Facebook sign-in and what the app stores, resuming with a cached token, the dashboard's
 * badges and pages, stopping badge countdowns, and session renewal after near or past expiry or a
 * stale clock. Each test signs a fresh Facebook id in through AppHost and waits for Main2Activity
 * with an authorized game server connection. Server-side user data is set or read through
 * StandIns.rest, always under its lock. Tests that change shared server settings such as refused
 * ids or clock skew reset them in finally blocks, because these objects live outside the per-test
 * sandbox and outlast each test.
 */
package com.syvotec.linxgames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.syvotec.linxgames.broadcastreceivers.ShouldQueryUserProfileReceiver;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.services.socket.TCPClient;
import com.syvotec.linxgames.ui.activities.IntroScreenActivity1;
import com.syvotec.linxgames.ui.activities.Main2Activity;
import com.syvotec.linxgames.ui.activities.dialogs.ProductsListActivity;
import com.syvotec.linxgames.utilities.FileUtils;
import com.syvotec.linxgames.utilities.StringUtil;
import com.syvotec.linxgames.views.StatsBadge;
import com.syvotec.linxgames.views.StatsBadge2;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandIns;
import standin.rest.User;

/** Sign-in, resume, the dashboard, session renewal and the recovery from server errors. */
@RunWith(StandInTestRunner.class)
public class SignInTest {
	/**
	 * Replaced by launchSignedOut and by tests that relaunch; host.* always refers to the latest
	 * AppHost.
	 */
	private AppHost host;

	/**
	 * The launcher's terms text links to the terms URL; after sign-in the app's default
	 * preferences hold the Facebook email and the server's user id, access key, expiration and
	 * renewal key.
	 */
	@Test
	public void signInStoresTheSessionAndOpensTheDashboard() throws Exception {
		launchSignedOut();
		TextView terms = (TextView) host.find("tvTermsOfService");
		// Takes the URL spans over the whole text; the first span must point to the terms of
		// service URL.
		URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
		assertEquals(host.current().getString(R.string.url_tos), links[0].getURL());
		assertTrue(host.screen().contains(host.current().getString(R.string.tos)));

		signIn("9001:Nora Sign:nora@example.com");

		// Reads back the server's record for the signed-in Facebook id to compare with what the
		// app stored.
		User user = StandIns.rest.userForFacebook("9001", null);
		assertEquals("nora@example.com", prefs().getString("fb_email", null));
		assertEquals(user.userid, prefs().getString("userid", null));
		assertEquals(user.accessKey, prefs().getString("access_key", null));
		// The app stores the expiration as a decimal string, not as a long.
		assertEquals(String.valueOf(user.expiration), prefs().getString("expiration", null));
		assertEquals(user.renewalKey, prefs().getString("renewal_key", null));
	}

	/**
	 * A file written through FileUtils must hold exactly the bytes that StringUtil.encryptData
	 * returns for the same text, and those bytes must decrypt back.
	 */
	@Test
	public void theSignedInUsersDataEncryptsAsItsStoredFileAndDecryptsBack() throws Exception {
		signIn("9012:Ezra Encrypt:ezra@example.com");
		FileUtils.writeDataToFile(app(), "ezra", "Ezra's data");
		byte[] stored = Files.readAllBytes(new File(app().getFilesDir(), "ezra").toPath());
		// Comparing with a second encryption of the same text requires that encryption give the
		// same bytes each time for the same app state.
		assertArrayEquals(stored, StringUtil.encryptData(app(), "Ezra's data"));
		assertEquals("Ezra's data", StringUtil.decryptData(app(), stored));
	}

	@Test
	public void aServerErrorOnSignInShowsItsDescAndTheButtonAgain() throws Exception {
		// Makes the server refuse this id; the finally block removes it again, since the set
		// outlasts this test.
		StandIns.rest.refusedFacebookIds.add("9002");
		try {
			launchSignedOut();
			// Sign-in here counts as done once the server's error text shows.
			assertTrue(host.signIn("9002:Rick Refused:rick@example.com",
					() -> host.screen().contains("The Facebook login could not be verified.")));
		} finally {
			StandIns.rest.refusedFacebookIds.remove("9002");
		}
		assertTrue(host.current() instanceof IntroScreenActivity1);
		// After the error the login button is visible again, and no token or user id is left
		// behind.
		assertEquals(View.VISIBLE, host.current().findViewById(R.id.btnFacebookLogin).getVisibility());
		assertNull(AccessToken.getCurrentAccessToken());
		assertNull(prefs().getString("userid", null));
	}

	/**
	 * With the active network disconnected, the launcher shows the no-connection message, and its
	 * neutral button finishes the app.
	 */
	@Test
	public void offlineTheLauncherShowsTheNoConnectionDialogWhoseOkFinishes() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network as the active one; the arguments are state, type, subtype,
		// availability and connection state.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		launchSignedOut();
		assertTrue(host.screen().contains(app().getString(R.string.err_inet)));

		// Tapping the neutral button finishes the launcher, which leaves no screen showing.
		host.find("btnAlertChoiceNeutral").performClick();
		assertTrue(host.runUntil(() -> host.current() == null, 2000));
	}

	/**
	 * After one sign-in, a fresh launch with the unexpired token hides the login button, goes
	 * straight to an authorized dashboard and does not show the challenge notice a second time.
	 */
	@Test
	public void anUnexpiredFacebookTokenResumesStraightIntoTheDashboardWithoutTheNoticeAgain() throws Exception {
		signIn("9003:Rosa Resume:rosa@example.com");
		host.find("btnAlertChoicePositive").performClick(); // the first-launch notice's Ok
		// Finishing the dashboard ends this run of the app; the Facebook token stays cached for
		// the next launch.
		host.current().finish();
		host.run(200);

		host = new AppHost();
		Activity intro = host.launch();
		// The login button is already gone on the launched intro screen, before resuming has
		// finished.
		assertEquals(View.GONE, intro.findViewById(R.id.btnFacebookLogin).getVisibility());
		assertTrue(host.runUntil(() -> host.current() instanceof Main2Activity && state() == TCPClient.TCP_GAME_SERVER_AUTHORIZED, 10000));
		assertFalse(host.screen().contains(app().getString(R.string.challenge_msg)));
	}

	@Test
	public void aCachedTokenThatFacebookRefusesShowsTheButtonWhichSignsInAgain() throws Exception {
		launchSignedOut();
		// A cached token that is still valid for one day on its own dates; the launcher must find
		// it refused and show the button again.
		AccessToken.setCurrentAccessToken(new AccessToken("revoked", "app", "9009", Collections.<String>emptySet(),
				new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1))));
		host.current().finish();
		host.run(200);

		host = new AppHost();
		host.launch();
		assertTrue(host.runUntil(() -> host.find("btnFacebookLogin").getVisibility() == View.VISIBLE, 5000));
		assertTrue(host.signIn("9009:Ron Revoked:ron@example.com", () -> host.current() instanceof Main2Activity));
	}

	@Test
	public void theDashboardShowsTheProfileLogsInToTheGameServerAndShowsTheNoticeOnce() throws Exception {
		// Sets the profile values before sign-in, so the first profile load already carries them.
		User user = StandIns.rest.userForFacebook("9004", "Dana Dash");
		synchronized (StandIns.rest) {
			user.lives = 2;
			user.cannonballs = 7;
			user.credits = 120;
			user.streak = 4;
		}
		signIn("9004:Dana Dash:dana@example.com");
		// Waits for both the authorized connection and the cannonball count, since the badges fill
		// in after the profile arrives.
		assertTrue(host.runUntil(() -> state() == TCPClient.TCP_GAME_SERVER_AUTHORIZED && "7".equals(badgeText("statsBadge2Cannonballs")), 10000));

		// progress() divides by 100, so 2 lives appear as progress 200 on the badge's ProgressBar.
		assertEquals(2, progress(host.find("statsBadge2Lives")));
		assertEquals("120", badgeText("statsBadge2Prizes"));
		assertEquals(4, progress(host.find("streakBadge")));
		String screen = host.screen();
		assertTrue(screen, screen.contains(app().getString(R.string.welcome_user, "dana")));
		assertTrue(screen, screen.contains(app().getString(R.string.challenge_msg)));
		// The notice has now been shown once, so the first_login preference is false.
		assertFalse(prefs().getBoolean("first_login", true));
	}

	@Test
	@Config(fontScale = 1.3f)
	public void theBadgesKeepTheirLayoutsTextSizeAtALargeFontScale() throws Exception {
		signIn("9011:Flo Font:flo@example.com");
		// 14sp in the badges' layouts, scaled by the font scale once
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, app().getResources().getDisplayMetrics());
		assertEquals(size, ((TextView) host.find("streakBadge").findViewById(R.id.circleLabel)).getTextSize(), 1);
		assertEquals(size, ((TextView) host.find("statsBadgeCoins").findViewById(R.id.rectangleLabel)).getTextSize(), 1);
	}

	@Test
	public void theBadgeCountdownsEndWhenTheDashboardCloses() throws Exception {
		User user = StandIns.rest.userForFacebook("9010", "Cleo Close");
		synchronized (StandIns.rest) {
			user.lives = 2;
		}
		signIn("9010:Cleo Close:cleo@example.com");
		TextView lives = ((StatsBadge2) host.find("statsBadge2Lives")).getProgressTextView();
		// With 2 lives, the lives badge runs a countdown; waiting for the 19-minute prefix makes
		// sure it is ticking before the dashboard closes.
		assertTrue(host.runUntil(() -> lives.getText().toString().startsWith("19 : "), 10000));
		StatsBadge coins = (StatsBadge) host.find("statsBadgeCoins");
		// Gives the coins badge a countdown too, with argument 60, so both kinds of badge are
		// checked.
		coins.setCountDownTime(60, true);
		TextView coinsLeft = (TextView) coins.findViewById(R.id.rectangleLabel);

		Activity dashboard = host.current();
		dashboard.finish();
		assertTrue(host.runUntil(dashboard::isDestroyed, 2000));
		String livesShown = lives.getText().toString(), coinsShown = coinsLeft.getText().toString();
		// Advancing the main looper by five seconds would have changed a running countdown's text;
		// unchanged text shows both timers ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(livesShown, lives.getText().toString());
		assertEquals(coinsShown, coinsLeft.getText().toString());
	}

	@Test
	public void aNearExpirationRenewsTheSessionAndLogsInToTheGameServerAgain() throws Exception {
		signIn("9005:Nick Near:nick@example.com");
		String oldKey = prefs().getString("access_key", null);
		// Expiration is kept in seconds since the epoch: now plus 300 s.
		prefs().edit().putString("expiration", String.valueOf(System.currentTimeMillis() / 1000 + 300)).commit();
		List<Integer> states = gameStates();

		// The trip to the products screen and back is the event after which the renewal is
		// expected.
		host.find("statsBadge2Lives").performClick();
		assertTrue(host.runUntil(() -> host.current() instanceof ProductsListActivity, 5000));
		host.current().onBackPressed();

		User user = StandIns.rest.userForFacebook("9005", null);
		// Both a new authorized state and a changed access key are needed; the state list alone
		// could hold an older login.
		assertTrue(host.runUntil(() -> states.contains(TCPClient.TCP_GAME_SERVER_AUTHORIZED) && !oldKey.equals(prefs().getString("access_key", null)), 10000));
		assertEquals(user.accessKey, prefs().getString("access_key", null));
		// Stored seconds times 1000 give milliseconds, which must be more than one hour past now.
		assertTrue(Long.parseLong(prefs().getString("expiration", "0")) * 1000 > System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1));
	}

	@Test
	public void thePageControlsSwitchBetweenHomeRankingsAndSettings() throws Exception {
		signIn("9006:Paula Page:paula@example.com");
		assertTrue(pageShown("btnPageRankings", Constants.PAGE_RANKINGS));
		assertTrue(pageShown("btnPageSettings", Constants.PAGE_SETTINGS));
		assertTrue(pageShown("btnPageHome", Constants.PAGE_HOME));
	}

	@Test
	public void anAuthErrorRenewsTheSessionReconnectsTheGameServerAndReplaysTheRequest() throws Exception {
		signIn("9007:Abe Auth:abe@example.com");
		User user = StandIns.rest.userForFacebook("9007", null);
		// 60 seconds in the past, in seconds since the epoch, written to both sides below.
		String expired = String.valueOf(System.currentTimeMillis() / 1000 - 60);
		synchronized (StandIns.rest) {
			user.expiration = Long.parseLong(expired);
			user.cannonballs = 9;
		}
		prefs().edit().putString("expiration", expired).commit();
		List<Integer> states = gameStates();

		queryProfile();
		assertTrue(host.runUntil(() -> "9".equals(badgeText("statsBadge2Cannonballs")) && states.contains(TCPClient.TCP_GAME_SERVER_AUTHORIZED), 20000));
		assertEquals(user.accessKey, prefs().getString("access_key", null));
	}

	@Test
	public void aStaleErrorSyncsTheClockStoresTheOffsetAndReplaysTheRequest() throws Exception {
		signIn("9008:Stan Stale:stan@example.com");
		User user = StandIns.rest.userForFacebook("9008", null);
		synchronized (StandIns.rest) {
			user.cannonballs = 8;
		}
		long skew = TimeUnit.HOURS.toMillis(1);
		// Both server clocks move by the same skew; the finally block resets them, since they
		// outlast this test.
		StandIns.rest.clockSkewMs = skew;
		StandIns.time.clockSkewMs = skew;
		try {
			queryProfile();
			assertTrue(host.runUntil(() -> "8".equals(badgeText("statsBadge2Cannonballs")), 20000));
		} finally {
			StandIns.rest.clockSkewMs = 0;
			StandIns.time.clockSkewMs = 0;
		}
		// The stored offset must be within one minute of the one-hour skew, which allows for the
		// time the sync itself takes.
		assertTrue(Math.abs(prefs().getLong("offset", 0) - skew) < TimeUnit.MINUTES.toMillis(1));
	}

	private void launchSignedOut() throws Exception {
		// Clears any cached Facebook token, so the launch shows the login screen.
		LoginManager.getInstance().logOut();
		host = new AppHost();
		host.launch();
		host.run(300);
	}

	/** Signs the Facebook stand-in's user in from the launcher and waits for the game server login. */
	private void signIn(String fbUser) throws Exception {
		launchSignedOut();
		// The login button must be visible, or there is nothing to sign in with.
		assertEquals(View.VISIBLE, host.find("btnFacebookLogin").getVisibility());
		assertTrue(host.signIn(fbUser, () -> host.current() instanceof Main2Activity && state() == TCPClient.TCP_GAME_SERVER_AUTHORIZED));
	}



	private int state() {
		// Only valid while the dashboard is current; any other screen fails the cast with
		// ClassCastException.
		return ((Main2Activity) host.current()).getConnectionState();
	}

	/** The game connection states that the app broadcasts from now on. */
	private static List<Integer> gameStates() {
		// States are collected from registration on; an unset extra is recorded as -1.
		List<Integer> states = new CopyOnWriteArrayList<>();
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getIntExtra("game_connection_state", -1));
			}
		}, new IntentFilter("game_connection_state"));
		return states;
	}

	/** What a finished match asks for: the dashboard reloads the own profile. */
	private static void queryProfile() {
		// Sent through LocalBroadcastManager, so only receivers inside the app see it.
		LocalBroadcastManager.getInstance(app()).sendBroadcast(
				new Intent(ShouldQueryUserProfileReceiver.SHOULD_QUERY_UPROFILE_INTENT_FILTER));
	}

	/**
	 * Taps the button, then waits up to 2000 ms until exactly the requested page's fragment is
	 * visible.
	 */
	private boolean pageShown(String button, int page) throws Exception {
		host.find(button).performClick();
		return host.runUntil(() -> {
			// For each page, being the requested one must match being visible. Asking for rankings
			// while the home fragment is still visible gives false on the home check, and runUntil
			// polls again.
			for (int p : new int[] {Constants.PAGE_HOME, Constants.PAGE_RANKINGS, Constants.PAGE_SETTINGS}) {
				android.app.Fragment f = host.current().getFragmentManager().findFragmentByTag(String.valueOf(p));
				if ((p == page) != (f != null && f.isVisible())) {
					return false;
				}
			}
			return true;
		}, 2000);
	}

	private String badgeText(String id) {
		// Looks the view up by its resource name on the current activity, not on a cached view, so
		// the value read is always the latest.
		return ((StatsBadge2) host.current().findViewById(id(id))).getProgressTextView().getText().toString();
	}

	/**
	 * Depth-first search for the first ProgressBar in the badge; -1 means none was found.
	 */
	private static int progress(View badge) {
		if (badge instanceof ProgressBar) {
			return ((ProgressBar) badge).getProgress() / 100;
		}
		// The instanceof check in the loop condition ends the loop at once for a view that is
		// neither a ProgressBar nor a ViewGroup.
		for (int i = 0; badge instanceof ViewGroup && i < ((ViewGroup) badge).getChildCount(); i++) {
			int p = progress(((ViewGroup) badge).getChildAt(i));
			if (p >= 0) {
				return p;
			}
		}
		return -1;
	}

	private static int id(String name) {
		// getIdentifier returns 0 for an unknown name, and findViewById then gives null.
		return app().getResources().getIdentifier(name, "id", app().getPackageName());
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
