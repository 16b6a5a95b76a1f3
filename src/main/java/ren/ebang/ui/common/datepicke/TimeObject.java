/*
 * Holds a display label with start and end times as longs, all final and set only through the
 * constructor.
 */
package ren.ebang.ui.common.datepicke;

public class TimeObject {

    public final CharSequence text;
    public final long startTime;
    public final long endTime;

    public TimeObject(CharSequence text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
