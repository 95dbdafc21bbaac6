/*
 * Inflates every file in src/main/res/layout inside a Robolectric AppCompatActivity and reports
 * all failures at once. Each file name minus ".xml" is resolved to a layout id, inflated into a
 * fresh FrameLayout, and any RuntimeException is recorded rather than ending the loop.
 */
package com.km.kmusic;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quavovo.hsing.HSingApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates in its theme: each view class exists and takes its attributes. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The image loader is set up before any layout is inflated.
        HSingApplication.initImageLoader(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failures = new ArrayList<String>();
        // The path is relative to the working directory, so the test must run from the module
        // root; elsewhere list() returns null and the loop throws.
        for (String file : new File("src/main/res/layout").list()) {
            // For example, "activity_main.xml" becomes the resource name "activity_main".
            String name = file.replace(".xml", "");
            try {
                // A name with no layout resolves to id 0, and inflating it throws, so it is
                // recorded as a failure.
                inflater.inflate(activity.getResources().getIdentifier(name, "layout", activity.getPackageName()),
                        new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                failures.add(name + ": " + e);
            }
        }
        // The message joins every failure on its own line.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
