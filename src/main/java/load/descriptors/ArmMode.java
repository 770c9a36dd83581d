package load.descriptors;

/**
 * Arming account modes.
 */
public enum ArmMode
{
	/**
	 * The constants are compared by identity in AccountLoadDescriptor.equals.
	 */
	ARM_GROUP,
	ARM_SINGLE_ACCOUNT;
}
