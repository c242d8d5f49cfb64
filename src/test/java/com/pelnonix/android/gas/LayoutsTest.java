/*
 * Inflates every layout file in the main resource folder inside a live FavoriteActivity and fails
 * with the layout's name on the first one that breaks. The activity supplies a themed context and
 * a fragment manager. Fragments created by a layout are removed after it, so that ids do not clash
 * with the next one.
 */
package com.pelnonix.android.gas;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnonix.android.gas.favorite.FavoriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The path is relative to the working directory, so the test must run from the module
        // folder; the count guards against reading an empty or wrong folder.
        File[] files = new File("src/main/res/layout").listFiles();
        assertTrue(files.length > 40);
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            try {
                // The file name without .xml is the R.layout field name, so each file maps to its
                // generated id by reflection.
                int id = R.layout.class.getField(name).getInt(null);
                XmlResourceParser parser = activity.getResources().getLayout(id);
                // Skips the document start and any text so the root element's tag name can be
                // read.
                while (parser.next() != XmlPullParser.START_TAG) {
                }
                FrameLayout parent = new FrameLayout(activity);
                // A <merge> layout holds a custom view's children: it needs a parent to attach to.
                if (parser.getName().equals("merge")) {
                    inflater.inflate(id, parent, true);
                    assertTrue(parent.getChildCount() > 0);
                } else {
                    // With attachToRoot false, the parent only supplies layout params and the
                    // inflated root itself is returned.
                    assertNotNull(inflater.inflate(id, parent, false));
                }
                // Map layouts hold a <fragment> with the same id; drop it before the next one.
                for (Fragment fragment : fragments.getFragments()) {
                    fragments.beginTransaction().remove(fragment).commitNow();
                }
            } catch (Exception | Error e) {
                // Catches Error as well, so any failure, including a failed assert, is reported
                // under the layout's name.
                throw new AssertionError(name, e);
            }
        }
    }
}
