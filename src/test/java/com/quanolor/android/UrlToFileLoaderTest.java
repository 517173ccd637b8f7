/*
 * Checks the singleton download loader against a loopback server. loadUrlToFile starts the job,
 * awaitDone polls isDone, and only after that are hasError, getProgress and the file read. A 200
 * response must land in the file byte for byte with progress at exactly 1, and a 404 must end done
 * with the error flag set.
 */
package com.quanolor.android;

import static com.quanolor.android.LoopbackServer.awaitDone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UrlToFileLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void downloadsTheServedBytesToTheFile() throws Exception {
		byte[] body = new byte[5000];
		// Seed 7 gives the same 5000 bytes on every run, so a failure repeats the same way.
		new Random(7).nextBytes(body);
		File file = new File(folder.getRoot(), "bundle.pack");
		try (LoopbackServer server = new LoopbackServer(200, body)) {
			UrlToFileLoader loader = (UrlToFileLoader) UrlToFileLoader.getInstance();
			assertTrue(loader.loadUrlToFile(server.url("/bundle.pack"), file.getPath()));
			awaitDone(loader::isDone);

			assertFalse(loader.hasError());
			assertEquals(1f, loader.getProgress(), 0f);
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void notFoundEndsDoneWithAnError() throws Exception {
		try (LoopbackServer server = new LoopbackServer(404, new byte[] {'n', 'o'})) {
			UrlToFileLoader loader = (UrlToFileLoader) UrlToFileLoader.getInstance();
			// The returned flag is not checked here; only the error after isDone matters.
			loader.loadUrlToFile(server.url("/missing.pack"), new File(folder.getRoot(), "missing.pack").getPath());
			awaitDone(loader::isDone);

			assertTrue(loader.hasError());
		}
	}
}
