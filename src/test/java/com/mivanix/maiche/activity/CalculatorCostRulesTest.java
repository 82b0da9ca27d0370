/*
 * Opens CalculatorActivity with the extras the car detail sends and compares each displayed amount
 * with a hand-worked figure. After each open or change the test waits two seconds, then num parses
 * the TextView into an integer. The purchase-tax rate is a row in the config table, written before
 * open; travel tax depends on the current month, so its expected values come from travelTax.
 */
package com.mivanix.maiche.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivanix.eputils.bean.ConfigBean;
import com.mivanix.eputils.dao.ConfigDao;
import com.mivanix.maiche.R;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.db.DBConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * CalculatorActivity's cost rules, started as the car detail starts it (price in 万, seats, exhaust):
 * purchase tax with/without the small-engine rate, compulsory insurance and travel-tax bands, the three
 * insurance packages, full payment and loan (down payment, monthly payment, interest).
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorCostRulesTest {

    static CalculatorActivity open(String price, String seats, String exhaust) throws Exception {
        // The price is text in 万, so "7.99" stands for 79900, the car price used in the totals
        // below.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class)
                .putExtra("calculatorCarId", "110101").putExtra("calculatorSerialId", "1101")
                .putExtra("calculatorSerialName", "风驰F3").putExtra("calculatorCarName", "测试款")
                .putExtra("calculatorReferPrice", price).putExtra("calculatorSeatCount", seats)
                .putExtra("calculatorExhaust", exhaust).putExtra("calculatorIsImported", "0");
        CalculatorActivity a = Robolectric.buildActivity(CalculatorActivity.class, i).setup().visible().get();
        settle();
        return a;
    }

    static void settle() throws InterruptedException {
        // A condition that never holds makes every call wait the full two seconds.
        StandIns.waitFor(() -> false, 2); // lets the total's count animation finish
    }

    static int num(CalculatorActivity a, int id) {
        // Strips the 合计 label and thousands commas, so "合计 12,345" reads as 12345; any other text
        // makes parseInt throw.
        return Integer.parseInt(((TextView) a.findViewById(id)).getText().toString().replace("合计", "").replace(",", "").trim());
    }

    static String text(CalculatorActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The share of the annual travel tax still due this year (December counts as November). */
    static int travelTax(int annual) {
        // Calendar.MONTH is zero-based, hence the +1. In March the share of 420 is (12-3)*420/12 =
        // 315, and integer division truncates any remainder.
        int month = Math.min(Calendar.getInstance().get(Calendar.MONTH) + 1, 11);
        return (12 - month) * annual / 12;
    }

    static void purchaseTaxRate(String rate) {
        ConfigBean bean = new ConfigBean();
        bean.setpName("calc_purchasetaxrate");
        bean.setpValue(rate);
        bean.setuTime("");
        // The row is keyed by PNAME calc_purchasetaxrate, and tests that need another rate set it
        // before calling open.
        new ConfigDao(RuntimeEnvironment.getApplication(), DBConfig.getInstance()).insertOrModify(bean, "PNAME=?", new String[]{"calc_purchasetaxrate"});
    }

    /** The config table outlives a test in this JVM: every case starts and ends at the default rate. */
    @Before
    @After
    public void defaultRate() {
        purchaseTaxRate("1.0");
    }

    @Test
    public void fullPaymentSmallCarAllInsurance() throws Exception {
        CalculatorActivity a = open("7.99", "5", "1.5");
        // 6829 matches 79900 / 1.17 × 10% = 6829.06, rounded.
        assertEquals(6829, num(a, R.id.tv_must_cost_purchase_tax));
        // Under six seats the compulsory insurance is 950 with the "under 6 seats" label; the
        // seven-seat case below gets 1100.
        assertEquals(950, num(a, R.id.tv_must_cost_force_ins));
        assertEquals("家用6座以下", text(a, R.id.tv_must_cost_force_ins_spec));
        assertEquals(travelTax(420), num(a, R.id.tv_must_cost_travel_tax));
        assertEquals("1.0-1.6L（含）", text(a, R.id.tv_must_cost_travel_tax_spec));
        assertEquals(500, num(a, R.id.et_must_cost_license_fee));
        // The must-pay costs are purchase tax, compulsory insurance, this year's travel tax and
        // the 500 licence fee.
        int must = 6829 + 950 + travelTax(420) + 500;
        assertEquals(must, num(a, R.id.tv_must_cost_total_amount));
        assertEquals(1044, num(a, R.id.tv_insurance_car_loss));
        assertEquals(463, num(a, R.id.tv_insurance_abatement));
        assertEquals("国产玻璃", text(a, R.id.tv_insurance_glass_single_spec));
        // 4483 is the full insurance package, the default tab. The basic package's 1270 + 1044 +
        // 463 below puts third-party cover at 1270 for this car.
        assertEquals(4483, num(a, R.id.tv_insurance));
        // The grand total for full payment is car price plus must-pay costs plus insurance.
        assertEquals(79900 + must + 4483, num(a, R.id.tv_total_amount));
    }

    @Test
    public void basicPackageCountsThirdPartyCarLossAndAbatementOnly() throws Exception {
        CalculatorActivity a = open("7.99", "5", "1.5");
        ((TabLayout) a.findViewById(R.id.tabLayout_insurance_select)).getTabAt(1).select();
        settle();
        assertEquals("0", text(a, R.id.tv_insurance_driver));
        // Tab 1 is the basic package, which sets the driver line to "0" and sums only third-party,
        // car loss and abatement.
        assertEquals(1270 + 1044 + 463, num(a, R.id.tv_insurance));
    }

    @Test
    public void economyPackageAddsDriverAndPassengers() throws Exception {
        CalculatorActivity a = open("7.99", "5", "1.5");
        ((TabLayout) a.findViewById(R.id.tabLayout_insurance_select)).getTabAt(2).select();
        settle();
        assertEquals(216, num(a, R.id.tv_insurance_passenger));
        assertEquals("0", text(a, R.id.tv_insurance_car_robbery));
        // Tab 2 adds driver 84 and passengers 216 to the basic package's 2777 and sets robbery to
        // "0".
        assertEquals(2777 + 84 + 216, num(a, R.id.tv_insurance));
    }

    @Test
    public void reducedTaxRateAppliesToSmallEngine() throws Exception {
        purchaseTaxRate("0.5");
        CalculatorActivity a = open("7.99", "5", "1.5");
        // At half rate, 6829.06 × 0.5 = 3414.53, shown as 3415.
        assertEquals(3415, num(a, R.id.tv_must_cost_purchase_tax));
    }

    @Test
    public void sevenSeat2LitreCarPaysFullTaxAndHigherBands() throws Exception {
        purchaseTaxRate("0.5"); // not for engines above 1.6L
        CalculatorActivity a = open("35", "7", "2.0");
        // 350000 / 1.17 × 10% = 29914.53, shown as 29915: the full rate applies despite the 0.5
        // setting.
        assertEquals(29915, num(a, R.id.tv_must_cost_purchase_tax));
        assertEquals(1100, num(a, R.id.tv_must_cost_force_ins));
        assertEquals("家用6座及以上", text(a, R.id.tv_must_cost_force_ins_spec));
        assertEquals(travelTax(480), num(a, R.id.tv_must_cost_travel_tax));
        assertEquals("1.6-2.0L（含）", text(a, R.id.tv_must_cost_travel_tax_spec));
        assertEquals(1131, num(a, R.id.tv_insurance_third));
        assertEquals(3492, num(a, R.id.tv_insurance_car_loss));
        assertEquals(900, num(a, R.id.tv_insurance_car_nick));
        assertEquals(9885, num(a, R.id.tv_insurance));
    }

    @Test
    public void bigEngineLuxuryCarTopBands() throws Exception {
        CalculatorActivity a = open("60", "5", "4.5");
        // 4.5L falls in the top band, an annual 5280 before the monthly share.
        assertEquals(travelTax(5280), num(a, R.id.tv_must_cost_travel_tax));
        assertEquals("4.0L以上", text(a, R.id.tv_must_cost_travel_tax_spec));
        assertEquals(1100, num(a, R.id.tv_insurance_car_nick));
        assertEquals(15505, num(a, R.id.tv_insurance));
    }

    @Test
    public void loanDefaultsThirtyPercentTwoYears() throws Exception {
        CalculatorActivity a = open("7.99", "5", "1.5");
        a.findViewById(R.id.calculator_title_loan).performClick();
        settle();
        int must = 6829 + 950 + travelTax(420) + 500;
        // The default 30% down payment is 23970 of 79900, and the must-pay costs and insurance are
        // also paid up front.
        assertEquals(23970 + must + 4483, num(a, R.id.tv_down_payment_price));
        // Financing 55930 over 24 months: 2447 × 24 = 58728, so the interest is 58728 − 55930 =
        // 2798.
        assertEquals(2447, num(a, R.id.tv_month_cost));
        assertEquals("月供（24个月）", text(a, R.id.tv_month_cost_title));
        assertEquals(2798, num(a, R.id.tv_interest));
        // Loan total is the down payment plus all 24 monthly payments.
        assertEquals(23970 + must + 4483 + 2447 * 24, num(a, R.id.tv_total_amount));
    }

    @Test
    public void loanOneYearTakesLowerRate() throws Exception {
        CalculatorActivity a = open("7.99", "5", "1.5");
        a.findViewById(R.id.calculator_title_loan).performClick();
        SeekBar period = a.findViewById(R.id.sb_loan_repayment_period);
        period.setProgress(0);
        // setProgress alone does not call onStopTrackingTouch, so the test calls it to recompute
        // as a released drag would.
        a.onStopTrackingTouch(period);
        settle();
        assertEquals("4.35", text(a, R.id.editText_loan_loaning_rate));
        // One year at 4.35%: 4771 × 12 = 57252, giving 57252 − 55930 = 1322 interest.
        assertEquals(4771, num(a, R.id.tv_month_cost));
        assertEquals(1322, num(a, R.id.tv_interest));
    }

    @Test
    public void loanWithNoDownPaymentFinancesWholePrice() throws Exception {
        CalculatorActivity a = open("7.99", "5", "1.5");
        a.findViewById(R.id.calculator_title_loan).performClick();
        SeekBar ratio = a.findViewById(R.id.sb_loan_down_payment_ratio);
        ratio.setProgress(0);
        a.onStopTrackingTouch(ratio);
        settle();
        // With ratio 0 the whole 79900 is financed, so only the must-pay costs and insurance
        // remain up front. 3496 × 24 = 83904 gives 4004 interest.
        assertEquals(6829 + 950 + travelTax(420) + 500 + 4483, num(a, R.id.tv_down_payment_price));
        assertEquals(3496, num(a, R.id.tv_month_cost));
        assertEquals(4004, num(a, R.id.tv_interest));
    }
}
