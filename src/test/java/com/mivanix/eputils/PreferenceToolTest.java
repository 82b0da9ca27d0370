/*
 * Checks PreferenceTool's staged writes: put only stages a value, get sees it after commit, and
 * the typed get overloads return the given default for absent keys. Values land in the app's
 * default SharedPreferences, so an int put through PreferenceTool can be read there with getInt.
 */
package com.mivanix.eputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PreferenceTool: staged puts become visible on commit, per type, with defaults for missing keys, in the app's default preferences. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceToolTest {

    @Test
    public void putIsStagedUntilCommit() {
        PreferenceTool.put("CITY_NAME", "北京");
        PreferenceTool.commit();
        PreferenceTool.put("CITY_NAME", "上海");
        // The second put is only staged, so get still returns the committed value until the next
        // commit.
        assertEquals("北京", PreferenceTool.get("CITY_NAME"));
        PreferenceTool.commit();
        assertEquals("上海", PreferenceTool.get("CITY_NAME"));
    }

    @Test
    public void typedValuesAndDefaults() {
        // With the one-argument get, a missing key reads as an empty string.
        assertEquals("", PreferenceTool.get("never_set"));
        assertEquals("d", PreferenceTool.get("never_set", "d"));
        assertFalse(PreferenceTool.get("isLogin", false));
        assertEquals(7L, PreferenceTool.get("lastupdateconfigtime", 7L));
        PreferenceTool.put("isLogin", true);
        PreferenceTool.put("lastupdateconfigtime", 1700000000000L);
        PreferenceTool.put("newVersion_code", 1);
        PreferenceTool.commit();
        assertTrue(PreferenceTool.get("isLogin", false));
        assertEquals(1700000000000L, PreferenceTool.get("lastupdateconfigtime", 0L));
        // Reading with getInt straight from the default preferences shows the int kept its type.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("newVersion_code", 0));
    }
}
