/*
 * Persian calendar date held as year, month and day, converted to and from GregorianCalendar
 * through integer Julian Day Numbers. Setting from a Gregorian date takes its day number, guesses
 * the Persian year as Gregorian year minus 621 and counts days from that year's 1 Farvardin, which
 * persianToGregorian finds; getGregorian goes back by adding month offsets to that start. Weekday
 * names and getWeekDay go through getGregorian, while equals, hashCode and toString use the raw
 * fields.
 */
package persian.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PersianDate {
    /**
     * Stored as set; no setter or constructor checks the range.
     */
    private int year;
    private int month;
    private int day;

    public PersianDate() {
        this.setFromGregorian(new GregorianCalendar());
    }

    public PersianDate(int year, int month, int day) {
        this.setDate(year, month, day);
    }

    public PersianDate(GregorianCalendar gregorianDate) {
        this.setFromGregorian(gregorianDate);
    }

    /**
     * Julian Day Number of a Gregorian year, 1-based month and day; (m - 14) / 12 truncates to -1
     * for January and February and 0 otherwise. Example: 2000-01-01 gives 2451545.
     */
    private int toJulianDay(PersianDate.DateFields dateField) {
        int y = dateField.getYear();
        int m = dateField.getMonth();
        int d = dateField.getDay();
        return (1461 * (y + 4800 + (m - 14) / 12)) / 4 + (367 * (m - 2 - 12 * ((m - 14) / 12))) / 12 - (3 * ((y + 4900 + (m - 14) / 12) / 100)) / 4 + d - 32075;
    }

    /**
     * Same formula reading a Calendar, whose MONTH is 0-based, hence the + 1.
     */
    private int gregorianToJulianDay(GregorianCalendar gregorianDate) {
        int gy = gregorianDate.get(Calendar.YEAR);
        int gm = gregorianDate.get(Calendar.MONTH) + 1;
        int gd = gregorianDate.get(Calendar.DAY_OF_MONTH);
        return (1461 * (gy + 4800 + (gm - 14) / 12)) / 4 + (367 * (gm - 2 - 12 * ((gm - 14) / 12))) / 12 - (3 * ((gy + 4900 + (gm - 14) / 12) / 100)) / 4 + gd - 32075;
    }

    /**
     * The offset from 1 Farvardin of the guessed year picks month and day.
     */
    private void setFromJulianDay(int julianDate) {
        GregorianCalendar gregorian = this.julianDayToGregorian(julianDate);
        int gy = gregorian.get(Calendar.YEAR);
        int jy = gy - 621;
        PersianDate farvardin1 = new PersianDate(jy, 1, 1);
        julianDate -= this.gregorianToJulianDay(farvardin1.persianToGregorian());
        int jm;
        int jd;
        if (julianDate >= 0) {
            // Six 31-day months cover offsets 0..185; offset 40 gives month 2 day 10.
            if (julianDate <= 185) {
                jm = 1 + julianDate / 31;
                jd = julianDate % 31 + 1;
            } else {
                // Then 30-day months: offset 186 becomes month 7 day 1.
                julianDate -= 186;
                jm = 7 + julianDate / 30;
                jd = julianDate % 30 + 1;
            }
        } else {
            // A negative offset falls in the previous Persian year: offset -1 becomes 178, month
            // 12 day 29, or 179 and day 30 when leapIndex(jy) is 1.
            julianDate += 179;
            if (leapIndex(jy) == 1) {
                ++julianDate;
            }

            --jy;
            jm = 7 + julianDate / 30;
            jd = julianDate % 30 + 1;
        }

        this.setDate(jy, jm, jd);
    }

    // Position of the given Persian year within its leap cycle; 0 marks a leap year, 1 the year after one
    private int leapIndex(int year) {
        // The loop finds the two entries of breaks around year; at or past the last entry it ends
        // and 0 is returned.
        int[] breaks = new int[]{-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};
        int leap = 0;
        int jp = breaks[0];
        int jumpCounter = 1;

        while (jumpCounter <= 19) {
            int jump = breaks[jumpCounter];
            int jump_ahead = jump - jp;
            if (year >= jump) {
                jumpCounter++;
                jp = jump;
                continue;
            }

            int jumpToYear = year - jp;
            // Within 6 years of the next entry the position is counted back from it plus a
            // multiple of 33; Java's remainder turns a position one below a multiple of 33 into
            // -1, mapped to 4.
            leap = (((jump_ahead - jumpToYear < 6 ? jumpToYear - jump_ahead + (jump_ahead + 4) / 33 * 33 : jumpToYear) + 1) % 33 - 1) % 4;
            if (leap == -1) {
                leap = 4;
            }
            break;
        }

        return leap;
    }

    /**
     * Turns a day number into a Gregorian date by integer arithmetic; mm comes out 1-based, hence
     * mm - 1 for Calendar.
     */
    private GregorianCalendar julianDayToGregorian(int julianDate) {
        int jd4 = julianDate * 4;
        int j = 139361631 + jd4 + (jd4 + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = j % 1461 / 4 * 5 + 308;
        int dd = i % 153 / 5 + 1;
        int mm = i / 153 % 12 + 1;
        int yy = j / 1461 - 100100 + (8 - mm) / 6;
        return new GregorianCalendar(yy, mm - 1, dd);
    }

    // Gregorian date of 1 Farvardin of this Persian year
    private GregorianCalendar persianToGregorian() {
        // Adds each whole interval's leap count into leapJ, then in the year's interval adds the
        // partial count and offsets it by a term from gy / 4 and gy / 100 plus 20 to get a day of
        // March.
        int[] breaks = new int[]{-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};
        int jy = this.getYear();
        int gy = jy + 621;
        int march = 0;
        int jp = breaks[0];
        int leapJ = -14;
        int jumpCounter = 1;

        while (jumpCounter <= 19) {
            int jump = breaks[jumpCounter];
            int leap_j_ahead = jump - jp;
            if (jy >= jump) {
                leapJ = leapJ + leap_j_ahead / 33 * 8 + leap_j_ahead % 33 / 4;
                jumpCounter++;
                jp = jump;
                continue;
            }

            int jump_to_year = jy - jp;
            int leap = leapJ + jump_to_year / 33 * 8 + (jump_to_year % 33 + 3) / 4;
            // The extra + 1 applies when the interval length is 4 above a multiple of 33 and the
            // year is 4 before its end.
            march = (leap_j_ahead % 33 == 4 && leap_j_ahead - jump_to_year == 4 ? leap + 1 : leap) - (gy / 4 - (gy / 100 + 1) * 3 / 4 - 150) + 20;
            if (leap_j_ahead - jump_to_year < 6) {
                int cycles = (leap_j_ahead + 4) / 33;
            }
            break;
        }

        // At or past the last entry march stays 0, which the lenient calendar reads as the last
        // day of February.
        return new GregorianCalendar(gy, Calendar.MARCH, march);
    }

    /**
     * Adds the days before this month and day to the number of 1 Farvardin; m / 7 * (m - 7) drops
     * one day per month after the sixth, so month 8 adds 217 - 1 = 216, which is 186 + 30.
     */
    private int currentJulianDay() {
        int m = this.getMonth();
        int d = this.getDay();
        GregorianCalendar gregorian = this.persianToGregorian();
        int julianDay = this.toJulianDay(new PersianDate.DateFields(gregorian.get(Calendar.YEAR), gregorian.get(Calendar.MONTH) + 1, gregorian.get(Calendar.DAY_OF_MONTH)));
        julianDay = julianDay + 31 * (m - 1) - m / 7 * (m - 7) + d - 1;
        return julianDay;
    }

    public int getDay() {
        return this.day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * Writes all three fields without range checks.
     */
    public void setDate(int year, int month, int day) {
        this.setYear(year);
        this.setMonth(month);
        this.setDay(day);
    }

    public void setFromGregorian(GregorianCalendar gregorianDate) {
        this.setFromJulianDay(this.gregorianToJulianDay(gregorianDate));
    }

    /**
     * Calendar.DAY_OF_WEEK of the Gregorian date, 1 for Sunday through 7 for Saturday.
     */
    public int getWeekDay() {
        return this.getGregorian().get(Calendar.DAY_OF_WEEK);
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Weekday name, day and month name separated by spaces; the year is left out.
     */
    public String getDateString() {
        return this.getWeekDayName() + " " + this.getDay() + " " + this.getMonthName();
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getWeekDayName() {
        switch(this.getWeekDay()) {
            case Calendar.SUNDAY:
                return "\u06cc\u06a9\u200c\u0634\u0646\u0628\u0647";
            case Calendar.MONDAY:
                return "\u062f\u0648\u0634\u0646\u0628\u0647";
            case Calendar.TUESDAY:
                return "\u0633\u0647\u200c\u0634\u0646\u0628\u0647";
            case Calendar.WEDNESDAY:
                return "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647";
            case Calendar.THURSDAY:
                return "\u067e\u0646\u062c\u0634\u0646\u0628\u0647";
            case Calendar.FRIDAY:
                return "\u062c\u0645\u0639\u0647";
            case Calendar.SATURDAY:
                return "\u0634\u0646\u0628\u0647";
            default:
                return "\u0646\u0627\u0645\u0639\u0644\u0648\u0645";
        }
    }

    public int getMonth() {
        return this.month;
    }

    /**
     * The other object's class must be exactly PersianDate, so an argument of a subclass never
     * matches.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && PersianDate.class == other.getClass()) {
            PersianDate pd2 = (PersianDate)other;
            return this.year == pd2.year && this.month == pd2.month && this.day == pd2.day;
        } else {
            return false;
        }
    }

    /**
     * Uses the same three fields as equals; 1400/1/1 gives (16800 + 1) * 31 + 1 = 520832.
     */
    public int hashCode() {
        return (this.year * 12 + this.month) * 31 + this.day;
    }

    /**
     * Months outside 1 to 12 get the default string.
     */
    public String getMonthName() {
        switch(this.getMonth()) {
            case 1:
                return "\u0641\u0631\u0648\u0631\u062f\u06cc\u0646";
            case 2:
                return "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a";
            case 3:
                return "\u062e\u0631\u062f\u0627\u062f";
            case 4:
                return "\u062a\u06cc\u0631";
            case 5:
                return "\u0645\u0631\u062f\u0627\u062f";
            case 6:
                return "\u0634\u0647\u0631\u06cc\u0648\u0631";
            case 7:
                return "\u0645\u0647\u0631";
            case 8:
                return "\u0622\u0628\u0627\u0646";
            case 9:
                return "\u0622\u0630\u0631";
            case 10:
                return "\u062f\u06cc";
            case 11:
                return "\u0628\u0647\u0645\u0646";
            case 12:
                return "\u0627\u0633\u0641\u0646\u062f";
            default:
                return "\u0646\u0627\u0645\u0639\u0644\u0648\u0645";
        }
    }

    public int getYear() {
        return this.year;
    }

    public GregorianCalendar getGregorian() {
        return this.julianDayToGregorian(this.currentJulianDay());
    }

    /**
     * Zero-padded: year 1402, month 7, day 5 gives 1402-07-05.
     */
    public String toString() {
        return String.format("%04d-%02d-%02d", this.getYear(), this.getMonth(), this.getDay());
    }

    /**
     * Gregorian year, 1-based month and day for toJulianDay.
     */
    private class DateFields {
        int year;
        int month;
        int day;

        public DateFields(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getDay() {
            return this.day;
        }

        public int getMonth() {
            return this.month;
        }

        public int getYear() {
            return this.year;
        }
    }
}
