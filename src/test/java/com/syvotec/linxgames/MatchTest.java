/*
 * Drives match scenarios end to end through an AppHost and checks both the screen text and the
 * user records of StandIns.rest. Most scenarios take one path: signIn builds a fresh host and
 * waits for an authorized dashboard, toChooser taps Play, category picks a tile, choice finds an
 * answer button, and tick pushes the main looper's clock on so the match timers pass. The socket
 * scenarios use ownGameServer instead, which also builds the host, points GameConnectionManager at
 * a local ServerSocket and collects the app's local broadcasts in received. Helpers that touch
 * host need signIn or ownGameServer to have run first.
 */
package com.syvotec.linxgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvotec.linxgames.ads.AdManager;
import com.syvotec.linxgames.models.MatchDetails;
import com.syvotec.linxgames.models.TriviaGameQuestion;
import com.syvotec.linxgames.services.socket.GameConnectionManager;
import com.syvotec.linxgames.services.socket.TCPClient;
import com.syvotec.linxgames.services.socket.TCPError;
import com.syvotec.linxgames.services.socket.responses.models.MatchGameServerSocketResponseParams;
import com.syvotec.linxgames.ui.activities.ChooseCategoryActivity;
import com.syvotec.linxgames.ui.activities.GameActivity;
import com.syvotec.linxgames.ui.activities.GameVersusActivity;
import com.syvotec.linxgames.ui.activities.Main2Activity;
import com.syvotec.linxgames.ui.activities.ScoreResultsActivity;
import com.syvotec.linxgames.ui.activities.dialogs.NoLivesDialogActivity;

import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandIns;
import standin.game.GameStandIn;
import standin.rest.User;

/**
 * A whole match from the dashboard of a signed-in user against the stand-ins: Play, categories,
 * opponent, questions, results, play again, surrender, and the errors these screens handle; and
 * the game connection itself, against a game server of the test's own.
 */
@RunWith(StandInTestRunner.class)
public class MatchTest {
	/**
	 * Null until signIn or ownGameServer assigns a new AppHost; every screen helper below reads
	 * it.
	 */
	private AppHost host;

	/**
	 * Three right answers from a streak of 2 should give 3 of 3 on the results, the 100 chest, a
	 * streak of 3 and 150 credits; Play Again must then open a new chooser.
	 */
	@Test
	public void wholeMatchWonShowsResultsStreakPrizeAndPlaysAgain() throws Exception {
		User user = StandIns.rest.userForFacebook("9101", "Wanda Winner");
		synchronized (StandIns.rest) {
			// Each read and write of a user record's fields in this class is made while holding
			// the StandIns.rest monitor.
			user.streak = 2;
		}
		signIn("9101:Wanda Winner:wanda@example.com");
		Activity chooser = toChooser();
		String shown = host.screen();
		// The screen text is matched across newlines, so these values must appear as consecutive
		// lines in this order, not just somewhere on the screen.
		assertTrue(shown, shown.contains("\nWanda\n7\nscience\nnature\nspace"));

		category(0).performClick();
		// The first wait is the longest because the versus screen comes before any answer button
		// can be found.
		assertTrue(tick(() -> choice(true) != null, 30000));
		shown = host.screen();
		assertTrue(shown, shown.contains("trivia bot\nWhat is the chemical symbol for water?"));
		// The left bar is expected to climb by 100 for each right answer, so it reads 100, 200 and
		// then 300, while the bot's right bar stays at 0.
		for (int question = 1; question <= 3; question++) {
			assertTrue(tick(() -> choice(true) != null, 20000));
			choice(true).performClick();
			// The lambda below needs an effectively final value, and the loop variable changes on
			// each pass, so the target score is copied into this local.
			int score = question * 100;
			// The GameActivity check comes first so bar is looked up only while the game screen is
			// current.
			assertTrue(tick(() -> host.current() instanceof GameActivity && bar("pbLeftUserScore").getProgress() == score, 20000));
			assertEquals(0, bar("pbRightUserScore").getProgress());
		}

		assertTrue(tick(() -> host.current() instanceof ScoreResultsActivity, 20000));
		assertTrue(tick(() -> host.screen().contains("Booty!"), 10000));
		assertTrue(((ScoreResultsActivity) host.current()).canShowInterstitialAds(AdManager.AdTypes.ADMOB));
		shown = host.screen();
		assertTrue(shown, shown.contains("win!\n3 of 3 correct\nWanda\n3\nlose!\n0 of 3 correct\nTrivia Bot\n0"));
		ImageView chest = (ImageView) host.find("ivAlertPicture");
		// Robolectric's drawable shadow keeps the resource id the drawable was built from, which
		// identifies which chest was shown.
		assertEquals(R.drawable.btn_chest_100, shadowOf(chest.getDrawable()).getCreatedFromResId());
		synchronized (StandIns.rest) {
			assertEquals(3, user.streak);
			assertEquals(150, user.credits);
		}

		host.find("btnClose").performClick();
		host.find("btnPlayAgain").performClick();
		// The old chooser may still be current while it finishes, so isFinishing is ruled out here
		// and assertNotSame then confirms that this is a new instance.
		assertTrue(tick(() -> host.current() instanceof ChooseCategoryActivity && !host.current().isFinishing(), 10000));
		assertNotSame(chooser, host.current());
		assertTrue(host.screen(), host.screen().contains("\nTrivia Bot\n"));
	}

