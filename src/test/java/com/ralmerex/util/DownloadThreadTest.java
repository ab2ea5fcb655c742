/*
 * Checks that three DownloadThread instances, each given one block of a 1000-byte file, together
 * write the whole file into the target. server builds a URL whose connection ignores the network
 * and serves the byte range named in the Range request header. Each read it answers is capped at a
 * chunk size and available() always reports 0, so a thread cannot read a block in one call or rely
 * on available(). The test joins every thread and adds up their byte counts, then compares the
 * target with the source byte for byte.
 */
package com.ralmerex.util;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Arrays;

public class DownloadThreadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A file served with Range support whose reads return at most {@code chunk} bytes, as a
	 * network stream may.
	 */
	private static URL server(final byte[] file, final int chunk) throws Exception {
		// A custom handler makes openConnection return the in-memory connection below.
		return new URL(null, "http://apk.test/Czy.apk", new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) {
				return new HttpURLConnection(url) {
					@Override
					public InputStream getInputStream() {
						// Parses "bytes=a-b" after its six-character prefix; the range is
						// inclusive, so "bytes=0-332" serves 333 bytes via copyOfRange's exclusive
						// end b + 1.
						String[] range = getRequestProperty("Range").substring(6).split("-");
						byte[] part = Arrays.copyOfRange(file, Integer.parseInt(range[0]), Integer.parseInt(range[1]) + 1);
						return new ByteArrayInputStream(part) {
							@Override
							public synchronized int read(byte[] b, int off, int len) {
								// Caps every read at chunk bytes, so a 333-byte block needs at
								// least two reads.
								return super.read(b, off, Math.min(len, chunk));
							}

							@Override
							public synchronized int available() {
								// Reporting 0 means a reader cannot size its reads from
								// available().
								return 0;
							}
						};
					}

					@Override
					public void connect() {
					}

					@Override
					public void disconnect() {
					}

					@Override
					public boolean usingProxy() {
						return false;
					}
				};
			}
		});
	}

	@Test
	public void blocksOfAnUnevenSizeFillTheWholeFile() throws Exception {
		byte[] file = new byte[1000];
		for (int i = 0; i < file.length; i++) {
			// Values run 1 to 253 and are never 0, so a region left as zeros in the target fails
			// the comparison.
			file[i] = (byte) (i % 253 + 1);
		}
		File target = folder.newFile("Czy.apk");
		// three blocks of 333, 333 and 334 bytes; reads of 332 bytes end exactly at the first
		// block's last offset
		DownloadThread[] threads = new DownloadThread[3];
		int total = 0;
		for (int i = 0; i < 3; i++) {
			threads[i] = new DownloadThread(server(file, 332), target, 333, i + 1, 3, file.length);
			threads[i].start();
		}
		for (DownloadThread thread : threads) {
			thread.join();
			assertTrue(thread.isFinished());
			// Summing every thread's count must give exactly the file length, with no gaps or
			// overlaps counted.
			total += thread.getTotalBytes();
		}
		assertEquals(file.length, total);
		assertArrayEquals(file, Files.readAllBytes(target.toPath()));
	}
}
