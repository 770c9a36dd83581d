package CVS.marketmaking.schedule;

/** Quote mode.
 */
public enum QuoteMode {
	/**
	 * toString gives this code, not the text stored in XML.
	 */
	BIDS_ONLY( "BO" ), ASKS_ONLY( "AO" ), BIDS_AND_ASKS( "BA" ) ;

	private String code ;
	private QuoteMode( String code ){
		this.code = code ;
	}

	/** Get quote mode code.
	 * @return two-letters code.
	 */
	@Override
	public String toString(){
		return code ;
	}
}
