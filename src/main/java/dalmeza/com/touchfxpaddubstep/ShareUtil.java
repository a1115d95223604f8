/*
 * Builds a plain-text send intent carrying the share_text string and starts it through the system
 * chooser, titled with the app name.
 */
package dalmeza.com.touchfxpaddubstep;

import android.app.Activity;
import android.content.Intent;

/**
 * Sends the app's share text through the system share chooser.
 */
public class ShareUtil {

    public static void shareIt(Activity activity) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
        // The chooser wraps the send intent, so the user picks a target app.
        activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.app_name)));
    }
}
