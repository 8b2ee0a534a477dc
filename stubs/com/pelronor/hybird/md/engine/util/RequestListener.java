// Stand-in for the MD engine's HTTP listener; MDHttpUtil calls it on the main thread.
package com.pelronor.hybird.md.engine.util;

import java.util.Map;

public interface RequestListener {
    void onProgress(int total, int current);

    void onSucess(Map map, String result);

    void onError(Map map, String error);
}
