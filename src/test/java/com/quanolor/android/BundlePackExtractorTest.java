/*
 * Checks the bundle-pack extractor against packs built in memory: a little-endian file count, then
 * entries that each hold a name length, the UTF-8 name, a body length and the body. Each test
 * writes such a pack to a temporary folder, starts the extractor's singleton, polls isDone and
 * only then reads hasError. One test compares the extracted files byte for byte; the other expects
 * an error for an oversized count, a body shorter than its stated length, and a path with no file.
 */
package com.quanolor.android;

import static com.quanolor.android.LoopbackServer.awaitDone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BundlePackExtractorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Four bytes, lowest first, the way the pack stores every count and length; 2 becomes 02 00 00
	 * 00.
	 */
	private static byte[] littleEndian(int value) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}

	/** One entry as the extractor reads it: the name's length, the name in UTF-8, the body's stated length and the body. */
	private static void writeEntry(ByteArrayOutputStream pack, String name, int bodyLength, byte[] body) throws IOException {
		byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
		pack.write(littleEndian(nameBytes.length));
		pack.write(nameBytes);
		// The stated length is written apart from the body, so a test can claim more bytes than
		// actually follow.
		pack.write(littleEndian(bodyLength));
		pack.write(body);
	}

	/** Extracts the pack as the engine does and tells whether it ended with an error. */
	private boolean extract(File pack, File outDir) throws Exception {
		BundlePackExtractor extractor = (BundlePackExtractor) BundlePackExtractor.getInstance();
		// Starting must succeed even for a bad or absent pack; a failure only shows in hasError
		// once isDone turns true.
		assertTrue(extractor.extractBundlePack(pack.getPath(), outDir.getPath()));
		awaitDone(extractor::isDone);
		return extractor.hasError();
	}

	@Test
	public void extractsEachFileByteForByte() throws Exception {
		byte[] config = "level=3\n".getBytes(StandardCharsets.UTF_8);
		byte[] texture = new byte[12000];
		for (int i = 0; i < texture.length; i++) {
			// A repeating non-zero pattern, so a dropped or shifted byte changes the comparison
			// below.
			texture[i] = (byte) (i * 31);
		}
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		pack.write(littleEndian(2));
		writeEntry(pack, "config.txt", config.length, config);
		// A name with a slash; the assertion below expects the file inside a textures subfolder of
		// out.
		writeEntry(pack, "textures/hero.bin", texture.length, texture);
		File packFile = folder.newFile("game.pack");
		Files.write(packFile.toPath(), pack.toByteArray());
		File out = folder.newFolder("out");

		assertFalse(extract(packFile, out));
		assertArrayEquals(config, Files.readAllBytes(new File(out, "config.txt").toPath()));
		assertArrayEquals(texture, Files.readAllBytes(new File(out, "textures/hero.bin").toPath()));
	}

	@Test
	public void tooManyFilesATruncatedOrAMissingPackEndWithAnError() throws Exception {
		File tooMany = folder.newFile("too-many.pack");
		// A count of 65536 and nothing after it; the extractor must report an error.
		Files.write(tooMany.toPath(), littleEndian(65536));
		assertTrue(extract(tooMany, folder.newFolder("out")));

		ByteArrayOutputStream cut = new ByteArrayOutputStream();
		cut.write(littleEndian(1));
		// States 100 body bytes but writes only 10, so the pack ends early.
		writeEntry(cut, "a.txt", 100, new byte[10]);
		File truncated = folder.newFile("truncated.pack");
		Files.write(truncated.toPath(), cut.toByteArray());
		assertTrue(extract(truncated, folder.newFolder("cut")));

		// A path where no file was ever created, extracted into the temporary root.
		assertTrue(extract(new File(folder.getRoot(), "absent.pack"), folder.getRoot()));
	}
}
