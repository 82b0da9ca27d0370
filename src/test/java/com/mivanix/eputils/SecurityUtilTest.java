/*
 * Checks SecurityUtil's digest and cipher helpers. md5 gives lowercase hex of text, and getFileMD5
 * gives the same digest over a file's bytes, or null when the file can't be read. desEncode turns
 * bytes or UTF-8 text into cipher text with an eight-character key, and desDecode turns it back
 * into bytes. Decoding with the wrong key, or input that is not cipher output, must not give the
 * plain text.
 */
package com.mivanix.eputils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** SecurityUtil: MD5 of text and files, DES encode/decode (the cipher RESTHttp uses for encrypted answers). */
@RunWith(RobolectricTestRunner.class)
public class SecurityUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5KnownValues() throws Exception {
        // Fixed 32-character lowercase hex digests, so any change of case, padding or charset
        // fails here.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SecurityUtil.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SecurityUtil.md5(""));
    }

    @Test
    public void fileMd5AndUnreadableFile() throws Exception {
        File f = tmp.newFile("a.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("abc".getBytes("UTF-8"));
        }
        // The file holds the same three bytes as "abc", so its digest must equal md5("abc"), while
        // a missing file gives null rather than an exception.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SecurityUtil.getFileMD5(f.getPath()));
        assertNull(SecurityUtil.getFileMD5(new File(tmp.getRoot(), "missing").getPath()));
    }

    @Test
    public void desRoundTripOfUtf8Text() throws Exception {
        String text = "{\"UserName\":\"张先生\",\"Mobile\":\"13800000001\"}";
        String cipher = SecurityUtil.desEncode("k3y-8chr", text);
        assertFalse(cipher.contains("13800000001"));
        // desDecode returns bytes, so they are read as UTF-8 to compare with the original text.
        assertEquals(text, new String(SecurityUtil.desDecode("k3y-8chr", cipher), "UTF-8"));
    }

    @Test
    public void desDecodeWithOtherKeyDoesNotGiveThePlainText() throws Exception {
        byte[] plain = "secret payload".getBytes("UTF-8");
        String cipher = SecurityUtil.desEncode("k3y-8chr", plain);
        byte[] wrong = SecurityUtil.desDecode("other-ky", cipher);
        // A wrong key may fail the padding check and give null, or give other bytes; either way it
        // is never the plain text.
        assertTrue(wrong == null || !Arrays.equals(plain, wrong));
    }

    @Test
    public void desDecodeOfNonCipherTextIsNull() {
        // Input that decodes as Base64 but is not cipher output gives null, while an encoded empty
        // payload decodes to an empty array, not null.
        assertNull(SecurityUtil.desDecode("k3y-8chr", "bm90IGNpcGhlcg=="));
        assertArrayEquals(new byte[0], SecurityUtil.desDecode("k3y-8chr", SecurityUtil.desEncode("k3y-8chr", new byte[0])));
    }
}
