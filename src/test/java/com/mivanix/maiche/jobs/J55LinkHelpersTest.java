package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.InsurancePhoneActivity;
import com.mivanix.maiche.activity.MaiCheApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** J55 link helpers: maiche://showcall opens the dial pad, maiche://showpopwin a menu of links, maiche://showmessagedialog a message. */
@RunWith(RobolectricTestRunner.class)
public class J55LinkHelpersTest {

    @Test
    public void callMenuAndMessageLinks() throws Exception {
        Activity call = Screen.openUri("maiche://showcall?phonenumber=010-6543%2021&dial=1");
        // The call activity has already finished by the time openUri returns, so it shows no
        // screen of its own.
        assertTrue(call.isFinishing());
        Intent dial = shadowOf(MaiCheApplication.mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The query value 010-6543%2021 decodes to "010-6543 21"; the dash and the space are both
        // removed, giving tel:010654321.
        assertEquals("tel:010654321", dial.getDataString());

        // The item2/link2 pair comes before item1/link1 in the query, yet the second row leads to
        // the insurance screen, so the rows follow the number in the key and not the query order.
        Activity menu = Screen.openUri("maiche://showpopwin?item2=" + "%E4%BF%9D%E9%99%A9%E7%94%B5%E8%AF%9D"
                + "&link2=maiche%3A%2F%2Fshowinsurancephone&item1=%E5%93%81%E7%89%8C%E5%94%AE%E5%90%8E&link1=maiche%3A%2F%2Fshowbrandsale");
        LinearLayout rows = menu.findViewById(R.id.usercar_popwin_containner_layout);
        // Each item/link pair becomes one child row, so two pairs give two rows.
        assertEquals(2, rows.getChildCount());
        TextView second = rows.getChildAt(1).findViewById(R.id.usercar_popwin_tv);
        assertEquals("保险电话", second.getText().toString());
        second.performClick();
        assertEquals(InsurancePhoneActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // content carries an encoded <br> tag, which the dialog shows as a line break: "a<br>b"
        // becomes "a\nb".
        Activity message = Screen.openUri("maiche://showmessagedialog?title=%E6%8F%90%E7%A4%BA&content=a%3Cbr%3Eb&button=%E7%9F%A5%E9%81%93%E4%BA%86");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.showmsg_dialog_title)).getText().toString());
        assertEquals("a\nb", ((TextView) dialog.findViewById(R.id.showmsg_dialog_content)).getText().toString());
        TextView button = dialog.findViewById(R.id.activity_showmsg_dialog_button);
        assertEquals("知道了", button.getText().toString());
        button.performClick();
        // The main looper is run forward 400 ms so that work posted with a delay after the click
        // can run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        assertTrue(message.isFinishing());
    }
}
