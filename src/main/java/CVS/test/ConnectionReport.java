/*
 * Collects the navigation error from a connection test plus an ordered list of key/value findings.
 * Entries are created lazily on the first add. A lookup returns the first entry with a matching
 * key, and toString renders the error followed by ", key=value" for each entry. After release,
 * additions are ignored and lookups return null.
 */
package CVS.test;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.StringBuilderPool;

import com.teamdev.jxbrowser.net.NetError;

public class ConnectionReport extends LifecycleObject
{
	private ObjectList entries;
	private NetError netError;

	public ConnectionReport(NetError netError)
	{
		this.netError = netError;
		entries = null;
	}

	@Override
	public synchronized void release()
	{
		if(isReleased())
			return;
		if(entries != null)
		{
			entries.release();
			entries = null;
		}
		super.release();
	}

	public NetError getNetError()
	{
		return(netError);
	}

	public synchronized void addEntry(String key, String value)
	{
		// Entries added after release are dropped without any error.
		if(isReleased())
			return;
			
		if(entries == null)
			entries = new ObjectList(1);

		ReportEntry e = new ReportEntry(this);
		e.key = key;
		e.value = value;
		entries.add(e);
	}

	public synchronized String getEntry(String key)
	{
		String s = null;

		if((key == null) || (entries == null))
			return(s);

		for(int i=0; i<entries.size(); i++)
		{
			ReportEntry e = (ReportEntry) entries.get(i);
			// Keys can repeat, for example exc written by several steps, and only the earliest
			// value is returned.
			if(e.key.equals(key))
				return(e.value);
		}

		return(s);
	}
	
	@Override
	public synchronized String toString()
	{
		StringBuilder sb = StringBuilderPool.borrow();

		sb.append(netError);

		if(entries != null)
		{
			for(int i=0; i<entries.size(); i++)
			{
				ReportEntry e = (ReportEntry) entries.get(i);
				sb.append(", ");
				sb.append(e.key);
				sb.append("=");
				sb.append(e.value);
			}
		}

		String s = sb.toString();
		StringBuilderPool.recycle(sb);
		return s;
	}
}
