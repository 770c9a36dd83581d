/*
 * Prices a contract by building a ContractCode from its code and timestamp and returning that
 * object's price.
 */
package CVS.G.greeks;

import CVS.cache.ContractCode;
import CVS.contract.ContractDetails;


public class OptionValuator
{
    public OptionValuator ()
    {
        super ();
    }

    public static double priceOption (ContractDetails option)
    {
        ContractCode contract;

        contract = new ContractCode (option.getCode (), option.getTimestamp ());

        return contract.getPrice ();
    }
}
