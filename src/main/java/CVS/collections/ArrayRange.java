/*
 * Describes a span of an object array whose end index is inclusive, as ObjectList.addRange reads
 * it.
 */
package CVS.collections;

public interface ArrayRange {
    Object[] getArray();
    int getStart();
    int getEnd();
}
