/*
 * Reads a whole HTTP response body into one string.
 */
package com.solberen.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Plain HTTP helpers.
 */
public class WebClientWrapper {

    /**
     * Sends a GET to url and returns the whole body, "" when it is empty.
     */
    public static String executeHttpGet(Context context, String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            // The \A delimiter matches only at the start of input, so a single next() returns
            // everything. An empty body has no token, which is why hasNext is checked first.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            // Closed in finally, so the stream is released even when reading throws.
            in.close();
        }
    }
}
