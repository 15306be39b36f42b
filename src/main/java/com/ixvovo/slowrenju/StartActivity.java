/*
 * Shows the start screen, registers itself in GlobalValue.stid on creation, and ignores the back
 * key.
 */
package com.ixvovo.slowrenju;

import android.os.Bundle;

public class StartActivity extends AnalyticsActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        GlobalValue.stid = this;
    }
    
    @Override
    public void onBackPressed() {
    	return;
    }
}
