/*
 * Wraps text in two layers, UTF-8 URL encoding and then Base64, and unwraps it again. HTTPActivity
 * uses the encoder to build its course and lecture request parameters.
 */
package com.belrevex;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Base64Crypto {
	
	/**
	 * URL-encodes the input and then Base64-encodes it.
	 *
	 * @param input : plain text
	 * @return : Base64 text
	 */
    public static String getBase64encode(String input) {
        // For example, "ab" stays "ab" after URL encoding and becomes "YWI=" after Base64.
        // Base64.DEFAULT wraps the output, so that value ends with a line break.
        return Base64.encodeToString(getURLEncode(input).getBytes(), Base64.DEFAULT);
    }

	/**
	 * URL-decodes the input and then Base64-decodes it.
	 *
	 * @param input : Base64 text
	 * @return : decoded text
	 */
    public static String getBase64decode(String input) {
        // Runs URL decoding on the whole input first, then Base64-decodes the result and builds a
        // String with the platform default charset.
        return new String(Base64.decode(getURLDecode(input), Base64.DEFAULT));
    }
    
	/**
	 * URLEncode
	 *
	 * @param input : plain text
	 * @return : encoded text, or null on failure
	 */
    public static String getURLEncode(String input) {
            String result = null;
                    try {
                            // result stays null only if UTF-8 is rejected as unsupported. The
                            // exception is printed and not rethrown, so callers receive null.
                            result = URLEncoder.encode(input, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                    }
            return result;
    }
    
    public static String getURLDecode(String input) {
        String result = null;
                try {
                        result = URLDecoder.decode(input, "utf-8");
                } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                }
        return result;
	}
}