	/**
	 * With 1 life and no cannonballs, the player confirms the warning, lets every question time
	 * out against a bot that always answers right, loses all 3, has 0 lives left, and is sent to
	 * the no-lives screen on Play Again.
	 */
	@Test
	public void matchLostOnTimeoutsWithoutCannonballsEndsInNoLives() throws Exception {
		User user = StandIns.rest.userForFacebook("9102", "Lou Loser");
		synchronized (StandIns.rest) {
			user.lives = 1;
			user.cannonballs = 0;
		}
		// This flag is shared through StandIns.game, so the finally block sets it back to false
		// for later tests even if an assertion fails.
		StandIns.game.botAnswersRight = true;
		try {
			signIn("9102:Lou Loser:lou@example.com");
			toChooser();
			category(0).performClick();
			assertTrue(tick(() -> host.screen().contains("[dialog]\nNo Cannonballs"), 5000));
			// The positive button goes on to the match, as the wait for GameActivity below
			// requires.
			dialogButton(DialogInterface.BUTTON_POSITIVE);
			assertTrue(tick(() -> host.current() instanceof GameActivity, 20000));

			// No answer is tapped: each question times out and the app answers -1.
			assertTrue(tick(() -> host.current() instanceof GameActivity && bar("pbRightUserScore").getProgress() == 100, 30000));
			assertEquals(0, bar("pbLeftUserScore").getProgress());
			// The wait is long because all three questions have to run out their time on the
			// sped-up clock.
			assertTrue(tick(() -> host.current() instanceof ScoreResultsActivity, 60000));
			// The result is ignored: this call only lets one more second of clock pass so the
			// results text can settle before it is read.
			tick(() -> false, 1000);
			String shown = host.screen();
			assertTrue(shown, shown.contains("lose!\n0 of 3 correct\nLou\n0\nwin!\n3 of 3 correct\nTrivia Bot\n3"));
			synchronized (StandIns.rest) {
				assertEquals(0, user.lives);
			}

			host.find("btnPlayAgain").performClick();
			assertTrue(tick(() -> host.current() instanceof NoLivesDialogActivity, 5000));
		} finally {
			StandIns.game.botAnswersRight = false;
		}
	}

	/**
	 * Wrong answers on both sides leave each player at 0 of 3, which the results show as a tie.
	 */
	@Test
	public void matchTiedShowsTieAndHomeReturnsToTheDashboard() throws Exception {
		signIn("9106:Tia Tie:tia@example.com");
		toChooser();
		category(2).performClick();
		for (int question = 1; question <= 3; question++) {
			assertTrue(tick(() -> choice(false) != null, 30000));
			choice(false).performClick();
		}
		assertTrue(tick(() -> host.current() instanceof ScoreResultsActivity, 20000));
		tick(() -> false, 1000);
		String shown = host.screen();
		assertTrue(shown, shown.contains("tie!\n0 of 3 correct\nTia\n0\ntie!\n0 of 3 correct\nTrivia Bot\n0"));

		host.find("btnHome").performClick();
		assertTrue(tick(() -> host.current() instanceof Main2Activity, 5000));
	}

