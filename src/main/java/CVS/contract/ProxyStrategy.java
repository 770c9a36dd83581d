/*
 * Wraps a CountedWrapper, passing its instrument and count to the superclass and returning the
 * wrapper as both delegate and getUnderlying3.
 */
package CVS.contract;

class ProxyStrategy extends CountedWrapper implements WrappedContract2
{
	private ComContract delegate ; //wrapped contract
	
	ProxyStrategy(CountedWrapper wrapper)
	{
		super(wrapper.getInstrument(), wrapper.count()) ;
		this.delegate = wrapper ;
	}
	
	public ComContract getDelegate() {
		return delegate;
	}

	@Override
	public Contract getUnderlying3() 
	{
		return this.getDelegate() ;
	}
}
