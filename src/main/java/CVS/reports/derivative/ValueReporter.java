/*
 * Base for the StrikeQuote reporters, supplying applyValue, which copies a decimal field from a
 * data source into a registered numeric value and its text field. The text is formatted with the
 * underlying instrument's price symbol, which resetTrades returns.
 */
package CVS.reports.derivative;

import CVS.contract.Contract;
import CVS.contract.Instrument2;
import CVS.contract.PriceCodec;
import CVS.quotes.ChartStudyBase;
import CVS.quotes.DataSetProvider;
import CVS.quotes.DoubleValue;
import CVS.quotes.InstrumentReporter;
import CVS.quotes.NamedDouble;
import CVS.quotes.StringSet;
import CVS.quotes.TextValue;

public class ValueReporter extends  InstrumentReporter
{
    public ValueReporter ( CVS.derivatives2.StrikeQuote newInstrument )
    {
        super ( newInstrument );

    } // end constructor

    @Override
    protected  ChartStudyBase createInstance(Instrument2 newInstrument )
    {
        InstrumentReporter instrumentReporter = null;

        instrumentReporter = new ValueReporter(( CVS.derivatives2.StrikeQuote ) newInstrument );

        return instrumentReporter;

    } // end createInstance(newInstrument)

    /**
     * Returns the underlying instrument's price symbol, which applyValue passes to
     * PriceCodec.formatValue.
     */
    public char resetTrades(  )
    {
        return getUnderlying().getPriceSymbol();

    } // end resetTrades

    protected void applyValue ( DataSetProvider p, String fieldName, String stringFieldName, StringSet changedFields )
    {
        if ( p == null )
            return;

        NamedDouble d = p.getFields().getDecimalField( fieldName );

        if ( d == null )
            return;

        DoubleValue dv = getDoubleValue( fieldName );
        if ( dv == null )
            return;

        // The number is stored even when it is NaN, and only the text step below handles NaN
        // differently.
        dv.setValue(d.getValue());

        TextValue sv = getTextValue(stringFieldName);
        if (sv != null)
        {
            // A NaN value clears the text to an empty string rather than formatting it. An
            // unregistered text field is skipped, and the number stays updated.
            String rounded = "";
            if (!Double.isNaN(d.getValue()))
            {
                rounded = PriceCodec.formatValue( resetTrades(), d.getValue());
            }
            sv.setValue(rounded);
        }

        if ( changedFields == null )
            return;

        // Both names are recorded once the number has been set, whether or not the text field
        // exists.
        changedFields.addIfAbsent(fieldName);
        changedFields.addIfAbsent(stringFieldName);

    } // end applyvalue

    @Override
    protected ChartStudyBase createInstance(Contract contract)
    {
        return createInstance(( CVS.contract.Instrument2)contract);

    }

} // end ValueReporter
