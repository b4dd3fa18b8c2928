package app.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DatedItem {

   public String name;
   public String subtitle;
   public String id;
   public String date = "";

    public DatedItem(String name, String subtitle, String date, String id,boolean isGMT) {
        this.name = name;
        this.subtitle = subtitle;
        this.id = id;


        if(isGMT)
        {
            // Reformat the raw timestamp into a display date (day precision)
            Calendar calendar=Calendar.getInstance();
            String givenDateString = date;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd hh:mm:ss", Locale.ENGLISH);
            try
            {
                Date mDate = sdf.parse(givenDateString);
                calendar.setTime(mDate);
                persian.calendar.PersianDate fancyTime=new persian.calendar.PersianDate(new GregorianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)));
                this.date = fancyTime.getDateString();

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
