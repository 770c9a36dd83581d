/*
 * Computes the start and stop time bounds of a history entry as DateTime values. For realtime
 * entries the times come straight from the descriptor. For any other mode they come from the date
 * values stored for the "Start Time" and "Stop Time" parameters of the descriptor's parameter set.
 */
package CVS.H.chart.history;

import CVS.util.DateTime;
import CVS.algo.RunMode;

import qst.trading.params.ParamsSet;
import qst.trading.params.ValueDate;

public class HistoryBounds {

	static public DateTime startBound(HistoryEntry entry) {
		// A null entry yields a null bound before any descriptor lookup.
		if(entry == null)
			return null;

		ParamsSet ps = null;
		ValueDate vd = null;
		DateTime b = null;

		if(entry.getMode() == RunMode.REALTIME) {
			b = new DateTime(entry.getDescriptor().getStartTime());
		} else {
			ps = entry.getDescriptor().getParams();
			// The value stored under this parameter is cast to ValueDate, and its date is
			// converted through its millisecond time.
			vd = (ValueDate)entry.getDescriptor().getValues().get(ps.param("Start Time"));
			b = new DateTime(vd.value().getTime());
		}

		return b;
	}

	static public DateTime stopBound(HistoryEntry entry) {
		if(entry == null)
			return null;

		ParamsSet ps = null;
		ValueDate vd = null;
		DateTime b = null;

		if(entry.getMode() == RunMode.REALTIME) {
			b = new DateTime(entry.getDescriptor().getStopTime());
		} else {
			ps = entry.getDescriptor().getParams();
			vd = (ValueDate)entry.getDescriptor().getValues().get(ps.param("Stop Time"));
			b = new DateTime(vd.value().getTime());
		}

		return b;
	}
}
