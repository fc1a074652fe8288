/*
 * Order in which a playlist advances: listed order, or shuffled.
 */
package com.BelvaRix.AghaniMisrya2017;

enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
