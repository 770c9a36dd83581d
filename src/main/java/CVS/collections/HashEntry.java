/*
 * Holds one key-to-int mapping in a chained hash bin; next links entries sharing that bin, and
 * hashCode returns the stored hash.
 */
package CVS.collections;

class HashEntry {
    public Object key;
    public int value;
    public int hash;
    public HashEntry next;


    public HashEntry( int hash, Object key, int value ) {
        super();
        this.key = key;
        this.value = value;
        this.hash = hash;
        this.next = null;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
