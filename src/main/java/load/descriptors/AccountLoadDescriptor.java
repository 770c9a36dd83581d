/*
 * Identifies an account to load, optionally with an ArmMode context, and compares by value when an
 * account is set. equals, hashCode and toString use the two fields, which are assigned only in the
 * constructor, so the cached text stays valid.
 */
package load.descriptors;

import CVS.orderentry2.AccountDescription;
import CVS.util.StringBuilderPool;

import java.util.Objects;

/**
 * Holds the information of what account to load.
 */
public class AccountLoadDescriptor
extends Descriptor
{
	/** Account ID */
	private AccountDescription account;
	
	/** Place order context */
	private ArmMode context;
	
	/** Cached string to be used on ToString */
	private String cachedText = null;
	
	
	public AccountLoadDescriptor(AccountDescription account)
	{
		// Same as passing a null context.
		this(account, null);
	}
	
	
    public AccountLoadDescriptor(AccountDescription account, ArmMode context)
	{
		super();
		this.account = account;
		this.context = context;
	}
	
    
    public AccountDescription getAccount()
    {
		return this.account;
	}

    
	public ArmMode getContext()
	{
		return this.context;
	}
	

	@Override
	public boolean equals(Object o)
	{
		if(o instanceof AccountLoadDescriptor)
		{
			AccountLoadDescriptor obj2 = (AccountLoadDescriptor)o;
			
			// With a null account this falls through to Descriptor, which does not override
			// equals, so only the same instance matches.
			if(account != null)
			{
				if(!account.equals(obj2.account))
					return false;
				
				// Contexts are enum values, so identity comparison is enough; null matches only
				// null.
				if(context != obj2.context)
					return false;
				
				return true;
			}
		}
		
		return super.equals(o);
	}
	
	
	@Override
    public int hashCode() 
	{
        final int prime = 31;
        int result = 1;

        // Objects.hashCode gives 0 for null, so with both fields null the result is 31. Equal
        // accounts with the same context give the same value.
        result = prime * result + Objects.hashCode(account) + Objects.hashCode(context);
        return result;
	}

    
	@Override
	public String toString() 
	{
		if(this.cachedText == null)
		{
			// The pooled builder is recycled after its text has been copied out by toString.
			StringBuilder sb = StringBuilderPool.borrow();
			{
				sb.append("AccountLoadDescriptor[account=");
				sb.append(this.account);
				sb.append(", context=");
				sb.append(this.context);
				sb.append("]");
				
				cachedText = sb.toString();
			}
			StringBuilderPool.recycle(sb);
		}
		return cachedText;
	}
}
