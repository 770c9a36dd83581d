package CVS.order.entry;

/**
 * Chooses whether a panel edits order types or quantities, and which router flag it sets.
 */
public enum PanelMode
{
    // order type panel
    ORDER_TYPE,
    // order quantity panel
    QTY_TYPE;
    

}
