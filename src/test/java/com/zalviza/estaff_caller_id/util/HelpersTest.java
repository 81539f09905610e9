/*
 * Robolectric tests of the util helpers. They cover StringXOR round trips, the password hash
 * inside UrlAddContact's URL, FormatDuration, FormatDate and the MD5 helper.
 */
package com.zalviza.estaff_caller_id.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void passwordHashDecodesToThePassword() throws UnsupportedEncodingException {
        StringXOR xor = new StringXOR();
        // One short password and one longer than sixteen bytes, so the round trip is checked past
        // that length too.
        for (String password : new String[]{"secret", "a password longer than sixteen bytes"}) {
            assertEquals(password, xor.Decode(xor.Encode(password, "key", (byte) 1), "key"));
        }

        Shared.setString(Shared.PASSWORD, "secret");
        Shared.setString(Shared.LOGIN, "manager");
        String url = UrlAddContact.get("Anna", "+79161234567", 1700000000L);
        assertTrue(url, url.startsWith("http://:9000/api/mobile_ui/add_contact?phone=%2B79161234567&fullname=Anna&last_call_time=1700000000&my_phone=&login=manager&password_hash="));
        // 15 is the length of "&password_hash=", so the cut starts right after the key.
        String hash = URLDecoder.decode(url.substring(url.indexOf("&password_hash=") + 15, url.indexOf("&lang=")), "UTF-8");
        assertEquals("secret", xor.Decode(hash, Shared.getString(Shared.HASHKEY)));
    }

    @Test
    public void formatsDurationDateAndMd5() {
        // 65 seconds given as a string gives "01:05"; 7500 seconds as an int gives "125:00", so
        // minutes are not carried over into hours.
        assertEquals("01:05", new FormatDuration().change("65"));
        assertEquals("125:00", new FormatDuration().change(7500));

        long now = System.currentTimeMillis() / 1000;
        // A time from today shows only hours and minutes; one from two days ago adds the day, a
        // word for the month and two spaces.
        assertTrue(FormatDate.set(now).matches("\\d\\d:\\d\\d"));
        assertTrue(FormatDate.set(now - TimeUnit.DAYS.toSeconds(2)).matches("\\d\\d \\S+  \\d\\d:\\d\\d"));

        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringToHash.md5(""));
    }
}
