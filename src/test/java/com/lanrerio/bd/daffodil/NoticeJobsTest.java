/*
 * Robolectric tests of the notice board and of a single notice's page, reached from a login
 * through the home drawer. The board fills a RecyclerView twenty notices at a time. Tests compare
 * it with counts taken straight from api.data's noticeBoard array, and those that append notices
 * remove the same objects again in finally. Other tests pick a category in the filter panel, hold
 * a page's answer back with api.held while a filter is chosen, fail a page by removing the board
 * data, and check how a notice shows its text, files and links.
 */
package com.lanrerio.bd.daffodil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrerio.bd.daffodil.notice_board.DiuNoticeActivity;
import com.lanrerio.bd.daffodil.notice_board.NoticeContentActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

public class NoticeJobsTest extends AppTestBase {

    private static JsonArray board() {
        return api.data.getAsJsonArray("noticeBoard");
    }

    /** The number of notices of a category ("all": every one). */
    private static int count(String category) {
        int count = 0;
        for (JsonElement notice : board()) {
            // "all" counts every notice; any other value counts notices whose category field
            // equals it, so each notice needs a category.
            count += category.equals("all") || notice.getAsJsonObject().get("category").getAsString().equals(category) ? 1 : 0;
        }
        return count;
    }

    /** Opens the notice board from the home screen's drawer and waits for its first page. */
    private static DiuNoticeActivity openBoard() {
        HomeActivity home = open(logIn("student@diu.example", "student1"));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_diu_notice, 0);
        DiuNoticeActivity board = open(shadowOf(home).getNextStartedActivity());
        // The first page holds up to 20, so a board with fewer notices is complete after one page.
        waitFor(() -> list(board).getAdapter().getItemCount() == Math.min(20, count("all")));
        return board;
    }

    private static RecyclerView list(DiuNoticeActivity board) {
        return board.findViewById(R.id.recyclerViewForDiuNotice);
    }

    private static String title(RecyclerView list, int position) {
        // A holder exists only for rows that are laid out, so the list is scrolled there first and
        // polled until that row is bound.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textView_notice_title)).getText().toString();
    }

    /** Lets the panel slide to its new state, frame by frame, as the phone's drawing would. */
    private static void settle(SlidingUpPanelLayout panel) {
        // 60 frames of 16 ms give about a second of animation. computeScroll advances the slide
        // one step per frame, because the test draws no frames of its own.
        for (int frame = 0; frame < 60; frame++) {
            panel.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void pagesToTheEndOfTheNotices() {
        // 21 added plus at least the one seeded notice that addNotices copies makes more than 20,
        // so a second page must be fetched.
        JsonArray added = addNotices(21);
        try {
            DiuNoticeActivity board = openBoard();
            RecyclerView list = list(board);
            assertEquals(20, list.getAdapter().getItemCount());
            list.scrollBy(0, 100000);
            waitFor(() -> list.getAdapter().getItemCount() == count("all"));
            // scrolling on to the new end finds no more notices
            list.scrollBy(0, 100000);
            // The second scroll hits the real end, where the "Load Complete" toast shows there is
            // nothing more.
            waitFor(() -> "Load Complete".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(count("all"), list.getAdapter().getItemCount());
            // Notices are appended in order, so the last one is the added notice with index 20.
            assertEquals("Health camp 20", title(list, count("all") - 1));
        } finally {
            // remove matches by JSON equality, so each added copy comes out of the shared board.
            added.forEach(board()::remove);
        }
    }

    /** Adds notices of the public health office to the end of the board; the caller removes them again. */
    private static JsonArray addNotices(int number) {
        JsonArray added = new JsonArray();
        for (int i = 0; i < number; i++) {
            // Copies the first notice so the new ones have every field it has; only id, category
            // and title change, with ids starting at 300.
            JsonObject notice = board().get(0).getAsJsonObject().deepCopy();
            notice.addProperty("id", String.valueOf(300 + i));
            notice.addProperty("category", "ph");
            notice.addProperty("title", "Health camp " + i);
            added.add(notice);
        }
        board().addAll(added);
        return added;
    }

    @Test
    public void aFailedPageIsAskedForAgainOnTheNextScroll() {
        // With 40 added there are at least 41 notices, more than two pages of 20.
        JsonArray added = addNotices(40);
        JsonElement saved = null;
        try {
            DiuNoticeActivity board = openBoard();
            RecyclerView list = list(board);
            // the server fails the next page
            saved = api.data.remove("noticeBoard");
            // Clears earlier toasts so the count of 1 below is exactly the failure's toast.
            ShadowToast.reset();
            list.scrollBy(0, 100000);
            waitFor(() -> ShadowToast.shownToastCount() == 1);
            assertEquals(20, list.getAdapter().getItemCount());
            api.data.add("noticeBoard", saved);
            saved = null;
            // Scrolling back a little and then to the end again makes the list reach its end anew,
            // which asks for the failed page a second time; 40 means exactly that one page of 20
            // came in.
            list.scrollBy(0, -500);
            list.scrollBy(0, 100000);
            waitFor(() -> list.getAdapter().getItemCount() == 40);
        } finally {
            if (saved != null) {
                api.data.add("noticeBoard", saved);
            }
            added.forEach(board()::remove);
        }
    }

    @Test
    public void filterPickedWhileTheNextPageLoadsShowsOnlyTheNewCategory() {
        JsonArray added = addNotices(40);
        try {
            DiuNoticeActivity board = openBoard();
            RecyclerView list = list(board);
            // the next page of all notices is on its way while the exam office is picked
            api.held = new CountDownLatch(1);
            try {
                list.scrollBy(0, 100000);
                // 21 is the first page's 20 plus the loading row of the pending page.
                waitFor(() -> list.getAdapter().getItemCount() == 21);
                board.findViewById(R.id.relativeLayout_notice_filter).performClick();
                ExpandableListView filter = board.findViewById(R.id.expandableListView_diu_notice);
                filter.performItemClick(null, 6, 6);
                // The filter is a flat list: groups take positions 0 to 6 and the opened Office
                // group's children follow from 7, so child 3, the exam office, is at 7 + 3 = 10.
                filter.performItemClick(null, 10, 3);
            } finally {
                // Released in finally so a failed step cannot leave answers blocked for later
                // tests.
                api.held.countDown();
                api.held = null;
            }
            awaitRequests();
            // Only the exam office's notices: the late answer for all notices must not be added to
            // the filtered list.
            assertEquals(count("exam-office"), list(board).getAdapter().getItemCount());
            assertEquals("Final exam schedule", title(list(board), 0));
        } finally {
            added.forEach(board()::remove);
        }
    }

    @Test
    public void filterShowsACategoryFromItsFirstPageAndAllShowsAll() {
        DiuNoticeActivity board = openBoard();
        SlidingUpPanelLayout panel = board.findViewById(R.id.sliding_up_diu_notice_filter);
        board.findViewById(R.id.relativeLayout_notice_filter).performClick();
        settle(panel);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        ExpandableListView filter = board.findViewById(R.id.expandableListView_diu_notice);
        assertEquals(7, filter.getExpandableListAdapter().getGroupCount());
        assertEquals("Office", filter.getExpandableListAdapter().getGroup(6));
        // the Office group opens; its fourth entry is the exam office
        filter.performItemClick(null, 6, 6);
        assertEquals("Exam Office", filter.getExpandableListAdapter().getChild(6, 3));
        filter.performItemClick(null, 10, 3);
        settle(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        waitFor(() -> list(board).getAdapter().getItemCount() == count("exam-office"));
        assertEquals("Final exam schedule", title(list(board), 0));

        board.findViewById(R.id.relativeLayout_notice_filter).performClick();
        // Position 0 is the first group, which brings back every notice from the first page.
        filter.performItemClick(null, 0, 0);
        waitFor(() -> list(board).getAdapter().getItemCount() == Math.min(20, count("all")));
        assertEquals(board().get(0).getAsJsonObject().get("title").getAsString(), title(list(board), 0));
    }

    @Test
    public void noticeShowsItsTextAndFilesAndHandsOnItsLinks() {
        DiuNoticeActivity board = openBoard();
        // Called for its side effect: it scrolls to row 0 and waits until its holder exists, so
        // the click below has a view.
        title(list(board), 0);
        list(board).findViewHolderForAdapterPosition(0).itemView.performClick();
        NoticeContentActivity notice = open(shadowOf(board).getNextStartedActivity());
        WebView web = notice.findViewById(R.id.webViewNotice);
        JsonObject seeded = board().get(0).getAsJsonObject();
        // The notice's content from the data reaches the WebView unchanged, as a data load.
        assertEquals(seeded.get("content").getAsString(), shadowOf(web).getLastLoadDataWithBaseURL().data);
        RecyclerView files = notice.findViewById(R.id.rv_notice_files);
        waitFor(() -> files.getAdapter().getItemCount() == 1 && files.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Routine", ((TextView) files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView_notice_file_title)).getText().toString());

        SlidingUpPanelLayout panel = notice.findViewById(R.id.sliding_up_notice_content);
        notice.findViewById(R.id.ll_notice_files).performClick();
        settle(panel);
        // One tap on the files header anchors the panel, and a second tap collapses it again.
        assertEquals(PanelState.ANCHORED, panel.getPanelState());
        notice.findViewById(R.id.ll_notice_files).performClick();
        settle(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());

        // the attached file, and a file linked in the text, go to the download manager
        String file = seeded.getAsJsonArray("files").get(0).getAsJsonObject().get("file_name").getAsString();
        // The tap on the attached file queues the first download request.
        files.findViewHolderForAdapterPosition(0).itemView.performClick();
        // false leaves the file link to the WebView, whose download listener, called here by hand,
        // queues the second request.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, file));
        shadowOf(web).getDownloadListener().onDownloadStart(file, "Android", "attachment", "application/pdf", 100);
        DownloadManager downloads = (DownloadManager) notice.getSystemService(DownloadManager.class);
        assertEquals(2, shadowOf(downloads).getRequestCount());
        assertEquals(file, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals(file, shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString());

        // another link goes to the browser
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://maps.example.com/campus"));
        Intent browser = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://maps.example.com/campus", browser.getDataString());
    }

    @Test
    public void noticeWithoutTextOpensItsFilesPanel() {
        DiuNoticeActivity board = openBoard();
        int position = 0;
        // The notice's row position is not fixed, so rows are scanned by title.
        while (!title(list(board), position).equals("Final exam schedule")) {
            position++;
        }
        list(board).findViewHolderForAdapterPosition(position).itemView.performClick();
        NoticeContentActivity notice = open(shadowOf(board).getNextStartedActivity());
        SlidingUpPanelLayout panel = notice.findViewById(R.id.sliding_up_notice_content);
        RecyclerView files = notice.findViewById(R.id.rv_notice_files);
        waitFor(() -> files.getAdapter().getItemCount() == 1);
        // Nothing taps the files header here, so an anchored panel means the notice opened it by
        // itself.
        settle(panel);
        assertEquals(PanelState.ANCHORED, panel.getPanelState());
        assertTrue(shadowOf(((WebView) notice.findViewById(R.id.webViewNotice))).getLastLoadDataWithBaseURL().data.contains("Please find attached files below"));
    }
}