	/**
	 * Surrenders are made on the chooser, on the versus screen and on the game screen, and none of
	 * them should cost a life. Then a bot that drops out after the first answer should give a win
	 * message and raise the streak to 1.
	 */
	@Test
	public void surrenderOnEachMatchScreenSendsDropAndOpponentDropShowsMessage() throws Exception {
		User user = StandIns.rest.userForFacebook("9103", "Sue Render");
		signIn("9103:Sue Render:sue@example.com");

		toChooser();
		surrender();

		toChooser();
		// The countdown picks a category when none is tapped.
		assertTrue(tick(() -> host.current() instanceof GameVersusActivity, 20000));
		surrender();

		toChooser();
		category(1).performClick();
		assertTrue(tick(() -> host.current() instanceof GameActivity, 20000));
		surrender();
		synchronized (StandIns.rest) {
			assertEquals(3, user.lives);
		}

		// This is shared game state, so the finally block sets it back to -1 even if the wait
		// below fails.
		StandIns.game.botDropsAt = 1;
		try {
			toChooser();
			category(2).performClick();
			assertTrue(tick(() -> choice(true) != null, 30000));
			choice(true).performClick();
			assertTrue(tick(() -> host.screen().contains("[dialog]\nLinx Trivia\nYour opponent has surrendered. You win."), 20000));
		} finally {
			StandIns.game.botDropsAt = -1;
		}
		dialogButton(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(tick(() -> host.current() instanceof Main2Activity, 5000));
		synchronized (StandIns.rest) {
			assertEquals(1, user.streak);
		}
	}

	@Test
	public void errFromTheServerShowsItsDialogAndLeavesTheMatch() throws Exception {
		User user = StandIns.rest.userForFacebook("9104", "Erin Error");
		signIn("9104:Erin Error:erin@example.com");
		toChooser();
		synchronized (StandIns.rest) {
			// Lives are set to 0 only after the chooser is open, so the failure is expected to
			// come at the category pick, on the versus screen.
			user.lives = 0;
		}
		category(0).performClick();
		assertTrue(tick(() -> host.current() instanceof GameVersusActivity, 10000));
		Activity versus = host.current();
		assertTrue(tick(() -> host.screen().contains("[dialog]\nLinx Trivia\nSomething went wrong with the game."), 10000));

		dialogButton(DialogInterface.BUTTON_NEUTRAL);
		// The result is ignored; this only gives the versus screen time to finish and the
		// dashboard time to react to the same ERR.
		tick(() -> false, 3000);
		assertTrue(versus.isFinishing());
		// The dashboard below takes the same ERR as no lives left.
		assertTrue(host.current() instanceof NoLivesDialogActivity);
	}

	@Test
	public void lostConnectionInTheGameShowsDisconnectedDialog() throws Exception {
		signIn("9105:Carl Cable:carl@example.com");
		toChooser();
		category(0).performClick();
		assertTrue(tick(() -> choice(true) != null, 30000));

		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Setting the shadow alone tells no receiver about the change; the CONNECTIVITY_ACTION
		// broadcast below is what reports the disconnected wifi to the app.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(tick(() -> host.screen().contains("[dialog]\nNo Internet Connection\nSorry, you have been disconnected from the game."), 5000));

		dialogButton(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(tick(() -> host.current() instanceof Main2Activity, 5000));
	}

	/**
	 * After one right answer, the game screen is recreated mid-match and must still offer a right
	 * answer to the next question.
	 */
	@Test
	public void recreatingTheGameScreenKeepsTheMatchGoing() throws Exception {
		signIn("9107:Rex Recreate:rex@example.com");
		toChooser();
		category(0).performClick();
		assertTrue(tick(() -> choice(true) != null, 30000));
		choice(true).performClick();
		assertTrue(tick(() -> host.current() instanceof GameActivity && bar("pbLeftUserScore").getProgress() == 100, 20000));
		assertTrue(tick(() -> choice(true) != null, 20000));

		host.current().recreate();
		assertTrue(tick(() -> choice(true) != null, 20000));
	}

	@Test
	public void anOpponentsSurrenderIsKeptWhenTheMatchDetailsAreParcelled() {
		// An outcome and dropped value of "1" in the socket params are what make
		// isOpponentSurrendered true before the details are parcelled.
		MatchDetails details = new MatchDetails(new Gson().fromJson("{\"outcome\":\"1\",\"dropped\":\"1\"}",
				MatchGameServerSocketResponseParams.class));
		Parcel parcel = Parcel.obtain();
		details.writeToParcel(parcel, 0);
		// Writing leaves the parcel's position at the end, so it is rewound before
		// createFromParcel can read the fields back.
		parcel.setDataPosition(0);
		assertTrue(((MatchDetails) MatchDetails.CREATOR.createFromParcel(parcel)).isOpponentSurrendered());
	}

	@Test
	public void aQuestionSplitOverTwoReadsThenALoneNewlineLeaveTheConnectionGoingOn() throws Exception {
		// Three hundred four-letter words joined by 299 spaces, plus the question mark, make a
		// 1500-character question, so the frame is far longer than the 600 characters sent first.
		String question = String.join(" ", Collections.nCopies(300, "long")) + "?";
		String frame = frame(run("q1", question, true));
		try (ServerSocket server = new ServerSocket(0); Socket game = ownGameServer(server)) {
			write(game, frame.substring(0, 600));
			// The pause makes it likely that the two parts arrive as separate reads, so the app
			// has to join them into one frame.
			Thread.sleep(200);
			write(game, frame.substring(600));
			assertTrue(host.runUntil(() -> question(question), 5000));
			// A lone newline between frames must be skipped, because the following frame is still
			// expected to be broadcast as a question.
			write(game, "\n");
			Thread.sleep(200);
			write(game, frame(run("q2", "And then?", true)));
			assertTrue(host.runUntil(() -> question("And then?"), 5000));
		}
	}

	@Test
	public void theServerClosingTheConnectionIsReportedAsClosed() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			// The accepted socket is closed at once, so the app's first read reaches end of
			// stream, which must be broadcast as TCP_CLOSE.
			ownGameServer(server).close();
			assertTrue(host.runUntil(() -> received.stream()
					.anyMatch(sent -> sent.getIntExtra("game_connection_state", -1) == TCPClient.TCP_CLOSE), 5000));
		}
	}

