/*
 * Holds a deviation key and tick offset cells; the constructor only rejects a null position.
 */
package CVS.deviations.table;

import java.util.Objects;

class OrderBucket
{
	OrderBucket(PositionItem position)
	{ Objects.requireNonNull(position); }

	public CVS.deviation.DeviationKey2 model;
	public CVS.volatility.TickOffset[] cells	;
}
