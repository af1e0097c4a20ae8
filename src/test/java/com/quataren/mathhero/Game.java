package com.quataren.mathhero;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the app as a player does and plays on the game screen. */
class Game {
    static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5,
            R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
    final ActivityController<MainActivity> mainController;
    final MainActivity main;
    final Intent intent;
    ActivityController<TrainerActivity> controller;
    TrainerActivity activity;
    TrainerFragment fragment;

    /** Starts the launcher activity and taps its title. */
    Game() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        main.findViewById(R.id.wrapper).performClick();
        intent = shadowOf(main).getNextStartedActivity();
    }

    /** Opens the game screen from the title's intent and waits for the first question. */
    static Game play() {
        Game game = new Game();
        game.openTrainer();
        return game;
    }

    void openTrainer() {
        controller = Robolectric.buildActivity(TrainerActivity.class, intent).setup();
        activity = controller.get();
        fragment = (TrainerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> fragment.allow_answer && text(R.id.question).length() > 0);
    }

    /** Idles the main looper while the app's Timers run in real time, until done or 15 s. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
    }

    void enter(String digits) {
        for (char c : digits.toCharArray()) tap(DIGITS[c - '0']);
    }

    /** Enters the right answer and waits for the next question. */
    void answerRight() {
        int before = fragment.score;
        enter("" + fragment.answer);
        waitFor(() -> fragment.score > before && fragment.allow_answer);
    }

    void waitForGameOver() {
        waitFor(() -> activity.findViewById(R.id.btn_result_container).getVisibility() == android.view.View.VISIBLE
                && activity.findViewById(R.id.btn_privacy).getVisibility() == android.view.View.VISIBLE);
    }

    /** Destroys the screens, so their Timers post nothing into later tests. */
    void close() {
        if (controller != null) controller.pause().stop().destroy();
        mainController.pause().stop().destroy();
    }
}
