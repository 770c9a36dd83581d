/*
 * Defines a fixed set of feed kinds as shared constants, each identified by a short code string
 * plus secure and active flags. Equality and hashing use only the code, so two instances with the
 * same code compare equal whatever their flags.
 */
package CVS.contract;

import java.util.Objects;

public class FeedType
{
	//
	// data
	//	
	private String code;
    private boolean secure;
    private boolean active;
	
	//
	// constants
	//
	public static final FeedType SERVER = new FeedType("SRV", true, true);
	public static final FeedType EQUITY = new FeedType("EQT", true, true);
	public static final FeedType YAHOO = new FeedType("YAH", true, true);
	
	//
	// constructor
	//
	FeedType(String code, boolean secure, boolean active)
	{
		this.code = code;
        this.secure = secure;
        this.active = active;
	}
	
	//
	// access members
	//
	public String getCode()
	{
		return code;
	}
	
    public boolean isActive()
    {
        return this.active;
    }
	//
	// override general methods
	//
	@Override
	public String toString()
	{
		return this.code;
	}
	
	@Override
	public boolean equals(Object other)
	{
		// A non-FeedType argument makes the cast throw, which is caught and answered as not equal.
		// A null argument passes the cast and is rejected by the null check.
		try
		{
			FeedType ft = (FeedType)other;
			if (ft == this)
			{
				return true;
			}
			else if (ft == null)
			{
				return false;
			}
			else
			{
				return this.code.equals(ft.code);
			}
		}
		catch (Throwable t)
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + Objects.hashCode(code);
		return result;
	}	
}
