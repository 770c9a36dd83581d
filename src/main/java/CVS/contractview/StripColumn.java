/*
 * Lists the strip table's columns, each with a numeric code equal to its position and the header
 * text that toString returns. StripsGrid compares a clicked column index with these codes to
 * choose a price, and it uses fromCode to name the column in an order description.
 */
package CVS.contractview;

enum StripColumn
{
    DESCRIPTION(0,"Description"),
    LAST(1,"Last"),
    NET_CHANGE(2,"Change"),
    BID_SIZE(3,"Bid Size"),
    BID_PRICE(4,"Bid Price"),
    ASK_PRICE(5,"Ask Price"),
    ASK_SIZE(6,"Ask Size"),
    HIGH(7,"High"),
    LOW(8,"Low"),
    VOLUME(9,"Volume"),
    PREV_SETTLEMENT(10,"Prior Settle");
    
    private int code;
    private String label;
    
    private StripColumn(int code, String label)
    {
        this.code = code;
        this.label = label;
    }

    public int getCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        return label;
    }
    
    /**
     * Scans all 11 constants in order and returns null for any code outside 0 to 10. When a null
     * is concatenated into a string, it appears as "null".
     */
    static StripColumn fromCode(int code)
    {
        StripColumn[] columns = StripColumn.values();
        for (int i = 0; i < columns.length; i++)
        {
            if (columns[i].getCode() == code)
                return columns[i];
        }
        return null;
    }
}
