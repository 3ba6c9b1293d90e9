/*
 * Robolectric tests for the local template lists. Each test builds MainActivity or
 * FeedbackActivity, stores TemplateBean rows straight into the shared LocalDataSource, and checks
 * what the LocalTemplateFragment pages of the ViewPager show: order, row contents, search
 * filtering and highlighting, what a row click starts, and how a long-press delete behaves. The
 * helpers work in a fixed order: rows are written first, then ChangeTemplateListEvent is posted
 * until the adapter and the empty view agree, then the main looper is advanced so the rows are
 * bound before row() and header() look them up by adapter position. The feedback test saves before
 * building its activity and posts no event.
 */
package com.solvodex.sz.nfcpaperanys.ui.freagment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solvodex.sz.nfcpaperanys.R;
import com.solvodex.sz.nfcpaperanys.Waits;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.activity.DrawingMainActivity;
import com.solvodex.sz.nfcpaperanys.model.bean.TemplateBean;
import com.solvodex.sz.nfcpaperanys.model.db.LocalDataSource;
import com.solvodex.sz.nfcpaperanys.model.event.ChangeTemplateListEvent;
import com.solvodex.sz.nfcpaperanys.ui.activity.MainActivity;
import com.solvodex.sz.nfcpaperanys.ui.activity.setting.FeedbackActivity;
import com.solvodex.sz.nfcpaperanys.ui.adapter.MyFragmentPagerAdapter;
import com.solvodex.sz.nfcpaperanys.utils.RxBus;
import com.solvodex.sz.nfcpaperanys.utils.app.AppUtils;
import com.solvodex.sz.nfcpaperanys.view.TabView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed screen size and density give the same layout on every run; row() and header() need
 * their holders laid out, because findViewHolderForAdapterPosition gives null for a row that was
 * never placed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalTemplatesTest {
    /**
     * A single database instance is shared by every test in the class, so rows left by one test
     * would show up in the next.
     */
    private static final LocalDataSource DB = LocalDataSource.Companion.getInstance();

    // The database outlives a test in Robolectric's sandbox.
    @Before
    @After
    public void clear() {
        // Runs both before and after each test because of the two annotations, dropping every
        // TemplateBean row.
        DB.delete(TemplateBean.class);
    }

    /** Stores a template as the editor's save does, with a solid thumbnail. */
    private static void save(String name, String type, int colour) {
        // The whole bitmap is one colour, so any pixel read later, such as the centre (20, 15)
        // checked in the first test, must equal the colour passed in.
        Bitmap thumb = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(colour);
        // The creation-time string stored here is what a row's tv_create_time is later compared
        // against, so the test reads it back from the database rather than formatting its own.
        DB.save(new TemplateBean(AppUtils.getRandomString(8), name, type, AppUtils.bitmapToBase64Tep(thumb),
                "", AppUtils.getCurrentDate(AppUtils.dateFormatYMDHMS)));
    }

    /** Saves, then posts the editor's event until the tab shows the rows (the bus subscription is made on an io thread). */
    private static void saveAll(LocalTemplateFragment tab, int rows, Object... nameTypeColour) {
        // The varargs are read in triples of name, type and colour. Nine arguments give saves at i
        // = 0, 3 and 6; a count that is not a multiple of three throws on i + 1 or i + 2, and the
        // colour must be an Integer.
        for (int i = 0; i < nameTypeColour.length; i += 3) {
            save((String) nameTypeColour[i], (String) nameTypeColour[i + 1], (Integer) nameTypeColour[i + 2]);
        }
        // A single post could arrive before the io-thread subscription exists, so the event is
        // posted again on every poll until the condition holds.
        Waits.idleUntil(() -> {
            RxBus.Companion.post(new ChangeTemplateListEvent());
            // Both checks are needed: the adapter can hold the rows while is_null_root still
            // covers them, and names() reports nothing in that state.
            return tab.mAdapter.getData().size() == rows && shown(tab);
        }, 10000);
        // Lets the pass that binds the new rows run, so later row() calls find their holders.
        settle();
    }

    private static void settle() {
        // Advances the paused main looper by 50 ms and runs whatever falls due in that time, such
        // as layout passes and text-watcher work posted by the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static LocalTemplateFragment tab(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.my_viewpager);
        // The tests read views from the fragment returned here, so they rely on getItem handing
        // back the page instance that is attached, not a new one; requireView would throw on a
        // fragment with no view.
        return (LocalTemplateFragment) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static boolean shown(LocalTemplateFragment tab) {
        // A visible is_null_root means the tab is showing its empty state rather than the list.
        return tab.requireView().findViewById(R.id.is_null_root).getVisibility() != View.VISIBLE;
    }

    private static List<String> names(LocalTemplateFragment tab) {
        List<String> names = new ArrayList<>();
        // Returns an empty list whenever the empty view is up, even if the adapter still holds
        // stale data.
        if (shown(tab)) for (TemplateBean t : tab.mAdapter.getData()) names.add(t.getTemplateName());
        return names;
    }

    /** The row view of a data position (the search header is adapter position 0). */
    private static View row(LocalTemplateFragment tab, int position) {
        RecyclerView recycler = tab.requireView().findViewById(R.id.recycler);
        // The + 1 skips the header row: data position 0 is adapter position 1. An off-screen row
        // gives a null holder, and this line then throws.
        return recycler.findViewHolderForAdapterPosition(position + 1).itemView;
    }

    private static View header(LocalTemplateFragment tab) {
        RecyclerView recycler = tab.requireView().findViewById(R.id.recycler);
        return recycler.findViewHolderForAdapterPosition(0).itemView;
    }

    private static void longPressAnd(LocalTemplateFragment tab, int position, int button) {
        // The long press is expected to open a confirmation dialog. ShadowDialog hands back the
        // most recently shown one, and the given button id (btn_pos or btn_neg) is clicked inside
        // it.
        row(tab, position).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        settle();
    }

    private static void search(LocalTemplateFragment tab, String text) {
        ((EditText) header(tab).findViewById(R.id.ed_search_view_input)).setText(text);
        settle();
    }

    @Test
    public void templateHomeListsSearchesAndDeletes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        LocalTemplateFragment all = tab(main, 0);
        assertEquals(Arrays.asList(), names(all));
        // Saved in the order Aisle A, Shelf B, Price tag, with types "1", "2" and "3".
        saveAll(all, 3, "Aisle A", "1", Color.RED, "Shelf B", "2", Color.BLUE, "Price tag", "3", Color.GREEN);

        // The list is newest first: the reverse of the save order.
        assertEquals(Arrays.asList("Price tag", "Shelf B", "Aisle A"), names(all));
        View first = row(all, 0);
        assertEquals("Price tag", ((TextView) first.findViewById(R.id.tv_template_name)).getText().toString());
        assertEquals(main.getString(R.string.apply_type, "2.9"), ((TextView) first.findViewById(R.id.tv_be_applicable)).getText().toString());
        // Index 2 of queryAll is expected to be the third row saved, Price tag, which is also
        // display row 0.
        assertEquals(DB.queryAll(TemplateBean.class).get(2).getTemplateCreateTime(), ((TextView) first.findViewById(R.id.tv_create_time)).getText().toString());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.iv_tv_template_image)).getDrawable()).getBitmap();
        assertEquals(Color.GREEN, thumb.getPixel(20, 15));
        // Page 1 holds only type "2" and page 2 only type "1", while page 0 holds every type.
        assertEquals(Arrays.asList("Shelf B"), names(tab(main, 1)));
        assertEquals(Arrays.asList("Aisle A"), names(tab(main, 2)));
        // Row 1 is Shelf B. The click should start DrawingMainActivity with that template's id and
        // its type string "2" passed as the int 2.
        row(all, 1).performClick();
        Intent edit = Waits.nextStarted(5000);
        assertEquals(DrawingMainActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(all.mAdapter.getData().get(1).getTemplateId(), edit.getStringExtra("extra_templateId"));
        assertEquals(2, edit.getIntExtra("extra_typeId", 0));

        // The search box has to be opened before text is typed into it.
        header(all).findViewById(R.id.rl_search_view).performClick();
        settle();
        // "sle" occurs only in "Aisle A"; "Shelf B" contains no "sle" in any letter case.
        search(all, "sle");
        assertEquals(Arrays.asList("Aisle A"), names(all));
        header(all).findViewById(R.id.btn_cancel).performClick();
        settle();
        assertEquals(Arrays.asList("Price tag", "Shelf B", "Aisle A"), names(all));

        // Confirms deleting Shelf B. The row leaves the database, page 0 and page 1, while page 2
        // keeps Aisle A.
        longPressAnd(all, 1, R.id.btn_pos);
        assertEquals(Arrays.asList("Price tag", "Aisle A"), names(all));
        assertEquals(2, DB.queryAll(TemplateBean.class).size());
        assertEquals(Arrays.asList(), names(tab(main, 1)));
        assertEquals(Arrays.asList("Aisle A"), names(tab(main, 2)));
    }

    @Test
    public void tabsFitTheirTitlesWhenRebuilt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment home = fm.findFragmentById(R.id.fl_main);
        // Detaching and re-attaching the fragment at fl_main destroys and recreates its view. The
        // assertions below expect three tabs and three pages afterwards, not a doubled set.
        fm.beginTransaction().detach(home).commitNow();
        fm.beginTransaction().attach(home).commitNow();
        settle();
        assertEquals(3, ((TabLayout) main.findViewById(R.id.my_tablayout)).getTabCount());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.my_viewpager)).getAdapter().getCount());

        TabView tabs = new TabView(main);
        tabs.setTabs(new ArrayList<>(Arrays.asList("All", "3.7", "4.2")));
        // Exact measure specs fix the view at 300 by 40, so the touch at x = 250 lands at a known
        // place.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 300, 40);
        tabs.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 20, 0));
        // the third tab was selected; a shorter list draws with the first
        tabs.setTabs(new ArrayList<>(Arrays.asList("All", "3.7")));
        // Nothing is asserted here; the test passes if drawing with the shorter list completes
        // without throwing.
        tabs.draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void feedbackHasA29TabWithThe29And75Templates() {
        save("Aisle A", "1", Color.RED);
        save("Price tag", "3", Color.GREEN);
        save("Poster", "4", Color.BLACK);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_main_feedback).performClick();
        // The intent captured from the feedback click is handed to buildActivity, so
        // FeedbackActivity starts with the same extras MainActivity put in it.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, Waits.nextStarted(5000)).setup().get();
        settle();
        TabLayout tabs = feedback.findViewById(R.id.my_tablayout);
        // FeedbackActivity is expected to show one more tab than MainActivity's three, at index 3.
        assertEquals(4, tabs.getTabCount());
        assertEquals("2.9", tabs.getTabAt(3).getText().toString());
        // Poster has type "4", which no page of MainActivity's three-page setup filters on, yet
        // page 0 of this activity lists it, newest first.
        assertEquals(Arrays.asList("Poster", "Price tag", "Aisle A"), names(tab(feedback, 0)));
        assertEquals(Arrays.asList(), names(tab(feedback, 1)));
        assertEquals(Arrays.asList("Aisle A"), names(tab(feedback, 2)));
        // index 3 reads type "3" then type "4"; the list shows them reversed
        assertEquals(Arrays.asList("Poster", "Price tag"), names(tab(feedback, 3)));
    }

    @Test
    public void searchMatchesPartsOfNamesHighlightsThemAndEmptyTextRestores() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        LocalTemplateFragment tab = tab(main, 0);
        saveAll(tab, 3, "Shelf 7", "1", Color.RED, "Top shelf", "1", Color.RED, "Door", "2", Color.RED);
        header(tab).findViewById(R.id.rl_search_view).performClick();
        settle();
        search(tab, "zz");
        // With no match the adapter data itself is empty, so this check reads getData() directly
        // instead of going through names().
        assertEquals(Arrays.asList(), tab.mAdapter.getData());
        search(tab, "elf");
        assertEquals(Arrays.asList("Shelf 7", "Top shelf"), names(tab));
        // Row 1 is Top shelf. The first ForegroundColorSpan in its name covers exactly the matched
        // letters, whatever their case in the name.
        Spanned name = (Spanned) ((TextView) row(tab, 1).findViewById(R.id.tv_template_name)).getText();
        ForegroundColorSpan red = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals("elf", name.subSequence(name.getSpanStart(red), name.getSpanEnd(red)).toString());
        search(tab, "");
        // Empty text brings back all three rows, newest first.
        assertEquals(Arrays.asList("Door", "Top shelf", "Shelf 7"), names(tab));
        // Row 0 is rebound with its plain name once the search is cleared.
        assertEquals("Door", ((TextView) row(tab, 0).findViewById(R.id.tv_template_name)).getText().toString());

        LocalTemplateFragment size42 = tab(main, 2);
        header(size42).findViewById(R.id.rl_search_view).performClick();
        settle();
        // "o" occurs in both "Door" (type "2") and "Top shelf" (type "1"), but page 2 searches
        // only its own type.
        search(size42, "o");
        assertEquals("a size tab finds its own size only", Arrays.asList("Top shelf"), names(size42));
    }

    @Test
    public void deleteAsksFirstAndTheLastDeletionShowsTheEmptyView() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        LocalTemplateFragment tab = tab(main, 2);
        saveAll(tab, 1, "Aisle A", "1", Color.RED);
        // btn_neg dismisses the dialog, and the row stays in both the list and the database.
        longPressAnd(tab, 0, R.id.btn_neg);
        assertEquals(Arrays.asList("Aisle A"), names(tab));
        assertEquals(1, DB.queryAll(TemplateBean.class).size());

        longPressAnd(tab, 0, R.id.btn_pos);
        assertEquals(0, DB.queryAll(TemplateBean.class).size());
        // Deleting from page 2 also empties page 0.
        assertEquals(Arrays.asList(), names(tab(main, 0)));
        assertEquals(Arrays.asList(), names(tab));
        // a later save shows the list again under one search header
        saveAll(tab, 1, "Aisle B", "1", Color.RED);
        // Worked out as one header plus one data row: 1 + 1 = 2.
        assertEquals(2, tab.mAdapter.getItemCount());
    }
}
