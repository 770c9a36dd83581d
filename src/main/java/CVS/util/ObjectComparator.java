/*
 * Comparator over untyped objects with a single int-returning compare method.
 */
package CVS.util;

public interface ObjectComparator {
    int compare(Object a, Object b);
}
