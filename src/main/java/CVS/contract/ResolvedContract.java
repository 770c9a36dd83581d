package CVS.contract;

import CVS.collections.ObjectListView;
import CVS.schedule.SessionSchedule;

/**
 * Strategy that resolves a literal instrument reference into the 
 * corresponding weighted Contract groups.
 */
public class ResolvedContract
        extends Strategy {

    private ContractSet source;
    private boolean pending;
    private CVS.collections.ObjectList resolved;

    /**
     * Constructs a ResolvedContract for the given instrument and ContractSet source.
     */
    @SuppressWarnings( "unchecked" )
    ResolvedContract( Instrument instrument, Contract contract, ContractSet source, StrategyType type ) {
        // An empty leg view goes to super. The real legs live in the resolved list, which getLegs
        // returns.
        super( instrument, new CVS.collections.ObjectList( 0 ).getView(), type );
        this.source = source;
        pending = true;
        resolved = new CVS.collections.ObjectList( 5 );
        // The given contract is always the first leg, and buildCombinedPrice relies on it.
        resolved.add( contract );
    }

    /**
     * Releases any resources held.
     */
    @Override
    public void release() {
        resolved.release();
        super.release();
    }

    public Contract getFirst() {
        return ( Contract )resolved.first();
    }

    /**
     * Returns the first contract followed by the contracts of the source,
     * which are added on the first call.
     */
    @Override
    public ObjectListView getLegs() {
        // Source legs are appended on the first call only. Later calls return the same list
        // without reading the source again.
        if( pending ) {
            pending = false;

            synchronized( resolved ) {
                ObjectListView items = source.getItems();
                WeightedContract wc;
                for( int i = 0; i < items.size(); i++ ) {
                    // Source items must be WeightedContract. Only the contract is kept, and weight
                    // and rank are dropped.
                    wc = ( WeightedContract )items.get( i );
                    resolved.add( wc.getContract() );
                }
            }
        }

        return resolved.getView();
    }

    /**
     * Returns the ContractSet from which this resolution was created.
     */
    public ContractSet getSource() {
        return source;
    }

    @Override
    public SessionSchedule buildCombinedPrice() {
        // The combined price comes from the first leg only: a strategy delegates, any other
        // contract uses its instrument's icon, and a missing leg gives null.
        Contract c = ( Contract )resolved.first();

        if( c == null ) {
            return null;
        } else if( c instanceof Strategy ) {
            return ( ( Strategy )c ).buildCombinedPrice();
        } else {
            return ExchangesData.getInstance().getIconFor( c.getInstrument() );
        }
    }

    // The legs' quote text, "leg|leg@price" per leg. Nothing in this build sets it.
    private String quoteExpression;

    public String getQuoteExpression() {
        return quoteExpression;
    }
}
