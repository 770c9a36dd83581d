/*
 * Adapts a SynthYieldInfo into a Contract: the source's product goes to the Contract constructor,
 * and the kept source supplies the instrument behind getContract, getExchange and the one-element
 * contract list. getBaseContract returns that same instrument unless a subclass overrides it.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Contract that wraps a single underlying contract taken from a SynthYieldInfo.
 */
public class GoContract extends Contract implements ContractSource
{
    private SynthYieldInfo source;

    protected GoContract(SynthYieldInfo source)
    {
        super(source.getProduct(), null, null);
        this.source = source;
    }

    public Contract getContract()
    {
        return source.getInstrument();
    }

    public Contract getBaseContract()
    {
        return source.getInstrument();
    }

    protected SynthYieldInfo getSource()
    {
        return source;
    }

    @Override
    public AssetClass getExchange()
    {
        Contract contract = getContract();
        return contract == null ? null : contract.getExchange();
    }

    @Override
    public ObjectListView getContracts()
    {
        Contract contract = getContract();
        // The list always has exactly one entry, which is null when the source has no instrument.
        ObjectList result = new ObjectList(1);
        result.add(contract);
        return result.getView();
    }
}
