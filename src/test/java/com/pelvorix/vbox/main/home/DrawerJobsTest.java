/*
 * Tests the home screen's drawer and the screens its rows open, each test starting from
 * Jobs.home(). Jobs.click returns the Intent a click started, and AppRunner.start turns such an
 * Intent into the activity it names. Covered are: the drawer toggle; the row-to-screen mapping,
 * with SettingActivity showing the same row texts; the install mode saved in ConfigManager; back
 * presses; feedback stored as an event; and the privacy, about and family pages.
 */
package com.pelvorix.vbox.main.home;

import static com.pelvorix.vbox.main.home.Jobs.click;
import static com.pelvorix.vbox.main.home.Jobs.frames;
import static com.pelvorix.vbox.main.home.Jobs.home;
import static com.pelvorix.vbox.main.home.Jobs.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dianxinos.dxservice.core.a;
import com.pelvorix.vbox.main.*;
import com.pelvorix.vbox.main.util.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    /** The icon toggles the drawer; each row opens its screen; SettingActivity has the rows. */
    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity main = home();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The same icon click must first open the drawer and then close it; the state is read
        // after Jobs.frames has run on the decor view.
        for (boolean open : new boolean[]{true, false}) {
            click(main, R.id.menu_setting);
            frames(main.getWindow().getDecorView());
            assertEquals(open, drawer.isDrawerOpen(GravityCompat.START));
        }

        // rows and screens are parallel arrays: index i of one must match index i of the other.
        int[] rows = {R.id.setting_task_manager, R.id.setting_install, R.id.setting_notification,
                R.id.setting_privacy, R.id.setting_about, R.id.setting_es_family};
        Class<?>[] screens = {TaskManagerActivity.class, InstallModeSettingActivity.class,
                SettingNotificationActivity.class, PrivacyActivity.class, AboutActivity.class, FamilyActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), click(main, rows[i]).getComponent().getClassName());
        }
        // The rate row starts a store-page URL built from the app's own package name, not an
        // activity.
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                click(main, R.id.setting_rate).getDataString());
        SettingActivity settings = (SettingActivity) AppRunner.start(new Intent(main, SettingActivity.class));
        // For each row id, the item_setting_content text must be the same in the drawer and in
        // SettingActivity.
        for (int row : new int[]{R.id.setting_task_manager, R.id.setting_install, R.id.setting_rate, R.id.setting_feedback,
                R.id.setting_privacy, R.id.setting_about, R.id.setting_update, R.id.setting_notification}) {
            assertEquals(text(main.findViewById(row), R.id.item_setting_content),
                    text(settings.findViewById(row), R.id.item_setting_content));
        }
    }

    /** Ghost install is kept as 256 and the drawer row says so; the guide opens. */
    @Test
    public void ghostInstallIsKeptAndShown() {
        MainActivity main = home();
        InstallModeSettingActivity mode = (InstallModeSettingActivity) AppRunner.start(click(main, R.id.setting_install));
        mode.findViewById(R.id.install_mode_guide_what).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);
        mode.findViewById(R.id.install_mode_ghost).performClick();
        // 32 is only the default getInt returns when installMode is unset; after the ghost option
        // is clicked, it must read 256.
        assertEquals(256, ConfigManager.getInstance().getInt("installMode", 32));
        // A new MainActivity is started so the drawer row is built again from the stored mode.
        main = (MainActivity) AppRunner.start(new Intent(main, MainActivity.class));
        assertEquals(main.getString(R.string.ghost_install), text(main.findViewById(R.id.setting_install), R.id.item_setting_end_text));
    }

    /** Back shows the toast; the first double back opens feedback, the next closes. */
    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        MainActivity main = home();
        // The presses are direct calls with no time passing between them, so each falls within the
        // two-second window.
        main.onBackPressed();
        assertEquals(main.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Two subjects and a text reach the statistics core; so does an empty form. */
    @Test
    public void feedbackIsHandedToTheStatisticsCore() throws Exception {
        MainActivity main = home();
        // The stored event is read through reflection, from the SharedPreferences in field prefs
        // of the object that a.a(main) returns, under key event_feedback_submit.
        Field prefs = a.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        String[] sent = new String[2];
        // Pass 0 fills in the form and pass 1 submits it untouched; both must close the dialog.
        for (int k = 0; k < 2; k++) {
            click(main, R.id.setting_feedback);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (k == 0) {
                RecyclerView subjects = Jobs.list(dialog.getWindow().getDecorView(), R.id.rv_feedback_prob);
                // Children 0 and 3 of the subject list stand for cannot_log_in_apps and
                // battery_consumption, in that order, as the expected JSON shows.
                subjects.getChildAt(0).performClick();
                subjects.getChildAt(3).performClick();
                ((TextView) dialog.findViewById(R.id.et_desc)).setText("crash on start");
            }
            dialog.findViewById(R.id.btn_feedback).performClick();
            assertFalse(dialog.isShowing());
            sent[k] = ((SharedPreferences) prefs.get(a.a(main))).getString("event_feedback_submit", null);
        }
        assertEquals(new JSONObject().put("subjects", new JSONArray().put(main.getString(R.string.cannot_log_in_apps))
                .put(main.getString(R.string.battery_consumption))).put("content", "crash on start").toString(), sent[0]);
        // An empty form still stores a record with an empty subject array and empty content.
        assertEquals("{\"subjects\":[],\"content\":\"\"}", sent[1]);
    }

    /** Privacy page by locale, with the loading view; about's version; the family link. */
    @Test
    public void privacyAboutAndFamily() {
        MainActivity main = home();
        Locale locale = Locale.getDefault();
        // Language to page folder: en goes to en, zh to cn, ru to ru.
        for (String[] page : new String[][]{{"en", "en"}, {"zh", "cn"}, {"ru", "ru"}}) {
            Locale.setDefault(new Locale(page[0]));
            PrivacyActivity privacy = (PrivacyActivity) AppRunner.start(click(main, R.id.setting_privacy));
            WebView web = privacy.findViewById(R.id.webview);
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals("http://www.vendor.example/privacyStatement/" + page[1] + "/index.htm", url);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // The WebViewClient callbacks are called directly: the loading view must be VISIBLE
            // after the start callback and GONE after the finish callback.
            client.onPageStarted(web, url, null);
            assertEquals(View.VISIBLE, privacy.findViewById(R.id.loading_view).getVisibility());
            client.onPageFinished(web, url);
            assertEquals(View.GONE, privacy.findViewById(R.id.loading_view).getVisibility());
        }
        // The default locale is global to the JVM, so it is put back before the remaining checks.
        Locale.setDefault(locale);
        AboutActivity about = (AboutActivity) AppRunner.start(click(main, R.id.setting_about));
        assertEquals("V1.0.1", text(about.getWindow().getDecorView(), R.id.about_version));
        FamilyActivity family = (FamilyActivity) AppRunner.start(click(main, R.id.setting_es_family));
        Jobs.list(family, R.id.family_guide_list).getChildAt(0).performClick();
        // The family list's first entry must start a market: details Intent, which is read from
        // the application's started activities.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(market.getDataString().startsWith("market://details?id="));
    }
}
