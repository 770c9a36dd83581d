package CVS.contract.lookup;

import CVS.FeatureGate;
import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.contract.ExchangesData;
import CVS.util.ErrorReporter;

/**
 * A class that displays a contract selector for one or multiple contract types.
 */
public abstract class ContractTypePane extends ComponentPanel {

	/**
	 * Listeners
	 */
	protected ObjectList listeners;

	/**
	 * These flags are read once, when the pane is created. Later changes to the gates or the
	 * exchange data do not affect an existing pane.
	 */
	protected boolean previewEnabled = ExchangesData.getInstance().exchangeCount() > 0;

	protected boolean expanded;

	protected boolean collapsed;

	protected boolean highlighted;

	protected boolean printable = FeatureGate.isMarketAllowedS();

	// No provisioned feature of its own: dev/test and Eclipse builds only.
	protected boolean locked = FeatureGate.isDevOrEclipseAF();

	protected boolean summarized;

	protected ContractTypePane() {
		// expanded and collapsed always start with the same value.
		expanded = collapsed = FeatureGate.isLegacyAllowedU();
		highlighted = FeatureGate.isLegacyAllowedV();
		summarized = FeatureGate.isMarketAllowedT();
		listeners = new ObjectList( 1 );
	}

	@Override
	public void dispose() {
		if ( canClose() )
			return;

		listeners.release();

		super.dispose();
	}

	// Factory methods

	/**
	 * Creates the appropriate ContractTypePane based on the desired ContractState.
	 * 
	 * @param state
	 *            Desired state
	 * 
	 * @return A ContractTypePane
	 */
	public static ContractTypePane createPane( ContractState state ) {
		ContractTypePane result = null;

		try {
			// Counts the contract types the state offers. Two or more give a MultiTypePane with a
			// choice between them; one, or none, gives a SingleTypePane.
			int types = 0;
			if ( state.isFutures() )
				types++;
			if ( state.isOptionsChain() )
				types++;
			if ( state.isOptions() )
				types++;
			if ( state.isStrategy() )
				types++;
			if ( state.isStocks() )
				types++;
			if ( state.isFx() )
				types++;
			if ( state.isEquityOutrights() )
				types++;

			if ( types > 1 )
				result = new MultiTypePane( state );
			else
				result = new SingleTypePane( state );
		} catch ( Throwable e ) {
			// On any failure the error is reported and null is returned, so callers must handle
			// null.
			ErrorReporter.report( e, ContractTypePane.class, "AContractTypePane - Create contract type pane" );
		}

		return result;
	}

	/**
	 * Changes the current contract.
	 * 
	 * @param contract
	 *            New contract
	 */
	public abstract void setContract( ContractType contract );

	public abstract ContractType getContract();

	/**
	 * Adds listener.
	 * 
	 * @param listener
	 *            Listener object
	 */
	public void addListener( ContractTypeListener listener ) {
		listeners.add( listener );
	}

	/**
	 * Removes listener.
	 * 
	 * @param listener
	 *            Listener object
	 */
	public void removeListener( ContractTypeListener listener ) {
		// A listener is removed by identity.
		listeners.removeIdentity( listener );
	}

	public void notifyListeners() {
		ContractType currentContract = getContract();
		// Listeners are never told about a null contract.
		if ( currentContract == null )
			return ;

		// Listeners are called in order on the caller's thread.
		for ( int i = 0; i < listeners.size(); i++ ) {
			ContractTypeListener listener = (ContractTypeListener) listeners.get( i );
			listener.onContractChanged( currentContract );
		}
	}

}
