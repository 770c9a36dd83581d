/*
 * Collects the distinct strategy categories available for one security, as an executable unit of
 * work. execute looks up the security's strategies in the options cache reached through the quote
 * handler, passes each one through matchesFilter, and records the category of each match once.
 * getStrategies then exposes the collected categories as a view. release releases that list and
 * clears the references, so results must be read before release is called.
 */
package CVS.contractview;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.quotes.ServiceLocator;
import CVS.util.Executable;

import java.util.Objects;

class ContractStrategyCollector extends LifecycleObject implements Executable {

	//////////////////////////////////////////////////////////////
	// INSTANCE VARIABLES
	
	private Security contract;
	private StrategyLegFilter legFilter;
	private ObjectList strategies;
	
	//////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	
	public ContractStrategyCollector(StrategyRefreshTask theowner, Security thecontract, StrategyLegFilter theLegFilter)
	{
		super();

		Objects.requireNonNull(theowner);

		contract = thecontract;
		legFilter = theLegFilter;
		strategies = new ObjectList(2);
	}

	@Override
	public void release()
	{
		// A second release returns here, so the strategy list is never released twice.
		if (isReleased())
		{
			return;
		}

		strategies.release();

		contract = null;
		legFilter = null;
        super.release();
	}

	/// GETTERS
	
        /** Gets the list of strategies.
          */
        
	public ObjectListView getStrategies()
	{
		return strategies.getView();
	}
	
    //////////////////////////////////////////////////////////////
    // METHODS
    
	@Override
	public void execute()
	{
		// A null or empty result leaves the collected list empty, and getStrategies then returns
		// an empty view.
		ObjectListView theserats = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache().getStrategiesForSymbol(contract);
		
		if ( (theserats == null) ||(theserats.size()==0))
		{
			return;
		}
		
		for (int i=0;i<theserats.size();i++)
		{
			Strategy sub = (Strategy)theserats.get(i);

            if (this.matchesFilter(sub)) {
            	// Add if the strategy doesnt already exist

	            	StrategyType stratType = sub.getCategory();
	
					// Keeps categories distinct, in order of first appearance. For example, three
					// strategies of categories A, B, A leave the list as A, B.
					if (strategies.indexOf(stratType)<0) {
						strategies.add(stratType);
					}
            }
        }
	}
	
        /**
         * A null filter accepts every strategy. Each filter value has its own branch, and a value
         * with no branch is rejected at the end.
         */
        private boolean matchesFilter(Strategy strategy)
        {
        	if (legFilter == null) {
        		return true;
        	}
        	
        	ContractFactory fact = ContractFactory.getInstance();
        	
        	if (legFilter == StrategyLegFilter.FIRST_LEG_IS_FUTURES) {
        		// Bundles are rejected before any leg is read. After that, only the first leg's
        		// type decides, and the other legs are not inspected.
        		if (Strategies.isBundle(strategy)	) {
        			return false;
        		}
        		
        		if (fact.isFuture ((Contract) strategy.getLegs().first())	) {
        			return true;
        		}
        		
        		return false;
        	}
        	else if (legFilter == StrategyLegFilter.FIRST_LEG_IS_OPTIONS) {
        		if (Strategies.isBundle(strategy)	) {
        			return false;
        		}
        		
        		if (fact.isOption ((Contract) strategy.getLegs().first())	) {
        			return true;
        		}
        		
        		return false;
        	}
        	else if (legFilter == StrategyLegFilter.LEGS_ARE_FUTURES_OR_PACKS)
        	{
        		ObjectListView legs = strategy.getLegs();
        		
        		// Strategies with no legs are rejected before first() is used.
        		if (legs.size() == 0) {
        			return false;
        		}
        		
        		Contract firstLeg = (Contract)legs.first();
        		
        		// The first leg must be on this security, either directly or as the first leg of a
        		// nested strategy. Both checks compare by identity, not equality. For example, a
        		// spread of packs passes if its first pack's first leg is on the security.
        		if (firstLeg.getInstrument() != contract) {
        			if (!fact.isStrategy(firstLeg)) {
        				return false;
        			}
        			
        			Contract subFirstLeg = (Contract)fact.asStrategy(firstLeg).getLegs().first();
        			
        			if (subFirstLeg == null || subFirstLeg.getInstrument()!=contract)
        			{
        				return false;
        			}
        		}
        		
        		// Every leg must be a future or a nested strategy. The legs inside a nested
        		// strategy are not checked here.
        		for (int i=0;i<legs.size();i++) {
        			Contract leg = (Contract)legs.get(i);
        			
        			if (!fact.isFuture(leg) && !fact.isStrategy(leg)) {
        				return false;
        			}
        		}
        		
        		return true;
        	}
        	else if (legFilter == StrategyLegFilter.ALL_LEGS_ARE_FUTURES)
        	{
        		ObjectListView legs = strategy.getLegs();
        		
        		if (legs.size() == 0) {
        			return false;
        		}
        		
        		// Unlike the packs filter, a nested strategy is never accepted, because its first
        		// leg cannot be on this security directly.
        		if (((Contract)legs.first()).getInstrument() != contract) {
        			return false;
        		}
        		
        		for (int i=0;i<legs.size();i++) {
        			if (!fact.isFuture((Contract)legs.get(i))) {
        				return false;
        			}
        		}
        		
        		return true;
        	}
        	else if (legFilter == StrategyLegFilter.ALL_LEGS_ARE_OPTIONS)
        	{
                        // No instrument check is made here. A strategy with no legs skips the loop
                        // and is accepted.
                        if (Strategies.isBundle(strategy))
                        {
                            return false;
                        }

                        ObjectListView legs = strategy.getLegs();
        		
        		for (int i=0;i<legs.size();i++) {
        			if (!fact.isOption((Contract)legs.get(i))) {
        				return false;
        			}
        		}
        		
        		return true;
        	}
        	
        	return false;
        }

}
