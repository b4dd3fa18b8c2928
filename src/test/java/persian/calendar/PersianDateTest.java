/*
 * Tests PersianDate's conversion between Solar Hijri and Gregorian dates, its leap-year rule and
 * its Persian month and weekday names. Fixed dates check both directions of the conversion. A loop
 * over 1340–1450 checks which years have a 30th Esfand. A day-by-day walk from 1890 to 2109 checks
 * that each conversion round-trips, that weekdays match GregorianCalendar, and that day numbers
 * advance by one.
 */
package persian.calendar;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class PersianDateTest {

  /**
   * Formats as yyyy-MM-dd; GregorianCalendar months are zero-based, hence the + 1.
   */
  private static String gregorian(PersianDate date) {
    GregorianCalendar g = date.getGregorian();
    return String.format("%04d-%02d-%02d", g.get(Calendar.YEAR), g.get(Calendar.MONTH) + 1, g.get(Calendar.DAY_OF_MONTH));
  }

  @Test
  public void convertsBothWays() {
    // The first day of the year falls on 20 March here and on 21 March in the next line, so both
    // cases are pinned.
    assertEquals("1403-01-01", new PersianDate(new GregorianCalendar(2024, Calendar.MARCH, 20)).toString());
    assertEquals("1404-01-01", new PersianDate(new GregorianCalendar(2025, Calendar.MARCH, 21)).toString());
    assertEquals("1402-10-15", new PersianDate(new GregorianCalendar(2024, Calendar.JANUARY, 5)).toString());
    assertEquals("1979-02-11", gregorian(new PersianDate(1357, 11, 22)));
    // 1403 is a leap year, so its 30 Esfand exists and is the day before 1404-01-01, which is 21
    // March 2025.
    assertEquals("2025-03-20", gregorian(new PersianDate(1403, 12, 30)));
    // The set shrinks to one element only if equals and hashCode agree for a date built from
    // Persian fields and the same date built from a GregorianCalendar.
    assertEquals(1, new HashSet<>(Arrays.asList(new PersianDate(1403, 1, 1),
        new PersianDate(new GregorianCalendar(2024, Calendar.MARCH, 20)))).size());
  }

  @Test
  public void esfandHasThirtyDaysOnlyInLeapYears() {
    // Leap years are mostly four years apart, with five-year gaps at 1370–1375, 1403–1408 and
    // 1436–1441.
    List<Integer> leap = Arrays.asList(1342, 1346, 1350, 1354, 1358, 1362, 1366, 1370, 1375, 1379, 1383, 1387, 1391,
        1395, 1399, 1403, 1408, 1412, 1416, 1420, 1424, 1428, 1432, 1436, 1441, 1445, 1449);
    for (int year = 1340; year <= 1450; year++) {
      // In a common year 30 Esfand does not exist, and the test expects it to roll over when
      // converted and read back; for example, 1402-12-30 must come back as 1403-01-01.
      PersianDate esfand30 = new PersianDate(year, 12, 30);
      PersianDate back = new PersianDate(esfand30.getGregorian());
      if (leap.contains(year)) {
        assertEquals(String.valueOf(year), esfand30, back);
      } else {
        assertEquals(String.valueOf(year), new PersianDate(year + 1, 1, 1), back);
      }
    }
  }

  @Test
  public void roundTripsEveryDayAcrossCenturies() {
    GregorianCalendar day = new GregorianCalendar(1890, Calendar.JANUARY, 1);
    PersianDate previous = null;
    // About 80,000 days are walked, covering many leap cycles of both calendars.
    while (day.get(Calendar.YEAR) < 2110) {
      PersianDate date = new PersianDate(day);
      GregorianCalendar back = date.getGregorian();
      // Date values are compared, so getGregorian must give the same instant (midnight of that
      // day), not just the same calendar fields.
      assertEquals(day.getTime().toString(), day.getTime(), back.getTime());
      // getWeekDay follows Calendar's numbering, from Sunday = 1 to Saturday = 7.
      assertEquals(day.get(Calendar.DAY_OF_WEEK), date.getWeekDay());
      if (previous != null) {
        // Each day must be the previous one plus one unless it is 1, and a day of 1 must coincide
        // exactly with a change of month; together these catch skipped or repeated days and wrong
        // month lengths.
        assertEquals(date.toString(), date.getDay() == 1 ? 1 : previous.getDay() + 1, date.getDay());
        assertEquals(date.toString(), date.getDay() == 1, date.getMonth() != previous.getMonth());
      }
      previous = date;
      // Adding to DAY_OF_MONTH carries into the next month and year, so the loop steps one
      // calendar day at a time.
      day.add(Calendar.DAY_OF_MONTH, 1);
    }
  }

  @Test
  public void namesWeekDaysAndMonths() {
    // 22 Bahman 1357 (11 February 1979) was a Sunday, 3 and 4 Farvardin 1403 (22 and 23 March 2024) a Friday and a Saturday
    assertEquals("\u06cc\u06a9\u200c\u0634\u0646\u0628\u0647 22 \u0628\u0647\u0645\u0646",
        new PersianDate(1357, 11, 22).getDateString());
    assertEquals("\u0634\u0646\u0628\u0647", new PersianDate(1403, 1, 4).getWeekDayName());
    assertEquals("\u062c\u0645\u0639\u0647", new PersianDate(1403, 1, 3).getWeekDayName());
    String[] months = {"\u0641\u0631\u0648\u0631\u062f\u06cc\u0646", "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a",
        "\u062e\u0631\u062f\u0627\u062f", "\u062a\u06cc\u0631", "\u0645\u0631\u062f\u0627\u062f",
        "\u0634\u0647\u0631\u06cc\u0648\u0631", "\u0645\u0647\u0631", "\u0622\u0628\u0627\u0646", "\u0622\u0630\u0631",
        "\u062f\u06cc", "\u0628\u0647\u0645\u0646", "\u0627\u0633\u0641\u0646\u062f"};
    // Only the month changes between dates, and month m is compared with months[m - 1] because the
    // array is zero-based.
    for (int month = 1; month <= 12; month++) {
      assertEquals(months[month - 1], new PersianDate(1403, month, 1).getMonthName());
    }
  }
}
