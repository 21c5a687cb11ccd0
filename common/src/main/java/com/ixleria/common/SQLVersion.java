/*
 * Holds a SQL Server version as four integers and orders versions part by part, so 11.0.2100.60
 * sorts after 10.50.6000.34 because 11 against 10 decides before any later part is looked at.
 */
package com.ixleria.common;

/**
 * A SQL Server version (major.minor.build.revision), ordered by its numbers.
 */
public class SQLVersion implements Comparable<SQLVersion> {

    /**
     * Always four slots; a part a constructor does not set stays 0.
     */
    private final int[] parts = new int[4];

    public SQLVersion(int major, int minor, int build, int revision) {
        parts[0] = major;
        parts[1] = minor;
        parts[2] = build;
        parts[3] = revision;
    }

    /**
     * @param version e.g. "11.0.2100.60"; a missing or non-numeric part counts as 0
     */
    public SQLVersion(String version) {
        String[] tokens = version.trim().split("\\.");
        // Tokens past the fourth are ignored, so "11.0.2100.60.5" reads as 11.0.2100.60, and
        // "11.0" leaves build and revision at 0.
        for (int i = 0; i < parts.length && i < tokens.length; i++) {
            try {
                parts[i] = Integer.parseInt(tokens[i].trim());
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
    }

    @Override
    public int compareTo(SQLVersion other) {
        for (int i = 0; i < parts.length; i++) {
            int result = Integer.compare(parts[i], other.parts[i]);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
