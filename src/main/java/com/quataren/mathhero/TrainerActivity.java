/*
 * Hosts the game screen: on a fresh start it adds TrainerFragment as the whole content and has it
 * check GDPR, while a restored state keeps the fragment already there.
 */
package com.quataren.mathhero;

import android.os.Bundle;

/**
 * Holds the game screen.
 */
public class TrainerActivity extends ActivityClass {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            TrainerFragment fragment = new TrainerFragment();
            // commitNow commits synchronously, so the fragment is already added when checkGDPR is
            // called on the next line.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            fragment.checkGDPR();
        }
    }
}
