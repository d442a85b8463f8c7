// Stand-in for the YouTube Android Player API (not served by any open registry): the base
// activity of a screen that shows a player view.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
