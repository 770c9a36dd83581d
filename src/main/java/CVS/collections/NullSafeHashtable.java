package CVS.collections;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Hashtable protected against null-values for keys or values
 * of the keyset.<br>
 * It keeps the properties of <i>synchronized</i>, <i>Serializable</i>, 
 * <i>amortized constant time access</i>	
 */
public class NullSafeHashtable extends Hashtable implements Serializable {
    /**
     * Constructs an empty <tt>Hashtable</tt> with the specified initial
     * capacity and the specified load factor.
     *
     * @param  initialCapacity the initial capacity of the hashtable.
     * @param  loadFactor the load factor of the hashtable.
     * @exception  IllegalArgumentException  if the initial capacity is less
     *               than zero, or if the load factor is nonpositive.
     */
    public NullSafeHashtable(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
    }
    
    /**
     * Constructs an empty <tt>Hashtable</tt> with the specified initial capacity
     * and default load factor.
     *
     * @param   initialCapacity   the initial capacity of the hashtable.
     * @exception IllegalArgumentException if the initial capacity is less
     *              than zero.
     */
    public NullSafeHashtable(int initialCapacity) {
		super(initialCapacity);
    }
    
    /**
     * Constructs an empty <tt>Hashtable</tt> with a default capacity
     * and load factor.
     */
    public NullSafeHashtable() {
		super();
    }
    
    /**
     * Constructs a new <tt>Hashtable</tt> with the same mappings as the
     * given <tt>Map</tt>.
     */
    public NullSafeHashtable(Map t) {
    	super(t);
    }
    
	@Override
	public Object put(Object key, Object value) {
        // A null key is ignored and yields null, where Hashtable would throw NullPointerException.
        if (key == null) return null;
        // A null value removes the key and returns its old value, so put(k, null) acts as
        // remove(k).
        if (value == null) return super.remove(key);
        
        return super.put(key, value);
	}
	
	@Override
	public Object get(Object key) {
        // A null key returns null instead of throwing.
        if (key == null) return null;
        
		return super.get(key);
	}
	
	@Override
	public Object remove(Object key) {
        if (key == null) return null;
        
		return super.remove(key);
	}
	
	@Override
	public boolean containsKey(Object key) {
        // A null key is reported absent instead of throwing.
        if (key == null) return false;
        
		return super.containsKey(key);
	}
}
