/*
 * Drives the signed-in dashboard's rankings and settings pages, logout, incoming push messages and
 * push registration under Robolectric through an AppHost. Assertions read views, toasts, dialogs,
 * started intents, notifications and preferences. Most tests start with signIn, which logs
 * Facebook out, launches the app in a fresh AppHost and waits for Main2Activity. The push tests
 * instead build GCMListenerService directly with a receive intent, and some create the AppHost
 * only afterwards to find the screen the service opened. Broadcasts are observed by
 * LocalBroadcastManager receivers that collect into lists, which the test reads after waiting.
 */
package com.syvotec.linxgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ListFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.services.GCMInstanceIdListenerService;
import com.syvotec.linxgames.services.GCMListenerService;
import com.syvotec.linxgames.services.GCMRegistrationIntentService;
import com.syvotec.linxgames.services.socket.TCPClient;
import com.syvotec.linxgames.ui.activities.IntroScreenActivity1;
import com.syvotec.linxgames.ui.activities.Main2Activity;
import com.syvotec.linxgames.ui.activities.dialogs.NotificationDialogActivity;
import com.syvotec.linxgames.utilities.CustomNotificationTones;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The rankings and settings pages, logout, push messages and push registration. */
@RunWith(StandInTestRunner.class)
public class PagesAndPushTest {
	/**
	 * The application of the running Robolectric sandbox; JUnit makes a new instance of this class
	 * for each test, so the field always belongs to that test's sandbox.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by signIn or by the push tests themselves; every host.* call in a test reads the screens
	 * of this one AppHost.
	 */
	private AppHost host;

