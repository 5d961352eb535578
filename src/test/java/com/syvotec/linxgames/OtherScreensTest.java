/*
 * Starts single screens directly through one AppHost and checks what they show, what they save in
 * prefs and which screen they start next. The picture tests go through choosePictureSource, which
 * opens the source dialog and returns the intent started for a result; the test then feeds a
 * result back to it. cropAndCheckShown waits for the crop screen, taps done and checks the saved
 * picture. UploadService is run on its own, and its logs and broadcasts are inspected.
 */
package com.syvotec.linxgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.models.UserLevel;
import com.syvotec.linxgames.services.UploadService;
import com.syvotec.linxgames.ui.activities.GameLoadingActivity;
import com.syvotec.linxgames.ui.activities.GameVersusActivity;
import com.syvotec.linxgames.ui.activities.RegistrationActivity;
import com.syvotec.linxgames.ui.activities.UserLevelListActivity;
import com.syvotec.linxgames.ui.activities.WhatsNewDialogActivity;
import com.syvotec.linxgames.ui.activities.dialogs.ClaimPrizeDialogActivity;
import com.syvotec.linxgames.ui.activities.dialogs.SelectOpponentDialogActivity;
import com.syvotec.linxgames.ui.activities.dialogs.ViewCurrentUserLevelDialogActivity;
import com.syvotec.linxgames.utilities.FileUtils;
import com.syvotec.linxgames.utilities.UserManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(StandInTestRunner.class)
public class OtherScreensTest {
	/**
	 * JUnit makes a new test instance for each test, so every test gets a new host.
	 */
	private final AppHost host = new AppHost();

	private Activity start(Class<? extends Activity> screen, Intent extras) throws Exception {
		// setClass changes the passed intent in place and returns it, so the extras set by the
		// caller travel with it.
		Activity activity = host.start(extras.setClass(RuntimeEnvironment.getApplication(), screen));
		// Running the host for 300 ms lets the new screen finish its start-up work before any
		// checks are made.
		host.run(300);
		return activity;
	}

	private static void type(View field, String keys) {
		// Keys are appended one at a time, so the field's input handling sees each character as it
		// would while typing.
		for (char key : keys.toCharArray()) {
			((EditText) field).append(String.valueOf(key));
		}
	}

	private static String pref(String key) {
		return CoreApplication.getPrefsValue(key);
	}

	@Test
	public void registrationChecksTheFormAndStoresIt() throws Exception {
		Activity screen = start(RegistrationActivity.class, new Intent());

		// Typed key by key, 9a1_b_c! ends up as a1_bc: the 9, the second underscore and the ! are
		// not kept.
		type(host.find("etUsername"), "9a1_b_c!");
		assertEquals("a1_bc", ((EditText) host.find("etUsername")).getText().toString());
		host.find("btnCreateAcct").performClick();
		// With only the username filled in, all four other fields must show their errors and the
		// username error stays hidden.
		for (String error : new String[] {"tvFirstNameError", "tvLastNameError", "tvEmailAddressError", "tvPasswordError"}) {
			assertEquals(error, View.VISIBLE, host.find(error).getVisibility());
		}
		assertEquals(View.GONE, host.find("tvUsernameError").getVisibility());
		host.run(100); // ButterKnife drops a second tap until the looper has run

		type(host.find("etFirstName"), "Ada");
		type(host.find("etLastName"), "Lovelace");
		type(host.find("etEmailAddress"), "ada@example.com");
		type(host.find("etPassword"), "secret");
		host.find("btnCreateAcct").performClick();
		// Only the username and the email are checked in the stored form; the password text must
		// not appear in the saved registration.
		assertTrue(host.runUntil(() -> pref("key_user_registration") != null, 8000));
		assertTrue(pref("key_user_registration").contains("\"userName\":\"a1_bc\""));
		assertFalse(pref("key_user_registration").contains("secret"));
		assertEquals("ada@example.com", pref("emailAddress"));
		assertEquals(View.GONE, host.find("tvPasswordError").getVisibility());

		ViewGroup toolbar = (ViewGroup) host.find("toolbar");
		// Toolbar builds its navigation icon as an ImageButton child, so tapping each ImageButton
		// child reaches the up button, which finishes the screen.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		assertTrue(screen.isFinishing());
	}

