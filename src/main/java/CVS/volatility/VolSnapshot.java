/*
 * Holds the values of the seven chart series at one strike, together with the cursor's vertical
 * coordinate, in slots named like the panel's renderers and in the same order.
 */
package CVS.volatility;

import java.util.Objects;

class VolSnapshot {

	private double xCoord;
	private double yCoord;
	private String[] seriesNames;
	private double[] seriesValues;

	public VolSnapshot(VolatilityChartPanel owner, double xCoord, double yCoord) {
		super();
		Objects.requireNonNull(owner);
		this.xCoord = xCoord;
		this.yCoord = yCoord;
		seriesNames = new String[7];
		seriesNames[0] = "current";
		seriesNames[1] = "settlement";
		seriesNames[2] = "estimated_st";
		seriesNames[3] = "interpolated";
		seriesNames[4] = "diff_atm";
		seriesNames[5] = "diff_cls";
		seriesNames[6] = "estimated";
		seriesValues = new double[7];
	}

	public double getXCoord()
	{
		return xCoord;
	}

	public double getYCoord()
	{
		return yCoord;
	}

	public void setValue(String seriesName, double seriesValue)
	{
		for (int i=0; i<seriesNames.length; ++i) {
			// Names are compared by reference, so only the same string literals the panel uses
			// find a slot. An unknown name changes nothing here and reads NaN in getValue, while a
			// slot that was never set reads 0.0.
			if (seriesNames[i] == seriesName) {
				seriesValues[i] = seriesValue;
				break;
			}
		}
	}

	public double getValue(String seriesName)
	{
		for (int i=0; i<seriesNames.length; ++i) {
			if (seriesNames[i] == seriesName) {
				return seriesValues[i];
			}
		}
		return Double.NaN;
	}

}
