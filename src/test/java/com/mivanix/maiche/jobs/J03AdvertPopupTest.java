package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.AdvertActivity;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.impl.AdvImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J03: the stand-in's advert arrives with the buying count; once its image is cached it pops up over home, once a day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J03AdvertPopupTest {

    @Test
    public void dueAdvertPopsUpAndOpensItsLink() throws Exception {
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.put("CITY_NAME", "北京");
        PreferenceTool.put("isChoseCity", true);
        PreferenceTool.commit();
        // the home advert was last shown yesterday, if an earlier start showed it: due again today
        AdvImpl.getInstance(RuntimeEnvironment.getApplication()).updateAdvBeanShowTime("a1", System.currentTimeMillis() - 24 * 3600_000L);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible();
        MainActivity main = home.get();
        Intent[] adv = new Intent[1];
        assertTrue("advert screen started", Screen.waitFor(() -> {
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && AdvertActivity.class.getName().equals(i.getComponent().getClassName())) {
                    adv[0] = i;
                }
            }
            return adv[0] != null;
        }));
        String id = adv[0].getStringExtra("Id");
        assertTrue("an advert of the stand-in", id.equals("a1") || id.equals("a2"));
        // the show time is recorded (server time)
        assertFalse(TextUtils.isEmpty(AdvImpl.getInstance(main).getAdvById(id).getLastShowTime()));

        AdvertActivity ad = Robolectric.buildActivity(AdvertActivity.class, adv[0]).setup().visible().get();
        assertFalse(ad.isFinishing());
        assertTrue(Screen.visibleText(ad).contains("点击查看活动详情") && Screen.visibleText(ad).contains("关闭"));
        Screen.png(ad, "j03-advert");
        Thread.sleep(600); // Tool.isFastDoubleClick spacing
        // a finger on the picture's 点击查看活动详情 line opens the advert
        Screen.tap(ad, ((android.view.ViewGroup) ad.findViewById(R.id.advert_img).getParent()).getChildAt(1));
        Intent link = shadowOf(ad).getNextStartedActivity();
        assertNotNull(link);
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("url").endsWith(id.equals("a1") ? "/h5/promo" : "/h5/loanpromo"));
        assertTrue(ad.isFinishing());

        // due once a day ("1D"): the home's next resume the same day starts no advert
        home.pause().resume();
        Screen.waitFor(() -> false, 3);
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent() != null && AdvertActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }
}
