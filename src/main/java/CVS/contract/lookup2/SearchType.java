/*
 * Enumerates the two lookup modes. Each mode holds a message key that fromLabel matches on, and
 * that toString looks up in the General message bundle to get the localized text shown in the
 * combo.
 */
package CVS.contract.lookup2;

import CVS.i18n.Messages;

public enum SearchType {

    STRATEGIES_THAT_START_WITH       ( "id_strategy_lookup_search_strategies" ),
    QUOTED_INSTRUMENT_THAT_CONTAIN   ( "id_strategy_lookup_search_quoted_instrument" );

    private String label;

    /**
     * Matches on the raw key, not on the translated toString text, and returns null for null or
     * unmatched input.
     */
    public static SearchType fromLabel( String label ) {
        SearchType ret = null;

        if ( label != null ) {
            SearchType[] values = SearchType.values();
            for( int ii = 0; ii < values.length; ii++ ) {
                SearchType st = values[ ii ];
                if ( st.getLabel().equals( label ) ) {
                    return st;
                }
            }
        }

        return ret;
    }

    private SearchType( String label ) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return Messages.getMessage( "General", this.label );
    }

}
