package CVS.contract;

/**
 Something that has an index.
 */
public interface Indexed
{
	/**
	 * An int index whose meaning each implementer sets.
	 */
	int getIndex();
}
