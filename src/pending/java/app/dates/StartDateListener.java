package app.dates;

import j$.time.LocalDate;

public interface StartDateListener {
	/**
	 * Receives the changed start date.
	 */
	void onStartDateChanged(LocalDate startDate);
}
