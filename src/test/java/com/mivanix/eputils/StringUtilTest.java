/*
 * Checks StringUtil's link-parameter, empty-text and money-grouping helpers on fixed inputs.
 * Robolectric supplies android.net.Uri, and the tests share no state.
 */
package com.mivanix.eputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.ArrayList;

/** The StringUtil paths the car detail relies on: link parameters to extras, empty-link checks, money grouping. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void linkParameterNamesKeepOrderAndAreDecoded() {
        // The query holds an empty pair from "&&" and a bare key "flag". The expected list shows
        // that empty names are skipped, that a key without "=" still counts, and that %4E is
        // percent-decoded to N.
        Uri u = Uri.parse("maiche://showcarsku?cartype=0&serial%4Eame=A&serialid=1101&&flag");
        assertEquals(Arrays.asList("cartype", "serialName", "serialid", "flag"), new ArrayList<String>(StringUtil.getQueryParameterNames(u)));
    }

    @Test
    public void linkWithoutQueryHasNoParameters() {
        assertTrue(StringUtil.getQueryParameterNames(Uri.parse("maiche://showmain")).isEmpty());
    }

    @Test
    public void jsonNullTextCountsAsNoLink() {
        assertTrue(StringUtil.strIsNull(" null "));
        assertTrue(StringUtil.strIsNull("  "));
        assertFalse(StringUtil.strIsNull("maiche://showweb"));
    }

    @Test
    public void moneyGroupsIntegerPartOnly() {
        assertEquals("1,234,567.25", StringUtil.formatStringToMoney("1234567.25"));
    }

    @Test
    public void moneyRegroupsFormattedNegative() {
        // The comma sits in the wrong place, so the expected value shows existing commas are
        // removed before the integer part is regrouped in threes, with the minus sign kept in
        // front.
        assertEquals("-12,345", StringUtil.formatStringToMoney("-1,2345"));
    }

    @Test
    public void moneyShortOrEmptyUnchanged() {
        assertEquals("950", StringUtil.formatStringToMoney("950"));
        assertEquals("", StringUtil.formatStringToMoney(""));
    }
}
