/*
 * Reads an InputStream to the end and returns its bytes as a String.
 */
package com.lanbelix.qinmi.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
    /**
     * Copies in 1024-byte chunks; null input returns null, an empty stream returns an empty
     * string, and toString decodes with the platform default charset.
     */
    public static String stream2String(InputStream is) throws IOException {
        if (is != null) {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            int temp = -1;
            byte[] buffer = new byte[1024];
            try {
                while ((temp = is.read(buffer)) != -1) {
                    bs.write(buffer, 0, temp);
                }
            } finally {
                // Closing in finally shuts the input even when read throws.
                is.close();
            }
            bs.close();
            return bs.toString();
        }
        return null;
    }
}
