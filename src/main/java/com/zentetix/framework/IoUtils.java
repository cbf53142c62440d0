package com.zentetix.framework;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

	/**
	 * Closes the stream if there is one; a failure to close is only logged.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
