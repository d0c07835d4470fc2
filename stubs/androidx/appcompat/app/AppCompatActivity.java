// Stand-in for AndroidX AppCompat (not served as a plain jar here): a platform Activity whose
// support action bar is the platform one.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
