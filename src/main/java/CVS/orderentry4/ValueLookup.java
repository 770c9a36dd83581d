package CVS.orderentry4;

/**
 * Maps a tag string to a property value; callers cast the returned Object themselves.
 */
interface ValueLookup
{
	/**
	 * Performs an object property lookup.
	 * @param tag the key to look up
	 * @return the lookup result
	 */
	Object lookup(String tag);
}
