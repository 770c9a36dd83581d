package CVS.chart;

/**
 * Alignment identifiers used to position a component horizontally
 * within the chart area.
 */
public enum Alignment2 {

	// Attaches a component to the left side of the chart area.

	LEFT,

	// Attaches a component to the right side of the chart area.

	RIGHT,

	// Centers a component within the chart area.

	CENTERED
}
