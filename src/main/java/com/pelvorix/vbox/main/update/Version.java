package com.pelvorix.vbox.main.update;

import android.text.TextUtils;

/**
 * Used to compare 2 version strings
 */
public class Version implements Comparable<Object> {
    private String version;

    /**
     * get the version string stored in this object
     * @return version string
     */
    public final String getVersion() {
        return version;
    }

    /**
     * constructor. It checks if the provided version
     * string has appropriate format. If not then
     * an IllegalArgumentException will be thrown
     * @param v String representation of the version to use
     * @throws IllegalArgumentException is raised if the
     * version string has invalid format
     */
    public Version(String v) {
        if(TextUtils.isEmpty(v)) {
            throw new IllegalArgumentException("Version can not be null");
        }
        if(!v.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format");
        }
        this.version = v;
    }

    /**
     * compares two version strings.
     *
     * @param that Version object to compare with
     *
     * @return The result is a negative integer if this version is less than
     * provided version, a positive integer if this version is greater than the
     * provided version and 0 if they are equal
     */
    public int compareVersion(Version that) {
        int result = 0;
        if(that != null) {
            final String[] thisParts = this.getVersion().split("\\.");
            final String[] thatParts = that.getVersion().split("\\.");

            int length = Math.max(thisParts.length, thatParts.length);

            for(int i = 0; i < length; i++) {
                int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
                if (thisPart < thatPart) {
                    return -1;
                } else if (thisPart > thatPart) {
                    return 1;
                }
            }
            return result;
        } else {
            return 1;
        }
    }

    @Override
    public int compareTo(Object o) {
        return compareVersion((Version) o);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if(this != o) {
            if (o == null) {
                result = false;
            } else if (getClass() != o.getClass()) {
                result = false;
            } else if (this.compareVersion((Version) o) != 0) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Zero parts add nothing, so versions that are equal, such as 1.0 and 1.0.0, hash alike.
        int hash = 0;
        int weight = 1;
        for (String part : getVersion().split("\\.")) {
            hash += weight * Integer.parseInt(part);
            weight *= 31;
        }
        return hash;
    }
}
