// Stand-in for the DateTime class of the time-picker library: a local date and time to the minute.
// toString() is "yyyy-MM-dd HH:mm:ss.SSS".
package datetime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTime {
	private final Calendar calendar = Calendar.getInstance();

	/** month is 1..12. */
	public DateTime(int year, int month, int day, int hour, int minute) {
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, 0);
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(calendar.getTime());
	}
}
