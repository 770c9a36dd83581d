/*
 * Fills in SyntheticQuote2's factory hooks by creating further DefaultDataFactory instances; the
 * overrides that take a Contract cast it to Instrument2 and delegate to createQuote or createData.
 */
package CVS.quotes;

import CVS.contract.Contract;
import CVS.contract.Instrument2;

public class DefaultDataFactory extends SyntheticQuote2
{
    DefaultDataFactory(Instrument2 key, ChartStudyBase data)
    {
        super(key, data);
    }

    protected SyntheticQuote2 createQuote(Instrument2 key, ChartStudyBase data)
    {
        return new DefaultDataFactory(key, data);
    }

    protected ChartStudyBase createData(Instrument2 key)
    {
        // The new instance for the key reuses this object's underlying quote as its data.
        return createQuote(key, getUnderlyingQuote());
    }


    @Override
    protected SyntheticQuote2 createSynthetic(Contract key, ChartStudyBase data)
    {
        // A key that is not an Instrument2 throws ClassCastException here.
        return createQuote((Instrument2) key, data);
    }

    @Override
    protected ChartStudyBase createInstance(Contract key)
    {
        return createData((Instrument2) key);
    }
}