	@Test
	public void registrationCropsAPictureFromTheGalleryOrTheCamera() throws Exception {
		Activity screen = start(RegistrationActivity.class, new Intent());
		File picture = new File(screen.getFilesDir(), "gallery.png");
		// A 40 by 30 PNG in the app's files dir serves as the picked gallery image; the camera
		// image below is 30 by 40.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);

		Intent pick = choosePictureSource(AlertDialog.BUTTON_POSITIVE);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		cropAndCheckShown(screen);

		Intent camera = choosePictureSource(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's output path may point into a folder that does not exist yet, so it is
		// created before ImageIO writes the file.
		new File(shot.getPath()).getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", new File(shot.getPath()));
		// The result carries no data, so the app must use the EXTRA_OUTPUT Uri it chose itself.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		cropAndCheckShown(screen);
	}

	@Test
	public void registrationCropsNothingWhenTheCameraIsCancelled() throws Exception {
		Activity screen = start(RegistrationActivity.class, new Intent());
		Intent camera = choosePictureSource(AlertDialog.BUTTON_NEUTRAL);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// After a cancelled camera result, no crop screen must be started.
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
	}

	@Test
	public void registrationCropsTheCameraShotAfterTheScreenWasRecreated() throws Exception {
		Activity screen = start(RegistrationActivity.class, new Intent());
		Intent camera = choosePictureSource(AlertDialog.BUTTON_NEUTRAL);
		// After recreating the screen, the main looper is idled so host.current() is the new
		// instance. The crop must still receive the EXTRA_OUTPUT Uri that the old instance chose.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(host.current()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				shadowOf(host.current()).getNextStartedActivityForResult().intent.getData());
	}

	private Intent choosePictureSource(int button) {
		// In this dialog the positive button starts the gallery and the neutral button starts the
		// camera, as the tests use them.
		host.find("statsBadgeLeft").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Idling runs the started request, so it is recorded. getNextStartedActivityForResult
		// removes it from the shadow's list, so each call returns the next one.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(host.current()).getNextStartedActivityForResult().intent;
	}

	private void cropAndCheckShown(Activity screen) throws Exception {
		// The pref and the drawable are cleared first, so the checks below can pass only with the
		// result of this crop.
		CoreApplication.removePrefsValue(Constants.KEY_USER_PROFILE_PIC_URI);
		ImageView picture = (ImageView) screen.findViewById(R.id.statsBadgeLeft);
		picture.setImageDrawable(null);
		// the crop frame is ready once the crop screen's "please wait" dialog has gone
		assertTrue(host.runUntil(() -> host.current() != screen && !ShadowDialog.getLatestDialog().isShowing(), 3000));
		host.find("btn_done").performClick();
		assertTrue(host.runUntil(() -> picture.getDrawable() != null, 8000));
		// The crop must be saved under USER_PROFILE_PIC_FILENAME in the files dir, and that file's
		// Uri is stored under KEY_USER_PROFILE_PIC_URI.
		assertEquals(Uri.fromFile(new File(screen.getFilesDir(), Constants.USER_PROFILE_PIC_FILENAME)).toString(),
				pref(Constants.KEY_USER_PROFILE_PIC_URI));
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
	}

	@Test
	public void aPictureUriWithNoProviderOrNoMediaRowHasNoPath() throws Exception {
		Activity screen = start(RegistrationActivity.class, new Intent());
		// Neither a Uri whose authority has no provider nor a MediaStore Uri with no matching row
		// yields a path.
		assertNull(FileUtils.getRealPathFromUri(screen, Uri.parse("content://com.example.gallery/pictures/7")));
		assertNull(FileUtils.getRealPathFromUri(screen, Uri.parse("content://media/external/images/media/7")));
	}

	@Test
	public void whatsNewListsTheVersionTheNewGamesAndTheChangelog() throws Exception {
		start(WhatsNewDialogActivity.class, new Intent());
		String shown = host.screen();
		assertTrue(shown, shown.contains("What's new in version 1.0"));
		assertTrue(shown, shown.contains("1 new game\nTrivia"));
		assertTrue(shown, shown.contains("• Claim your streak prize right from the dashboard.\n• Faster matching"));
	}

	@Test
	public void gameLoadingShowsTheRoundThenOpensTheVersusScreen() throws Exception {
		TriviaCategory category = new TriviaCategory("3", "History", "", 0);
		start(GameLoadingActivity.class, new Intent().putExtra("game_name", "Trivia").putExtra("game_id", 17)
				.putExtra("game_category", category).putExtra("game_round_number", 2));
		String shown = host.screen();
		assertTrue(shown, shown.contains("Trivia\nHistory"));
		assertTrue(shown, shown.contains("Round 2"));
		// Moving the clock on by 1.5 s lets the loading screen's delay pass before the versus
		// screen is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(host.runUntil(() -> host.current() instanceof GameVersusActivity, 2000));
		// The category and round number given to the loading screen must reach the versus screen
		// unchanged.
		assertEquals("History", ((TriviaCategory) host.current().getIntent().getParcelableExtra("game_category")).getName());
		assertEquals(2, host.current().getIntent().getIntExtra("game_round_number", 0));
	}

	@Test
	public void viewAllGradesOpensTheGradeGrid() throws Exception {
		Activity level = start(ViewCurrentUserLevelDialogActivity.class, new Intent());
		host.find("btnViewAllGrades").performClick();
		// Tapping View All Grades finishes the level dialog before the grade list opens, and the
		// grid must hold 11 grades.
		assertTrue(level.isFinishing());
		assertTrue(host.runUntil(() -> host.current() instanceof UserLevelListActivity, 2000));
		assertTrue(host.screen().contains("All Grades"));
		assertEquals(11, ((GridView) host.find("gvUserLevelList")).getAdapter().getCount());
	}

	@Test
	public void theGradeGridOfAHigherLevelUnlocksTheGradesBelowIt() throws Exception {
		UserManager users = UserManager.getInstance(RuntimeEnvironment.getApplication());
		// The list is started once at level 0 and once at level 60; the checks read the grid shown
		// last.
		users.setLevel(0);
		start(UserLevelListActivity.class, new Intent());
		users.setLevel(60);
		start(UserLevelListActivity.class, new Intent());
		GridView grades = (GridView) host.find("gvUserLevelList");
		// At level 60, the grade at index 1 is unlocked and the one at index 2 is still locked.
		assertFalse(((UserLevel) grades.getAdapter().getItem(1)).isLocked());
		assertTrue(((UserLevel) grades.getAdapter().getItem(2)).isLocked());
	}

	@Test
	public void selectOpponentListsBuddiesAndClaimPrizeShowsTheAmount() throws Exception {
		start(SelectOpponentDialogActivity.class, new Intent());
		ViewGroup buddies = (ViewGroup) host.find("linxBuddiesContainer");
		// Ten buddies are expected, and tapping the fourth shows a toast with its name and jid.
		assertEquals(10, buddies.getChildCount());
		buddies.getChildAt(3).performClick();
		assertEquals("name-3(jid3@chat.example) selected.", ShadowToast.getTextOfLatestToast());

		start(ClaimPrizeDialogActivity.class, new Intent());
		String shown = host.screen();
		assertTrue(shown, shown.contains("1980 coins for 100 bits"));
		assertTrue(shown, shown.contains("Write to email@yahoo.com."));
	}

	@Test
	public void dialogScreensRequestNoTitle() throws Exception {
		Activity prize = start(ClaimPrizeDialogActivity.class, new Intent());
		// The window must have requested no title and have no action bar.
		assertTrue(prize.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNull(prize.getActionBar());
	}

	@Test
	public void uploadWithTheCodesEmptyUrlFailsBeforeAnyRequestAndBroadcastsTheFailure() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upload.txt");
		// A small file is written first so the service has something to upload.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("linx".getBytes("UTF-8"));
		}
		Intent intent = new Intent().putExtra(Constants.KEY_FILE, file).putExtra(Constants.KEY_MODE, UploadService.MODE_FILE_TRANSFER);
		// Flags 0 and start id 1 are passed directly to onStartCommand after create.
		Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);

		assertTrue(host.runUntil(() -> ShadowLog.getLogsForTag("UploadService").stream()
				.anyMatch(log -> log.msg.contains("isError: true")), 5000));
		// java.net.URL reports a URL with no scheme as "no protocol", so this log shows the
		// request failed while the URL was being built.
		assertTrue(ShadowLog.getLogsForTag("RestClient").stream()
				.anyMatch(log -> String.valueOf(log.throwable).contains("no protocol")));
		assertTrue(ShadowLog.getLogsForTag("UploadService").stream()
				.anyMatch(log -> log.msg.startsWith("Response: null")));
		// The shadow application records intents sent with sendBroadcast, so the failure result
		// with failed_md5 is looked up there.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(sent -> UploadService.ACTION_UPLOAD_RESULT.equals(sent.getAction()) && sent.hasExtra("failed_md5")));
	}
}
