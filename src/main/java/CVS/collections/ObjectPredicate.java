/*
 * Single test on an object, used by ObjectListPartition to split a view.
 */
package CVS.collections;

public interface ObjectPredicate {
    boolean test(Object element);
}