	/**
	 * Opens the rankings page, expects seven rows, checks the toast of a tap on the first row,
	 * then pulls to refresh and expects the same seven rows afterwards.
	 */
	@Test
	public void rankingsPageListsRowsTapShowsNameAndPullRefreshes() throws Exception {
		signIn("7101:Rita Rank:rita@example.com");
		host.find("btnPageRankings").performClick();
		// Gives the page switch 300 ms to take effect before the list is looked up on the current
		// activity.
		host.run(300);
		ListView list = (ListView) host.current().findViewById(android.R.id.list);
		// runUntil returns false when 5000 ms pass without the condition holding, so assertTrue
		// turns a slow or short load into a failure.
		assertTrue(host.runUntil(() -> list.getCount() == 7, 5000));
		assertTrue(host.screen().contains("Ranking 1"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("You Selected: Ranking 4", ShadowToast.getTextOfLatestToast());

		// A pull: the real drag puts the layout in refreshing; Robolectric plays no view animation, so
		// the end of its spinner animation (which tells the refresh listener) is given by hand.
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) host.find("swipeRefreshLayout");
		// All events share one timestamp t; only their positions make the gesture.
		long t = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The finger goes down at y = 10 and moves in six steps (60, 160, ..., 560), a drag of 550
		// pixels before the release at 560.
		for (int y = 60; y <= 560; y += 100) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 560, 0));
		assertTrue(refresh.isRefreshing());
		// mRefreshListener is a private field of the support library's SwipeRefreshLayout; if it
		// is renamed, getDeclaredField throws NoSuchFieldException and the test fails here.
		Field spinnerEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
		spinnerEnd.setAccessible(true);
		((Animation.AnimationListener) spinnerEnd.get(refresh)).onAnimationEnd(null);
		// After the listener has been told, the app's refresh handler must reload and clear the
		// refreshing state within 5000 ms.
		assertTrue(host.runUntil(() -> !refresh.isRefreshing(), 5000));
		assertEquals(7, list.getCount());
	}

	/**
	 * Each of the first four settings rows must start an ACTION_VIEW intent for its URL; the fifth
	 * asks before logging out, and only the positive answer signs out and returns to the intro
	 * screen.
	 */
	@Test
	public void settingsRowsOpenTheirAddressesAndLogoutAsksThenSignsOut() throws Exception {
		signIn("7102:Sam Settings:sam@example.com");
		// Collects every game connection state broadcast from here on, so the disconnect at the
		// end can be checked after the fact.
		List<Integer> connection = new CopyOnWriteArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				connection.add(intent.getIntExtra("game_connection_state", -1));
			}
		}, new IntentFilter("game_connection_state"));
		// Waiting for an authorized connection first means the TCP_DISCONNECTED asserted at the
		// end follows a live game server login.
		assertTrue(host.runUntil(() -> ((Main2Activity) host.current()).getConnectionState() == TCPClient.TCP_GAME_SERVER_AUTHORIZED, 5000));

		host.find("btnPageSettings").performClick();
		host.run(300);
		// The settings page's fragment is tagged with its page constant as a string.
		ListView list = ((ListFragment) host.current().getFragmentManager()
				.findFragmentByTag(String.valueOf(Constants.PAGE_SETTINGS))).getListView();
		// The order of this array must match rows 0 to 3 of the settings list.
		int[] urls = {R.string.url_help, R.string.url_tos, R.string.url_privacy, R.string.url_licenses};
		for (int i = 0; i < urls.length; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only the intent of its own tap.
			Intent view = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(app.getString(urls[i]), view.getDataString());
		}

		// Row 4 is the logout row; it opens a confirmation dialog rather than an intent.
		list.performItemClick(list.getChildAt(4), 4, 4);
		assertTrue(host.screen().contains("Are you sure you want to log out?"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative answer must leave the dashboard showing and the Facebook token in place.
		host.run(300);
		assertTrue(host.current() instanceof Main2Activity);
		assertNotNull(AccessToken.getCurrentAccessToken());

		// Same row again, this time confirmed with the positive button.
		list.performItemClick(list.getChildAt(4), 4, 4);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> host.current() instanceof IntroScreenActivity1, 3000));
		host.run(300);
		assertNull(AccessToken.getCurrentAccessToken());
		// Logout also removes the stored access key from the app's preferences.
		assertNull(CoreApplication.getPrefsValue("access_key"));
		assertTrue(connection.contains(TCPClient.TCP_DISCONNECTED));
		assertTrue(host.screen().contains("Log in with Facebook"));
	}

	/**
	 * A push while no screen shows must send one local broadcast, post notification 111 and open
	 * the notification dialog; accepting it opens the dashboard with the message and cancels the
	 * notification.
	 */
	@Test
	public void pushWithNoScreenShownBroadcastsNotifiesAndAcceptOpensTheDashboard() throws Exception {
		List<Intent> received = new CopyOnWriteArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(GCMListenerService.GCM_ACTION_NEW_MSG_RECEIVED));
		// The push runs before any AppHost exists, so no activity is in front when the service
		// handles it.
		push("Rita challenged you");
		host = new AppHost();
		// The service itself starts NotificationDialogActivity; the host waits for it to come up.
		assertTrue(host.runUntil(() -> host.current() instanceof NotificationDialogActivity, 3000));

		assertEquals(1, received.size());
		assertEquals("/topics/com.syvotec.linxgames.all", received.get(0).getStringExtra("from"));
		// The broadcast carries the push extras inside a bundle extra named gcm_bundle rather than
		// as top-level extras.
		assertEquals("Rita challenged you", received.get(0).getBundleExtra("gcm_bundle").getString("message"));
		// 111 is the id the service posts push notifications under; the later assertions look it
		// up by the same id.
		Notification notification = shadowOf(notifications()).getNotification(111);
		assertEquals("Rita challenged you", shadowOf(notification).getContentText());
		assertTrue(host.screen().contains("Rita challenged you"));

		host.find("btnAccept").performClick();
		// getNextStartedActivity returns the dashboard intent that the accept button started.
		Intent dashboard = shadowOf(app).getNextStartedActivity();
		assertEquals(Main2Activity.class.getName(), dashboard.getComponent().getClassName());
		assertEquals("Rita challenged you", dashboard.getStringExtra("message"));
		// Accepting cancels the notification, so the lookup by id finds nothing.
		assertNull(shadowOf(notifications()).getNotification(111));
	}

	/**
	 * The dialog started with no push extras must still open the dashboard on accept.
	 */
	@Test
	public void acceptWithoutAPushBundleOpensTheDashboard() throws Exception {
		host = new AppHost();
		host.start(new Intent(app, NotificationDialogActivity.class));
		host.find("btnAccept").performClick();
		assertEquals(Main2Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Rejecting closes the dialog and cancels the notification. A later push while the intro
	 * screen shows posts a notification that opens the dashboard and starts no dialog.
	 */
	@Test
	public void rejectClosesTheDialogAndAPushWhileAScreenShowsOnlyNotifies() throws Exception {
		push("First");
		host = new AppHost();
		assertTrue(host.runUntil(() -> host.current() instanceof NotificationDialogActivity, 3000));
		host.find("btnReject").performClick();
		// current() becomes null once the rejected dialog has finished and no other screen is
		// left.
		assertTrue(host.runUntil(() -> host.current() == null, 1000));
		assertNull(shadowOf(notifications()).getNotification(111));

		// Logging out first makes the launch stop on the intro screen instead of resuming into the
		// dashboard.
		LoginManager.getInstance().logOut();
		host.launch();
		host.run(300);
		push("Second");
		host.run(300);
		// The intro screen must still be in front: with a screen showing, the push only notifies.
		assertTrue(host.current() instanceof IntroScreenActivity1);
		Notification notification = shadowOf(notifications()).getNotification(111);
		assertEquals("Second", shadowOf(notification).getContentText());
		// The notification's content intent targets Main2Activity, not the dialog.
		assertEquals(Main2Activity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * The service must hold a wake lock while it lives and release it when destroyed.
	 */
	@Test
	public void aPushLightsTheScreenUntilItsServiceEnds() throws Exception {
		// push returns the service's controller so that the test can destroy the service itself.
		ServiceController<GCMListenerService> service = push("Wake up");
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		service.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/**
	 * Signing in starts the registration service, which stores a token, subscribes it to the
	 * all-users topic and marks it as sent. A token refresh must run registration again and get
	 * the same token back.
	 */
	@Test
	public void dashboardRegistersForPushAndATokenRefreshRegistersAgain() throws Exception {
		signIn("7103:Pia Push:pia@example.com");
		runRegistration();
		String token = CoreApplication.getPrefsValue(GCMRegistrationIntentService.DEVICE_REGISTRATION_TOKEN);
		assertNotNull(token);
		// The preferences file gcm_standin keeps each token's topic set under the key "topics|"
		// followed by the token.
		assertTrue(app.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE)
				.getStringSet("topics|" + token, null).contains("/topics/com.syvotec.linxgames.all"));

		// Removing the token and clearing the sent flag forces a full new registration; with the
		// flag still true, runRegistration's wait would pass at once on the old state.
		CoreApplication.removePrefsValue(GCMRegistrationIntentService.DEVICE_REGISTRATION_TOKEN);
		CoreApplication.putPrefsValue(GCMRegistrationIntentService.SENT_TOKEN_TO_SERVER, false);
		// The instance-ID refresh intent makes GCMInstanceIdListenerService start the registration
		// service, which runRegistration then finds and runs.
		Robolectric.buildService(GCMInstanceIdListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
				.create().startCommand(0, 1);
		runRegistration();
		// The same token comes back after the refresh.
		assertEquals(token, CoreApplication.getPrefsValue(GCMRegistrationIntentService.DEVICE_REGISTRATION_TOKEN));
	}

	/**
	 * With the media store provider below registered, the notification tone list maps the tone
	 * title Chime to the internal audio URI with its _id appended.
	 */
	@Test
	public void eachNotificationToneMapsToItsOwnUri() {
		// Registers the provider under the authority media, so the app's MediaStore queries reach
		// it.
		Robolectric.setupContentProvider(MediaStoreWithATone.class, "media");
		// The expected URI is the internal audio content URI plus "/" plus the row's _id, 7.
		assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/7",
				CustomNotificationTones.getAllTones(RingtoneManager.TYPE_NOTIFICATION).get("Chime"));
	}

	/** The device's media store, with one notification tone among its internal sounds. */
	public static class MediaStoreWithATone extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The row assumes the caller asks for these four columns in this order;
			// MatrixCursor.addRow throws IllegalArgumentException when the caller's projection has
			// a different number of columns.
			MatrixCursor tones = new MatrixCursor(projection); // _id, title, title, title_key
			if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
				tones.addRow(new Object[] {7, "Chime", "Chime", "chime"});
			}
			return tones;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Runs the registration service that the app started, as the system would, until it is done. */
	private void runRegistration() throws Exception {
		// getNextStartedService removes and returns the next service the app started; it must be
		// the registration service, not some other service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMRegistrationIntentService.class.getName(), started.getComponent().getClassName());
		// Runs the service with the app's own intent, with flags 0 and start id 1.
		Robolectric.buildService(GCMRegistrationIntentService.class, started).create().startCommand(0, 1);
		// The sent flag defaults to false, so the wait only ends once the service has stored it as
		// true.
		assertTrue(host.runUntil(() -> CoreApplication.getBooleanPrefsValue(
				GCMRegistrationIntentService.SENT_TOKEN_TO_SERVER, false), 5000));
	}

	private ServiceController<GCMListenerService> push(String message) {
		// The action is the GCM receive action; the from and message extras are what the tests
		// later read back from the broadcast and notification.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("from", "/topics/com.syvotec.linxgames.all").putExtra("message", message);
		// Builds, creates and starts the service synchronously on the test thread, then returns
		// its controller.
		return Robolectric.buildService(GCMListenerService.class, push).create().startCommand(0, 1);
	}

	/**
	 * The platform notification manager of this sandbox, whose shadow lists the notifications the
	 * app posted.
	 */
	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void signIn(String fbUser) throws Exception {
		// Logging out first keeps a token from an earlier test from resuming past the intro
		// screen.
		LoginManager.getInstance().logOut();
		host = new AppHost();
		host.launch();
		host.run(300);
		// host.signIn returns whether the dashboard came up; fbUser has the form id:name:email.
		assertTrue(host.signIn(fbUser, () -> host.current() instanceof Main2Activity));
		// One more second lets the dashboard's startup work, such as starting push registration,
		// run before the test goes on.
		host.run(1000);
	}
}
