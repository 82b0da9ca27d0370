package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.CalculatorActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J31: the detail's calculator computes the full-payment cost of the car (7.99万, 1.5L, 5 seats: price + must-costs + full insurance 4,483) and lists recommended series; the must-costs collapse with their rows; after a look at the loan, full payment shows no loan figures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J31CalculatorTest {
    static String text(CalculatorActivity c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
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
    }
}
