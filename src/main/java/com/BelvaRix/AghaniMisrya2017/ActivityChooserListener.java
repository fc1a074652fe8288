package com.BelvaRix.AghaniMisrya2017;

/** Told when an activity is chosen; returning true means the choice is handled and not recorded. */
interface ActivityChooserListener {
	boolean onActivityChosen();
}
