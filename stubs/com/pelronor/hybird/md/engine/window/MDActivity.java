// Stand-in for the MD engine's activity, which holds the web view.
package com.pelronor.hybird.md.engine.window;

import android.app.Activity;

public class MDActivity extends Activity {
}
