/*
 * Mutable slot whose writes to value become visible to other threads.
 */
package CVS.quotes;

class ValueHolder {
    volatile Object value;
    ValueHolder() { }
}
