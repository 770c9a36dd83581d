package CVS.contract;

/**
 An object that has a reference
 */
public interface Referenceable
{
	/**
	 * The reference is returned as a Maturity.
	 */
	Maturity getReference();
}
