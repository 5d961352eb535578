/*
 * Exercises the store flows from the dashboard: listing products, purchases that end unpaid or
 * carry a bad signature, the no-cannonballs and no-lives paths, prize claims with email setup, and
 * video ads. Each test starts with dashboard, which creates the Facebook user on StandIns.rest
 * with given lives, cannonballs, credits and email, signs in, and dismisses the challenge notice.
 * Purchases and server-side values are then checked through StandIns.rest under its lock. Most
 * dialogs are found through alert, which checks only the latest showing AlertDialog by its title
 * or message.
 */
package com.syvotec.linxgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.vending.billing.StoreBillingBinder;
import com.android.vending.billing.StoreBillingService;
import com.facebook.login.LoginManager;
import com.syvotec.linxgames.services.socket.TCPClient;
import com.syvotec.linxgames.ui.activities.ChooseCategoryActivity;
import com.syvotec.linxgames.ui.activities.GameVersusActivity;
import com.syvotec.linxgames.ui.activities.Main2Activity;
import com.syvotec.linxgames.ui.activities.dialogs.AccountDialogActivity;
import com.syvotec.linxgames.ui.activities.dialogs.NoLivesDialogActivity;
import com.syvotec.linxgames.ui.activities.dialogs.ProductsListActivity;
import com.syvotec.linxgames.utilities.DialogUtil;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandIns;
import standin.rest.RestStandIn;
import standin.rest.User;

@RunWith(StandInTestRunner.class)
public class StoreTest {
	/**
	 * The error dialog text that buy waits for after each tap on a product.
	 */
	private static final String PURCHASE_FAILED = "The Google Play purchase failed.";
	private AppHost host;

