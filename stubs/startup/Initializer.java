// Stand-in for an outside start-up SDK that can't be had: there is nothing to set up.
package startup;

import android.content.Context;

public class Initializer {

    public static void initialize(Context context) {
    }
}
