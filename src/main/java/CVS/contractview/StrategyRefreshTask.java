package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.contract.StrategyType;
import CVS.util.LargeOperation;
import CVS.util.LoaderTask;
import CVS.util.Sorter;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Collects the strategy types of one or more contracts off the UI thread, then pushes them into
 * the combo model in complete.
 */
class StrategyRefreshTask extends LargeOperation {
	
        private ObjectList contracts;
        private StrategyLegFilter legFilter;
        private StrategyComboModel model;
        private ObjectList strategies;
	final LegFilterPanel owner;

        /** Instantiates a new refresh task for a single contract.
	  * @param thepanel The parent panel
          * @param contract The contract in question
          * @param legFilter The leg filter to apply
          * @param model The combo box model to fill
          */

	public StrategyRefreshTask(LegFilterPanel thepanel, Security contract, StrategyLegFilter legFilter, StrategyComboModel model) {
		super (true);

		Objects.requireNonNull(thepanel);

		owner = thepanel;

                // A single contract is wrapped in a one-element list so doWork handles both
                // constructors alike.
                contracts = new ObjectList(1);
                contracts.add(contract);
                
                this.legFilter = legFilter;
                this.model = model;
        }

        /** Instantiates a new refresh task for multiple contracts.
	  * @param thepanel The parent panel
          * @param items The contracts in question
          * @param legFilter The leg filter to apply
          * @param model The combo box model to fill
          */

	public StrategyRefreshTask(LegFilterPanel thepanel, ObjectListView items, StrategyLegFilter legFilter, StrategyComboModel model) {
		super (true);

		Objects.requireNonNull(thepanel);

		owner = thepanel;

                contracts = new ObjectList(items.size());
		contracts.addAll (items);
                
                this.legFilter = legFilter;
                this.model = model;
        }

        /** Loads up the items to be displayed in the model.
          * Uses a <code>LoaderTask</code> to load the strategies of each contract and combines them.
          */

	@Override
	public void doWork()
	{
		// One collector per contract; the loader runs them all before their results are merged.
		LoaderTask loader = new LoaderTask ("ExecStrategiesTypeField");

                for (int i=0;i<contracts.size();i++)
                {
                    Security instrument = (Security)contracts.get(i);
                    ContractStrategyCollector collector = new ContractStrategyCollector (this, instrument, legFilter);
                    loader.add(collector);
                }
                
                loader.runAll();

		ObjectList collatedStrategies = new ObjectList (2);

		ObjectListView results = loader.getResults();

		for (int i=0;i<results.size();i++) {
			ObjectListView thelist = ((ContractStrategyCollector)results.get(i)).getStrategies ();

			for (int j=0;j<thelist.size();j++) {

				StrategyType item = (StrategyType)thelist.get(j);

                                // A type listed by several contracts is kept once, at its
                                // first-seen position until the sort below.
                                if (collatedStrategies.indexOf(item)<0)
                                {
                                    collatedStrategies.add(item);
                                }
                        }
                }
		
		loader.release ();

                strategies = new ObjectList(collatedStrategies.size());

		for (int i=0;i<collatedStrategies.size();i++) {
			StrategyType item = (StrategyType)collatedStrategies.get(i);
			StrategyItem newItem = new StrategyItem(owner, item);

			strategies.add(newItem);
                }

		collatedStrategies.release ();

		Sorter.sort (strategies);
	}
	// END doWork

        /** Does nothing on this implementation  */
        
	@Override
	public void prepare()
	{
            // Nothing required.
	}
	// END prepare

        /** Updates the model with new strategies and refreshes the view.
          */
        
	@Override
	public void complete()
	{
            // strategies stays null unless doWork reached its assignment; the model then keeps its
            // previous items.
            if (strategies!=null)
            {
                // contracts is passed so the model can apply a stored preference when exactly one
                // contract was loaded.
                model.setItems(strategies.getView(), contracts);
                strategies.release();
            }

		// Model and contracts are dropped here, so a task completes only once.
		model = null;
                contracts.release();
	}
        // END complete

        /** Starts up the work on a background thread  */

	public void runWorkOnThread()
	{
		SwingUtils.runLargeOperation (this);
	}
	
	// END runWorkOnThread
}
