package CVS.chart;

/**
 * Supplies sizes, per-index sizes and ratios, and time-to-index and pixel conversions.
 */
public interface SizeProvider {	
	public abstract int getWidth();
	public abstract int getHeight();
	public abstract int getMinSize();
	public abstract int getMaxSize();
	public abstract int getSizeFor(int index);	
	public abstract double getRatio(int index);
	public abstract int toIndex(long time);
	public abstract int adjust(int value);
	public abstract int toPixels(double size);
}
