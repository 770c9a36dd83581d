package CVS.options.pricing;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;

import java.util.HashSet;

/**
 * Implements the option filtering helpers for the Option Watermark panel.
 */
public class OptionFilter 
{
	/** Singleton instance. */
	
	private static volatile OptionFilter instance = null;

	/** 
	 * Returns the singleton instance.
	 * @return the singleton instance.
	 */
	
	public static OptionFilter getInstance()
	{
		// Double-checked locking: the unlocked check skips the lock once the instance exists, and
		// the volatile field makes a fully built instance visible to other threads.
		if( instance == null)
			synchronized( OptionFilter.class)
				{
					// Checked again under the lock because another thread may have created the
					// instance between the first check and taking the lock.
					if( instance == null)
						instance = new OptionFilter();
				}
				
		return instance;
	}

	/** Constructor. */
	
	private OptionFilter()
	{
		
	}
	
	/**
	 * Checks to see if a given set of contracts contains any options for which the underlying is
	 * part of the set.
	 * @param set the set to be checked.
	 * @return true if the set contains options that also have their underlying in the set.
	 */
	
	public boolean hasOptionsWithUnderlying( ObjectListView set)
	{
		boolean result = false;
		
		try
		{
			// Holds underlyings already searched for and not found, so each distinct underlying is
			// looked up in the set only once.
			HashSet guids = new HashSet( 0);
			ContractFactory factory = ContractFactory.getInstance();

			for( Contract contract: (Iterable<Contract>) set)
			{
				if( !factory.isOption( contract))
					continue;
				
				Contract underlying = factory.asOption( contract).getUnderlying();
				
				if( guids.contains( underlying))
					continue;
					
				// Search by equality; one option whose underlying is in the set settles the
				// answer.
				if( set.indexOfEqual( underlying) >= 0)
					{
						result = true;
						break;
					}
					
				guids.add( underlying);
			}
				
			guids.clear();
		}
		catch( Throwable t)
		{
			// Any failure is reported and false is returned, since result only becomes true right
			// before the loop exits.
			ErrorReporter.report( t, getClass(), "WI - are options with underlying in set");
		}
		
		return result;
	}
	
	/**
	 * Filters out the options if the underlying instrument is also part of the input set.
	 * @param set the set to be filtered.
	 * @return the filtered set.
	 */
	
	public ObjectList removeOptionsWithUnderlying( ObjectListView set)
	{
		ObjectList result = new ObjectList();
		
		try
		{
			// Holds underlyings already known to be absent from the set, so repeated underlyings
			// skip the search.
			HashSet guids = new HashSet( 0);
			ContractFactory factory = ContractFactory.getInstance();

			for( Contract contract: (Iterable<Contract>) set)
				if( factory.isOption( contract))
					{
						Contract underlying = factory.asOption( contract).getUnderlying();
					
						// The underlying was already found absent, so the option is kept without
						// searching again.
						if( guids.contains( underlying))
							{
								result.add( contract);
								continue;
							}
							
						// Options whose underlying is in the set are dropped; non-options are
						// always kept, and input order is preserved.
						if( set.indexOfEqual( underlying) < 0)
							{
								guids.add( underlying);
								result.add( contract);
							}
					}
				else
					result.add( contract);
					
			guids.clear();
		}
		catch( Throwable t)
		{
			// On failure the list built so far is returned, not the whole input.
			ErrorReporter.report( t, getClass(), "WI - remove options with underlying in set");
		}
		
		return result;
	}
	
	/**
	 * Checks to see if the number of input instruments contains at least an option.
	 * @param set the input instruments.
	 * @return true if the instruments collection contains at least one option.
	 */
	
	public boolean hasOptionsIn( ObjectListView set)
	{
		boolean result = false;
		
		try
		{
			ContractFactory factory = ContractFactory.getInstance();
		
			for( Contract instrument: (Iterable<Contract>) set)
				if( factory.isOption( instrument))
					{
						result = true;
						break;
					}
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - are options in set");
		}
		
		return result;
	}
	
	/**
	 * Extracts the non-option contract details from the input set, leaving in place, the order
	 * of the instruments.
	 * @param set the input instruments.
	 * @return the subset of instruments that are not option contracts.
	 */
	
	public ObjectList extractNonOptions( ObjectListView set)
	{
		ObjectList result = new ObjectList();
		
		try
		{
			ContractFactory factory = ContractFactory.getInstance();
		
			for( Contract instrument: (Iterable<Contract>) set)
				if( !factory.isOption( instrument))
					result.add( instrument);
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - remove options from set");
		}
		
		return result;
	}
	
