package com.ixtatra.smarthome;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): the stand-ins and the app under Robolectric; prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AppHost host = AppHost.launch();
		try {
			assertNotNull(host.top());
			System.out.println(host.top().getClass().getSimpleName() + ": " + host.screenText());
		} finally {
			host.shutdown();
		}
	}
}
