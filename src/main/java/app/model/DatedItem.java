/*
 * Holds a named item with a subtitle, an id and a display date. When isGMT is true, the raw date
 * is parsed with the "yyyy MM dd hh:mm:ss" pattern and turned into a Persian calendar date string.
 * Otherwise the given string is kept as is.
 */
package app.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import persian.calendar.PersianDate;

public class DatedItem {

   public String name;
   public String subtitle;
   public String id;
   /**
    * Starts empty, so a date string that fails to parse leaves "" rather than null.
    */
   public String date = "";

    public DatedItem(String name, String subtitle, String date, String id,boolean isGMT) {
        this.name = name;
        this.subtitle = subtitle;
        this.id = id;


        if(isGMT)
        {
            // Reformat the raw timestamp into a display date (day precision)
            Calendar calendar=Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd hh:mm:ss", Locale.ENGLISH);
            try
            {
                Date parsedDate = sdf.parse(date);
                calendar.setTime(parsedDate);
                // Only the year, month and day are carried over. Calendar.MONTH is zero-based,
                // which is what the GregorianCalendar constructor expects, so no adjustment is
                // needed.
                PersianDate persianDate=new PersianDate(new GregorianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)));
                this.date = persianDate.getDateString();

            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            this.date = date;
        }
    }
}
