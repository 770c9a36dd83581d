package CVS.contractview;

import CVS.contract.Security;

/**
 * An entry described by a name and the security that it refers to.
 * 
 *
 */
public class Entry {
	/**
	 * Reference name to the entry.
	 */
	private String name;
	/**
	 * Security represented by the entry.
	 */
	private Security value;

	/**
	 * Creates an entry.
	 * 
	 * @param name Reference name to the entry.
	 * @param security Security represented by the entry.
	 */
	public Entry(String name, Security security) {
		// Both values are stored as given. A null name or security is accepted, and the getters
		// return it unchanged.
		this.name=name; this.value=security; 
	}

	/**
	 * Reference name to the entry.
	 * 
	 * @return Reference name to the entry.
	 */
	public String getName(){
		return name; 
	}

	/**
	 * Security represented by the entry.
	 * 
	 * @return Security represented by the entry.
	 */
	public Security getValue(){
		return value; 
	}
}
