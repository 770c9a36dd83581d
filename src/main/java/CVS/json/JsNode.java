package CVS.json;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.util.Iterator;
import java.util.Vector;

/**
 * A very simple JSON implementation for flat required parameters.
 */
public class JsNode extends LifecycleObject {

    /**
     * Set once by release(); afterwards release returns at once and putValue ignores all writes.
     */
    private boolean released3;
    /**
     * Holds JsEntry objects in insertion order, which is also the order JsWriter emits them. Keys
     * stay unique because putValue updates an existing entry instead of adding a second one.
     */
    private Vector entries = new Vector(5); 

    /**
     * Stays null until the first getOrCreateArray call, so readers must handle null.
     */
    private Vector arrays;

    /**
     * JSON text built by toString. It is cleared by putValue, getOrCreateArray and JsArray.addNode
     * so it never outlives a change.
     */
    private String cachedText;

    /**
     * Default constructor
     */
    public JsNode() {
        super();
        this.arrays = null;
        this.cachedText = null;
        this.released3 = false;
    }

    /**
     * Release the JSON node and any dependent sub-nodes.
     */
    @Override
    public synchronized void release() {
        // Releasing twice is a no-op.
        if(this.released3) {
            return;
        }
        this.released3 = true;
        try {
            this.entries.removeAllElements();

            if(this.arrays != null) {
                for(int i = 0; i < this.arrays.size(); i++) {
                    JsArray array = (JsArray)this.arrays.elementAt(i);
                    // Child nodes are released here because JsArray.release only drops its
                    // references to them.
                    for(int j = 0; j < array.getNodeCount(); j++) {
                        JsNode node = array.getNode(j);
                        if(node != null) {
                            node.release();
                        }
                    }
                    array.release();
                }
                this.arrays.removeAllElements();
                this.arrays = null;
            }
        } catch(Throwable t) {
            // Failures are reported, not rethrown; the node stays marked as released either way.
            ErrorReporter.report(t, this.getClass(), "JSNode - release");
        }
    }

    /**
     * Get a value assigned for the given attribute key.
     * The value can be <code>null</code> if the given key does not exist.
     *
     * @param key  The key of the requested attribute value.
     */
    public synchronized String getValue(String key) {
        JsEntry entry = this.findEntry(key);
        if(entry != null) {
            return entry.value;  
        }
        return null;
    }

    /**
     * Set/update a value assigned for the given key as a string.
     *
     * @param key  The attribute key of the value.
     * @param value  The new value to set. If the value is <code>null</code> any existing entry with the given key will be removed.
     */
    public synchronized void putValue(String key, String value) {

        // Writes after release are dropped silently.
        if(this.released3) {
            return;
        }

        JsEntry entry = this.findEntry(key);
        if(entry != null) {
            if(value != null) {
                entry.value = value;
            } else {
                // A null value removes the key. A null value for an absent key changes nothing,
                // but the cache is still cleared.
                this.entries.remove(entry);
            }
        } else  if(value != null) {
            entry = new JsEntry(this, key);
            entry.value = value;
            this.entries.addElement(entry);
        }
        this.clearCachedText();
    }

    /**
     * Get an iterator over all attributes.
     */
    public Iterator entryIterator() {
        // The iterator runs over the live list. JsWriter holds this node's monitor while iterating
        // it.
        return this.entries.iterator();
    }

    /**
     * Find an existing entry value.
     */
    private JsEntry findEntry(String key) {
        // Linear scan. Callers hold this node's monitor.
        JsEntry entry;
        for(int i = 0; i < this.entries.size(); i++) {
            entry = (JsEntry)this.entries.elementAt(i);
            if(entry.key.equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Get or create a sub-array with the given key.
     *
     * @param key  The key of the JSON array to get.
     */
    public synchronized JsArray getOrCreateArray(String key) {
        // An existing array with the same key is returned instead of a second one being created.
        JsArray result = this.findArray(key);
        if(result == null) {
            try {
                result = new JsArray(this, key);
                if(this.arrays == null) {
                    this.arrays = new Vector(1);
                }
                this.arrays.addElement(result);
            } catch(Throwable t) {
                // If creation fails, the failure is reported and null is returned.
                ErrorReporter.report(t, this.getClass(), "JSNode - create array");
            }
            this.clearCachedText();
        }
        return result;

    }

    /**
     * Find an existing JSON array. If not found, <code>null</code> will be returned.
     *
     * @param key  The key of the JSON array to find. 
     */
    public synchronized JsArray findArray(String key) {
        JsArray result = null;
        try {

            Vector refs = this.arrays;
            int i;
            JsArray arr;

            if(refs != null) {

                for(i = 0; i < refs.size(); i++) {
                    arr = (JsArray)refs.elementAt(i);
                    if(arr != null && arr.getName().equals(key)) {
                        result = arr;
                        break;
                    }
                }
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "JSNode - get array");
        }
        return result;
    }

    /**
     * Get an iterator over all JSON arrays contained by this node.
     * This method may return <code>null</code> if there are no child arrays available.
     */
    public synchronized Iterator arrayIterator() {
        // Returns null, not an empty iterator, until the first array is created and again after
        // release.
        return this.arrays == null ? null : this.arrays.iterator();
    }

    /**
     * Return a JSON representation of this node.
     */
    @Override
    public synchronized String toString() {
        // Synchronized with the writers. The cached text is reused until the next change clears it.
        if(this.cachedText == null) {
            this.cachedText = JsWriter.getInstance().toJson(this);
        }
        return this.cachedText;
    }

    /**
     * Invoked internally whenever values are updated.
     */
    final synchronized void clearCachedText() {
        this.cachedText = null;
    }

    /**
     * Check whether or not this node is empty.
     */
    public boolean isEmpty() {
        // JsParser treats an empty node as a failed parse and discards it.
        if(this.entries.size() > 0) {
            return false;
        }
        if(this.arrays != null && this.arrays.size() > 0) {
            return false;
        }
        return true;
    }
}
