package CVS.collections;

/**
 * Map from keys to objects: a synchronized hashtable that ignores null keys and values.
 */
public class ObjectMap extends NullSafeHashtable {

    public ObjectMap() {
        super();
    }
}
