package com.dalnetix.pelmeno.android.runtracker.util;

import java.io.IOException;
import java.util.HashMap;

import com.dalnetix.pelmeno.android.runtracker.service.MockSyncDemoService;

/**
 * Static helpers shared by the tracker sync tasks: request URLs with the auth query string, and
 * the gzip packing of segment way points. They are the ones MockSyncDemoService has always used.
 */
public class SYNCUtils {

    public static String bindUrlWithParameters(String baseUrl, String relativePath, HashMap<String,String> query) {
        return MockSyncDemoService.bindUrlWithParameters(baseUrl, relativePath, query);
    }

    public static byte[] compress(String string) throws IOException {
        return MockSyncDemoService.compress(string);
    }

    public static String decompress(byte[] compressed) throws IOException {
        return MockSyncDemoService.decompress(compressed);
    }
}