	@Test
	public void aQuestionWithoutAnswersIsReportedAsAnUnexpectedServerResponse() throws Exception {
		try (ServerSocket server = new ServerSocket(0); Socket game = ownGameServer(server)) {
			// Without the answers list, the RUN is expected to produce a TCPError with
			// ERR_UNEXPSERVRESP instead of a question.
			write(game, frame(run("q1", "Which one?", false)));
			assertTrue(host.runUntil(() -> received.stream().anyMatch(sent -> sent.hasExtra("intent_key_tcp_error")
					&& ((TCPError) sent.getParcelableExtra("intent_key_tcp_error")).getErrorCode() == TCPError.ERROR_CODE.ERR_UNEXPSERVRESP), 5000));
		}
	}

	@Test
	public void theGameConnectionKeepsNoFinishedScreenAlive() throws Exception {
		// the manager made anew, as on the app's first screen
		Field instance = GameConnectionManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// For a static field the object argument is null, so this clears the singleton and the
		// getInstance call below starts with no manager.
		instance.set(null, null);
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		GameConnectionManager.getInstance(first.get());
		// A weak reference does not keep the activity reachable, so it can show whether anything
		// else still holds it.
		WeakReference<Activity> finished = new WeakReference<>(first.get());
		first.pause().stop().destroy();
		// This drops the test's own strong path to the activity through the controller; without
		// it, the activity could never be collected and the check would prove nothing.
		first = null;
		// System.gc is only a request, so it is tried up to 20 times, 50 ms apart, for about a
		// second in all.
		for (int i = 0; i < 20 && finished.get() != null; i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertNull(finished.get());
	}

	/**
	 * JUnit builds a new instance for each test, so this list starts empty every time.
	 * Copy-on-write lets the stream checks iterate while onReceive adds to it, without a
	 * ConcurrentModificationException.
	 */
	private final List<Intent> received = new CopyOnWriteArrayList<>();

	/**
	 * Connects the app, from the launcher screen, to a game server of the test's own on this
	 * machine and returns that server's end; the app's game broadcasts go to received.
	 */
	private Socket ownGameServer(ServerSocket server) throws Exception {
		// Logging out of Facebook first makes the app start from a signed-out state on each
		// launch.
		LoginManager.getInstance().logOut();
		host = new AppHost();
		Activity screen = host.launch();
		// Both the trivia command action and the connection-state action are collected; question()
		// and the TCP checks tell them apart by their extras.
		IntentFilter filter = new IntentFilter("com.syvotec.linxgames.trivia_game_command");
		filter.addAction("game_connection_state");
		LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		// ServerSocket(0) took a free port, so the app is pointed at that port on the loopback
		// address.
		GameConnectionManager.getInstance(screen).createNewConnection("127.0.0.1", server.getLocalPort(),
				GameConnectionManager.ConnectionModes.GAME_SERVER);
		// accept blocks until the app's connection arrives, so it must come after
		// createNewConnection.
		return server.accept();
	}

	/** A RUN message for the question, with one answer or without the answer list. */
	private static String run(String qid, String question, boolean answers) {
		// The JSON is built by concatenation without escaping, so qid and question must not
		// contain quotes or backslashes. With answers set, it carries the single answer Yes at
		// aindex 0.
		return "{\"command\":\"RUN\",\"params\":{\"game_id\":\"g1\",\"qid\":\"" + qid + "\",\"qindex\":\"0\","
				+ "\"duration\":\"10000\",\"question\":\"" + question + "\""
				+ (answers ? ",\"answers\":[{\"answer\":\"Yes\",\"aindex\":\"0\"}]" : "") + "}}";
	}

	private static String frame(String json) {
		// The length prefix counts chars; all text here is ASCII, so it equals the UTF-8 byte
		// count that write sends. For example, {} is framed as 2:{},
		return json.length() + ":" + json + ",";
	}

	private static void write(Socket game, String text) throws Exception {
		game.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
		// Flushing sends the bytes before the caller sleeps, so each write goes out as its own
		// chunk.
		game.getOutputStream().flush();
	}

	/** Whether the app has broadcast the question to run. */
	private boolean question(String text) {
		// A broadcast counts only if its question extra is a TriviaGameQuestion whose text equals
		// the given text exactly.
		return received.stream().anyMatch(sent -> sent.hasExtra("question")
				&& text.equals(((TriviaGameQuestion) sent.getParcelableExtra("question")).getQuestion()));
	}

	@Test
	public void theQuestionCountdownEndsWhenTheGameScreenCloses() throws Exception {
		signIn("9108:Gil Gone:gil@example.com");
		toChooser();
		category(0).performClick();
		assertTrue(tick(() -> choice(true) != null, 30000));

		// the screen closes without a surrender, as the system may close it
		host.current().finish();
		assertTrue(tick(() -> host.current() instanceof Main2Activity, 5000));
		// The count of logs taken now is skipped below, so only lines written after the screen
		// closed are checked for CountDown.
		int logged = ShadowLog.getLogsForTag("GameFragment").size();
		tick(() -> false, 500);
		assertFalse(ShadowLog.getLogsForTag("GameFragment").stream().skip(logged)
				.anyMatch(log -> log.msg.startsWith("CountDown")));
	}

	/**
	 * fbUser has the form id:name:email; only the first two parts pick the REST user, and the
	 * whole string is passed to host.signIn.
	 */
	private void signIn(String fbUser) throws Exception {
		LoginManager.getInstance().logOut();
		host = new AppHost();
		User user = StandIns.rest.userForFacebook(fbUser.split(":")[0], fbUser.split(":")[1]);
		// Credits are read before launch, so the wait below can require the stored coin pref to
		// show the same count, which proves the profile has arrived.
		int credits;
		synchronized (StandIns.rest) {
			credits = user.credits;
		}
		host.launch();
		// Lets the launch screen settle before host.signIn acts on it.
		host.run(300);
		// Play needs the profile as well as the game server's authorization; the two come on
		// their own connections, in either order.
		assertTrue(host.signIn(fbUser, () -> host.current() instanceof Main2Activity
				&& ((Main2Activity) host.current()).getConnectionState() == TCPClient.TCP_GAME_SERVER_AUTHORIZED
				&& CoreApplication.getPrefsIntValue("user_coins_count", -1) == credits));
	}

	/** Taps Play on the dashboard and waits for the categories. */
	private Activity toChooser() throws Exception {
		// Only the dashboard has btn_play, so the wait comes before the tap.
		assertTrue(tick(() -> host.current() instanceof Main2Activity, 10000));
		host.find("btn_play").performClick();
		assertTrue(tick(() -> host.current() instanceof ChooseCategoryActivity && !host.current().isFinishing(), 10000));
		// The result is ignored; this adds 100 ms of clock before the chooser is returned.
		tick(() -> false, 100);
		return host.current();
	}

	/** Back on the current match screen, then yes: the dashboard shows again. */
	private void surrender() throws Exception {
		host.current().onBackPressed();
		// Either title is accepted, because the surrender dialog's title differs between the match
		// screens.
		assertTrue(tick(() -> host.screen().contains("[dialog]\nLinx Trivia\nDo you really want to surrender this game?")
				|| host.screen().contains("[dialog]\nTrivia\nDo you really want to surrender this game?"), 2000));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(tick(() -> host.current() instanceof Main2Activity, 5000));
	}

	/** Runs the host with the clock sped up (50 ms more a turn), so that the match's timers pass quickly. */
	private boolean tick(Callable<Boolean> condition, long millis) throws Exception {
		// Each turn moves the main looper's clock on by 50 ms before checking, so timers that last
		// many seconds fire within the turns allowed by millis.
		return host.runUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.call();
		}, millis);
	}

	private android.view.View category(int index) {
		// getChildAt counts only the grid's laid-out children, so index has to be one of the tiles
		// shown.
		return ((GridView) host.find("gvTriviaCategoryContainer")).getChildAt(index);
	}

	private ProgressBar bar(String id) {
		return (ProgressBar) host.find(id);
	}

	private static void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
	}

	/** A shown, tappable answer button that is right (or wrong) by the game stand-in's questions. */
	private Button choice(boolean right) throws Exception {
		// Null here means keep waiting, which is how tick conditions poll for the game screen and
		// an answer.
		if (!(host.current() instanceof GameActivity)) {
			return null;
		}
		for (int i = 1; i <= 4; i++) {
			Button b = (Button) host.find("btnChoice" + i);
			// A button that is not clickable or is faded below full alpha is left out. Text is
			// matched against every right answer in the set, so text that is right in any question
			// counts as right.
			if (b.isClickable() && b.getAlpha() == 1f && rightAnswers().contains(b.getText().toString()) == right) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Static, so it is loaded once and shared by the per-test instances.
	 */
	private static Set<String> rightAnswers;

	private static Set<String> rightAnswers() throws Exception {
		if (rightAnswers == null) {
			rightAnswers = new HashSet<>();
			try (InputStreamReader in = new InputStreamReader(GameStandIn.class.getResourceAsStream("questions.json"), StandardCharsets.UTF_8)) {
				for (JsonElement category : new Gson().fromJson(in, JsonObject.class).getAsJsonArray("categories")) {
					for (JsonElement q : category.getAsJsonObject().getAsJsonArray("questions")) {
						JsonObject question = q.getAsJsonObject();
						// Each question's correct value is an index into its own answers array;
						// for example, answers [A, B] with correct 1 adds B.
						rightAnswers.add(question.getAsJsonArray("answers").get(question.get("correct").getAsInt()).getAsString());
					}
				}
			}
		}
		return rightAnswers;
	}
}
