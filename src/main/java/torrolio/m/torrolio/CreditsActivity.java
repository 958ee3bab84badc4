package torrolio.m.torrolio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CreditsActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		setContentView(R.layout.credits);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exit from the credits screen, back button included, destroys it and so reopens the
		// main menu, which finished itself before opening credits. A configuration change only
		// recreates it.
		if(!isChangingConfigurations()){
			startActivity(new Intent(CreditsActivity.this, MainMenuActivity.class));
		}
	}
}
