/*
 * Fixed start-page description: a 940 by 400 size, the name "LTP", and an address string chosen
 * from two fixed values according to the product type.
 */
package CVS.workspace;

import CVS.ProductConfig;

import java.util.Objects;

class LtpStartPage implements SizeProvider
{
    LtpStartPage(WorkspacesFrame s)
    {
        // The owner is only checked for null and is not kept.
        Objects.requireNonNull(s);
    }

    @Override
    public int getWidth()
    {
        return 940;
    }

    @Override
    public int getHeight()
    {
        return 400;
    }

    @Override
    public String getName()
    {
        return "LTP";
    }

    @Override
    public String getDescription()
    {
        // Two product type codes select the alternative address; every other code gets the default
        // one.
        if (ProductConfig.getProductType() == 25 || ProductConfig.getProductType() == 8)
            return "http://www.second-site.example/welcome_alt/";
        else
            return "http://www.start-page.example/welcome/";
    }
}
