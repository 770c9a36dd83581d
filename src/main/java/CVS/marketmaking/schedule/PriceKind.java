package CVS.marketmaking.schedule;

/** Enumeration of the quotes sources.
 */
public enum PriceKind {
	/**
	 * setSource compares these by identity to detect rule changes.
	 */
	BID( "BID" ), ASK( "ASK" ), LAST( "LAST" ) ;
	private String label ;
	private PriceKind( String text ){
		label = text ;
	}

	/** Get readable object name.
	 * @return readable name.
	 */
	@Override
	public String toString(){
		return label ;
	}
}
