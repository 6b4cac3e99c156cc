/*
 * Pins AppUtils' text and file helpers to exact outputs for chosen inputs, including edge cases
 * where a naive reading would expect otherwise; Robolectric supplies the Android environment for
 * the file and span calls.
 */
package net.zaltatro.uuwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.style.AbsoluteSizeSpan;

import net.zaltatro.uuwifi.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void blankIncludesTheTextNull() {
        assertTrue(AppUtils.isBlank(" NULL "));
        assertTrue(AppUtils.isBlank(null));
        assertFalse(AppUtils.isBlank("a"));
    }

    @Test
    public void currencyDropsTheRemainderFromOneYuanUp() {
        // Both results fit a division by 1000: 2500 gives 2.5, shown as ￥2 because the fraction is
        // dropped from one upward, while 250 stays ￥0.25; 1999 likewise gives ￥1.
        assertEquals("￥2", AppUtils.formatCurrency(2500));
        assertEquals("￥0.25", AppUtils.formatCurrency(250));
        assertEquals("￥1", AppUtils.formatCurrencyAlt(1999));
    }

    @Test
    public void twoDecimalsRoundHalfUp() {
        // 0.125 rounds up to 0.13, where round-half-even would give 0.12.
        assertEquals("0.13", AppUtils.formatTwoDecimals(0.125f));
    }

    @Test
    public void bytesStepByThousands() {
        // Units step by 1000 and the remainder is truncated, so 999 stays 999KB, 2500 becomes 2M
        // and 1500000 becomes 1G.
        assertEquals("999KB", AppUtils.formatBytes(999));
        assertEquals("2M", AppUtils.formatBytes(2500));
        assertEquals("1G", AppUtils.formatBytes(1500000));
    }

    @Test
    public void versionCompareLooksAtTheLastPartOfEqualLengths() {
        // Parts are compared as numbers, so 3 is older than 10, while a different number of parts
        // or a non-numeric part gives false.
        assertTrue(AppUtils.isVersionOlder("1.2.3", "1.2.10"));
        assertFalse(AppUtils.isVersionOlder("1.2", "1.2.1"));
        assertFalse(AppUtils.isVersionOlder("1.2.a", "1.2.3"));
    }

    @Test
    public void deviceNameIsTheOemNameAndTheLastEightCharacters() {
        // The expected name is a fixed prefix plus the last eight characters of the input, and an
        // input of exactly eight characters gives an empty string.
        assertEquals("MiFi12345678", AppUtils.getDeviceNameSuffix("MF0012345678"));
        assertEquals("", AppUtils.getDeviceNameSuffix("12345678"));
    }

    @Test
    public void savedTextReadsBackAndAMissingFileReadsEmpty() {
        AppUtils.saveStringToFile("note.txt", "{\"a\":1}");
        assertEquals("{\"a\":1}", AppUtils.readStringFromFile("note.txt"));
        assertEquals("", AppUtils.readStringFromFile("missing.txt"));
        // 500 null characters, each replaced by a two-character string, make 1000 non-ASCII
        // characters, which checks that a longer multi-byte text survives the round trip.
        String notice = new String(new char[500]).replace("\0", "公告");
        AppUtils.saveStringToFile("notice.txt", notice);
        assertEquals(notice, AppUtils.readStringFromFile("notice.txt"));
    }

    @Test
    public void joinNeedsTwoParts() {
        assertEquals("user-7-SN1", AppUtils.join("-", new String[]{"user", "7", "SN1"}));
        // A single part joins to an empty string, not to the part itself.
        assertEquals("", AppUtils.join("-", new String[]{"user"}));
    }

    @Test
    public void durationPicksItsUnitsByStrictThresholds() {
        // Thresholds are strict: 90061 seconds, one day and 3661 more, shows days and hours, while
        // exactly 86400 stays in hours and minutes, 3600 in minutes and seconds, and 60 in seconds
        // alone.
        assertEquals("1天1小时", AppUtils.formatDuration(90061).toString());
        assertEquals("24小时0分", AppUtils.formatDuration(86400).toString());
        assertEquals("60分0秒", AppUtils.formatDuration(3600).toString());
        assertEquals("60秒", AppUtils.formatDuration(60).toString());
        // 7260 seconds is two hours and one minute; the result carries two AbsoluteSizeSpans, and
        // the first one covers the hour unit.
        CharSequence hours = AppUtils.formatDuration(7260);
        AbsoluteSizeSpan[] spans = ((android.text.Spanned) hours).getSpans(0, hours.length(), AbsoluteSizeSpan.class);
        assertEquals(2, spans.length);
        assertEquals("小时", hours.subSequence(((android.text.Spanned) hours).getSpanStart(spans[0]),
                ((android.text.Spanned) hours).getSpanEnd(spans[0])).toString());
    }
}
