package com.quataren.mathhero;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app in its host as a player would, from the launcher
 * activity, taps the title into the game screen, and writes a PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash fades out about 1.5 s after start; its Timer runs in real time.
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        save(main, "target/main-screen.png");

        main.findViewById(R.id.wrapper).performClick();
        Intent game = shadowOf(main).getNextStartedActivity();
        TrainerActivity trainer = Robolectric.buildActivity(TrainerActivity.class, game).setup().get();
        TextView question = trainer.findViewById(R.id.question);
        while (question.getText().length() == 0) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        save(trainer, "target/game-screen.png");
        System.out.println("First question: " + question.getText());
    }

    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
