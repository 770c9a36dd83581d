/*
 * Identifies one stored version of an algo definition by its id, version label and timestamp. The
 * three values are set once at construction and never changed afterwards. This lets equals and
 * hashCode rely on them and lets the hash be computed only once.
 */
package CVS.K.algo;

import CVS.util.ErrorReporter;

import java.util.Objects;

public class AlgoDescriptor
{
	private String		id;
	private String		version;
	private long		timestamp;
	private int			cachedHash;
	private boolean		hashCached;

	public AlgoDescriptor( String id, String version, long timestamp )
	{
		this.id = id;
		this.version = version;
		this.timestamp = timestamp;
	}

	public String getId()
	{
		return this.id;
	}

	public String getVersion()
	{
		return this.version;
	}

	public long getTimestamp()
	{
		return this.timestamp;
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( obj == null )
		{
			return false;
		}

		if ( obj == this )
		{
			return true;
		}

		// The timestamp is compared first because it is the cheapest check; any exception thrown
		// by the comparison is reported and treated as not equal.
		if ( obj instanceof AlgoDescriptor )
		{
			try
			{
				AlgoDescriptor desc = (AlgoDescriptor)obj;
				if ( desc.getTimestamp() != this.timestamp )
				{
					return false;
				}
				if ( desc.getId().equals( this.id ) == false )
				{
					return false;
				}
				if ( desc.getVersion().equals( this.version ) == false )
				{
					return false;
				}
				return true;
			}
			catch ( Throwable ignore )
			{
				ErrorReporter.report( ignore, this.getClass(), "ALGO - check descriptor" );
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// The hash combines the same three fields that equals compares, so equal descriptors
		// always produce the same hash.
		if ( this.hashCached == false )
		{
			int h = 1;
			h = 31 * h + Objects.hashCode( this.id );
			h = 31 * h + Objects.hashCode( this.version );
			h = 31 * h + Long.hashCode( this.timestamp );
			this.cachedHash = h;
			this.hashCached = true;
		}
		return this.cachedHash;
	}
}
