package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.CalculatorActivity;
import com.mivanix.maiche.activity.CalculatorSaveResultActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.bean.CalculatorResultBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J31: the detail's calculator computes the full-payment cost of the car (7.99万, 1.5L, 5 seats: price + must-costs + full insurance 4,483) and lists recommended series; the must-costs collapse with their rows; after a look at the loan, full payment shows no loan figures.
 * A finger on an insurance line opens its cover choice, one on its box leaves it out; the loan figures stand under their labels; the saved result shows the loan details only for a loan, and only the insurance lines chosen; a saved result whose car picture fails to load still lists the costs, and leaving one before its picture arrives crashes nothing when it does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J31CalculatorTest {
    static String text(android.app.Activity c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    /** The shown TextView reading exactly this text, under v. */
    static TextView shown(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = shown(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void fullPaymentCostOfCar() throws Exception {
        NewCarDetailActivity d = J22CarDetailTest.openDetail("serialid=1101&carid=110101");
        CalculatorActivity c = J22CarDetailTest.tap(d, R.id.calculator_layout);
        assertNotNull(c);
        String text = Screen.visibleText(c);
        assertTrue(text, text.contains("全款总花费") && text.contains("风驰F3 1.5L 手动 舒适型") && text.contains("风驰F5"));
        assertEquals("6,829", text(c, R.id.tv_must_cost_purchase_tax));
        assertEquals("合计 4,483", text(c, R.id.tv_insurance));
        int must = Integer.parseInt(text(c, R.id.tv_must_cost_total_amount).replaceAll("[^0-9]", ""));
        assertEquals(79900 + must + 4483, Integer.parseInt(text(c, R.id.tv_total_amount).replace(",", "")));

        // the must-costs collapse: their rows go with them
        J22CarDetailTest.tap(c, R.id.layout_must_cost_total_amount);
        assertTrue(Screen.waitFor(() -> !c.findViewById(R.id.tv_must_cost_purchase_tax).isShown()));
        text = Screen.visibleText(c);
        assertTrue(text, !text.contains("6,829") && !text.contains("家用6座以下") && text.contains("必要花费"));

        // loan, then back to full payment: the loan figures go with the loan
        J22CarDetailTest.tap(c, R.id.calculator_title_loan);
        assertTrue(c.findViewById(R.id.tv_month_cost).isShown() && Screen.visibleText(c).contains("贷款总花费"));
        J22CarDetailTest.tap(c, R.id.calculator_title_full);
        text = Screen.visibleText(c);
        assertTrue(text, text.contains("全款总花费") && !text.contains("月供"));
        assertFalse(c.findViewById(R.id.tv_down_payment_price).isShown() || c.findViewById(R.id.tv_month_cost).isShown() || c.findViewById(R.id.tv_interest).isShown());
        Screen.png(c, "j31-calculator-full-after-loan");

        // the insurance lines: a finger on the third-party line's name opens its cover choice
        J22CarDetailTest.tap(c, R.id.layout_insurance_total_amount);
        assertTrue(Screen.waitFor(() -> c.findViewById(R.id.tv_insurance_third).isShown()));
        Screen.frames(c, 2);
        TextView third = shown(c.findViewById(R.id.layout_calculate_insurance), "第三者责任险");
        assertNotNull(third);
        Screen.tap(c, third);
        AlertDialog cover = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(cover != null && cover.isShowing() && Screen.visibleText(c).contains("第三者责任险"));
        cover.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // a finger on the driver line's box leaves it out of the total
        Screen.waitFor(() -> false, 1);
        Screen.tap(c, c.findViewById(R.id.iv_insurance_driver));
        assertTrue(Screen.waitFor(() -> text(c, R.id.tv_insurance).equals("合计 4,399")));

        // the loan figures stand under their labels
        J22CarDetailTest.tap(c, R.id.calculator_title_loan);
        Screen.frames(c, 2);
        text = Screen.visibleText(c);
        String down = text(c, R.id.tv_down_payment_price), month = text(c, R.id.tv_month_cost), interest = text(c, R.id.tv_interest);
        assertTrue(text, text.contains("首付（元）\n" + down + "\n") && text.contains("月供（24个月）\n" + month + "\n")
                && text.contains("利息（元）\n" + interest + "\n"));
        Screen.png(c, "j31-calculator-loan");

        // the saved loan result: its loan details, and the insurance lines chosen (no driver line)
        CalculatorSaveResultActivity saved = J22CarDetailTest.tap(c, R.id.tv_save_button);
        assertNotNull(saved);
        assertTrue(Screen.waitFor(() -> saved.findViewById(R.id.tv_save_result_third).isShown()));
        text = Screen.visibleText(saved);
        assertTrue(text, text.contains("预估贷款总价") && text.contains("首付（元）\n" + down + "\n") && text.contains("利息（元）\n" + interest + "\n")
                && text.contains("首付：30%") && text.contains("第三者责任险"));
        assertTrue(saved.findViewById(R.id.tv_down_payment_price).isShown() && saved.findViewById(R.id.tv_save_result_info_item_loan_rate).isShown());
        assertFalse(text, saved.findViewById(R.id.tv_save_result_driver).isShown() || text.contains("司机座位责任险"));
        assertTrue(saved.findViewById(R.id.tv_save_result_passenger).isShown());
        Screen.png(saved, "j31-saved-loan");

        // the saved full-payment result: no loan figures
        J22CarDetailTest.tap(c, R.id.calculator_title_full);
        CalculatorSaveResultActivity savedFull = J22CarDetailTest.tap(c, R.id.tv_save_button);
        assertNotNull(savedFull);
        assertTrue(Screen.waitFor(() -> savedFull.findViewById(R.id.tv_save_result_third).isShown()));
        text = Screen.visibleText(savedFull);
        assertTrue(text, text.contains("预估全款总价") && !text.contains("首付") && !text.contains("月供") && !text.contains("利息"));
        assertFalse(savedFull.findViewById(R.id.tv_down_payment_price).isShown() || savedFull.findViewById(R.id.tv_month_cost).isShown()
                || savedFull.findViewById(R.id.tv_save_result_info_item_loan_rate).isShown());
        Screen.png(savedFull, "j31-saved-full");
    }

    @Test
    public void zeroRateLoanSpreadsPrincipal() throws Exception {
        // a 0 % loan rate showed a monthly payment of 0: it is the financed 70 % of 79,900 over 24 months
        NewCarDetailActivity d = J22CarDetailTest.openDetail("serialid=1101&carid=110101");
        CalculatorActivity c = J22CarDetailTest.tap(d, R.id.calculator_layout);
        assertNotNull(c);
        J22CarDetailTest.tap(c, R.id.calculator_title_loan);
        Screen.frames(c, 2);
        Thread.sleep(600);
        Screen.tap(c, c.findViewById(R.id.img_calculator_edit));
        EditText rate = c.findViewById(R.id.editText_loan_loaning_rate);
        rate.setText("0");
        rate.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screen.frames(c, 1);
        assertEquals("月供（24个月）", text(c, R.id.tv_month_cost_title));
        assertEquals("2,330", text(c, R.id.tv_month_cost));
    }

    /** What the calculator's save button starts for the car of the cases above, its car picture at this address. */
    static Intent saveWithPicture(String picture) throws Exception {
        NewCarDetailActivity d = J22CarDetailTest.openDetail("serialid=1101&carid=110101");
        CalculatorActivity c = J22CarDetailTest.tap(d, R.id.calculator_layout);
        Screen.waitFor(() -> false, 1);
        c.findViewById(R.id.tv_save_button).performClick();
        Intent save = shadowOf(c).getNextStartedActivity();
        ((CalculatorResultBean) save.getSerializableExtra("Amount_Detail")).setImgPath(picture);
        return save;
    }

    @Test
    public void savedResultWhosePictureFailsListsTheCosts() throws Exception {
        CalculatorSaveResultActivity saved = Screen.startNext(saveWithPicture("http://img.example/none.png"));
        assertTrue(Screen.waitFor(() -> "6,829".equals(text(saved, R.id.tv_save_result_purchase_tax))));
    }

    @Test
    public void leavingSavedResultBeforeItsPictureArrives() throws Exception {
        ActivityController<CalculatorSaveResultActivity> saved =
                Robolectric.buildActivity(CalculatorSaveResultActivity.class, saveWithPicture("http://img.example/img/leave.png")).create().start().resume();
        saved.get().finish();
        saved.pause().stop().destroy();
        Screen.waitFor(() -> false, 3);
    }
}
