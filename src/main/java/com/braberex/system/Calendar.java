/*
 * Keeps a point in time as milliseconds in a double. addDays moves it by whole calendar days
 * through java.util.Calendar, in the default time zone.
 */
package com.braberex.system;

public class Calendar
{
    private double timeInMillis;

    public Calendar(double time)
    {
        this.timeInMillis = time;
    }

    public void setTimeInMillis(double time)
    {
        timeInMillis = time;
    }

    public double getTimeInMillis()
    {
        return timeInMillis;
    }

    public void addDays(int days)
   	{
    	java.util.Calendar javaCalendar = java.util.Calendar.getInstance();
        // The cast drops any fractional milliseconds, so a stored fraction does not survive
        // addDays.
        javaCalendar.setTimeInMillis((long)timeInMillis);
        javaCalendar.add(java.util.Calendar.DAY_OF_MONTH, days);
        timeInMillis = javaCalendar.getTimeInMillis();
    }

}
