package SyteRa;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTime {

    private Date date;

    public DateTime()
    {
        this.date = new Date();
    }

    public DateTime(Date date)
    {
        this.date = date;
    }

    public Date getDateObject()
    {
        return date;
    }

    /**
     * Reads a span "d.hh:mm:ss[.fraction]" (as toTimeSpanString writes it) into a DateTime
     * whose date is that many milliseconds from the epoch; unreadable text gives a zero span.
     */
    public static DateTime fromTimeSpanString(String value) {

        Matcher m = Pattern.compile("(?:(\\d+)\\.)?(\\d+):(\\d+):(\\d+)(?:\\.(\\d{1,3})\\d*)?").matcher(value);
        if (!m.matches())
            return new DateTime(new Date(0));
        long ms = (((m.group(1) == null ? 0 : Long.parseLong(m.group(1))) * 24 + Long.parseLong(m.group(2))) * 60
                + Long.parseLong(m.group(3))) * 60 + Long.parseLong(m.group(4));
        return new DateTime(new Date(ms * 1000 + (m.group(5) == null ? 0 : Long.parseLong((m.group(5) + "00").substring(0, 3)))));
    }

    public String toTimeSpanString() {

        long ms = date.getTime();
        return String.format(Locale.US, "%d.%02d:%02d:%02d.%03d", ms / 86400000,
                ms / 3600000 % 24, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);

    }

    public static DateTime fromString(String value) {

        DateTime time;

        try {

            // Slash form: a 'T' separator becomes a space before parsing as "MM/dd/yyyy h:mm:ss
            // a".
            if (value.contains("/")) {
                time = new DateTime(new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US).parse(value.replace('T', ' ')));
            } else {

                // ISO form: the fraction is cut to three digits (".000" is put in where there is
                // none) and the colon is dropped from the offset, so ".1234567+05:30" becomes
                // ".123+0530", which the Z pattern accepts.
                if (value.indexOf('.') == -1)
                    value = value.substring(0, 19) + ".000" + value.substring(19);
                int dot = value.indexOf('.');
                int plusOrMinus = value.indexOf('+', dot);
                if (plusOrMinus == -1)
                    plusOrMinus = value.indexOf('-', dot);
                int lastColon = value.lastIndexOf(":");

                // keep milliseconds to three digits and drop the colon from the zone offset
                value = value.substring(0, dot + 4) + value.substring(plusOrMinus, lastColon) + value.substring(lastColon + 1);
                time = new DateTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(value));
            }
        } catch (Exception exc) {
            // Any parse or index failure yields the current time, so callers cannot tell a bad
            // string from now.
            time = new DateTime();
        }

        return time;


    }

    @Override
    public String toString() {

        String formattedDate;
        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            String dateString = dateFormat.format(date);

            int plusOrMinus = dateString.length() - 2;
            dateString = dateString.substring(0, plusOrMinus) + ":" + dateString.substring(plusOrMinus);

            formattedDate = dateString;

        } catch (Exception exc) {
            formattedDate = new DateTime().getFormattedDate();
        }

        return formattedDate;


    }

    public String getFormattedDate()
    {
        String formattedDate;

        try {

            // Minute precision on a 12-hour clock with an AM/PM marker.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a");

            formattedDate = dateFormat.format(date);

        } catch (Exception exc) {
            // Errors come back as text rather than being thrown.
            formattedDate = "Unknown Error: " + exc.getMessage();
        }

        return formattedDate;

    }


    /**
     * returns datetime1 - datetime2 as milliseconds
     *
     * @param datetime1
     * @param datetime2
     * @return
     */
    public static long TimeSpan(Date datetime1, Date datetime2) {
        // Positive when datetime1 is later. For example, 1500 minus 1000 gives 500 ms.
        return datetime1.getTime() - datetime2.getTime();
    }

}
