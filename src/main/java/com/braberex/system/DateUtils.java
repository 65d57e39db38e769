package com.braberex.system;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class DateUtils
{
    /**
     * The literal 'Z' is right only because the time is taken in UTC; milliseconds are always
     * three digits.
     */
    private static final DateTimeFormatter UTC_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * Returns the current time in UTC as ISO 8601 text, e.g. "2024-05-01T10:20:30.123Z".
     */
    public static String getUTCDate()
    {
        return ZonedDateTime.now(ZoneOffset.UTC).format(UTC_FORMAT);
    }
}
