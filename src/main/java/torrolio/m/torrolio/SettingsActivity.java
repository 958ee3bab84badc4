/*
 * Shows the settings layout full-screen in immersive mode and, when finished rather than
 * recreated, returns to the main menu.
 */
package torrolio.m.torrolio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        // Sticky immersive mode hides the status and navigation bars; the layout flags let content
        // sit beneath them so it does not shift when a swipe reveals them.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.settings);
    }

    @Override
    protected void onDestroy() {
        // Closing settings opens the main menu again; a configuration change only recreates it.
        super.onDestroy();
        if (!isChangingConfigurations()) {
            startActivity(new Intent(this, MainMenuActivity.class));
        }
    }
}
