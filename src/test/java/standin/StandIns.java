package standin;

import standin.game.GameStandIn;
import standin.rest.RestStandIn;
import standin.time.TimeStandIn;

/**
 * The host's part of a run: starts the stand-in servers of stubs/servers once per JVM, on free
 * ports of this machine, and points the app's settings at them before any app class loads.
 * The test runner keeps this package out of Robolectric's sandboxes, so every test sees the same servers.
 */
public final class StandIns {
	public static RestStandIn rest;
	public static GameStandIn game;
	public static TimeStandIn time;

	public static synchronized void start() throws Exception {
		if (rest != null) {
			return;
		}
		rest = new RestStandIn(0);
		rest.start();
		game = new GameStandIn(rest, 0);
		game.start();
		time = new TimeStandIn(0);
		time.start();
		System.setProperty("linx.rest.url", rest.baseUrl());
		System.setProperty("linx.game.host", "127.0.0.1");
		System.setProperty("linx.game.port", String.valueOf(game.port()));
		System.setProperty("linx.ntp.host", "127.0.0.1");
		System.setProperty("linx.ntp.port", String.valueOf(time.port()));
	}
}
