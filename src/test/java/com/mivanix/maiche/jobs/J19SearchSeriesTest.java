/*
 * Drives the keyword search screen. The test opens it from the choose-car tab's title and waits
 * for the hot keywords. It then types keys into the field and reads the result list. It also
 * checks the started detail intent and the search history that CarBasicImpl keeps. Each step reads
 * the state the one before left; the chosen row's bean is taken before the click, so its id and
 * show name can be compared with the intent and the newest history entry. Taps on the same screen
 * are spaced by 600 ms sleeps.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.ChooseCarInputKey;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.bean.ChooseCarKeywordsBean;
import com.mivanix.maiche.impl.CarBasicImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J19: the search bar opens the keyword screen; typing lists matching series; choosing one opens the car detail and joins the history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J19SearchSeriesTest {
    @Test
    public void typingFindsSeriesAndOpensDetail() throws Exception {
        MainActivity a = Screen.openHome("201", "北京");
        View tab = a.getSupportFragmentManager().findFragmentById(R.id.chooseCarFragment).getView();
        Thread.sleep(600); // past Tool.isFastDoubleClick's half second
        tab.findViewById(R.id.mFind_title).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ChooseCarInputKey.class.getName(), open.getComponent().getClassName());
        // The tab passes the city it was opened with to the search screen.
        assertEquals("201", open.getStringExtra("cityId"));

        ChooseCarInputKey search = Screen.startNext(open);
        // The result is not asserted; if the hot keywords never load, the visible-text check that
        // follows fails instead.
        Screen.waitFor(() -> !CarBasicImpl.getInstance(search).getHotChooseCarKeywords_Top10("201").isEmpty());
        assertTrue(Screen.visibleText(search).contains("风驰F5")); // hot keywords, most bought first
        Screen.png(search, "j19-1-hot");
        ((EditText) search.findViewById(R.id.ed_serchkey)).setText("云麓");
        ListView results = search.findViewById(R.id.l_result_1);
        // Results fill in after setText, so the test waits for a non-empty adapter before reading
        // the exact count.
        assertTrue(Screen.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0));
        assertEquals(2, results.getAdapter().getCount()); // 云麓L6 and 云麓X7 are sold in Beijing
        Screen.png(search, "j19-2-results");
        View field = search.findViewById(R.id.ed_serchkey);
        assertTrue("the field shows beside the results", field.isShown() && results.isShown()
                && search.findViewById(R.id.btn_cancel).isShown() && search.findViewById(R.id.btn_delete).isShown());
        // Read before the click, so its id and show name can be checked against the intent and the
        // history.
        ChooseCarKeywordsBean first = (ChooseCarKeywordsBean) results.getAdapter().getItem(0);
        results.performItemClick(null, 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(NewCarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getId(), detail.getStringExtra("serialId"));
        // The chosen series must be the first entry of the top-ten search history.
        assertEquals(first.getShow(), CarBasicImpl.getInstance(search).getSearchHisBeansTop10().get(0).getShowName());

        // a key no series matches: the screen says so
        ((EditText) search.findViewById(R.id.ed_serchkey)).setText("无此车系");
        // In the expected text, the key stands on its own line between the two quote marks.
        assertTrue(Screen.waitFor(() -> Screen.visibleText(search).contains("没有找到与“\n无此车系\n”相关的车系")));
        assertTrue(field.isShown());
        Screen.png(search, "j19-3-none");

        // delete: back to hot keywords and the history, which 清除历史记录 clears and hides
        Thread.sleep(600);
        Screen.tap(search, search.findViewById(R.id.btn_delete));
        // The delete button empties the field at once, so no wait is needed before this check.
        assertEquals("", ((EditText) field).getText().toString());
        View clear = search.findViewById(R.id.tx_clearhistory);
        // The history row for the earlier choice must show again beside the clear button.
        assertTrue(Screen.waitFor(() -> clear.isShown() && Screen.visibleText(search).contains(first.getShow())));
        Screen.png(search, "j19-4-history");
        Thread.sleep(600);
        Screen.tap(search, clear);
        // Fails if either the clear button's text or the history heading is still visible.
        assertFalse("history hidden after clearing", Screen.visibleText(search).contains("清除历史记录")
                || Screen.visibleText(search).contains("搜索历史"));
        Screen.png(search, "j19-5-cleared");
    }
}
