/*
 * Formats a long contract value as the date string of a DateTime built from it.
 */
package CVS.order.entry3;

import CVS.util.DateTime;

public class ContractFormatter
{

    public static String formatContract(long contract)
    {
        DateTime date = new DateTime(contract);
        return date.getDateString();
    }
}
