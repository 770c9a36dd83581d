/*
 * Help model fixed to the "Quotes Vendor" entry, with no added behaviour.
 */
package CVS.workspace;

import CVS.contentpanes.HelpModel;

class QuotesVendor extends HelpModel
{
    public QuotesVendor()
    {
        super("Quotes Vendor");
    }
}
