package CVS.marketmaking.schedule;

/**
 * Derived from variable-name overlap; ALL makes the ask keep the bid's rounded spread.
 */
enum SharedDegree {
	NONE, // no variable shared between bid and ask formulas
	SOME, // some variables shared
	ALL  // both formulas use the same variables
}
