package CVS.chart;

/**
 * Header type identifiers.
 *
 * Indicate the header that a column on the excel sheet represents
 */
enum HeaderType{
    /**
     * Each label equals the constant's name, so toString and fromLabel round-trip with name().
     */
    DATE_HEADER_ID("DATE_HEADER_ID"),
    MONTH_YEAR_HEADER_ID("MONTH_YEAR_HEADER_ID"),
    TIME_HEADER_ID("TIME_HEADER_ID"),
    WEEK_YEAR_HEADER("WEEK_YEAR_HEADER"),
    OPEN_HEADER_ID("OPEN_HEADER_ID"),
    HIGH_HEADER_ID("HIGH_HEADER_ID"),
    LOW_HEADER_ID("LOW_HEADER_ID"),
    CLOSE_HEADER_ID("CLOSE_HEADER_ID"),
    SETTLEMENT_HEADER_ID("SETTLEMENT_HEADER_ID"),
    PREV_REV_HEADER_ID("PREV_REV_HEADER_ID"),
    NEXT_REV_HEADER_ID("NEXT_REV_HEADER_ID"),
    FIRST_HEADER_ID("FIRST_HEADER_ID"),
    LAST_HEADER_ID("LAST_HEADER_ID"),
    VOLUME_HEADER_ID("VOLUME_HEADER_ID"),
    NOT_MATCHED("NOT_MATCHED");

    private final String label;
    /**
     * Create instance of header type identifier
     *
     */
    private HeaderType( String str ){
        this.label = str;
    }
    /**
     * Return display text
     *
     * @return display text
     */
    @Override
    public String toString(){
        return label;
    }
    /**
     * Identify header type from an equivalent string locator
     * 
     * @param str label of the header type
     * 
     * @return header type found, or null
     */
    public static HeaderType fromLabel( String str ){
        for( HeaderType field : HeaderType.values() ){
            if( field.toString().equals( str ) ){
                return field;
            }
        }
        return null;
    }
}
