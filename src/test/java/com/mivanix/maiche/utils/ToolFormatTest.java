/*
 * Pins the text conversions in Tool that price labels and order pages rely on, with one test per
 * method covering its normal case and its fallback for blank, null or non-numeric input. The
 * fallbacks differ from method to method: the input unchanged, an empty string, "0", 0 or -1.
 */
package com.mivanix.maiche.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tool's price and number formatting, as the price labels and order pages use it. */
@RunWith(RobolectricTestRunner.class)
public class ToolFormatTest {

    @Test
    public void getDoubleKeepsTwoPlacesRoundingHalfUp() {
        assertEquals("15.00", Tool.getDouble("15"));
        // Surrounding spaces are trimmed, and 10.995 rounds half up to 11.00, not down to 10.99.
        assertEquals("11.00", Tool.getDouble(" 10.995 "));
    }

    @Test
    public void getDoubleLeavesTextThatIsNoNumber() {
        assertEquals("--", Tool.getDouble("--"));
        // Non-numeric text comes back unchanged, while null becomes an empty string.
        assertEquals("", Tool.getDouble(null));
    }

    @Test
    public void getDoubleMillionTurnsYuanIntoTenThousands() {
        // 118000 yuan divided by 10000 is 11.8, shown with two places.
        assertEquals("11.80", Tool.getDouble_Million("118000"));
        assertEquals("0.00", Tool.getDouble_Million("abc")); // an unreadable price counts as 0
    }

    @Test
    public void intFormatCutsTheFraction() {
        // The fraction is cut, not rounded: 9750.9 gives 9750; text that is no number comes back
        // as it is.
        assertEquals("9750", Tool.intFormat("9750.9"));
        assertEquals("面议", Tool.intFormat("面议"));
    }

    @Test
    public void intFormatForMoneyRoundsAndFallsBackToZero() {
        // Unlike intFormat, 9750.5 rounds up to 9751; empty and null inputs both give "0".
        assertEquals("9751", Tool.intFormatForMoney("9750.5"));
        assertEquals("0", Tool.intFormatForMoney(""));
        assertEquals("0", Tool.intFormatForMoney(null));
    }

    @Test
    public void parseIntTakesTheWholePartOrMinusOne() {
        // " 12.7 " is trimmed and its fraction cut, giving 12.
        assertEquals(12, Tool.parseInt(" 12.7 "));
        assertEquals(-1, Tool.parseInt("abc"));
        assertEquals(-1, Tool.parseInt(null));
    }

    @Test
    public void paserIntFallsBackToZero() {
        assertEquals(3, Tool.paserInt("3"));
        // paserInt does not drop trailing text: "3 人" fails to parse and gives 0, where parseInt
        // would give -1.
        assertEquals(0, Tool.paserInt("3 人"));
    }

    /** Named backwards: CarAdapter and SerialRecyclerAdapter hide the guide price when !isZero(price). */
    @Test
    public void isZeroIsTrueForAPriceWorthShowing() {
        assertTrue(Tool.isZero("14.59"));
        assertFalse(Tool.isZero("0.00"));
        assertFalse(Tool.isZero(""));
        assertFalse(Tool.isZero(null));
    }
}
