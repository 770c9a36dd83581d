/*
 * Pairs upper and lower buckets with deviation results; the constructor only checks that the
 * position is non-null and keeps nothing.
 */
package CVS.deviations.table;

import java.util.Objects;

class OrderPair
{
	OrderPair(PositionItem position)
	{ Objects.requireNonNull(position); }

	public OrderBucket upperBuckets;
	public OrderBucket lowerBuckets;
	public CVS.deviation.DeviationResult upperBounds;
	public CVS.deviation.DeviationResult lowerBounds;
}
