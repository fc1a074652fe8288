package com.BelvaRix.AghaniMisrya2017;

/** Formats playback times for the time views. */
final class TimeFormatter {
	private TimeFormatter() {
	}

	/** Milliseconds as "m:ss", e.g. 75000 as "1:15"; a negative (unknown) time as "0:00". */
	static String format(int millis) {
		int seconds = millis > 0 ? millis / 1000 : 0;
		return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
	}
}
