package com.lantaro.rssreader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.ListFragment;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import stub.NewsServer;

/**
 * Starts the news server stand-in on a free port over a copy of stubs/data, and points the app at
 * it (news and self ad).
 */
public abstract class AppTestBase {

	protected NewsServer server;
	protected File dataDir;

	@Before
	public void startServer() throws Exception {
		dataDir = Files.createTempDirectory("news").toFile();
		for (File f : new File("stubs/data").listFiles()) {
			Files.copy(f.toPath(), new File(dataDir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		server = NewsServer.start(0, dataDir);
		System.setProperty("rssreader.server", server.getBaseUrl());
		System.setProperty("selfad.server", server.getBaseUrl() + "selfad/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The fragment of a MainActivity tab. */
	protected static ListFragment tab(MainActivity activity, int position) {
		return (ListFragment) activity.mAdapter.getItem(position);
	}

	/** Runs the main looper until the condition holds, while background loads finish. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
