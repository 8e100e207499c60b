/*
 * Drives the logged-in student's home screen under Robolectric, covering the drawer font, the four
 * pager tabs and swipes, each drawer and options-menu item, the double back press to exit, the
 * promo-code dialog, the guided tour and its replays, and the about, contact-share and
 * agent-location screens reached from the drawer. Each test starts from home(), which logs in and
 * opens the home screen. Time moves only when a test moves it: pass runs the main looper for a
 * given span, and frames also redraws the window every 50 ms so scroll animations advance. Started
 * screens are taken from the shadow's queue of started intents, and many tests then open them in
 * turn.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.lanrerio.bd.daffodil.contact_sharing.ActivityContactSharing;
import com.lanrerio.bd.daffodil.faq.FAQActivity;
import com.lanrerio.bd.daffodil.guideline.GuidelinePrefs;
import com.lanrerio.bd.daffodil.in_app_settings.SecurityActivity;
import com.lanrerio.bd.daffodil.network.FakeStyleTypefaceSpan;
import com.lanrerio.bd.daffodil.notice_board.DiuNoticeActivity;
import com.lanrerio.bd.daffodil.services_info.InfoUniversal;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class HomeJobsTest extends AppTestBase {

    /**
     * Each call logs in with the fixed student account and opens the home screen from the intent
     * that logIn returns.
     */
    private static HomeActivity home() {
        return open(logIn("student@diu.example", "student1"));
    }

    @Test
    public void drawerItemsTakeTheFontWithoutFakeBold() {
        // The FAQ drawer title is expected to be a Spanned that carries a FakeStyleTypefaceSpan;
        // the cast fails if it is plain text.
        Spanned title = (Spanned) ((NavigationView) home().findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_faq).getTitle();
        List<Boolean> fakeBold = new ArrayList<>();
        // The paint records every setFakeBoldText argument instead of applying it, so the test can
        // see whether the span asked for synthetic bold.
        TextPaint paint = new TextPaint() {
            @Override
            public void setFakeBoldText(boolean fakeBoldText) {
                fakeBold.add(fakeBoldText);
            }
        };
        // Only the first FakeStyleTypefaceSpan is applied; if the title has none, the array index
        // throws before any assert runs.
        title.getSpans(0, title.length(), FakeStyleTypefaceSpan.class)[0].updateDrawState(paint);
        assertNotNull(paint.getTypeface());
        // The test passes whether the span called setFakeBoldText(false) or never called it, but
        // fails on any call with true.
        assertFalse(fakeBold.contains(true));
    }

    /** Runs the main looper on for the given time, as the phone's clock would pass. */
    private static void pass(long millis) {
        // idleFor moves the looper's clock forward and runs every task that falls due within the
        // span, so delayed posts run in the order real time would give them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the given time pass frame by frame, drawing the screen each frame as the phone does, so
     * the pager's and the drawer's scroll animations run.
     */
    private static void frames(Activity activity, long millis) {
        // The canvas is backed by a bitmap the size of the decor view, and Bitmap.createBitmap
        // throws if the window has not been laid out with a nonzero width and height.
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // The loop works in 50 ms steps, so a time that is not a multiple of 50 is rounded up: 120
        // gives 3 steps (150 ms), and 700 gives 14 draws. Each draw runs the views' computeScroll,
        // which is how the pager and drawer scrollers advance.
        for (long time = 0; time < millis; time += 50) {
            pass(50);
            screen.draw(canvas);
        }
    }

    /**
     * The action runs as if the item were tapped. The result is the next queued started intent, or
     * null if the item started nothing, which the bus-service check relies on.
     */
    private static Intent drawerItem(HomeActivity home, int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Returns the index of the one tab whose background is the highlight colour, or -1 if no tab
     * is lit. The array order matches the pager's pages (wallet 0, pay 1, transaction 2, virtual
     * id 3), so the result can be compared with getCurrentItem.
     */
    private static int highlighted(HomeActivity home) {
        int[] tabs = {R.id.fragment_pager_wallet, R.id.fragment_pager_pay, R.id.fragment_pager_transaction,
                R.id.fragment_pager_virtual_id};
        int lit = -1;
        for (int i = 0; i < tabs.length; i++) {
            if (((ColorDrawable) home.findViewById(tabs[i]).getBackground()).getColor()
                    == ContextCompat.getColor(home, R.color.colorBlueLightAdd)) {
                // Fails if a second tab is also lit. The ColorDrawable cast throws if a tab's
                // background is any other kind of drawable.
                assertEquals(-1, lit);
                lit = i;
            }
        }
        return lit;
    }

    /** Drags a finger across the view from one x to another, as a swipe. */
    private static void swipe(Activity activity, View view, float fromX, float toX) {
        // All events share the same down time so they form one gesture. There are ten moves 10 ms
        // apart, each a tenth further along. For example, with a width of 1000 from 900 to 100, x
        // goes 820, 740 and so on down to 100, then up at 100. The 700 ms of frames afterwards
        // lets the pager settle on a page.
        long down = SystemClock.uptimeMillis();
        // Half the height keeps the touch inside the view, whatever its size.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            pass(10);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
        frames(activity, 700);
    }

    /**
     * Collects depth-first, in child order, the text of every TextView under the view, including
     * buttons and edit fields because they are TextViews. Any other non-group view adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void tabsAndSwipesMoveThePagesAndTheHighlightFollows() {
        HomeActivity home = home();
        ViewPager pager = home.findViewById(R.id.fragment_container);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, highlighted(home));
        int[] tabs = {R.id.fragment_pager_transaction, R.id.fragment_pager_virtual_id, R.id.fragment_pager_pay,
                R.id.fragment_pager_wallet};
        // The pages line up with the tab clicks above: transaction goes to 2, virtual id to 3, pay
        // to 1 and wallet to 0, so the loop ends back on page 0.
        int[] pages = {2, 3, 1, 0};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            frames(home, 700);
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(pages[i], highlighted(home));
        }
        // A right-to-left drag over 80% of the width moves forward one page each time, from 0 to 1
        // and then 1 to 2. The highlight must follow the swipe as well as the clicks.
        swipe(home, pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, highlighted(home));
        swipe(home, pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, highlighted(home));
        // A left-to-right drag goes back one page, from 2 to 1.
        swipe(home, pager, pager.getWidth() * 0.1f, pager.getWidth() * 0.9f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, highlighted(home));
    }

    @Test
    public void drawerItemsMenuAndBack() {
        HomeActivity home = home();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Rahim Uddin", ((TextView) header.findViewById(R.id.navigation_header_uName)).getText().toString());
        assertEquals("student@diu.example", ((TextView) header.findViewById(R.id.navigation_header_uEmail)).getText().toString());
        // Each pair gives a drawer item and the activity it must start, compared by the class name
        // in the started intent's component.
        Object[][] items = {{R.id.nav_profile, ProfileActivity.class}, {R.id.nav_diu_notice, DiuNoticeActivity.class},
                {R.id.nav_agent_location, AgentLocationActivity.class},
                {R.id.nav_share_contact, ActivityContactSharing.class}, {R.id.nav_security, SecurityActivity.class},
                {R.id.nav_help, HelpInnerActivity.class}, {R.id.nav_about, AboutActivity.class},
                {R.id.nav_faq, FAQActivity.class}};
        for (Object[] item : items) {
            Intent started = drawerItem(home, (Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
        }
        // The bus-service item starts nothing and only shows a toast.
        assertNull(drawerItem(home, R.id.nav_bus_service));
        assertEquals("Service Temporarily Unavailable", ShadowToast.getTextOfLatestToast());

        shadowOf(home).clickMenuItem(R.id.option_menu_action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once. The first back press must close
        // it rather than leave, and frames gives the closing animation time to finish.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        frames(home, 700);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        // The exit window is pinned by times. A press 2100 ms after the toast does not finish the
        // activity and counts as a new first press, while a press 1500 ms after that one does
        // finish it. So the window is longer than 1500 ms and no longer than 2100 ms.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        pass(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        pass(1500);
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Finishing also queues an intent in the home category, which sends the user to the
        // launcher.
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // A second home screen is needed for the Exit item because the first is already finishing.
        HomeActivity other = home();
        shadowOf(other).clickMenuItem(R.id.option_menu_action_Exit);
        assertTrue(other.isFinishing());
    }

    @Test
    public void promoCodeAnswersEmptyAndAnyCode() {
        HomeActivity home = home();
        drawerItem(home, R.id.nav_promo_code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty submit shows "Empty" and leaves the dialog open. A non-empty code, such as the
        // one below, gets the not-enabled toast and closes it.
        dialog.findViewById(R.id.btn_promo_submit).performClick();
        assertEquals("Empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.textView_promo_code)).setText("SPRING24");
        dialog.findViewById(R.id.btn_promo_submit).performClick();
        assertEquals("Promo code is not enabled yet.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tourShowsOnceForANewUserAndItsLastStepEndsIt() {
        HomeActivity home = home();
        // The first tour card is looked up only after 500 ms of looper time.
        pass(500);
        int[] buttons = {R.id.cardView_fancy_first_go_through, R.id.cardView_fancy_wallet0_next,
                R.id.cardView_fancy_wallet_scan_me_next, R.id.cardView_fancy_dashboard_tabs_next,
                R.id.cardView_fancy_wallet_next};
        for (int button : buttons) {
            home.findViewById(button).performClick();
            // findViewById also finds hidden views, so null here means the card was removed from
            // the hierarchy, not just hidden.
            assertNull(home.findViewById(button));
        }
        // After the last step the guide is recorded as shown, so a newly opened home screen shows
        // no tour.
        assertTrue(new GuidelinePrefs(home).isGuideShown());
        HomeActivity again = open(new Intent(home, HomeActivity.class));
        pass(500);
        assertNull(again.findViewById(R.id.cardView_fancy_first_go_through));
    }

    @Test
    public void tourReplaysFromTheDrawerAndSecurityAndSkipEndsIt() {
        HomeActivity home = home();
        pass(500);
        // Skip on the first card ends the tour at once and still records it as shown.
        home.findViewById(R.id.cardView_fancy_first_skip).performClick();
        assertNull(home.findViewById(R.id.cardView_fancy_first_skip));
        assertTrue(new GuidelinePrefs(home).isGuideShown());

        // Moving to the transaction tab first makes the guidelines replay's return to page 0
        // visible.
        home.findViewById(R.id.fragment_pager_transaction).performClick();
        drawerItem(home, R.id.nav_guidelines);
        pass(500);
        assertEquals(0, ((ViewPager) home.findViewById(R.id.fragment_container)).getCurrentItem());
        home.findViewById(R.id.cardView_fancy_first_skip).performClick();
        assertNull(home.findViewById(R.id.cardView_fancy_first_skip));

        // The security screen is opened from the intent the drawer item started. Its
        // user-guideline link starts a home screen that shows the tour again, even though the
        // guide is already recorded as shown.
        SecurityActivity security = open(drawerItem(home, R.id.nav_security));
        security.findViewById(R.id.textView_security_activity_user_guideline).performClick();
        HomeActivity replay = open(shadowOf(security).getNextStartedActivity());
        pass(500);
        assertNotNull(replay.findViewById(R.id.cardView_fancy_first_go_through));
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        AboutActivity about = open(drawerItem(home(), R.id.nav_about));
        // android.R.id.content is the parent of the activity's own layout, so the search covers
        // every text on the about screen.
        List<String> texts = texts(about.findViewById(android.R.id.content));
        assertTrue(texts.contains(about.getString(R.string.app_name)));
        assertTrue(texts.contains("Version 1.0"));
    }

    @Test
    public void shareContactSendsNamePhoneAndEmail() {
        ActivityContactSharing share = open(drawerItem(home(), R.id.nav_share_contact));
        share.findViewById(R.id.btn_contact_share).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // Name, phone and email go on separate lines, in that order, as one plain-text extra.
        assertEquals("Name: Rahim Uddin\nPhone: 01700000001\nEmail: student@diu.example",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void agentsListAndTheirCallMailAndMap() throws Exception {
        AgentLocationActivity agents = open(drawerItem(home(), R.id.nav_agent_location));
        // The \A delimiter matches only at the start of input, so next() returns the whole raw
        // file as one token.
        JSONArray file = new JSONArray(new Scanner(agents.getResources().openRawResource(R.raw.recharge_agents), "UTF-8")
                .useDelimiter("\\A").next());
        ListView list = agents.findViewById(R.id.listView_agent_location);
        // The list must hold one row per agent in the file, in file order, with each row being
        // that agent's name field.
        assertEquals(file.length(), list.getAdapter().getCount());
        for (int i = 0; i < file.length(); i++) {
            assertEquals(file.getJSONObject(i).getString("name"), list.getAdapter().getItem(i));
        }
        // Clicking position 1 (with a null view and id 1) opens the detail screen for the second
        // agent in the file.
        list.performItemClick(null, 1, 1);
        InfoUniversal info = open(shadowOf(agents).getNextStartedActivity());
        assertEquals("Library Kiosk", ((TextView) info.findViewById(R.id.textView_mapView_title)).getText().toString());

        // The phone and mail rows start a DIAL and a SENDTO intent built from this agent's number
        // and address.
        info.findViewById(R.id.ll_organization_phone_action).performClick();
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:01000-000002", call.getDataString());
        info.findViewById(R.id.ll_organization_mail_action).performClick();
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:library.kiosk@example.com", mail.getDataString());

        info.findViewById(R.id.ll_organization_location_action).performClick();
        // With no app able to handle a geo view, the location row starts nothing.
        assertNull(shadowOf(info).getNextStartedActivity());
        // Registering a maps activity with a VIEW, DEFAULT and geo filter in the shadow package
        // manager lets the same click resolve.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(info.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(info.getPackageManager()).addIntentFilterForActivity(maps, geo);
        info.findViewById(R.id.ll_organization_location_action).performClick();
        Intent map = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        assertEquals("geo", map.getData().getScheme());
        // The geo scheme-specific part is latitude,longitude, then ?q= with the same point and the
        // agent's name in brackets as the label.
        assertEquals("23.8771,90.3214?q=23.8771,90.3214(Library Kiosk)", map.getData().getSchemeSpecificPart());
    }
}
