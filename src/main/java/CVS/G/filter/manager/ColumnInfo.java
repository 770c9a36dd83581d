package CVS.G.filter.manager;

/**
 * Class to store informations for a column.
 */
public class ColumnInfo {

	/**
	 * name has no setter and keeps its constructor value.
	 */
	private String name;
	/**
	 * Stays null until setDescription is called.
	 */
	private String description;

	/**
	 * Construct a new ColumnInfo object.
	 *
	 * @param aName String
	 */
	public ColumnInfo(final String aName) {
		name = aName;
	}

	/**
	 * Gets the name.
	 *
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the description.
	 *
	 * @return String
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 *
	 * @param newDescription New value of property description.
	 */
	public void setDescription(final String newDescription) {
		description = newDescription;
	}
}
