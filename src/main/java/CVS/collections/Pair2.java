package CVS.collections;

import CVS.LifecycleObject;

/**
 This is a pair - one key points to a value. This means, this class is just a key-value-wrapper.

 This class is LifecycleObject.
 */
public class Pair2<K, V> extends LifecycleObject {
    // -------------------------------- state ----------------------------------
    private K key;
    private V value;

    // -------------------------------- constructors ---------------------------
    public Pair2( K key, V value ) {
        this.key = key;
        this.value = value;
    }

    // -------------------------------- methods --------------------------------
    @Override
    public void release() {
        // Releasing a second time does nothing. The first release drops both references.
        if ( isReleased2() ) {
            return;
        }
        key = null;
        value = null;
        super.release();
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public void setKey( K key ) {
        this.key = key;
    }

    public void setValue( V value ) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The key and value are wrapped in single quotes. Null parts print as "null".
        return "'" + this.key + "=" + this.value + "'";
    }

}
