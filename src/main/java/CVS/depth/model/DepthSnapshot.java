/*
 * Holds a copyable snapshot of depth data: a list of QuoteEntry rows plus summary figures, with
 * unset doubles held as NaN. copyFrom brings this snapshot in line with another under both
 * objects' locks, copying rows in place when the counts match and cloning them otherwise, then
 * marks this one valid and the source invalid. fullCopy decides whether the counts, depths, level
 * totals and trade count are copied along with the prices and volumes. onSyncStart and onSyncEnd
 * are empty hooks called around the copy.
 */
package CVS.depth.model;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

class DepthSnapshot extends LifecycleObject
{
	public ObjectList levels;
	public boolean flag;
	public double spread;
	public long timestamp;
	public double bestBid;
	public double high;
	public double low;
	public double close;
	public double last;
	public double average;
	public double total;
	public int bidCount;
	public int askCount;
	public int bidDepth;
	public int askDepth;
	public int bidLevels;
	public int askLevels;
	public int tradeCount;
	public long bidVolume;
	public long askVolume;
	public boolean valid;

	// ==================================
	boolean fullCopy = true;

	// ======================================
	public DepthSnapshot()
	{
		// The doubles start as NaN, so an unfilled snapshot can be told apart from a real zero;
		// the integer and long fields start at 0.
		this.levels = new ObjectList();
		this.bestBid = Double.NaN;
		this.spread = Double.NaN;
		this.high = Double.NaN;
		this.low = Double.NaN;
		this.close = Double.NaN;
		this.last = Double.NaN;
		this.average = Double.NaN;
		this.total = Double.NaN;
	}

	// ======================================
	@Override
	public void release()
	{
		if (this.isReleased2())
			return;

		this.levels.release();
		super.release();
	}

	// ======================================
	public void invalidate()
	{
		this.valid = false;
	}

	// ======================================
	public void onSyncEnd()
	{
	}

	// ======================================
	public void onSyncStart()
	{
	}

	// ======================================
	public void validate()
	{
		this.valid = true;
	}

	// ======================================
	public boolean isValid()
	{
		return this.valid;
	}

	// ======================================
	public void copyFrom(DepthSnapshot snapshot)
	{
		// A null or released source is ignored, and this snapshot's validity stays as it was.
		if (snapshot == null || snapshot.isReleased2())
			return;

		// Locks the source and then this snapshot, so neither changes during the copy.
		synchronized (snapshot)
		{
			synchronized (this)
			{
				// The source is marked invalid and this one valid; onSyncStart is called on this
				// snapshot and onSyncEnd on the source.
				snapshot.invalidate();
				this.onSyncStart();

				try
				{
					// With equal sizes each row is copied into the existing entry, which keeps the
					// row objects; for example 5 rows into 5 are copied in place, while 5 rows
					// into 7 clear the list and append 5 clones.
					if (this.levels.size() == snapshot.levels.size())
					{
						for (int i = 0; i < snapshot.levels.size(); i++)
						{
							QuoteEntry item = (QuoteEntry) snapshot.levels
							                  .get(i);
							((QuoteEntry) this.levels.get(i)).copyFrom(item);
						}
					} else
					{
						this.levels.clear();
						for (int i = 0; i < snapshot.levels.size(); i++)
						{
							QuoteEntry item = (QuoteEntry) ((QuoteEntry) snapshot.levels.get(i)).clone();
							this.levels.add(item);
						}
					}

					if (this.fullCopy)
					{
						this.spread = snapshot.spread;
						this.bestBid = snapshot.bestBid;
						this.timestamp = snapshot.timestamp;
						this.high = snapshot.high;
						this.low = snapshot.low;
						this.close = snapshot.close;
						this.last = snapshot.last;
						this.average = snapshot.average;
						this.total = snapshot.total;
						this.bidCount = snapshot.bidCount;
						this.askCount = snapshot.askCount;
						this.bidDepth = snapshot.bidDepth;
						this.askDepth = snapshot.askDepth;
						this.bidLevels = snapshot.bidLevels;
						this.askLevels = snapshot.askLevels;
						this.tradeCount = snapshot.tradeCount;
						this.bidVolume = snapshot.bidVolume;
						this.askVolume = snapshot.askVolume;
						this.flag = snapshot.flag;
					} else
					{
						this.spread = snapshot.spread;
						this.bestBid = snapshot.bestBid;
						this.timestamp = snapshot.timestamp;
						this.high = snapshot.high;
						this.low = snapshot.low;
						this.close = snapshot.close;
						this.last = snapshot.last;
						this.average = snapshot.average;
						this.total = snapshot.total;
						this.bidVolume = snapshot.bidVolume;
						this.askVolume = snapshot.askVolume;
						this.flag = snapshot.flag;
					}
				} catch (Throwable err)
				{
					ErrorReporter.report(err, this.getClass(),
					                     "PL Data Layer: update from another layer");
				}

				// Validation runs even after a reported failure, so this snapshot is marked valid
				// with whatever was copied.
				this.validate();
				snapshot.onSyncEnd();
			}
		}
	}
}
