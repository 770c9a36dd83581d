/*
 * A partition that can also be split into a new partition of a given width and height, and
 * adjusted to a size.
 */
package CVS.chart;

interface Splittable extends Partition {
	
	public Partition split(int width, int height);
	
	public void adjust(int width, int height);
}
