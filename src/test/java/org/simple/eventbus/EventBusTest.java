package org.simple.eventbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Dispatch rules of the org.simple.eventbus replacement the app's screens talk through. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    static class Base {
        final List<String> got = new ArrayList<String>();

        @Subscriber(tag = "w1_base")
        private void onBase(String s) {
            got.add("base:" + s);
        }

        @Subscriber(tag = "w1_over")
        void onOver(String s) {
            got.add("super:" + s);
        }
    }

    static class Sub extends Base {
        @Subscriber(tag = "w1_text")
        private void onText(String s) {
            got.add("text:" + s);
        }

        @Subscriber(tag = "w1_text")
        private void onNumberSameTag(Integer i) {
            got.add("boxed:" + i);
        }

        @Subscriber(tag = "w1_int")
        private void onInt(int i) {
            got.add("int:" + i);
        }

        @Subscriber(tag = "w1_over")
        @Override
        void onOver(String s) {
            got.add("sub:" + s);
        }
    }

    @Test
    public void tagAndParameterTypeChooseTheMethod() {
        Sub s = new Sub();
        EventBus.getDefault().register(s);
        EventBus.getDefault().register(s);
        EventBus.getDefault().post("a", "w1_text");
        EventBus.getDefault().post(5, "w1_text");
        EventBus.getDefault().post("a", "w1_other");
        EventBus.getDefault().post(1.5d, "w1_int");
        EventBus.getDefault().unregister(s);
        java.util.Collections.sort(s.got);
        assertEquals("[boxed:5, text:a]", s.got.toString());
    }

    @Test
    public void primitiveParameterTakesBoxedValueButNotNull() {
        Sub s = new Sub();
        EventBus.getDefault().register(s);
        EventBus.getDefault().post(7, "w1_int");
        EventBus.getDefault().post(null, "w1_int");
        EventBus.getDefault().post(null, "w1_text");
        EventBus.getDefault().unregister(s);
        java.util.Collections.sort(s.got); // two methods of one tag: no fixed order between them
        assertEquals("[boxed:null, int:7, text:null]", s.got.toString());
    }

    @Test
    public void superclassMethodsCountAndOverridesRunOnce() {
        Sub s = new Sub();
        EventBus.getDefault().register(s);
        EventBus.getDefault().post("x", "w1_base");
        EventBus.getDefault().post("y", "w1_over");
        EventBus.getDefault().unregister(s);
        assertEquals("[base:x, sub:y]", s.got.toString());
    }

    @Test
    public void backgroundPostIsDeliveredOnTheMainThread() throws Exception {
        Sub s = new Sub();
        EventBus.getDefault().register(s);
        Thread t = new Thread(() -> EventBus.getDefault().post("bg", "w1_text"));
        t.start();
        t.join();
        assertEquals(0, s.got.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[text:bg]", s.got.toString());
        EventBus.getDefault().unregister(s);
    }

    @Test
    public void unregisterStopsDeliveryEvenWhenAlreadyQueued() throws Exception {
        Sub s = new Sub();
        EventBus.getDefault().register(s);
        Thread t = new Thread(() -> EventBus.getDefault().post("late", "w1_text"));
        t.start();
        t.join();
        EventBus.getDefault().unregister(s);
        EventBus.getDefault().post("after", "w1_text");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, s.got.size());
    }
}
