package CVS.ComponentsV2;

/**
 * The sort order of a column (ascending, descending, unsorted)
 */
public enum SortOrder3 {
	ASCENDING,
	DESCENDING,
	UNSORTED;

	/**
	 * Matches constant names exactly and case-sensitively. Unknown or null input returns null.
	 */
	public static SortOrder3 fromString (String val) {
		SortOrder3[] o = SortOrder3.values();

		for (int i = 0; i < o.length; i++) {
			if (o[i].toString().equals(val)) {
				return o[i];
			}
		}

		return null;
	}
}
