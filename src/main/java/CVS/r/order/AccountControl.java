package CVS.r.order;

/**
 * An enumeration of different types of account control.
 */
public enum AccountControl
{
	/**
	 * A null accountControl on an order means neither option applies.
	 */
	ACCOUNT_DIFFERENT_OWNER,

	ACCOUNT_SEPARATE_CONTROL
}
