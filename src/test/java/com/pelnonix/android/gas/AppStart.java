/*
 * Runs the app end to end as a single Robolectric test that main can also launch through
 * JUnitCore. start waits for the splash activity to request its next screen, builds that screen
 * from the requested intent, waits for the list, switches from the map to the list, and prints the
 * visible texts of each attached row. The decor view is then drawn into a bitmap, which needs
 * NATIVE graphics mode for real pixels, and written out as a PNG. The server is stopped in
 * finally, so a failed run still shuts it down.
 */
package com.pelnonix.android.gas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.gas.gas.GasPriceView;
import com.pelnonix.android.gas.srp.SRPActivity;
import com.pelnonix.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host: the stand-in server, a device location (-Dlat, -Dlon; Austin by
 * default), then the launcher YPM, and prints the results screen once its list has loaded and
 * saves a screenshot to target/screenshot.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Lets the run start as a plain Java program; JUnitCore runs the one test in this class.
     */
    public static void main(String[] args) {
        JUnitCore.main(AppStart.class.getName());
    }

    @Test
    public void start() throws Exception {
        // Without -Dlat or -Dlon the Austin coordinates are used; a value that is not a number
        // makes parseDouble throw before anything starts.
        Host.start(Double.parseDouble(System.getProperty("lat", "30.2672")),
                Double.parseDouble(System.getProperty("lon", "-97.7431")));
        try {
            YPM splash = Robolectric.buildActivity(YPM.class).setup().get();
            // peek leaves the intent queued, so the next line still takes it.
            Host.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent next = shadowOf(splash).getNextStartedActivity();
            SRPActivity results = Robolectric.buildActivity(SRPActivity.class, next).setup().get();
            RecyclerView list = results.findViewById(R.id.list_container);
            // loaded stays false if the list never fills during await's 200 rounds; the run goes
            // on and marks the location "(no results)".
            boolean loaded = Host.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

            // The results open on the map; the toolbar's list/map item shows the list.
            shadowOf(results).clickMenuItem(R.id.menu_item_primary);
            Host.await(() -> list.getChildCount() > 0);
            TextView where = results.findViewById(R.id.toolbar_text_view_location);
            System.out.println("Location: " + where.getText() + (loaded ? "" : " (no results)"));
            // Only rows attached to the RecyclerView are printed, not every adapter item.
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                collectTexts(list.getChildAt(i), texts);
                System.out.println("  " + String.join(" | ", texts));
            }

            View window = results.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(shot));
            File file = new File("target/screenshot.png");
            // Creates the target directory when it does not yet exist.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            BackendServer.stop();
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof GasPriceView) {
            // three digit tiles and a 9/10 tile
            List<String> d = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), d);
            }
            // Five tiles such as 3, 4, 9, 9, 10 become "$3.49 9/10"; any other count is joined
            // with nothing between.
            texts.add(d.size() == 5 ? "$" + d.get(0) + "." + d.get(1) + d.get(2) + " " + d.get(3) + "/" + d.get(4) : String.join("", d));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
