package pl.edu.sybeto.crpd.webapp.util;

import java.util.Locale;

public final class ByteUtils {

    private ByteUtils() {
        throw new IllegalStateException("may not be instantiated");
    }

    /**
     * Formats a number of bytes for people, with one decimal place, e.g. 1536 gives "1.5 KiB"
     * (binary units) or, with si, "1.5 kB" (decimal units, 1000 bytes to a kB). Fewer bytes than
     * one unit are given as such, e.g. "999 B".
     * @param bytes Number of bytes
     * @param si true for decimal (SI) units, false for binary (IEC) units
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // The root locale always gives a dot as the decimal separator.
        return String.format(Locale.ROOT, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }
}
