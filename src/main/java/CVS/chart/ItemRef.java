package CVS.chart;

import CVS.modules.chart.primitives.Primitive;

import java.util.Objects;

/**
 *
 * Holds name of chart primitive + group (primitive).
 *
 */

public class ItemRef {

	String name;
	Primitive primitive;

	ItemRef(ChartPrimitivesManager owner, String name, Primitive primitive) {
		super();
		Objects.requireNonNull(owner);
		this.name = name;
		this.primitive = primitive;
	}

	String getName() {
		return name;
	}

	public Primitive getPrimitive() {
		return primitive;
	}

	/**
	 * True when the primitive holds no entries. Requires primitive to be non-null.
	 */
	final boolean isEmpty() {
		return primitive.getCount() == 0;
	}
}
