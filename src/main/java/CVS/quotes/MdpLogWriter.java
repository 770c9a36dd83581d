/*
 * Background thread that drains an MdpLog's queue of lines, writing them and flushing once per
 * non-empty batch, then sleeping 100 ms. After more than a minute without addLine, it removes its
 * log from the registry, which in turn finishes this thread.
 */
package CVS.quotes;

import CVS.collections.Queue2;
import CVS.util.WorkerThread;

class MdpLogWriter extends WorkerThread {

	private Queue2 queue;

	private String name;

	private long lastWriteTime;

	final MdpLog log;

	public MdpLogWriter(MdpLog log, String name) {
		super(name + " Logger");
		if (log == null) {
			throw new NullPointerException();
		}
		this.log = log;

		this.name = name;
		this.queue = new Queue2();

		lastWriteTime = System.currentTimeMillis();
	}

	@Override
	public void markFinished()
	{
		if (isFinished())
		{
			return;
		}

		// Drains what is left before destroying the queue, so lines added before shutdown still
		// reach the file.
		int flushCount = 0;
		String nextLine = null;
		while ((nextLine = (String) queue.pop()) != null)
		{
			log.write(nextLine);
			flushCount++;
		}

		if (flushCount > 0)
		{
			log.flush();
		}

		queue.destroy();

		super.markFinished();
	}

	@Override
	public void doWork()
	{
		long STOP_THRESHOLD = 1000 * 60;
		long sleep = 100;
		long now;

		while (!isFinished())
		{
			int flushCount = 0;
			String nextLine = null;
			while ((nextLine = (String) queue.pop()) != null)
			{
				log.write(nextLine);
				flushCount++;
			}

			if (flushCount > 0)
			{
				log.flush();
			}

			try
			{
				Thread.sleep(sleep);
			}
			catch (Throwable t)
			{
				// An interrupted sleep ends the loop without draining the remaining lines.
				return;
			}

			now = System.currentTimeMillis();

			if (now - lastWriteTime > STOP_THRESHOLD)
			{
				// removeLog runs on this thread and calls markFinished, so the loop condition then
				// ends the work.
				MdpLog.removeLog(name);
			}
		}
	}

	public void addLine(String line)
	{
		this.lastWriteTime = System.currentTimeMillis();
		queue.push(line);
	}
}
