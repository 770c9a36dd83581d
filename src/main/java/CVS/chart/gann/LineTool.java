/*
 * Trend-line variant whose only drawn primitive is a single PathLine named "Line", with an editor
 * built from the tool's properties under a localized title.
 */
package CVS.chart.gann;

import CVS.i18n.Messages;
import CVS.charts.primitives.ChartContainer;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.drawing.PathLine;
import CVS.util.ErrorReporter;

public class LineTool extends TrendLinePrimitive {

	

	public LineTool(String name, ChartContainer storage) {
		super(name, storage);
	}



	@Override
	protected void createPrimitives() {


		// Any failure while building the line, errors included, is reported through ErrorReporter
		// rather than thrown to the caller.
		try {
			
			PathLine primitive;

			primitive = new PathLine(this, "Line", getStickMode(), getValueMode());
			addPrimitive(primitive);


		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"Build Components Set");
		}

	}



	@Override
	public PrimitivePropertiesDialog createEditor() {
		return new PrimitivePropertiesDialog(Messages.getMessage("Charts",
				"id_arrow_properties"), getProperties());
	}

}
