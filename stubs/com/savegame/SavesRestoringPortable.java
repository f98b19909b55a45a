// Stand-in for outside code that no registry serves; its callers tell nothing of its work, so it
// only logs that it ran.
package com.savegame;

import android.app.Activity;
import android.util.Log;

public class SavesRestoringPortable {
    public static void DoSmth(Activity activity) {
        Log.i("SavesRestoringPortable", "DoSmth ran");
    }
}
