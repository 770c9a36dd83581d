/*
 * Holds fixed settings for `MemoryMonitor`: a 500 ms sample interval, a retention period of
 * 500*2*60 = 60000 ms, the log directory from `LogManager2`, and a history capacity derived from
 * these.
 */
package CVS.util;

import java.math.BigDecimal;
import java.util.Objects;

class MemoryMonitorConfig
{
	private long sampleIntervalMillis;
	private long retentionMillis;
	private String logDirectory;
	private int capacity;

	public MemoryMonitorConfig(MemoryMonitor owner)
	{
		Objects.requireNonNull(owner);
		logDirectory = LogManager2.getInstance().getCurrentDirectory();
		long millis = 500L;
		long millis2 = millis * 2 * 60;
		sampleIntervalMillis = millis;
		retentionMillis = millis2;
		capacity = computeCapacity(10);
	}

	/**
	 * With the defaults, 60000/500 = 120, 120*10 = 1200, 1200/100 = 12, and 12+100 = 112. The long
	 * division happens before the conversion to double, so rounding up changes nothing.
	 */
	private int computeCapacity(int paddingPercent)
	{
		// integer arithmetic on purpose: samples per retention period plus padding
		double capacity = getRetentionMillis() / getSampleIntervalMillis() * paddingPercent / 100L + 100L;
		BigDecimal capacityInt = new BigDecimal(capacity).setScale(0, BigDecimal.ROUND_UP);
		return capacityInt.intValue();
	}

	public long getSampleIntervalMillis()
	{
		return sampleIntervalMillis;
	}

	public long getRetentionMillis()
	{
		return retentionMillis;
	}

	public String getLogDirectory()
	{
		return logDirectory;
	}

	public int getCapacity()
	{
		return capacity;
	}

}
