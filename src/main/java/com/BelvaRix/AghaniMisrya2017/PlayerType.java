package com.BelvaRix.AghaniMisrya2017;

/** Kind of player the activities bind to (sent as ordinal in the PLAYER_TYPE extra). */
enum PlayerType {
	STREAM
}
