/*
 * Follows a cold start. The launcher intent resolves to SplashActivity, which starts MainActivity
 * and finishes itself. MainActivity, built with that same intent, shows three tabs, the add button
 * and the empty view. Templates are deleted first because the empty view is visible only when none
 * are saved.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.solvodex.sz.nfcpaperanys.R;
import com.solvodex.sz.nfcpaperanys.Waits;
import com.solvodex.sz.nfcpaperanys.model.bean.TemplateBean;
import com.solvodex.sz.nfcpaperanys.model.db.LocalDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensMainWithEmptyTemplateHome() throws Exception {
        LocalDataSource.Companion.getInstance().delete(TemplateBean.class);
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, which shows that SplashActivity is the
        // entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Waits up to 5 s for the activity that the splash starts.
        Intent next = Waits.nextStarted(5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());

        // MainActivity is built from the exact intent the splash produced, so any extras it
        // carries are kept.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets posted work, such as loading templates, finish before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.my_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("3.7", tabs.getTabAt(1).getText().toString());
        assertNotNull(main.findViewById(R.id.floatingActionButton));
        // The empty view is shown because the template table was emptied at the start.
        assertEquals(View.VISIBLE, main.findViewById(R.id.is_null_root).getVisibility());
    }
}
