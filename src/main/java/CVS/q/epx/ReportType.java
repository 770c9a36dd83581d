/*
 * Names the two report kinds by product code; toString shows the product's own text when
 * ExchangesData knows that code.
 */
package CVS.q.epx;

import CVS.contract.ExchangesData;
import CVS.contract.Security;

public enum ReportType
{
    SR1("SR1"), SR3("SR3");
    private String label;

    ReportType(String aLabel)
    {
        label = aLabel;
    }

    @Override
    public String toString()
    {
        // Falls back to the raw code when no product has this id; getLabel always returns the raw
        // code.
        Security i = ExchangesData.getInstance().getProductById(label);
        if (i != null)
            return i.toString();
        return label;
    }

    public String getLabel()
    {
        return label;
    }
}
