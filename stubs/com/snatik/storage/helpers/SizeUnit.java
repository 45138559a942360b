/*
 * Stand-in for the outside library com.snatik:storage (not served by any registry): the size
 * units that Storage reports in. Each unit knows how many bytes it holds (binary multiples).
 */
package com.snatik.storage.helpers;

public enum SizeUnit {
    B(1L),
    KB(1024L),
    MB(1024L * 1024L),
    GB(1024L * 1024L * 1024L);

    private final long inBytes;

    SizeUnit(long inBytes) {
        this.inBytes = inBytes;
    }

    /** How many bytes one of this unit is. */
    public long inBytes() {
        return inBytes;
    }
}
