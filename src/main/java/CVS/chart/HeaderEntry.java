package CVS.chart;

/**
 * Header entry structure.
 *
 * Brings union to store header value and type
 */
class HeaderEntry{
    final HeaderType type;
    final String value;
    /**
     * Create instance header entry
     *
     * @param type  of header
     * @param value to be kept
     */
    public HeaderEntry( HeaderType type, String value ){
        this.type = type;
        this.value = value;
    }
    /**
     * Combine type and value forming a composite identifier
     *
     * @return composite identifier
     */
    @Override
    public String toString(){
        // No separator is used: DATE_HEADER_ID with "Column A" gives "DATE_HEADER_IDColumn A".
        String r = type.toString() + value;
        return r;
    }
}
