/*
 * Launches the app from its launcher intent, lets the host run for 500 ms, and expects the first
 * screen to be IntroScreenActivity1 with btnFacebookLogin visible.
 */
package com.syvotec.linxgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.syvotec.linxgames.ui.activities.IntroScreenActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(StandInTestRunner.class)
public class LauncherTest {
	@Test
	public void launcherIntentShowsTheSignInButton() throws Exception {
		AppHost host = new AppHost();
		Activity screen = host.launch();
		host.run(500);

		assertTrue(screen instanceof IntroScreenActivity1);
		assertEquals(View.VISIBLE, host.find("btnFacebookLogin").getVisibility());
	}
}
