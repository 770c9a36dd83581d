package CVS.positions.monitor;

import CVS.util.ObjectComparator;
import CVS.volatility.TickOffset;

/**
 * Orders tick offsets by their value, ascending: the farthest minus offset first, the farthest
 * plus offset last.
 */
class ValueComparator implements ObjectComparator
// ----------------------------------------------
{
		@Override
		public int compare(Object a, Object b)
// -----------------------------------
		{
				return Integer.compare(((TickOffset) a).getValue(), ((TickOffset) b).getValue());
		}
}