	@Test
	public void livesBadgeListsTheStoresProductsAndAnUnpaidPurchaseGrantsNothing() throws Exception {
		// Five lives, three cannonballs, 50 credits and no email.
		User u = dashboard("9301", "Pia Purchase", 5, 3, 50, "");
		host.find("statsBadge2Lives").performClick();
		Activity list = products(2);
		// The screen text lists the title, then each product as name, dash and price, one per
		// line.
		assertTrue(host.screen(), host.screen().contains("Refill Lives\nLives 5 - $5.00\nLives 15 - $15.00"));

		// Index 1 is the second product, Lives 15.
		buy(1);
		List<RestStandIn.Purchase> made = StandIns.rest.purchases(u.userid);
		assertEquals(1, made.size());
		assertEquals("qb.lives.15", made.get(0).sku);
		// The purchase is recorded with its SKU but no token, since it ended unpaid.
		assertNull(made.get(0).token);
		synchronized (StandIns.rest) {
			assertEquals(5, u.lives);
			assertEquals(3, u.cannonballs);
		}
		assertTrue(host.runUntil(() -> host.current() instanceof Main2Activity, 3000));
		// The products list returned a cancelled result to the dashboard.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}

	@Test
	public void aStoreAnswerOfPaidWithAForgedSignatureIsRefusedAndGrantsNothing() throws Exception {
		User u = dashboard("9307", "Fay Forged", 5, 3, 50, "");
		Application app = RuntimeEnvironment.getApplication();
		// Binding to the billing service now gets a binder whose buy intent opens
		// ForgedPaidActivity instead of ending unpaid.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName(app, StoreBillingService.class), new StoreBillingBinder(app) {
					@Override
					protected PendingIntent buyIntent(String sku, String developerPayload) {
						// The SKU and payload ride along so the forged answer can echo them.
						return PendingIntent.getActivity(context, 0, new Intent(context, ForgedPaidActivity.class)
								.putExtra("sku", sku).putExtra("payload", developerPayload), PendingIntent.FLAG_IMMUTABLE);
					}
				});
		host.find("statsBadge2Lives").performClick();
		products(2);
		buy(0);
		// The app logs that signature verification failed.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("Purchase signature verification FAILED.")));
		assertNull(StandIns.rest.purchases(u.userid).get(0).token);
		synchronized (StandIns.rest) {
			assertEquals(5, u.lives);
		}
	}

	/** A purchase screen that answers paid, with data that no key of the store signed. */
	public static class ForgedPaidActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Response code 0 with purchase data that echoes the requested SKU and payload, so the
			// only thing for the app to reject is the signature.
			setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk")
					.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + getIntent().getStringExtra("sku")
							+ "\",\"purchaseToken\":\"forged\",\"developerPayload\":\"" + getIntent().getStringExtra("payload") + "\"}"));
			// Finishing right away returns the result to the purchase flow without showing a
			// screen.
			finish();
		}
	}

	@Test
	public void chooseCategoryBuyTakesTheSamePurchaseAndThenPlaysARandomCategory() throws Exception {
		User u = dashboard("9302", "Cody Cannon", 5, 0, 50, "");
		host.find("btn_play").performClick();
		// Waits until the category screen has settled; an instance that is still finishing does
		// not count.
		assertTrue(host.runUntil(() -> host.current() instanceof ChooseCategoryActivity && !host.current().isFinishing(), 10000));
		host.run(100);
		((GridView) host.find("gvTriviaCategoryContainer")).getChildAt(0).performClick();
		assertTrue(host.runUntil(() -> alert("No Cannonballs") != null, 3000));
		// The negative button of this alert is the one that leads to the products list.
		alert("No Cannonballs").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		products(2);
		assertTrue(host.screen(), host.screen().contains(
				"Purchase Cannonballs to Select Categories\nCannonballs 5 - $5.00\nCannonballs 20 - $20.00"));

		buy(0);
		assertEquals("qb.cannonballs.5", StandIns.rest.purchases(u.userid).get(0).sku);
		// The game versus screen opens even though the purchase failed.
		assertTrue(host.runUntil(() -> host.current() instanceof GameVersusActivity, 10000));
		synchronized (StandIns.rest) {
			assertEquals(0, u.cannonballs);
		}
	}

	@Test
	public void playWithNoLivesOpensTheNoLivesDialogWithTheNextLifeAndTheLivesProducts() throws Exception {
		dashboard("9303", "Nell Nolives", 0, 3, 50, "");
		host.find("btn_play").performClick();
		assertTrue(host.runUntil(() -> host.current() instanceof NoLivesDialogActivity
				&& ((GridView) host.find("gvProductList")).getCount() == 2, 5000));
		String shown = host.screen();
		// (?s) lets .* cross line breaks. The countdown must be a line of its own, from "19 : 00"
		// to "19 : 59" or exactly "20 : 00": "19 : 42" matches and "18 : 59" does not.
		assertTrue(shown, shown.matches("(?s).*\n(19 : [0-5][0-9]|20 : 00)\n.*"));
		assertTrue(shown, shown.contains("Lives 5 - $5.00\nLives 15 - $15.00"));
	}

	@Test
	public void claimPrizeAsksForAnEmailFirstThenPostsThePayoutAndThenHasNoBooty() throws Exception {
		User u = dashboard("9304", "Cleo Claim", 5, 3, 50, "");
		host.find("statsBadge2Prizes").performClick();
		assertTrue(host.runUntil(() -> host.current() instanceof AccountDialogActivity, 5000));
		synchronized (StandIns.rest) {
			// The email is set on the server side while the account screen is open; the dashboard
			// is expected to load it after the screen closes.
			u.email = "cleo@example.com";
		}
		host.current().findViewById(R.id.btnClose).performClick();
		assertTrue(host.runUntil(() -> host.current() instanceof Main2Activity, 3000));
		host.run(1000);

		host.find("statsBadge2Prizes").performClick();
		// The prize field shows the user's 50 credits.
		assertEquals("50", ((EditText) host.find("etPrize")).getText().toString());
		assertTrue(host.screen(), host.screen().contains("registered email address cleo@example.com."));
		host.find("btnClaim").performClick();
		assertTrue(host.runUntil(() -> alert("Claim Prize") != null, 5000));
		assertTrue(host.screen(), host.screen().contains("registered email address: cleo@example.com"));
		synchronized (StandIns.rest) {
			// The server has already taken the credits by the time the confirmation alert shows.
			assertEquals(0, u.credits);
		}
		alert("Claim Prize").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming updates the app's stored coin count to 0.
		assertTrue(host.runUntil(() -> CoreApplication.getPrefsIntValue("user_coins_count", -1) == 0, 5000));

		host.find("statsBadge2Prizes").performClick();
		assertTrue(host.runUntil(() -> alert("No booty") != null, 1000));
		assertTrue(host.screen(), host.screen().contains("You have no booty to claim yet."));

		// a claim action without a post action only closes the dialog
		alert("No booty").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
		DialogUtil.showClaimPrizeDialog(host.current(),
				new DialogUtil.DialogAction(DialogUtil.DialogActions.POSITIVE, "Claim", null), 20, "cleo@example.com");
		Dialog claim = ShadowDialog.getLatestDialog();
		host.find("btnClaim").performClick();
		assertFalse(claim.isShowing());
	}

	@Test
	public void emailScreenFilledFromTheClaimDialogRequiresAnAddressAndPutsIt() throws Exception {
		User u = dashboard("9305", "Eve Email", 5, 3, 50, "eve.old@example.com");
		Activity account = emailScreen();
		EditText field = (EditText) account.findViewById(R.id.etEmail);
		assertEquals("eve.old@example.com", field.getText().toString());

		field.setText("");
		account.findViewById(R.id.btn1).performClick();
		assertEquals("Email address is required!", String.valueOf(field.getError()));
		host.run(100); // ButterKnife's click listeners take the next click only after a frame
		field.setText("eve.new@example.com");
		account.findViewById(R.id.btn1).performClick();
		assertTrue(host.runUntil(() -> alert("Email Setup") != null, 5000));
		synchronized (StandIns.rest) {
			assertEquals("eve.new@example.com", u.email);
		}
		alert("Email Setup").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(host.runUntil(() -> account.isFinishing(), 1000));
		assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
	}

	@Test
	public void emailPutOnAStaleClockIsSentAgainWithTheAddressOnceTheClockIsSynced() throws Exception {
		User u = dashboard("9308", "Stella Stale", 5, 3, 50, "stella.old@example.com");
		emailScreen();
		((EditText) host.find("etEmail")).setText("stella.new@example.com");
		long skew = TimeUnit.HOURS.toMillis(1);
		StandIns.rest.clockSkewMs = skew;
		StandIns.time.clockSkewMs = skew;
		try {
			host.find("btn1").performClick();
			// The longer wait leaves room for the failed request, the clock sync and the resend.
			assertTrue(host.runUntil(() -> alert("Email Setup") != null, 20000));
		} finally {
			StandIns.rest.clockSkewMs = 0;
			StandIns.time.clockSkewMs = 0;
		}
		synchronized (StandIns.rest) {
			assertEquals("stella.new@example.com", u.email);
		}
	}

	@Test
	public void recoverHeartsPlayShowsTheAdAndClosingItUsesUpOneVideo() throws Exception {
		dashboard("9306", "Vic Video", 5, 3, 50, "");
		host.find("btn_vid_ad").performClick();
		// The dialog and its image view are kept, so the late picture can be checked against this
		// closed dialog.
		Dialog closed = ShadowDialog.getLatestDialog();
		ImageView closedPicture = (ImageView) host.find("ivAlertPicture");
		host.find("btnClose").performClick();
		assertTrue(host.runUntil(() -> closedPicture.getDrawable() != null, 3000));
		assertFalse(closed.isShowing()); // the picture that came late opens no closed dialog

		host.find("btn_vid_ad").performClick();
		Dialog hearts = ShadowDialog.getLatestDialog();
		assertTrue(host.screen(), host.screen().contains("3 videos available. Watch one to earn a reward."));
		ImageView picture = (ImageView) host.find("ivAlertPicture");
		assertTrue(host.runUntil(() -> picture.getDrawable() != null, 3000));
		host.find("btnPlayVideo").performClick();
		assertFalse(hearts.isShowing());
		// The ad's close shows up as an onAdClosed log entry under the AdManager-video tag.
		assertTrue(host.runUntil(() -> ShadowLog.getLogsForTag("AdManager-video").stream()
				.anyMatch(log -> log.msg.equals("onAdClosed")), 3000));
		host.find("btn_vid_ad").performClick();
		assertTrue(host.screen(), host.screen().contains("2 videos available. Watch one to earn a reward."));
	}

	/** Waits for the product list to show the given number of the store's products. */
	private Activity products(int count) throws Exception {
		// Waits until the grid holds exactly count products, not just until the screen opens.
		assertTrue(host.runUntil(() -> host.current() instanceof ProductsListActivity
				&& ((GridView) host.find("gvUserLevelList")).getCount() == count, 5000));
		return host.current();
	}

	/** Taps a product: the store stand-in ends the purchase unpaid, and the error dialog's OK closes the list. */
	private void buy(int position) throws Exception {
		// Taps the product at position, waits for the purchase error dialog and dismisses it with
		// its neutral button.
		GridView grid = (GridView) host.find("gvUserLevelList");
		grid.performItemClick(grid.getChildAt(position), position, 0);
		assertTrue(host.runUntil(() -> alert(PURCHASE_FAILED) != null, 5000));
		alert(PURCHASE_FAILED).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
	}

	/** The showing alert whose title or message is the given text, else null. */
	private AlertDialog alert(String text) {
		// Only the latest dialog is checked, so a matching alert hidden under a newer dialog is
		// not found.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			// String.valueOf turns a missing title or message into the text "null" rather than
			// failing.
			String title = String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
			String message = String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
			return title.equals(text) || message.equals(text) ? (AlertDialog) dialog : null;
		}
		return null;
	}

	/** From the dashboard: the claim dialog's email line opens the email screen. */
	private Activity emailScreen() throws Exception {
		// The claim dialog's message line is the link to the email screen.
		host.find("statsBadge2Prizes").performClick();
		host.find("tvAlertMessage").performClick();
		assertTrue(host.runUntil(() -> host.current() instanceof AccountDialogActivity, 3000));
		return host.current();
	}

	/** Signs a new Facebook user in and waits for the dashboard. */
	private User dashboard(String fbId, String name, int lives, int cannonballs, int credits, String email) throws Exception {
		// Values are set under the lock before sign-in, so the first profile load already shows
		// them.
		User u = StandIns.rest.userForFacebook(fbId, name);
		synchronized (StandIns.rest) {
			u.lives = lives;
			u.cannonballs = cannonballs;
			u.credits = credits;
			u.email = email;
		}
		LoginManager.getInstance().logOut();
		host = new AppHost();
		host.launch();
		host.run(300);
		assertTrue(host.signIn(fbId + ":" + name + ":" + name.split(" ")[0].toLowerCase() + "@example.com",
				() -> host.current() instanceof Main2Activity
				&& ((Main2Activity) host.current()).getConnectionState() == TCPClient.TCP_GAME_SERVER_AUTHORIZED
				&& CoreApplication.getPrefsIntValue("user_coins_count", -1) == credits));
		// Every new user is greeted by the Challenge notice; if it is not the showing alert, alert
		// returns null and this line throws NullPointerException.
		alert("Challenge").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the dismissal half a second to take effect before the test taps anything.
		host.run(500);
		return u;
	}
}
