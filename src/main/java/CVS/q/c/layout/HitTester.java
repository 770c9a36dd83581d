package CVS.q.c.layout;

/**
 * This interface defines the set of input 
 * callbacks used for delegated control logic, 
 * combined into a single handler type.
 */
public interface HitTester
{
	public boolean hitI(int x, int y);
	public boolean hitD(int x, int y);
	public boolean hitC(int x, int y);
	public boolean hitA(int x, int y);
	public boolean hitB(int x, int y);
	public boolean hitG(int x, int y);
	public boolean hitJ(int x, int y);
	public boolean hitE(int x, int y);
	public boolean hitF(int x, int y);
	/**
	 * r is a radius. The implementations in this package ignore it.
	 */
	public boolean hitRadius(int x, int y, int r);

}
