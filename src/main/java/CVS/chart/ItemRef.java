/*
 * Pairs a name with a ChartRefresher for a ChartPrimitivesManager; the owner is only checked for
 * null and is not stored.
 */
package CVS.chart;

import CVS.charts.primitives.ChartRefresher;

import java.util.Objects;

/**
 *
 * Holds name of chart primitive + group (primitive).
 *
 */

public class ItemRef {

	String name;
	ChartRefresher primitive;

	ItemRef(ChartPrimitivesManager owner, String name, ChartRefresher primitive) {
		super();
		Objects.requireNonNull(owner);
		this.name = name;
		this.primitive = primitive;
	}

	String getName() {
		return name;
	}

	public ChartRefresher getPrimitive() {
		return primitive;
	}

	/**
	 * True when the refresher reports zero primitives.
	 */
	final boolean isEmpty() {
		return primitive.getPrimitiveCount() == 0;
	}
}
