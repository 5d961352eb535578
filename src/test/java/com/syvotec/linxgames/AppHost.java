package com.syvotec.linxgames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.android.vending.billing.StoreBillingBinder;
import com.android.vending.billing.StoreBillingService;
import com.syvotec.linxgames.rest.VolleySingleton;
import com.syvotec.linxgames.services.socket.GameConnectionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a run under Robolectric: starts the launcher screen from the manifest, starts
 * each screen that the app asks for, resumes the one below when a screen finishes, and reads what
 * the screen shows. The app's own classes do the rest.
 */
public class AppHost {
	private static final List<AppHost> hosts = new ArrayList<>();
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	/** Makes the store's billing service (its stand-in) reachable, as the device would. */
	public AppHost() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName(app, StoreBillingService.class), new StoreBillingBinder(app));
		hosts.add(this);
	}

	/**
	 * Ends a test's run as the device would end the app: runs what is due, then ends every screen,
	 * so that none of them goes on receiving the app's broadcasts in the next test.
	 * StandInTestRunner calls it after each test.
	 */
	public static void closeAll() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		Activity last = null;
		for (AppHost host : hosts) {
			if (!host.stack.isEmpty()) {
				host.stack.peek().pause().stop();
			}
			while (!host.stack.isEmpty()) {
				ActivityController<? extends Activity> screen = host.stack.pop();
				last = screen.get();
				screen.get().finish();
				screen.destroy();
			}
		}
		hosts.clear();
		// The app's work in the background ends with it too: the game connection closes, requests
		// still on the way are dropped, and running tasks finish here, not in the next test.
		if (last != null) {
			GameConnectionManager.getInstance(last).closeConnection(GameConnectionManager.ConnectionModes.GAME_SERVER);
			VolleySingleton.getInstance(last).getRequestQueue().cancelAll(request -> true);
		}
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 5000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (tasks.getActiveCount() > 0 && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		return start(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) throws Exception {
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!stack.isEmpty()) {
			stack.peek().pause().stop();
		}
		stack.push(Robolectric.buildActivity(screen, intent).setup());
		return current();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** Runs the main looper and its clock for the given time, starting and finishing screens as the app asks. */
	public void run(long millis) throws Exception {
		runUntil(() -> false, millis);
	}

	/** Runs the main looper until the condition holds; false when the time ran out first. */
	public boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				start(next);
			}
			// a screen that finished under another one only ends
			Iterator<ActivityController<? extends Activity>> below = stack.iterator();
			if (below.hasNext()) {
				below.next();
			}
			while (below.hasNext()) {
				ActivityController<? extends Activity> screen = below.next();
				if (screen.get().isFinishing()) {
					screen.destroy();
					below.remove();
				}
			}
			while (!stack.isEmpty() && current().isFinishing()) {
				ActivityController<? extends Activity> done = stack.pop().pause().stop().destroy();
				if (!stack.isEmpty()) {
					stack.peek().restart();
					try {
						shadowOf(stack.peek().get()).receiveResult(done.get().getIntent(),
								shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
					} catch (RuntimeException notForResult) {
						// started without a request code: no result to hand back
					}
					stack.peek().resume();
				}
			}
			if (condition.call()) {
				return true;
			}
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/**
	 * Taps the sign-in button as the Facebook stand-in's user "<id>:<name>:<email>" and runs until
	 * the condition holds; the setting stays until then, as the stand-in's Graph answers read it.
	 */
	public boolean signIn(String fbUser, Callable<Boolean> condition) throws Exception {
		String before = System.getProperty("facebook.user");
		System.setProperty("facebook.user", fbUser);
		try {
			find("btnFacebookLogin").performClick();
			return runUntil(condition, 10000);
		} finally {
			if (before == null) {
				System.clearProperty("facebook.user");
			} else {
				System.setProperty("facebook.user", before);
			}
		}
	}

	public View find(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		return view != null ? view : current().findViewById(id);
	}

	/** What the screen shows: the shown texts of the current screen, and of the dialog over it. */
	public String screen() {
		StringBuilder text = new StringBuilder("[" + current().getClass().getSimpleName() + "]");
		texts(current().getWindow().getDecorView(), text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			text.append("\n[dialog]");
			texts(dialog.getWindow().getDecorView(), text);
		}
		return text.toString();
	}

	private static void texts(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("\n").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
