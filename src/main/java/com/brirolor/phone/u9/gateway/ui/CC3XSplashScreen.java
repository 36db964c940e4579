/*
 * Splash activity that registers itself with the application's activity list, locks portrait
 * orientation and shows the splash layout. After a 100 ms delay it starts the configuration
 * activity, passes on the "CC3X" integer extra and finishes itself. Back presses are ignored while
 * the splash is shown.
 */
package com.brirolor.phone.u9.gateway.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.util.SysApplication;
import com.ti.cc3x.android.utils.CCX300Utils;

public class CC3XSplashScreen extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this);
        CCX300Utils.setProtraitOrientationEnabled(this);

        setContentView(R.layout.cc3_xsplash_screen);

        startTimer();
    }
    private void startTimer(){
        //Show the splash briefly, then open the config activity
        Handler splashTimer = new Handler();
        // The Handler is created in onCreate on the main thread, so this runnable runs on the UI
        // thread once the delay ends.
        splashTimer.postDelayed( new Runnable(){
            public void run(){
                Intent startConfigIntent = new Intent( CC3XSplashScreen.this, 
                                                        CC3XConfigActivity.class );
                // A launch intent without a "CC3X" extra forwards 1, so a plain launch opens the
                // config activity with CC3X set to 1.
                startConfigIntent.putExtra("CC3X", getIntent().getIntExtra("CC3X", 1));
                startActivity(startConfigIntent);
                // Finishing removes the splash from the back stack, so pressing back in the config
                // activity does not return here.
                finish();
            }
        }, 100 );
    }
    
    
    @Override
     public void onConfigurationChanged( Configuration newConfig ) {
         super.onConfigurationChanged(newConfig);
         if(!CCX300Utils.isScreenXLarge(getApplicationContext())){
         }
     }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;//不执行后续程序
		}
		// Every other key is also reported as handled, so no key press reaches the default key
		// handling.
		return true;
	}

    @Override
    public void onBackPressed() {
		//Back is ignored on the splash screen
    }
}
