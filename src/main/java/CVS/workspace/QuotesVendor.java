package CVS.workspace;

import CVS.modules.HelpModel;

class QuotesVendor extends HelpModel
{
    public QuotesVendor()
    {
        super("Quotes Vendor");
    }
}
