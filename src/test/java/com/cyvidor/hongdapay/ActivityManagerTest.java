/*
 * Checks how the ActivityManager singleton finishes activities on its stack, using activities
 * created by Robolectric and pushed in order so the last one opened is on top. ListActivity, a
 * subclass of Activity, provides a second class so entries can be told apart by exact type.
 */
package com.cyvidor.hongdapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

    private final ActivityManager manager = ActivityManager.getInstance();

    private Activity open(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).create().get();
        manager.addActivity(activity);
        return activity;
    }

    @After
    public void emptyTheStack() {
        while (manager.currentActivity() != null) {
            manager.finishActivity();
        }
    }

    @Test
    public void finishToClassStopsAtTheNewestMatchAndKeepsItUnlessIncluded() {
        Activity root = open(ListActivity.class);
        Activity middle = open(Activity.class);
        Activity top = open(Activity.class);
        // Pushes top a second time, and the checks below show the duplicate is finished along with
        // everything above root.
        manager.addActivity(top);

        manager.finishToActivity(ListActivity.class, false);
        assertTrue(middle.isFinishing() && top.isFinishing());
        assertFalse(root.isFinishing());
        assertSame(root, manager.currentActivity());

        manager.finishToActivity(ListActivity.class, true);
        assertTrue(root.isFinishing());
        assertNull(manager.currentActivity());
    }

    @Test
    public void finishByClassMatchesTheExactClassOnly() {
        Activity list = open(ListActivity.class);
        Activity first = open(Activity.class);
        Activity second = open(Activity.class);

        // The oldest entry of exactly this class is returned; list is skipped even though it is an
        // Activity.
        assertSame(first, manager.getActivity(Activity.class));
        manager.finishActivity(Activity.class);
        assertTrue(first.isFinishing() && second.isFinishing());
        assertFalse(list.isFinishing());
        assertSame(list, manager.currentActivity());
    }

    @Test
    public void finishToAnInstanceMissingFromTheStackFinishesEverything() {
        Activity a = open(ListActivity.class);
        Activity b = open(Activity.class);
        // This instance was never pushed, so no stop point is found and every entry is finished.
        manager.finishToActivity(Robolectric.buildActivity(Activity.class).get(), false);
        assertTrue(a.isFinishing() && b.isFinishing());
        assertEquals(null, manager.currentActivity());
    }
}
