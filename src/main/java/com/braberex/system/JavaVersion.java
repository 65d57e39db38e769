package com.braberex.system;

import com.braberex.std.Std;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class is an wrapper for a java version.
 *
 * It has methods for matching java version
 */
public class JavaVersion
{
    /** The regex to test for java version */
    private static final Pattern JAVA_VERSION_REGEX = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(?:_(\\d+))?(?:-(.+))?");

    /** The version string */
    private String versionString;
    /** The major version */
    private int major;
    /** The minor version */
    private int minor;
    /** The maintenance version */
    private int maintenance;
    /** The update version */
    private int update;
    /** The identifier name */
    private String identifier;

    /**
     * The constructor of the class.
     *
     * @param version The version string
     */
    public JavaVersion(final String version) throws IllegalArgumentException, NullPointerException
    {
        // A null version throws NullPointerException here.
        Matcher m = JAVA_VERSION_REGEX.matcher(version);

        // Exactly three dot-separated numbers are required, then an optional _update and
        // -identifier. "1.8.0_202-ea" gives 1, 8, 0, 202 and "ea". "11.0.2" gives update 0, and
        // "17" is rejected.
        if (!m.matches())
        {
            throw new IllegalArgumentException("Invalid version format '" + version + "'");
        }

        versionString = version;
        major = Std.parseInt(m.group(1));
        minor = Std.parseInt(m.group(2));
        maintenance = Std.parseInt(m.group(3));
        // Without an _update part, update is 0.
        update = m.group(4) != null ? Std.parseInt(m.group(4)) : 0;
        // identifier is null when there is no -suffix.
        identifier = m.group(5);
    }

    /**
     * Gets the major version.
     *
     * @return The major version
     */
    public int getMajor()
    {
        return major;
    }

    /**
     * Gets the minor version.
     *
     * @return The minor version
     */
    public int getMinor()
    {
        return minor;
    }

    /**
     * Gets the maintenance version.
     *
     * @return The maintenance version
     */
    public int getMaintenance()
    {
        return maintenance;
    }

    /**
     * Gets the update version.
     *
     * @return The update version
     */
    public int getUpdate()
    {
        return update;
    }

    /**
     * Gets the version as string
     *
     * @return The version string
     */
    @Override
    public String toString()
    {
        return versionString;
    }
}