	/**
	 * Extracts the option contract details from the input contracts set, leaving in place, the order
	 * of the instruments.
	 * @param set the contracts collection.
	 * @return the subset of the contract details that are options.
	 */
	
	public ObjectList extractOptions( ObjectListView set)
	{
		ObjectList result = new ObjectList();
		
		try
		{
			ContractFactory factory = ContractFactory.getInstance();
		
			// The value returned by asOption is added, not the original contract.
			for( Contract instrument: (Iterable<Contract>) set)
				if( factory.isOption( instrument))
					result.add( factory.asOption( instrument));
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - extract options from instruments set");
		}
		
		return result;
	}
	
	/**
	 * Determines the list of options for a given underlying.
	 * @param instrument the underlying.
	 * @param options the options set.
	 * @return the set of options for the given underlying.
	 */
	
	public ObjectList determineOptionsForUnderlying( Contract instrument, ObjectListView options)
	{
		ObjectList filtered = new ObjectList( 0);
		
		try
		{
			ContractFactory factory = ContractFactory.getInstance();
			
			// Only futures are treated as underlyings; any other instrument yields an empty list.
			if( !factory.isFuture( instrument))
				return filtered;
				
			for( Contract contract: (Iterable<Contract>) options)
				if( factory.isOption( contract))
					{
						ContractDetails option = factory.asOption( contract);
						
						if( option.getUnderlying().equals( instrument))
							filtered.add( option);
					}
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - determine options for underlying");
		}
		
		return filtered;
	}
	
	/**
	 * Converts a given set of contract details to an <code>ObjectList</code> containing the 
	 * corresponding instruments as a base class.
	 * @param details the contract details that will be placed in the <code>ObjectList</code>.
	 * @return the list of contract details as <code>Contract</code> instances.
	 */
	
	public ObjectList asInstruments( ObjectListView details)
	{
		// Each element must be both ContractDetails and Contract; with no try block, a failed cast
		// reaches the caller.
		ObjectList instruments = new ObjectList( details.size());
		
		for( ContractDetails option: (Iterable<ContractDetails>) details)
			instruments.add( (Contract) option);
			
		return instruments;
	}
	
	/**
	 * Removes the instruments that have the market values as <code>NaN.
	 * @param instruments the instruments to be checked.
	 * @param store provides the price information for the given instruments.
	 * @return the filtered list of instruments.
	 */
	
	public ObjectList excludeNaNInstruments( ObjectListView instruments, PriceStore store)
	{
		ObjectList result = new ObjectList();
		
		// No try block here, so exceptions from the store reach the caller.
		for( Contract instrument: (Iterable<Contract>) instruments)
			if( !Double.isNaN( store.getAdjustedPrice( instrument)))
				result.add( instrument);
				
		return result;
	}
	
	/**
	 * Removes the options that have the volatility as <code>NaN.
	 * @param options the options to be checked.
	 * @param store provides the volatility information for the options.
	 * @return the filtered list of options.
	 */
	
	public ObjectList excludeNaNOptions( ObjectListView options, PriceStore store)
	{
		ObjectList result = new ObjectList();
		
		for( ContractDetails option: (Iterable<ContractDetails>) options)
			if( !Double.isNaN( store.getAdjustedVolatility( option)))
				result.add( option);
				
		return result;
	}

	/**
	 * Computes the set difference between two contract set: previous minus current.
	 * @param previous the previous set.
	 * @param current the newer set.
	 * @return the set difference between the previous and the current sets.
	 */
	
	public ObjectList subtractSets( HashSet previous, HashSet current)
	{
		ObjectList result = new ObjectList();
		
		// Result order follows HashSet iteration order, which is unspecified.
		for( Contract contract: (HashSet<Contract>) previous)
			if( !current.contains( contract))
				result.add( contract);
				
		return result;
	}
	
	/**
	 * Converts the input set of contract details into a <code>HashSet</code>.
	 * @param input the input collection of contract details.
	 * @return the contract details input collection as a hash set.
	 */
	
	public HashSet toHashSet( ObjectListView input)
	{
		HashSet set = new HashSet();
		
		// Duplicates collapse according to the contracts' equals and hashCode.
		for( Contract contract: (Iterable<Contract>) input)
			set.add( contract);
		
		return set;
	}
}
