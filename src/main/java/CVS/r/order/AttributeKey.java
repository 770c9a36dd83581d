package CVS.r.order;

/* A simple key that is used to index the AttributeMap.  Keys are equal when their names are equal.
 * 
 *
 */
public final class AttributeKey {
	/**
	 * The type is kept but plays no part in equality or hashing.
	 */
	public AttributeKey(String name, Class classType) {
		this.name = name;
		type = classType;
	}
	
	public String getName() { return name; }
	public Class getType() { return type; }
	
	/**
	 * Keys with the same name and different types are equal and so address one map entry.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AttributeKey) {
			AttributeKey key = (AttributeKey)obj;
			return name.equals(key.name);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	private String name;
	private Class type;
}
