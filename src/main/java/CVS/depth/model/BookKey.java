/*
 * Immutable lookup key for a depth book: a book mode, an enabled flag and a depth, compared field
 * by field, with the hash computed once on first use and reused.
 */
package CVS.depth.model;

import CVS.quotes.BookMode;

import java.util.Objects;

class BookKey
{
	private BookMode type;
	private boolean enabled;
	private int depth;

	private int hashCache;
	private boolean hashComputed;

	public BookKey(BookMode type, boolean enabled, int depth)
	{
		this.type = type;
		this.enabled = enabled;
		this.depth = depth;
	}

	public BookMode getType()
	{
		return this.type;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public int getDepth()
	{
		return this.depth;
	}

	/**
	 * A non-null argument of another class makes the cast throw, and the catch turns that into
	 * false instead of an exception.
	 */
	@Override
	public boolean equals(Object obj)
	{
		try
		{
			if (obj == null)
				return false;

			BookKey other = (BookKey) obj;
			return this.type == other.type && this.enabled == other.enabled &&
			       this.depth == other.depth;
		} catch (Throwable err)
		{
			return false;
		}
	}

	/**
	 * The cache holds because no field can change after construction; for example (mode, true, 10)
	 * gives the same value on every call.
	 */
	@Override
	public int hashCode()
	{
		if (!this.hashComputed)
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + Objects.hashCode(this.type);
			result = prime * result + Boolean.hashCode(this.enabled);
			result = prime * result + Integer.hashCode(this.depth);
			this.hashCache = result;
			this.hashComputed = true;
		}

		return this.hashCache;
	}
}
