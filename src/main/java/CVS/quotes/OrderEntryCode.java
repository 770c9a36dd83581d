/*
 * Pairs an exchange kind with a code value and derives a key from both, and that key alone decides
 * equality, hashing and the string form.
 */
package CVS.quotes;

import java.util.Objects;

/**
 * Represents an order entry code.
 * 
 *
 */
public class OrderEntryCode 
{
	private ExchangeKind type;
	private String value;
	private String key;
	
	public OrderEntryCode( ExchangeKind type, String key )
	{
		this.type = type;
		this.value = key;
		
		// For example, kind CQG and value "123" give the key "CQG_123"; a null type throws
		// NullPointerException here.
		this.key = type.toString() + "_" + key;
	}
	
	public ExchangeKind getType() { return type; }
	public String getValue() { return value; }
	@Override
	public String toString() { return key; }
	
	/**
	 * Primarily used to check OrderEntryCodes against each other.
	 */
	@Override
	public boolean equals( Object o )
	{
		if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        
        OrderEntryCode that = (OrderEntryCode)o;
        
        return Objects.equals( this.toString(), that.toString() );
	}

	
	@Override
	public int hashCode() 
	{
        return Objects.hashCode( toString() );
	}
}
