/*
 * Callback that receives the new start date when it changes.
 */
package app.dates;

import java.time.LocalDate;

public interface StartDateListener {
	void onStartDateChanged(LocalDate startDate);
}
