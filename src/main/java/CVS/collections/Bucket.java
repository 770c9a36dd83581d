/*
 * Chain node holding a min, max and count, with NaN meaning unset bounds.
 */
package CVS.collections;

class Bucket {

    public double min;
    public double max;
    public long count;

    public Bucket next;

    public Bucket() {

        min = Double.NaN;
        max = Double.NaN;
        count = 0;

        next = null;
    }
}
