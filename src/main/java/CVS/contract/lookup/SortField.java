package CVS.contract.lookup;

/**
 * Enum with fields to sort by.
 */
enum SortField {

	/**
	 * Order by ID
	 */
	id,

	/**
	 * Order by name
	 */
	name

}
