package com.quataren.mathhero;

import android.os.Bundle;

/**
 * The launcher: holds the title screen and fetches the remote settings.
 */
public class MainActivity extends ActivityClass {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MainFragment fragment = new MainFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            fragment.checkGDPR();
        }
        // getConfiguration blocks on the network, so it runs on its own thread.
        new Thread(() -> ConfigController.getConfiguration(null, this)).start();
    }
}
