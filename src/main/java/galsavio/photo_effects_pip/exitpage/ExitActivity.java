/*
 * Shows the exit layout and finishes when either button is tapped, reporting the answer as the
 * result code. Leaving by Back sets nothing, so the caller gets the default RESULT_CANCELED.
 */
package galsavio.photo_effects_pip.exitpage;

import android.app.Activity;
import android.os.Bundle;

import galsavio.photo_effects_pip.R;

/**
 * Asks whether to leave the app: Yes returns RESULT_OK, No returns RESULT_CANCELED.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        findViewById(R.id.exit_yes).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.exit_no).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
