package CVS.charts.primitives;

import CVS.chart.drawing.HandledPoint;
import CVS.chart.gann.AbstractPrimitive;

import java.awt.Component;

/**
 * An interface through which drawing primitives interact with the chart that holds them.
 */
public interface ChartContainer extends ErrorReporter{

	Component getComponent();
	
	/**
	 * Gives primitives the conversions between values and pixels for this chart.
	 */
	Coordinates getCoordinates();

	void addPrimitive(AbstractPrimitive primitive);
	
	boolean isEditing();
	
	/**
	 * Handled points are added and removed separately from the primitives they belong to.
	 */
	void addHandledPoint(HandledPoint point);
		
	void removeHandledPoint(HandledPoint point);

	void removePrimitive(AbstractPrimitive primitive);

	/**
	 * Called by a primitive when its mode changes.
	 */
	void modeChanged(byte mode, String name);

	/**
	 * Called by a primitive after its properties were edited.
	 */
	void attach(AbstractPrimitive primitive);
}
