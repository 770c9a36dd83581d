package CVS.chart;

/**
 * Maps a chart's bars and prices to pixels and back: the plot edges, time and bar index to x, x to
 * bar index, and price to y and back.
 */
public interface SizeProvider {	
	public abstract int getLeftX();
	public abstract int getRightX();
	public abstract int getTopY();
	public abstract int getBottomY();
	public abstract int timeToX(long time);
	public abstract int xToIndex(int x);
	public abstract int indexToX(int index);	
	public abstract double yToPrice(int y);
	public abstract int priceToY(double price);
}
