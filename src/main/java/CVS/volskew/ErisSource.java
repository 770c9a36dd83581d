package CVS.volskew;

/**
 * The stored data that the playback bar of the skew chart replays. NONE: no playback runs, the
 * chart follows the live skew source.
 */
enum ErisSource {
	NONE
}
