/*
 * Wraps an existing contract, copying its security and codes while keeping the original as inner
 * and asking it for the asset class.
 */
package CVS.contract;

public class WrappedContract extends Contract
    {
        private Contract inner;

        public WrappedContract(Contract c)
        {
            super(c.getInstrument(), c.getPricing(), c.getSettings());
            inner = c;
        }

        @Override
        public AssetClass getExchange()
        {
            return inner.getExchange();
        }

        public Contract getInner()
        {
            return inner;
        }
    }
