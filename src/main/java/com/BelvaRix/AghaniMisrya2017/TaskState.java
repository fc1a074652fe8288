package com.BelvaRix.AghaniMisrya2017;

/** State of a playlist load, save or expansion. */
enum TaskState {
	PENDING, RUNNING, FINISHED, CANCELLED, FAILED
}
