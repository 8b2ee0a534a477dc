// Stand-in for the MD engine's text helper.
package com.pelronor.hybird.md.engine.util;

public class MDTextUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
