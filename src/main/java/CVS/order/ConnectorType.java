package CVS.order;

/**
 * The type of connector an account belongs to.
 *
 */

public enum ConnectorType
{
	/**
	 * There are only two values, and valueOf throws IllegalArgumentException for any other name.
	 */
	SERVER,
	ADAPTER
}
