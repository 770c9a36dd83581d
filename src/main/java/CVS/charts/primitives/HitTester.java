/*
 * Hit tests of a pixel position against a point, bounds, an edge or a handle.
 */
package CVS.charts.primitives;

public interface HitTester {
	
	public boolean hitTestPoint(int x, int y);

	public boolean hitTestBounds(int x, int y);

	public boolean hitTestEdge(int x, int y);
	
	public boolean hitTestHandle(int x, int y);
}
