/*
 * An Iterable that also reports its element count.
 */
package CVS.collections;

public interface SizedIterable extends Iterable {
    int size();
}
