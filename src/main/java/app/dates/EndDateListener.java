/*
 * Callback that receives the new end date when it changes.
 */
package app.dates;

import java.time.LocalDate;

public interface EndDateListener {
	void onEndDateChanged(LocalDate endDate);
}
