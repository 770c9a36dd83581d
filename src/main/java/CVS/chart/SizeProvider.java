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

	// The other forms under which callers ask for the same mappings.
	default int getX(int index) {
		return indexToX(index);
	}

	default int toPixel(int index) {
		return indexToX(index);
	}

	default int toIndex(int x) {
		return xToIndex(x);
	}

	default int getY(double price) {
		return priceToY(price);
	}

	default int toY(double price) {
		return priceToY(price);
	}

	default int toScreenY(double price) {
		return priceToY(price);
	}

	/** y to price. */
	default double convert(int y) {
		return yToPrice(y);
	}

	/** price to y. */
	default int convert(double price) {
		return priceToY(price);
	}
}
