/*
 * Walks through what the host does, in order, and prints what comes back. The analytics plug-ins
 * first receive the engine's activity and then get session, user, event, purchase, connect and
 * push calls. A loopback server then serves either the file named by the pack property or the
 * sample.pack resource: MTCGHTTPManager fetches it once, UrlToFileLoader downloads it to a
 * temporary file, and BundlePackExtractor unpacks that file into a temporary folder whose files
 * are listed. Finally both login screens open with the same membership list, and their visible
 * buttons and icons are printed.
 */
package com.quanolor.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quanolor.android.plugins.analyticsLog.facebookAnalytics.FacebookAnalytics;
import com.quanolor.android.plugins.analyticsLog.tapjoy.Tapjoy;

import kr.co.callalin.toy.android.ui.auth.NXToyLoginATypeSelectActivity;
import kr.co.callalin.toy.android.ui.auth.NXToyLoginSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.stream.Stream;

/**
 * The host's part, as the engine and the game do it, printing what comes back:
 * mvn -q test -Dtest=HostExample, with -Dpack=FILE to serve that bundle pack instead of the sample.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMTCGHTTPManager.class)
public class HostExample {

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		// Routes Robolectric's log output to standard output, so lines the plug-ins log appear
		// among this walkthrough's lines.
		ShadowLog.stream = System.out;
		// Must run before the first request so that http URLs go through Android's handler; later
		// calls keep the handler already installed.
		ShadowMTCGHTTPManager.installAndroidHttp();

		System.out.println("== analytics: the engine's activity hands itself to the plug-ins");
		Activity engine = Robolectric.buildActivity(Activity.class).setup().get();
		// TapjoyTest shows connect reporting the activity handed to onCreate, so both onCreate
		// calls come before the other plug-in calls.
		FacebookAnalytics.onCreate(engine);
		Tapjoy.onCreate(engine);
		FacebookAnalytics.startSession();
		FacebookAnalytics.setUserID("player-1");
		FacebookAnalytics.trackEvent("tutorial_done");
		FacebookAnalytics.trackPurchase("gems_100", "USD", 0.99, "order-1");
		FacebookAnalytics.endSession();
		Tapjoy.connect("example-sdk-key");
		Tapjoy.pushInit("example-sender-id");

		String packPath = System.getProperty("pack");
		// The -Dpack file if given, otherwise the sample.pack resource on the test classpath; the
		// server sends it unchanged as every response body.
		byte[] pack = packPath != null ? Files.readAllBytes(Paths.get(packPath)) : getClass().getResourceAsStream("/sample.pack").readAllBytes();
		try (LoopbackServer server = new LoopbackServer(200, pack)) {
			String url = server.url("/bundle.pack");
			System.out.println("== HTTP: GET " + url + " (" + (packPath != null ? packPath : "the sample pack") + ")");
			// Request id 1 with 5000 ms timeouts, an Accept header and an empty body; the shadow
			// prints each callback as it arrives, and the future's Long is printed as the bytes
			// read.
			Future<Long> task = MTCGHTTPManager.load(1, 5000, 5000, url, "GET",
					new Map.Entry[] {MTCGHTTPManager.headerEntry("Accept", "application/octet-stream")}, new byte[0], true);
			System.out.println("task returned " + task.get() + " bytes read");

			System.out.println("== download");
			File file = File.createTempFile("bundle", ".pack");
			UrlToFileLoader loader = (UrlToFileLoader) UrlToFileLoader.getInstance();
			// Returns before the download ends; poll below prints progress until isDone turns
			// true.
			loader.loadUrlToFile(url, file.getPath());
			poll(loader::isDone, loader::getProgress);
			System.out.println("done, error " + loader.hasError() + ", " + file.length() + " bytes in " + file);

			System.out.println("== extraction");
			Path outDir = Files.createTempDirectory("bundle");
			BundlePackExtractor extractor = (BundlePackExtractor) BundlePackExtractor.getInstance();
			// Reads the file the loader wrote, so it must run only after poll has seen the
			// download done.
			extractor.extractBundlePack(file.getPath(), outDir.toString());
			poll(extractor::isDone, extractor::getProgress);
			System.out.println("done, error " + extractor.hasError());
			// Files.walk holds the folder open, so its stream is closed by try; only regular files
			// are printed, relative to outDir.
			try (Stream<Path> paths = Files.walk(outDir)) {
				paths.filter(Files::isRegularFile).forEach(p -> System.out.println("  " + outDir.relativize(p) + " " + p.toFile().length() + " bytes"));
			}
		}

		System.out.println("== login screens, useMembershipList [1, 101, 9999]");
		// 1 and 101 pick buttons or icons, and 9999 is the guest type, per the login tests.
		Intent select = new Intent(RuntimeEnvironment.getApplication(), NXToyLoginSelectActivity.class)
				.putIntegerArrayListExtra("useMembershipList", new ArrayList<Integer>(Arrays.asList(1, 101, 9999)));
		printShown(Robolectric.buildActivity(NXToyLoginSelectActivity.class, select).setup().get().findViewById(android.R.id.content));
		// Copies the first Intent with its extras and changes only its target class, so both
		// screens get the same list.
		Intent typeA = new Intent(select).setClass(RuntimeEnvironment.getApplication(), NXToyLoginATypeSelectActivity.class);
		printShown(Robolectric.buildActivity(NXToyLoginATypeSelectActivity.class, typeA).setup().get().findViewById(android.R.id.content));
	}

	/**
	 * Prints progress every 20 ms while not done, then once more, so the final value shows; after
	 * a good download that value is 1.0.
	 */
	private static void poll(BooleanSupplier done, DoubleSupplier progress) throws InterruptedException {
		while (!done.getAsBoolean()) {
			System.out.println("progress " + progress.getAsDouble());
			Thread.sleep(20);
		}
		System.out.println("progress " + progress.getAsDouble());
	}

	/** Prints each shown button's text and each shown icon's tag. */
	private static void printShown(View view) {
		// A hidden view hides its whole subtree, so nothing beneath it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and tagged views are treated as leaves: a tagged group prints as an icon, and
		// only untagged groups are walked child by child.
		if (view instanceof Button) {
			System.out.println("  button: " + ((Button) view).getText());
		} else if (view.getTag() != null) {
			System.out.println("  icon: " + view.getTag());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printShown(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
