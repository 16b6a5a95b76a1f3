/*
 * Contract for a time entry that supplies display text, start and end times as longs and an
 * out-of-bounds flag, and copies its values from another entry or a TimeObject.
 */
package ren.ebang.ui.common.datepicke.timeview;

import ren.ebang.ui.common.datepicke.TimeObject;

public interface TimeView {
    public String getTimeText();

    public long getStartTime();

    public long getEndTime();

    public boolean isOutOfBounds();

    public void setOutOfBounds(boolean outOfBounds);

    public void setVals(TimeView template);

    public void setVals(TimeObject timeObject);


}
