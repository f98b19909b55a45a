// Stand-in for outside code that no registry serves; its callers tell nothing of its work, so it
// only logs that it ran.
package uk.lgl;

import android.content.Context;
import android.util.Log;

public class MainActivity {
    public static void Start(Context context) {
        Log.i("MainActivity", "Start ran");
    }
}
