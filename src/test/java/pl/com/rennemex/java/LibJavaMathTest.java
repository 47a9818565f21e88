package pl.com.rennemex.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibJavaMathTest {

    @Test
    public void datesParseFormatAndCount() {
        Calendar leapDay = LibJava.asCalendar("2024-02-29");
        assertEquals("29.02.2024", LibJava.getDateAsString(leapDay, LibJava.DATE_FORMAT_2));
        assertEquals(LocalDate.of(2024, 2, 29), LibJava.toLocalDate(leapDay));
        assertEquals("-", LibJava.getDateAsString(null, LibJava.DATE_FORMAT, "-"));
        assertNull(LibJava.asDate("29/02/2024", LibJava.DATE_FORMAT, null));
        assertNull(LibJava.asDate(null, LibJava.DATE_FORMAT, null));
        assertEquals("2024-01-02 03:04:05", LibJava.getDateAsString(LibJava.asDate("2024-01-02 03:04:05", null, null), LibJava.TIME_FORMAT));

        assertTrue(LibJava.isDate("2024-02-29"));
        assertFalse(LibJava.isDate("2023-02-29")); // not lenient
        assertFalse(LibJava.isDate(null));

        Calendar start = LibJava.asCalendar("2024-01-01 10:00:00", LibJava.TIME_FORMAT);
        Calendar end = LibJava.asCalendar("2024-01-03 08:00:00", LibJava.TIME_FORMAT);
        assertFalse(LibJava.isSameDay(start.getTimeInMillis(), end.getTimeInMillis()));
        assertEquals(2, LibJava.daysBetween(start, end));
        assertEquals(-2, LibJava.daysBetween(end, start));
        Calendar beforeSpringChange = Calendar.getInstance(TimeZone.getTimeZone("Europe/Warsaw"));
        beforeSpringChange.set(2025, Calendar.MARCH, 29, 12, 0);
        Calendar afterSpringChange = Calendar.getInstance(TimeZone.getTimeZone("Europe/Warsaw"));
        afterSpringChange.set(2025, Calendar.MARCH, 31, 12, 0);
        assertEquals(2, LibJava.daysBetween(beforeSpringChange, afterSpringChange)); // 47 hours
        assertTrue(LibJava.isSameDay(start.getTimeInMillis(), LibJava.setToDayEnd(start).getTimeInMillis() - 1));
    }

    @Test
    public void textHelpers() {
        assertEquals("a_b_c", LibJava.replaceAllBlanks("a  b\tc ", "_"));
        assertEquals("_a", LibJava.replaceAllBlanks(" a", "_"));
        assertEquals(0, LibJava.countLines(""));
        assertEquals(4, LibJava.countLines("a\r\nb\rc\n"));
        assertEquals("ab   ", LibJava.textRightPad("ab", 5));
        assertEquals("   ab", LibJava.textLeftPad("ab", 5));
        assertEquals("abc", LibJava.textLeftPad("abcdef", 3));
        assertEquals("  ", LibJava.textRightPad(null, 2));
        assertEquals("0\u00B030'0\"S 0\u00B07'30\"W", LibJava.getLocationInDegree(-0.5, -0.125));
    }

    @Test
    public void fileNamePickers() {
        String older = "log_ksef_2024.01.01.10.00.00.000.txt";
        String newer = "log_ksef_2024.03.01.10.00.00.000.txt";
        String other = "log_other_2024.06.01.10.00.00.000.txt";
        List<String> names = List.of(newer, "notes.txt", older, other);
        assertEquals(older, LibJava.findTheOldestFileName(names));
        assertEquals(newer, LibJava.getTheYoungestFileName(names, "KSEF"));
        assertNull(LibJava.findTheOldestFileName(List.of("notes.txt")));
    }

    @Test
    public void numbersInPolishFormat() {
        assertEquals("1\u00a0234\u00a0567,12", LibMath.asNumberString(1234567.125, 2)); // half even
        assertEquals("0,00", LibMath.asAmountString("abc"));
        assertEquals("1234.5", LibMath.cleanStringNumber(" 1 234,5 "));
        assertEquals(new BigDecimal("2.35"), LibMath.asRounded("2,345", 2)); // half up
        assertEquals("1234,50", LibMath.asRoundedForEdit("1 234,5"));
        assertEquals(BigDecimal.ONE, LibMath.asBigDecimal("", BigDecimal.ONE));
        assertEquals(BigDecimal.ONE, LibMath.asBigDecimal(null, BigDecimal.ONE));
        assertEquals(7, LibMath.asInteger(" 7 "));
        assertEquals(3, LibMath.asInteger("x", 3));
        assertEquals(Long.valueOf(5), LibMath.asLong("5", (Long) null));
        assertNull(LibMath.asLong("x", (Long) null));

        assertTrue(LibMath.equals("1,0", "1.00"));
        assertTrue(LibMath.equals(" ", "0"));
        assertTrue(LibMath.equals("abc", "abc"));
        assertFalse(LibMath.equals("abc", "1"));
        assertNull(LibMath.isNumber("1 234,5"));
        assertNotNull(LibMath.isNumber("abc"));
    }
}
