package app.dates;

import j$.time.LocalDate;

public interface EndDateListener {
	/**
	 * Receives the changed end date.
	 */
	void onEndDateChanged(LocalDate endDate);
}
