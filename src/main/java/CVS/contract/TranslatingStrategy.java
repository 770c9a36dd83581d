/*
 * Wraps a strategy, taking its instrument, legs and category, and returns that source from
 * getUnderlying3. On the first request for legs or outrights it builds a cached list in which each
 * non-OTC contract enabled in OtcManager is replaced by the contract the manager creates. When
 * creation returns null, the original is kept. Any error is reported and the source's own list is
 * returned. release frees both caches.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

/**
 * Used for translating regular strategies for use with the OMS
*/
public class TranslatingStrategy extends Strategy implements WrappedContract2
{
	private Strategy source ;
	private ObjectList resolvedContracts ; //view on resolved versions of legs
	private ObjectList resolvedOutrights ; //view on resolved versions of outright
	
	TranslatingStrategy(Strategy source)
	{
		super((Instrument)source.getInstrument(), 
				source.getLegs(), source.getCategory());
		this.source = source ;
	}
	
	@Override
	public void release()
	{
		// Repeated calls return at once after the first release.
		if(super.isReleased2())
			return ;
		
		if(resolvedContracts != null)
		{
			resolvedContracts.release() ;
			resolvedContracts = null ;
		}
		
		if(resolvedOutrights != null)
		{
			resolvedOutrights.release() ;
			resolvedOutrights = null ;
		}
		
		super.release() ;
	}
	
	@Override
	public Contract getUnderlying3() {
		return source;
	}
	
	@Override
	public ObjectListView getLegs()
	{
		ObjectListView legs2 = source.getLegs() ;
		ObjectListView result = legs2 ;
		try{
		// The list is built once; later calls return a view of the same list, so later changes to
		// the source's legs are not picked up.
		if(resolvedContracts == null)
		{
			ObjectList built = new ObjectList(legs2.size()) ;
			ContractFactory factory = ContractFactory.getInstance() ;
			OtcManager manager = OtcManager.getInstance() ;
			for(int i = 0 ; i< legs2.size() ; i++)
			{
				Contract leg = (Contract)legs2.get(i) ;
				Contract temp = null ;
				// An OTC leg is kept as is, and so is one the manager is not enabled for. Only the
				// remaining legs go through createContract.
				if(!factory.isOtc(leg) && manager.isEnabledFor(leg))
				{
					temp = (Contract)manager.createContract(leg) ;
				}
				if(temp != null)
				{
					built.add(temp) ;
				}
				else
					built.add(leg) ;
			}
			resolvedContracts = built ;
		}
		
			result = this.resolvedContracts.getView() ;
		}
		catch(Throwable error)
		{
			// If the error comes before the cache is assigned, it stays null and the next call
			// tries again. This call returns the source's legs.
			ErrorReporter.report(error, this.getClass(), "OTC - regular strategy - get contracts") ;
		}
		return result;
	}
	
	

	@Override
	public ObjectListView getOutrights()
	{
		ObjectListView outright2 = source.getOutrights() ;
		ObjectListView result = outright2 ;
		
		try{
			if(this.resolvedOutrights == null)
			{
				ObjectList built = new ObjectList(outright2.size()) ;
				
				
				ContractFactory factory = ContractFactory.getInstance() ;
				OtcManager manager = OtcManager.getInstance() ;
				for(int i = 0 ; i< outright2.size() ; i++)
				{
					Contract orig = (Contract)outright2.get(i) ;
					Contract temp = null ;
					
					if(!factory.isOtc(orig) && manager.isEnabledFor(orig))
					{
						temp = (Contract)manager.createContract(orig) ;
					}
					
					if(temp != null)
					{
						built.add(temp) ;
					}
					else
						built.add(orig) ;
				}
				this.resolvedOutrights = built ;
			}
			// Builds just like getLegs, but caches the result separately in resolvedOutrights.
			result = resolvedOutrights.getView() ;
		}
		catch(Throwable error)
		{
			ErrorReporter.report(error, this.getClass(), "OTC - regular strategy - get outrights") ;
		}
		return result ;
	}
}
