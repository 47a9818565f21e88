/*
 * Static helpers for dates, text and file names. Dates move between Calendar, epoch milliseconds
 * and strings through a SimpleDateFormat created per call in the default locale. Parsing goes
 * through asDate, which returns a caller-chosen default instead of throwing, and the file-name
 * searches build on it. setToDayStart and setToDayEnd change the given Calendar in place, and
 * daysBetween relies on that.
 */
package pl.com.rennemex.java;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public final class LibJava {
    public static final String TAG = LibJava.class.getSimpleName();
    /**
     * The L suffixes keep these products in long arithmetic. That matters for
     * thirtyDaysInMilliseconds, whose value of 2,592,000,000 is above Integer.MAX_VALUE.
     */
    public static final long oneDayInMilliseconds = 24L * 60L * 60L * 1000L;
    public static final long oneHourInMilliseconds = 60L * 60L * 1000L;
    public static final long tenMinutesInMilliseconds = 10L * 60L * 1000L;
    public static final long thirtyDaysInMilliseconds = 30L * 24L * 60L * 60L * 1000L;

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_FORMAT_2 = "dd.MM.yyyy";
    public static final String DATE_FORMAT_3 = "dd-MM-yyyy";
    /**
     * The pattern the file-name searches use to parse the timestamp in the third
     * underscore-separated part of a name.
     */
    public static final String DATE_FORMAT_IN_FILE = "yyyy.MM.dd.HH.mm.ss.SSS";
    public static final String DATE_FORMAT_2_IN_FILE = "yyyy.MM.dd.HH.mm.ss";

    public static final String DATE_FORMAT_FULL = "EEEE, dd MMMM yyyy";
    public static final String DATE_TIME_FORMAT_FULL = "EEEE, dd MMMM yyyy, HH:mm";

    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_FORMAT_2 = "dd.MM.yyyy HH:mm:ss";
    public static final String TIME_FORMAT_3 = "yyyy-MM-dd'T'HH:mm:ss";

    public static final String TIME_FORMAT_4 = "yyyy.MM.dd HH:mm:ss.SSS";
    public static final String TIME_FORMAT_FULL = "yyyy_MM_dd_HH_mm_ss_SSS";

    public static final String DATE_TIME_FORMAT = "EEEE, dd MMMM yyyy";

    /**
     * Each of these getters formats one Calendar field with a fresh default-locale formatter.
     * Month and weekday names therefore come out in that locale's language, and no formatter is
     * shared between threads.
     */
    public static String getMonthName(Calendar month) {
        return new SimpleDateFormat("MMMM", Locale.getDefault()).format(month.getTime());
    }

    public static String getMonthDay(Calendar day) {
        return new SimpleDateFormat("dd", Locale.getDefault()).format(day.getTime());
    }

    public static String getYear(Calendar year) {
        return new SimpleDateFormat("yyyy", Locale.getDefault()).format(year.getTime());
    }

    public static String getWeekdayName(final Calendar day) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(day.getTime());
    }

    public static String getTimeNowAsString() {
        return sdf().format(Calendar.getInstance().getTime());
    }

    public static String getTimeNowAsString(final String timeFormat) {
        return sdf(timeFormat).format(Calendar.getInstance().getTime());
    }

    public static SimpleDateFormat sdf() {
        return sdf(TIME_FORMAT);
    }

    public static SimpleDateFormat sdf(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    // Calendar

    public static Calendar asCalendar(long timeInMilliseconds) {
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(timeInMilliseconds);
        return result;
    }

    /**
     * Parses with DATE_FORMAT and falls back to the current time, not null, when the text is null
     * or unparseable.
     */
    public static Calendar asCalendar(String date) {
        return asDate(date, DATE_FORMAT, Calendar.getInstance());
    }

    public static Calendar asCalendar(String date, String format) {
        return asDate(date, format, Calendar.getInstance());
    }

    /**
     * The default is returned as given, so passing null lets a caller tell a failed parse from a
     * real date.
     */
    public static Calendar asCalendar(String date, String format, Calendar defaultValue) {
        return asDate(date, format, defaultValue);
    }

    /**
     * Mutates and returns the same Calendar, so a caller that needs the original time must pass a
     * copy. A null argument yields today's midnight.
     */
    public static Calendar setToDayStart(Calendar day) {
        if (day == null) day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * The result is 23:59:59.999 of the same day, so an inclusive comparison against it covers the
     * whole day.
     */
    public static Calendar setToDayEnd(Calendar day) {
        if (day == null) day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        day.set(Calendar.MILLISECOND, 999);
        return day;
    }

    // date to String

    public static String getDateAsString(Long time) {
        return getDateAsString(time, DATE_FORMAT);
    }

    public static String getDateAsString(Calendar time) {
        return getDateAsString(time, DATE_FORMAT);
    }

    /**
     * A null time formats the current moment. The overload below returns defaultValue for null
     * instead.
     */
    public static String getDateAsString(Long time, final String dateFormat) {
        final Calendar result = Calendar.getInstance();
        if (time != null) result.setTimeInMillis(time);
        return sdf(dateFormat).format(result.getTime());
    }

    public static String getDateAsString(Long time, final String dateFormat, String defaultValue) {
        if (time == null) return defaultValue;
        final Calendar result = Calendar.getInstance();
        result.setTimeInMillis(time);
        return sdf(dateFormat).format(result.getTime());
    }

    public static String getDateAsString(Calendar inputTime, final String dateFormat) {
        final Calendar result = inputTime != null ? inputTime : Calendar.getInstance();
        return sdf(dateFormat).format(result.getTime());
    }

    public static String getTimeAsString(Long time) {
        return getTimeAsString(time, TIME_FORMAT);
    }

    public static String getTimeAsString(Long time, final String timeFormat) {
        final Calendar result = Calendar.getInstance();
        if (time != null) result.setTimeInMillis(time);
        return sdf(timeFormat).format(result.getTime());
    }

    // String to date

    public static Calendar asDate(String date) {
        return asDate(date, DATE_FORMAT, Calendar.getInstance());
    }

    public static Calendar asDate(String date, final String format) {
        return asDate(date, format, Calendar.getInstance());
    }

    /**
     * Any failure is swallowed and yields defaultValue. The formatter stays lenient, so
     * out-of-range fields roll over: with DATE_FORMAT, month 13 becomes January of the next year.
     * Parsing also stops at the end of the pattern, so trailing text after a valid date is
     * ignored.
     */
    public static Calendar asDate(String date, final String format, Calendar defaultValue) {
        try {
            if (date != null) {
                // A null or empty pattern falls back to TIME_FORMAT, not DATE_FORMAT.
                final Date d = (format == null || format.isEmpty())
                        ? sdf().parse(date)
                        : sdf(format).parse(date);
                if (d != null) {
                    final Calendar result = Calendar.getInstance();
                    result.setTime(d);
                    return result;
                }
            }
        } catch (Exception e) {
            // ignored
        }
        return defaultValue;
    }

    public static LocalDate toLocalDate(Calendar date) {
        if (date == null) return LocalDate.now();
        // Calendar.MONTH counts from 0 and LocalDate counts months from 1, hence the +1.
        return LocalDate.of(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
    }

    public static boolean isDate(String date) {
        return isDate(date, DATE_FORMAT);
    }

    public static boolean isDate(String date, String format) {
        try {
            final SimpleDateFormat dateFormat = format != null && !format.isEmpty() ? sdf(format) : sdf();
            // Unlike asDate, parsing here is strict, so day 30 of month 02 is rejected rather than
            // rolled forward. The failure is logged under TAG and reported as false.
            dateFormat.setLenient(false);
            dateFormat.parse(date);
        } catch (Exception err) {
            Log.e(TAG, err.toString());
            return false;
        }
        return true;
    }

    public static boolean isSameDay(long date1, long date2) {
        final Calendar d1 = asCalendar(date1);
        final Calendar d2 = asCalendar(date2);
        // The fields are read in the default time zone, so the comparison follows the local
        // calendar.
        return d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR) &&
                d1.get(Calendar.MONTH) == d2.get(Calendar.MONTH) &&
                d1.get(Calendar.DAY_OF_MONTH) == d2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Both arguments are moved to midnight in place. Example: 10:00 on day 1 to 08:00 on day 3
     * gives 2. The result is negative when end precedes start. Rounding absorbs the hour that a
     * daylight-saving change adds or takes away.
     */
    public static long daysBetween(Calendar start, Calendar end) {
        // Dividing as a double keeps the fraction for Math.round. Across a daylight-saving change,
        // two midnights may be 47 hours apart; long division would truncate that to 1 day, while
        // rounding gives 2.
        return Math.round((double) (setToDayStart(end).getTimeInMillis() - setToDayStart(start).getTimeInMillis()) / oneDayInMilliseconds);
    }

    public static String replaceAllBlanks(String source, String replaceToThis) {
        final StringBuilder result = new StringBuilder();
        int i = 1;
        // Runs of whitespace become one separator, so "a  b\tc" with "_" gives "a_b_c". Trailing
        // whitespace adds no part, but leading whitespace yields an empty first word, so " a"
        // gives "_a".
        final String[] words = source.split("\\s+");
        for (String word : words) {
            // i is the 1-based position of the word, so the separator goes after every word but
            // the last.
            result.append(word).append(i < words.length ? replaceToThis : "");
            i++;
        }
        return result.toString();
    }

    public static String getLocationInDegree(double latitude, double longitude) {
        try {
            // Works in whole seconds of arc. For example, 52.2297 rounds to 188027, which gives 52
            // degrees with 827 seconds left, then 13 minutes and 47 seconds: 52°13'47"N.
            int latSeconds = (int) Math.round(latitude * 3600);
            int latDegrees = latSeconds / 3600;
            // Division truncates toward zero and abs keeps minutes and seconds positive for
            // negative coordinates; the direction comes from the coordinate's sign.
            latSeconds = Math.abs(latSeconds % 3600);

            int latMinutes = latSeconds / 60;
            latSeconds %= 60;

            String latDirection = latitude >= 0 ? "N" : "S";

            int lonSeconds = (int) Math.round(longitude * 3600);
            int lonDegrees = lonSeconds / 3600;
            lonSeconds = Math.abs(lonSeconds % 3600);

            int lonMinutes = lonSeconds / 60;
            lonSeconds %= 60;

            String lonDirection = longitude >= 0 ? "E" : "W";

            // The hemisphere letter carries the sign, and minutes and seconds are not zero-padded,
            // e.g. 21°0'44"E.
            return Math.abs(latDegrees) + "\u00B0" + latMinutes + "'" + latSeconds
                    + "\"" + latDirection + " " + Math.abs(lonDegrees) + "\u00B0" + lonMinutes + "'" + lonSeconds + "\"" + lonDirection;
        } catch (Exception e) {
            return String.format(Locale.getDefault(), "%8.5f, %8.5f",
                    latitude, longitude);
        }
    }

    public static int countLines(String str) {
        if (str == null || str.isEmpty()) return 0;
        int lines = 1;
        // The \r\n alternative is tried first, so a Windows break counts once. Each break adds a
        // line: "a\r\nb" gives 2, and "a\n" also gives 2.
        Pattern pattern = Pattern.compile("(\r\n)|(\r)|(\n)");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            lines++;
        }
        return lines;
    }

    /**
     * Only names with exactly three underscore-separated parts, shaped like x_y_timestamp.ext,
     * take part. An empty list gives null.
     */
    public static String findTheOldestFileName(List<String> fileNames) {
        String oldestFile = null;
        Calendar createDate = null;
        for (String fileName : fileNames) {
            String[] fileNameParts = fileName.split("_");
            String dateTime = fileNameParts.length == 3 && !fileNameParts[2].isEmpty() ? fileNameParts[2] : null;
            if (dateTime != null) {
                // Cuts at the last dot to drop the extension. A third part with no dot makes
                // substring throw StringIndexOutOfBoundsException.
                dateTime = dateTime.substring(0, dateTime.lastIndexOf('.'));
                // A timestamp that fails to parse comes back as the current time, which is
                // asDate's default. The strict before check keeps the first of equal timestamps.
                Calendar dateTimeParsed = asDate(dateTime, DATE_FORMAT_IN_FILE);
                if (createDate == null || dateTimeParsed.before(createDate)) {
                    createDate = dateTimeParsed;
                    oldestFile = fileName;
                }
            }
        }
        return oldestFile;
    }

    public static String getTheYoungestFileName(List<String> fileNames, String fileNamePrefix) {
        String youngestFile = null;
        Calendar createDate = null;
        for (String fileName : fileNames) {
            Calendar dateTimeParsed;
            final String[] fileNameParts = fileName.split("_");
            // The length check guards the fixed four-character cut below, which assumes an
            // extension like ".txt".
            if (fileNameParts.length == 3 && fileNameParts[2].length() > 6) {
                final String fileNamePrefixPart = fileNameParts[1];
                String dateTime = fileNameParts[2];
                dateTime = dateTime.substring(0, dateTime.length() - 4);
                dateTimeParsed = asDate(dateTime, DATE_FORMAT_IN_FILE);

                // Only names whose second part matches fileNamePrefix, ignoring case, compete. The
                // timestamp is parsed before this test, and an unparseable one becomes the current
                // time.
                if (!fileNamePrefixPart.equalsIgnoreCase(fileNamePrefix)) continue;
                if (createDate == null || createDate.before(dateTimeParsed)) {
                    createDate = dateTimeParsed;
                    youngestFile = fileName;
                }
            }
        }
        return youngestFile;
    }

    public static void sleep(long timeInMilliseconds) {
        try {
            // An interrupt ends the wait early with no exception reaching the caller. Thread.sleep
            // clears the interrupt status when it throws.
            Thread.sleep(timeInMilliseconds);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * For non-negative maxLength the result is exactly maxLength long: ("ab", 5) gives "ab   " and
     * ("abcdef", 3) gives "abc". Null gives all spaces.
     */
    public static String textRightPad(final String text, final int maxLength) {
        if (text == null) return " ".repeat(maxLength);
        if (text.length() >= maxLength)
            return text.substring(0, maxLength);
        return text + " ".repeat(maxLength - text.length());
    }

    /**
     * The same length rule applies, with the spaces in front: ("ab", 5) gives "   ab". Longer text
     * is still cut at the end.
     */
    public static String textLeftPad(final String text, final int maxLength) {
        if (text == null) return " ".repeat(maxLength);
        if (text.length() >= maxLength) return text.substring(0, maxLength);
        return " ".repeat(maxLength - text.length()) + text;
    }

}
