/*
 * A contract fixed to the COM asset class, which counts as perpetual whenever the contract
 * validator says it cannot be traded.
 */
package CVS.contract;

import CVS.quotes.ContractValidator;

public class ComContract extends Contract
{
    ComContract(Security inst, FutureMonthCode pricing, YearCode settings)
    {
        super(inst, pricing, settings);
    }

    ComContract(Security inst)
    {
        super(inst, null, null);
    }

    @Override
    public AssetClass getExchange()
    {
        return AssetClass.COM;
    }

    @Override
    public boolean isPerpetual()
    {
        return !ContractValidator.getInstance().canTrade(this);
    }
}
