package com.syvotec.linxgames;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The README's start: the app from its launcher intent under Robolectric, with the stand-ins
 * running. It prints each screen; -Dtap=id1,id2 taps those views in turn, each after the screen settled.
 */
@RunWith(StandInTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.run(3000);
		System.out.println(host.screen());
		for (String id : System.getProperty("tap", "").split(",")) {
			if (!id.isEmpty()) {
				System.out.println("> tap " + id);
				host.find(id).performClick();
				host.run(3000);
				System.out.println(host.screen());
			}
		}
	}
}
