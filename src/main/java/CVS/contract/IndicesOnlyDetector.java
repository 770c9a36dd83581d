/*
 * Answers whether every product listed for an exchange has the exchange code "Indices". Each
 * answer is kept in one of two lists, so the product scan in checkIndicesOnly runs once per
 * exchange until clear empties both lists. Lookups use indexOf on those lists, so their cost grows
 * with the number of exchanges seen.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

/** 
 Detects exchanges that only trade indices.
 Keeps a cache of recent results.
*/
class IndicesOnlyDetector
{
    private ObjectList indicesOnly;
    private ObjectList otherExchanges;

    public IndicesOnlyDetector()
    {
        this.indicesOnly = new ObjectList(2);
        this.otherExchanges = new ObjectList(2);
    }
    
    public void clear()
    {
        this.indicesOnly.clear();
        this.otherExchanges.clear();
    }

    /**
     Check if given exchange only trades indices
     @param e The exchange to test
     @return true if only trades indices
    */
    public boolean isIndicesOnly(Exchange e)
    {
        try
        {
            // Cached answers are checked first; true and false results are kept in separate lists.
            if(this.indicesOnly.indexOf(e) >= 0) return true;
            if(this.otherExchanges.indexOf(e) >= 0) return false;

            boolean rc = checkIndicesOnly(e);
            if(rc)
            {
                this.indicesOnly.add(e);
            }
            else
            {
                this.otherExchanges.add(e);
            }

            return rc;
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Exchanges - is this an indices-only exchange?");
        }

        // Reached only when the cache lookup itself throws; nothing is cached on this path.
        return false;
    }

    private boolean checkIndicesOnly(Exchange e)
    {
        boolean rc = false;

        try
        {
            ExchangesData data = ExchangesData.getInstance();
            ObjectList contracts = data.getProductsForExchange(e);
    
            // A null or empty product list means the exchange is not treated as indices-only.
            if(contracts != null && contracts.size() > 0)
            {
                rc = true;

                for(int i = 0; i < contracts.size(); i++)
                {
                    Security i2 = (Security)contracts.get(i);
                    String exchangeCode = i2.getExchangeCode();
                    if(!exchangeCode.equals("Indices"))
                    {
                        rc = false;
                        break;
                    }
                }

                // Released after the scan, whether or not a non-index product ended the loop
                // early.
                contracts.release();
            }
        }
        catch (Throwable t) {
            // A failure leaves rc false, and the caller then caches the exchange as not
            // indices-only.
            ErrorReporter.report(t, getClass(), "Exchanges - determine if this is an indices-only exchange");
        }
        
        return rc;
    }
}
