/*
 * Unpacks a bundle file on a background thread and writes each entry under the output directory.
 * The file holds a little-endian entry count, then for each entry a name length, the UTF-8 name
 * bytes, a body length and the body. The run method is the only writer of progress, done and
 * hasError, and other threads poll them through the getters. mayQuit sets a flag that is checked
 * before each entry, so a stop takes effect between files. Any failure is logged and sets
 * hasError, and done still ends up true.
 */
package com.quanolor.android;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BundlePackExtractRun implements Runnable {

	String filePathString;
	String outDirString;
	volatile float progress;
	volatile boolean mayQuitFlag;
	volatile boolean done = false;
	volatile boolean hasError = false;
	
	public  BundlePackExtractRun(String filePathString, String outDirString) {
		this.filePathString = filePathString;
		this.outDirString = outDirString;
		this.progress = 0;
		this.mayQuitFlag = false;
	}
	
	@Override
	public void run() {
		FileInputStream is = null;
		FileOutputStream outputStream = null;

		try {
			Log.d("vpplugin", "BundlePackExtractRun started(" + filePathString + ")");
			is = new FileInputStream(filePathString);
			int fileCount = readLittleEndianInt(is);
			// Counts above 65535 abort before any output is written; a count of zero or below
			// skips the loop and finishes without error.
			if (fileCount > 65535)
				throw new Exception("too many file count = " + fileCount);

			// The trailing separator keeps a sibling directory such as out2 from matching a prefix
			// of out.
			String outDirPrefix = new File(outDirString).getCanonicalPath() + File.separator;
 			for (int fileIndex = 0; fileIndex < fileCount && !mayQuitFlag; ++fileIndex) {
				// Progress is the fraction of entries started: with 4 entries it reads 0, 0.25,
				// 0.5, 0.75, and it is not set to 1 when the loop ends.
				progress = (float)fileIndex / (float)fileCount;
				
				int fileNameLen = readLittleEndianInt(is);
				byte[] filenameStringBytes = new byte[fileNameLen];
				if (is.read(filenameStringBytes) != fileNameLen)
					throw new Exception("unexpected end of file");
				String filenameString = new String(filenameStringBytes, "UTF-8");

				int fileLen = readLittleEndianInt(is);
 				String outputFilePath = (new File(	outDirString, filenameString)).getPath();
				// Canonical resolution removes .. segments, so a name such as ../x lands outside
				// outDirPrefix and aborts the whole extraction.
				if (!new File(outputFilePath).getCanonicalPath().startsWith(outDirPrefix))
					throw new Exception("file outside of output directory = " + filenameString);
 				(new File(outputFilePath)).getParentFile().mkdirs();
				outputStream = new FileOutputStream(outputFilePath);
				
				// Copy the file body in chunks
				int bufferLength = 10240;
				int readSize = 0;
				byte[] buffer = new byte[bufferLength];
				while (readSize < fileLen) {
					// Asks only for the bytes left in this entry, so the next entry's header is
					// not consumed; a 25000-byte body is read as 10240, 10240, then 4520.
					int nread = is.read(buffer, 0, Math.min(fileLen - readSize, bufferLength));
					if (nread < 0)
						throw new Exception("unexpected end of file");
					outputStream.write(buffer, 0, nread);
					readSize += nread;
				}
				outputStream.close();
				// Cleared so the finally block does not close a stream that is already closed.
				outputStream = null;
            }
		} catch (Exception e) {
			Log.w("vpplugin", e.toString());
			hasError = true;
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
			// Set only after both streams are closed, so a poller that sees done can use the
			// output files.
			done = true;
			Log.d("vpplugin", "BundlePackExtractRun done(" + filePathString + ")");
		}
	}

	public void mayQuit() {
		mayQuitFlag = true;
	}
	
	public boolean isDone() {
		return done;
	}

	public boolean hasError() {
		return hasError;
	}

	public float getProgress() {
		return progress;
	}
	
	static int readLittleEndianInt(FileInputStream is) throws IOException {
		byte[] fourByteBuffer = new byte[4];
		if (is.read(fourByteBuffer) != 4)
			throw new IOException("unexpected end of file");
		// Puts the lowest byte first: bytes 01 00 00 00 give 1. Masking with 0xff stops each
		// signed byte from sign-extending into the higher bits.
		return (fourByteBuffer[0] & 0xff) | 
				((fourByteBuffer[1] & 0xff) << 8) |
				((fourByteBuffer[2] & 0xff) << 16) |
				((fourByteBuffer[3] & 0xff) << 24);
	}
}
