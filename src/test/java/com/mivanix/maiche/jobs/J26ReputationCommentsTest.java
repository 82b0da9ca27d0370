/*
 * Opens the detail from a link and follows its reputation and comments links, checking the score
 * summary, the reviews, a review's detail page and the praise count. A second test hosts
 * SkuReputationFragment alone with car and series ids and checks that a review opens for that car.
 * Item views are found with first, a depth-first search of the window's views.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.CommentsActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.ReputationDetailActivity;
import com.mivanix.maiche.activity.SkuReputationActivity;
import com.mivanix.maiche.fragment.SkuReputationFragment;
import com.mivanix.maiche.view.ItemSpoken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J26: the detail's reputation and "all comments" links show the score summary with reviews (one opens in detail), and the owners' comments (praise counts up). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J26ReputationCommentsTest {
    /**
     * Depth-first and pre-order: the root itself counts, children are tried in index order, and
     * the first match found is returned; null when no view in the tree is of that class.
     */
    static <V extends View> V first(View v, Class<V> c) {
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V f = first(((ViewGroup) v).getChildAt(i), c);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void reputationAndComments() throws Exception {
        NewCarDetailActivity d = J22CarDetailTest.openDetail("serialid=1101&carid=110101");
        SkuReputationActivity r = J22CarDetailTest.tap(d, R.id.reputation_all_tv);
        assertNotNull(r);
        String text = Screen.visibleText(r);
        assertTrue(text, text.startsWith("4.1") && text.contains("网友评价油耗：6.4-6.9L") && text.contains("当前车款共3条口碑"));
        assertTrue(text, text.contains("油耗低") && text.contains("动力弱"));
        assertTrue(text, text.contains("空间宽敞，后排坐三个人也不挤。") && !text.contains("此车款暂无口碑"));
        Screen.png(r, "j26-reputation");

        // The first ItemSpoken under the decor view is the first review on screen.
        first(r.getWindow().getDecorView(), ItemSpoken.class).performClick();
        // The click bypassed tap, so the started activity is built here with next.
        ReputationDetailActivity rd = J22CarDetailTest.next(r);
        assertNotNull(rd);
        RecyclerView list = rd.findViewById(R.id.content_recyclerView);
        assertTrue(StandIns.waitFor(() -> list.getAdapter() != null));
        // Scrolling to the last row makes the RecyclerView bind it; rows not yet bound would be
        // missing from the visible text.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(Screen.visibleText(rd), StandIns.waitFor(() -> Screen.visibleText(rd).contains("【空间】\n空间宽敞，后排坐三个人也不挤。")));

        // The detail opened at the start is still usable, so its comments link is tapped directly.
        CommentsActivity c = J22CarDetailTest.tap(d, R.id.user_evaluation_all_layout);
        assertNotNull(c);
        text = Screen.visibleText(c);
        assertTrue(text, text.contains("全部(2)") && text.contains("比自己去店里谈便宜了不少。"));
        TextView agree = c.findViewById(R.id.tx_agree);
        assertEquals("12", agree.getText().toString());
        c.findViewById(R.id.agree_l).performClick();
        // tx_agree is looked up again on each poll in case the row is rebound after the praise;
        // the count must go from 12 to 13.
        assertTrue("praised", StandIns.waitFor(() -> "13".equals(((TextView) c.findViewById(R.id.tx_agree)).getText().toString())));
    }

    /** The reputation tab of a car's pages lists its reviews, and one opens in detail for that car. */
    @Test
    public void reputationTabListsReviews() throws Exception {
        Bundle b = new Bundle();
        b.putString("carId", "110101");
        b.putString("serialId", "1101");
        FragmentActivity a = Screen.host(new SkuReputationFragment(), b);
        // Polled because the fragment fills its list after its own request answers.
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(a).contains("空间宽敞，后排坐三个人也不挤。")));
        first(a.getWindow().getDecorView(), ItemSpoken.class).performClick();
        // The click is read as an intent only; its "carId" extra must carry the car given in the
        // bundle.
        assertEquals("110101", Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("carId"));
    }
}
