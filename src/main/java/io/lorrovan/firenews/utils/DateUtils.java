/*
 * Turns a timestamp into a short Arabic "time ago" phrase for times up to a day old, and into a
 * formatted date beyond that. Both overloads share getTimeDistanceInMinutes, which measures from
 * the current clock.
 */
package io.lorrovan.firenews.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static Date currentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    public static String getTimeAgo(long timestamp, Context ctx) {

        // Takes seconds since the epoch; multiplying by 1000 gives milliseconds, so 90 becomes
        // 90000.
        Date dt = new Date(timestamp * 1000);

        return getTimeAgo(dt, ctx);
    }

    public static String getTimeAgo(Date date, Context ctx) {

        String toReturn = null;
        if (date != null) {

            long time = date.getTime();

            Date curDate = currentDate();
            long now = curDate.getTime();
            // Null dates, times in the future and non-positive times all return null.
            if (time <= now && time > 0) {

                int dim = getTimeDistanceInMinutes(time);

                // Buckets by minutes: 0, 1, 2, 3 to 10, 11 to 44, 45 to 89 as one hour, 90 to 160
                // as two hours, then rounded hours up to 1440.
                if (dim == 0) {
                    toReturn = "الآن";
                } else if (dim == 1) {
                    toReturn = "منذ دقيقة";
                } else if (dim == 2) {
                    toReturn = "منذ دقيقتين";
                } else if (dim <= 10) {
                    toReturn = "منذ " + dim + " دقائق";
                } else if (dim <= 44) {
                    toReturn = "منذ " + dim + " دقيقة";
                } else if (dim <= 89) {
                    toReturn = "منذ ساعة";
                } else if (dim <= 160) {
                    toReturn = "منذ ساعتين";
                } else if (dim <= 630) {
                    // rounded to the nearest hour, so 179 minutes shows 3 hours
                    toReturn = "منذ " + Math.round(dim / 60f) + " ساعات";
                } else if (dim <= 1440) {
                    // For example, 700 minutes is 11.67 hours and shows 12.
                    toReturn = "منذ " + Math.round(dim / 60f) + " ساعة";
                } else {
                    // Anything older than 1440 minutes, one day, shows as a date instead.
                    toReturn = Global.formatDate(date, "dd MMM yyyy");
                }
            }
        }
        return toReturn;
    }

    private static int getTimeDistanceInMinutes(long time) {
        long timeDistance = currentDate().getTime() - time;
        // The divisions truncate before rounding, so 150000 ms is 150 seconds and yields 2
        // minutes.
        return Math.round(Math.abs(timeDistance) / 1000L / 60L);
    }
}
