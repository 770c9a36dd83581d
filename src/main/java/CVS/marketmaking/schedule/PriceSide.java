package CVS.marketmaking.schedule;

/** Enumeration of bid and ask sides.
 */
public enum PriceSide {
	/**
	 * Labels are returned by toString and appear in error report text.
	 */
	BID( "BID" ), ASK( "ASK" ) ;

	private String label ;
	private PriceSide( String text ){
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
