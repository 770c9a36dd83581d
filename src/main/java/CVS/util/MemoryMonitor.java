/*
 * Collects memory samples into a `MemoryHistory` and appends them to a tab-separated file named
 * after the maximum heap in megabytes. The constructor writes a header line, then schedules the
 * sampler every sample interval and the `ClosingTask` every retention period on the default timer
 * group. `stop` writes pending samples before cancelling both tasks; `dispose` only cancels and
 * drops references.
 */
package CVS.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MemoryMonitor
{
	private MemoryHistory history;
	private MemoryUsageSampler sampler;
	private ClosingTask csvSink;
	private File csvFile;
	private MemoryMonitorConfig config;

	public MemoryMonitor()
	{
		config = new MemoryMonitorConfig(this);
		history = new MemoryHistory(this, config.getCapacity());
		sampler = new MemoryUsageSampler(this, history);
		csvSink = new ClosingTask(this);
		// Divides by 1024*1024 with truncation, so a 512 MiB maximum heap gives
		// "GUI_mem_512M.csv".
		String mb = String.valueOf(MemoryTool.getMaxMemory() / 1048576L);
		csvFile = new File(config.getLogDirectory() + File.separator + "GUI_mem_" + mb + "M.csv");
		// The file is opened in append mode, so each new monitor adds another header line to an
		// existing file.
		writeHeader();
		TimerGroup group = TimerRegistry.getInstance().getDefaultGroup();
		group.scheduleRepeating(sampler, 0L, config.getSampleIntervalMillis());
		group.scheduleRepeating(csvSink, 0L, config.getRetentionMillis());
	}

	public void dispose()
	{
		history = null;
		sampler.cancelSafely();
		csvSink.cancelSafely();
		csvFile = null;
		config = null;
	}

	public void stop()
	{
		flushToFile();
		sampler.cancel();
		csvSink.cancel();
		dispose();
	}

	/**
	 * Takes the text and clears the history under its lock, so samples added later go into the
	 * next batch; nothing is written when slot 0 is empty.
	 */
	final void flushToFile()
	{
		boolean hasData = false;
		String s = null;
		synchronized (history)
		{
			hasData = history.get(0) != null;
			s = history.toString();
			history.clear();
		}

		if (hasData && s != null)
		{
			try
			{
				FileWriter writer = new FileWriter(csvFile, true);
				try
				{
					writer.write(s);
				}
				finally
				{
					writer.close();
				}
			}
			catch (IOException x)
			{
				ErrorReporter.report(x, getClass());
			}
		}
	}

	private void writeHeader()
	{
		try
		{
			FileWriter writer = new FileWriter(csvFile, true);
			BufferedWriter bw = new BufferedWriter(writer);
			try
			{
				bw.write("Date\tTime\tUsed memory\tFree memory\n");
			}
			finally
			{
				bw.close();
				writer.close();
			}
		}
		catch (IOException x)
		{
			ErrorReporter.report(x, getClass());
		}
	}

}
