package CVS.chart;

/**
 * The price unit of the chart area: the size of one price step, the symbol of its fraction format
 * and the range of bars the drawing primitives are laid out on.
 */
public class UnitScale {
	private final double scale;
	private final char symbol;
	private final RangeSelector geometry;

	public UnitScale(double scale, char symbol, RangeSelector geometry) {
		this.scale = scale;
		this.symbol = symbol;
		this.geometry = geometry;
	}

	public double getScale() {
		return scale;
	}

	public char getSymbol() {
		return symbol;
	}

	public RangeSelector getGeometry() {
		return geometry;
	}
}
