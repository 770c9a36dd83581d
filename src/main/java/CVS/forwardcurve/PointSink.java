package CVS.forwardcurve;

import CVS.contract.Contract;

/**
 *	Defines a collector for points extracted from sources.
 */
public interface PointSink
{
	/**
	 *	Adds a new point to the series this sink provides data for.
	 *
	 *	@param contract		Contract for which this point is added.
	 *	@param value		Value of this point.
	 *	@param displayTime	Time shown in the text of this point.
	 */
	public void addPoint(Contract contract, double value, long displayTime);
}
