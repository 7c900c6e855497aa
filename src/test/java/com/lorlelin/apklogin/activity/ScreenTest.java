package com.lorlelin.apklogin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

/** What the tests of both screens read the open screen and run its main looper with. */
abstract class ScreenTest {
    protected Activity activity;

    View view(int id) {
        return activity.findViewById(id);
    }

    void assertShown(boolean shown, int id) {
        assertEquals(shown ? View.VISIBLE : View.GONE, view(id).getVisibility());
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
