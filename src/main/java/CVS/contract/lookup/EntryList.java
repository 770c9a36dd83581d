/*
 * Holds strike entries for the options of one source contract, split into P-type and other-type
 * lists. setSource clears the lists and submits a RebuildTask to the "CL" context; rebuild later
 * fetches the option set, fills and sorts both lists, removes neighbours with the same strike and
 * calls owner.loadStrikes. Both methods check source under this object's lock, so a rebuild for a
 * contract that has since been replaced does nothing.
 */
package CVS.contract.lookup;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.ServiceLocator;
import CVS.util.ContextRegistry;
import CVS.util.Sorter;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;

class EntryList extends LifecycleObject {

	/**
	 * Current contract.
	 */
	private Contract source;

	/**
	 * Entries whose option type is P, sorted by strike
	 */
	private ObjectList primaryItems = new ObjectList();

	/**
	 * Entries of all other option types, sorted by strike
	 */
	private ObjectList secondaryItems = new ObjectList();

	final OptionsPanel owner;

	public EntryList( OptionsPanel owner0 ) {
		super();
		owner = owner0;
	}

	@Override
	public void release() {
		if ( isReleased() )
			return;

		source = null;

		primaryItems.release();

		secondaryItems.release();

		super.release();
	}

	public Contract getSource() {
		return source;
	}

	public void setSource( Contract contract ) {
		// An equal contract, or null replacing null, changes nothing and starts no rebuild.
		if ( (source != null) && (contract != null) && source.equals( contract ) )
			return;

		if ( (source == null) && (contract == null) )
			return;

		boolean lastRemoved = false;

		synchronized ( this ) {
			if ( source != null ) {
				primaryItems.clear();
				secondaryItems.clear();
				// Marks that old entries were cleared, so the owner reloads and shows the empty
				// lists before the new rebuild finishes.
				lastRemoved = true;
			}

			source = contract;
		}

		if ( lastRemoved )
			owner.loadStrikes();

		if ( contract != null ) {
			RebuildTask task = new RebuildTask( this, contract );
			ContextRegistry.getOrCreateInstance().getContext( "CL" ).submit( task );
		}
	}

	final void rebuild( Contract contract ) {
		synchronized ( this ) {
			// Compared by reference: a task for a contract since replaced, even by an equal
			// object, is dropped.
			if ( source != contract )
				return ;
		}

		// Fetched outside the lock, so source is checked again below in case setSource changed it
		// meanwhile.
		ObjectListView options = ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper().getOptionSet( contract );
		synchronized ( this ) {
			if ( source != contract )
				return ;

			primaryItems.clear();
			secondaryItems.clear();

			ContractDetails current = null;
			StrikeEntry entry = null;
			FutureMonthCode contract_month = contract.getPricing();
			FutureMonthCode option_month = null;

			// Build first; then sort and filter
			for ( int i = 0; i < options.size(); i++ ) {
				current = (ContractDetails) options.get( i );
				if ( current != null ) {
					option_month = current.getContract2().getPricing();

					entry = null;
					// The entry carries the option's month only when both months are known and
					// differ from the contract's own month.
					if ( (contract_month != null) && (option_month != null) && !contract_month.equals( option_month ) ) {
						entry = new StrikeEntry( owner, current.getTimestamp(), option_month );
					} else {
						entry = new StrikeEntry( owner, current.getTimestamp() );
					}

					if ( current.getOptionType() == OptionType.P )
						primaryItems.add( entry );
					else
						secondaryItems.add( entry );
				}
			}

			EntryComparator cmp = new EntryComparator( this );
			Sorter.sort( primaryItems, cmp );
			Sorter.sort( secondaryItems, cmp );

			// Filter repeated strikes
			if ( primaryItems.size() > 0 ) {
				// Sorting puts equal strikes side by side; each entry is compared with the last
				// one kept, and after a removal i is stepped back so the next entry, now at index
				// i, is checked. Example: strikes 100, 100, 105 lose index 1, and 105 moves into
				// index 1 and is checked next.
				StrikeEntry prev = (StrikeEntry) primaryItems.first();
				for ( int i = 1; i < primaryItems.size(); i++ ) {
					StrikeEntry next = (StrikeEntry) primaryItems.get( i );
					if ( !owner.sameStrike( next, prev ) ) {
						prev = next;
						continue;
					}

					primaryItems.removeRange( i, 1 );
					i--;
				}
			}
			if ( secondaryItems.size() > 0 ) {
				StrikeEntry prev = (StrikeEntry) secondaryItems.first();
				for ( int i = 1; i < secondaryItems.size(); i++ ) {
					StrikeEntry next = (StrikeEntry) secondaryItems.get( i );
					if ( !owner.sameStrike( next, prev ) ) {
						prev = next;
						continue;
					}

					secondaryItems.removeRange( i, 1 );
					i--;
				}
			}
		}

		owner.loadStrikes();
	}

	/**
	 * Unlike setSource, this does not call owner.loadStrikes.
	 */
	public void clear() {
		primaryItems.clear();
		secondaryItems.clear();
		source = null;
	}

	/**
	 * Callers get views of the lists, not the lists themselves.
	 */
	public ObjectListView getPrimaryItems() {
		return primaryItems.getView();
	}

	public ObjectListView getSecondaryItems() {
		return secondaryItems.getView();
	}

}
