/*
 * Computes base and current option greeks for one contract and option type from a GreeksSource and
 * the contract's quote. It then turns them into display rows, each holding text, a trend against
 * the base and a changed flag. updateGreeks derives a base fair value and recalculates the base
 * greeks when the source asks for it. It then shocks that fair value, recalculates the current
 * greeks and refreshes all eight rows. The getters only read rows, so they show whatever the last
 * successful updateGreeks produced.
 */
package CVS.whatif;

import CVS.LifecycleObject;
import CVS.cache.ContractCode;
import CVS.contract.OptionType;
import CVS.contract.PriceCodec;
import CVS.G.greeks.OptionGreeks;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.ui.options.Moneyness;
import CVS.ui.options.PriceType;
import CVS.util.ErrorReporter;

public class GreeksModel extends LifecycleObject
{
    /**
     * Rows are written only by updateRows; before the first update their text and trend are null,
     * their value is 0.0 and changed is false.
     */
    private GreekRow underlyingRow;
    private GreekRow deltaRow;
    private GreekRow gammaRow;
    private GreekRow vegaRow;
    private GreekRow thetaRow;
    private GreekRow rhoRow;
    private GreekRow vannaRow;
    private GreekRow volatilityRow;

    private OptionType optionType;
    private ContractCode contract;
    private QuoteModel pricingParams;
    /**
     * currentGreeks is recalculated from the shocked fair value, and baseGreeks holds the
     * reference values the rows are compared against.
     */
    private OptionGreeks currentGreeks;
    private OptionGreeks baseGreeks;

    public GreeksModel(final ContractCode contract,final OptionType optionType, final QuoteModel pricingParams)
    {
        this.optionType=optionType;
        this.contract=contract;
        this.pricingParams=pricingParams;
        // Both calculators get the contract's string form followed by a comma and a space as their
        // constructor argument.
        this.currentGreeks = new OptionGreeks(this.contract+", ");
        this.baseGreeks = new OptionGreeks(this.contract+", ");

        this.underlyingRow=new GreekRow(this);
        this.deltaRow=new GreekRow(this);
        this.gammaRow=new GreekRow(this);
        this.vegaRow=new GreekRow(this);
        this.thetaRow=new GreekRow(this);
        this.rhoRow=new GreekRow(this);

        this.vannaRow=new GreekRow(this);
        this.volatilityRow=new GreekRow(this);
    }

    @Override
    public void release()
    {
        // The early return keeps a repeated release from disposing the two calculators again.
        if (this.isReleased2())
            return;

        this.currentGreeks.dispose();
        this.baseGreeks.dispose();
        // With pricingParams null, a later updateRows returns before touching any row.
        this.pricingParams=null;
        this.contract=null;

        super.release();
    }

    public String getUnderlyingText()
    {
        return this.underlyingRow.text;
    }

    public Moneyness getUnderlyingTrend()
    {
        return this.underlyingRow.trend;
    }

    public boolean isUnderlyingChanged()
    {
        return this.underlyingRow.changed;
    }

    public String getVolatilityText()
    {
        return this.volatilityRow.text;
    }

    public Moneyness getVolatilityTrend()
    {
        return this.volatilityRow.trend;
    }

    public boolean isVolatilityChanged()
    {
        return this.volatilityRow.changed;
    }

    public String getDeltaText()
    {
        return this.deltaRow.text;
    }

    public Moneyness getDeltaTrend()
    {
        return this.deltaRow.trend;
    }

    public boolean isDeltaChanged()
    {
        return this.deltaRow.changed;
    }

    public String getGammaText()
    {
        return this.gammaRow.text;
    }

    public Moneyness getGammaTrend()
    {
        return this.gammaRow.trend;
    }

    public boolean isGammaChanged()
    {
        return this.gammaRow.changed;
    }

    public String getRhoText()
    {
        return this.rhoRow.text;
    }

    public Moneyness getRhoTrend()
    {
        return this.rhoRow.trend;
    }

    public boolean isRhoChanged()
    {
        return this.rhoRow.changed;
    }

    public String getThetaText()
    {
        return this.thetaRow.text;
    }

    public Moneyness getThetaTrend()
    {
        return this.thetaRow.trend;
    }

    public boolean isThetaChanged()
    {
        return this.thetaRow.changed;
    }

    public String getVegaText()
    {
        return this.vegaRow.text;
    }

    public Moneyness getVegaTrend()
    {
        return this.vegaRow.trend;
    }

    public boolean isVegaChanged()
    {
        return this.vegaRow.changed;
    }

    public String getVannaText()
    {
        return this.vannaRow.text;
    }

    public Moneyness getVannaTrend()
    {
        return this.vannaRow.trend;
    }

    /**
     * The underlying row carries the days to expiration the source shows.
     */
    public String getDaysText()
    {
        return this.underlyingRow.text;
    }

    public Moneyness getDaysTrend()
    {
        return this.underlyingRow.trend;
    }

    /**
     * The vanna row carries the fair value (see updateRows).
     */
    public String getFairValueText()
    {
        return this.vannaRow.text;
    }

    public Moneyness getFairValueTrend()
    {
        return this.vannaRow.trend;
    }

    public boolean isFairValueChanged()
    {
        return this.vannaRow.changed;
    }

    public void updateGreeks(final GreeksSource source)
    {
        if (this.isReleased2())
            return;

        try
        {
            // put is true only for OptionType.P; every other type is priced as a call.
            final boolean put=(this.optionType==OptionType.P);
            final QuoteModel pricing=this.pricingParams;

            double last=Double.NaN;
            double settlement=Double.NaN;
            // While trading, last comes from the "ls" key and falls back to the "ps" settlement
            // when isNumber rejects it. Otherwise both come from the "st" key. Example: a last
            // price that isNumber rejects, with a settlement of 100, makes last 100.
            if (pricing.isTrading())
            {
                last=pricing.getValueFor("ls");
                settlement=pricing.getValueFor("ps");
                if (!pricing.isNumber(last))
                    last=settlement;
            }
            else
            {
                last=settlement=pricing.getValueFor("st");
            }
            // view and format are the two format characters passed to every fair value and greeks
            // call below.
            final char view=PriceConverter.getPriceFormatChar(pricing.getUnderlying());
            final char format=this.pricingParams.getUnderlying().getInstrument().getPriceCode();

            final double shock=(double)source.getShockPercent();
            final double shiftCurrent=source.getCurrentPrice();
            final double shiftBase=source.getBasePrice();
            final double baseShift=source.getBaseShift();
            final double baseVolatility=source.getBaseVolatility();

            // The base calculator takes the source's base pricing model before it computes
            // anything.
            this.baseGreeks.setModel(source.getBaseGreeks());
            final PriceType baseModeFromSource = source.getBaseMode();
            // Base mode CURRENT selects last and the source's current price; any other mode
            // selects settlement and the source's base price. Example: with last 101.5 and
            // settlement 100, CURRENT gives a base of 101.5.
            double base=(baseModeFromSource==PriceType.CURRENT)?last:settlement;
            double baseFuturePrice = baseModeFromSource==PriceType.CURRENT?shiftCurrent:shiftBase;
            double basedValue=this.baseGreeks.calculateFairValue(put,
                this.contract.getPrice(),
                base,
                baseFuturePrice,
                view,
                format,
                baseShift,
                baseVolatility);
            // Without a recalculation request the base greeks keep their previous values, and
            // updateRows then shows plain values with no differences.
            if (source.shouldRecalculate())
            {
                this.baseGreeks.updateGreeks(put,
                    this.contract.getPrice(),
                    basedValue,
                    baseFuturePrice,
                    view,
                    format,
                    baseShift,
                    baseVolatility);
            }

            final double newValue=source.getCurrentValue();
            final double newBased=source.getTheoreticalValue();
            final double shiftNew=source.getCurrentShift();
            final double volatilityNew = source.getCurrentVolatility();

            this.currentGreeks.setModel(source.getCurrentGreeks());
            // Display mode CURRENT uses getCurrentValue; any other mode uses getTheoreticalValue.
            final double newValueFromSource = source.getDisplayMode() == PriceType.CURRENT?newValue:newBased;
            // the shock is either an absolute amount or a percentage of the fair value
            if (!Double.isNaN(shock)&&Double.compare(shock,0.0)!=0)
            {
                // With fair value 2.0 and shock 5, the percent branch gives 2.0 + 5/100 = 2.05 and
                // the other branch gives 2.0 + 2.0*5/100 = 2.10. A zero shock leaves the value as
                // it was.
                if (source.isPercentShock())
                    basedValue+=shock/100.0;
                else
                    basedValue+=basedValue*shock/100.0;
            }
            // basedValue is shocked only after the base greeks were computed, so only the current
            // greeks see the shock.
            this.currentGreeks.recalculate(put,
                this.contract.getPrice(),
                basedValue,
                newValueFromSource,
                view,
                format,
                shiftNew,
                volatilityNew);

            // Rows are refreshed only after both calculators ran; if anything above throws, the
            // rows keep their previous contents.
            this.updateRows(source);
        }
        catch (Throwable t)
        {
            // Any type other than P is reported as CALL.
            ErrorReporter.report(t,getClass(),"what-if update greeks for "+this.contract+", "+
                (this.optionType==OptionType.P?"PUT":"CALL"));
        }
    }

    private void updateRows(final GreeksSource source)
    {
        final OptionGreeks current = this.currentGreeks;
        final OptionGreeks base = this.baseGreeks;
        final QuoteModel params = this.pricingParams;

        if (current==null||
            base==null||
            params==null)
        {
            return;
        }

        // Only the greek and fair value rows receive refresh; the underlying and volatility rows
        // pass false, so they always show plain text with a LEVEL trend.
        final boolean refresh=source.shouldRecalculate();

        // The underlying row shows the source's label and compares the current shift with the base
        // shift.
        this.updateRow(this.underlyingRow,
            source.getUnderlyingLabel(),source.getCurrentShift(),source.getBaseShift(),'0',false);
        // The character arguments are the format codes handed to PriceCodec.formatValue; they only
        // shape the difference text.
        this.updateRow(this.deltaRow,
            current.getDeltaText(),current.getDelta(),base.getDelta(),'4',refresh);
        this.updateRow(this.gammaRow,
            current.getGammaText(),current.getGamma(),base.getGamma(),'4',refresh);
        this.updateRow(this.vegaRow,
            current.getVegaText(),current.getVega(),base.getVega(),'4',refresh);
        this.updateRow(this.thetaRow,
            current.getThetaText(),current.getTheta(),base.getTheta(),'4',refresh);
        this.updateRow(this.rhoRow,
            current.getRhoText(),current.getRho(),base.getRho(),'4',refresh);
        // The vanna row is filled with the fair value, formatted with the quote's own format
        // character.
        this.updateRow(this.vannaRow,
            current.getFairValueText(),current.getFairValue(),base.getFairValue(),params.getFormatChar(),refresh);
        this.updateRow(this.volatilityRow,
            current.getVolatilityText(),current.getVolatility(),base.getVolatility(),'2',false);
    }

    private void updateRow(
        final GreekRow row,
        final String baseText,
        final double newValue,
        final double baseValue,
        final char volumeView,
        final boolean refresh)
    {
        // without a comparable base value the row just shows the new text
        if (baseText==null||
            Double.isNaN(newValue)||
            Double.isNaN(baseValue)||
            !refresh)
        {
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. Because
            // value starts at 0.0, a first plain update to 0.0 leaves changed false.
            row.changed=(Double.compare(row.value,newValue)!=0);
            row.value=newValue;
            row.text=baseText;
            row.trend=Moneyness.LEVEL;
            return;
        }

        // On the comparison path changed is set true even when the value equals the previous one.
        row.changed=true;
        row.value=newValue;

        // Example: new 0.55 against base 0.50 gives diff 0.05, text "<text> (+0.05)" as formatted
        // by formatValue, and trend ABOVE.
        final double diff=newValue-baseValue;
        final StringBuffer newText=new StringBuffer(baseText);

        // Double.compare returns -1, 0 or 1 here, which matches the three cases.
        switch(Double.compare(diff,0.0))
        {
            case -1:
                if (refresh)
                {
                    final String tmp=PriceCodec.formatValue(volumeView,diff);
                    // Only the positive case appends '+' itself; the negative case appends
                    // formatValue's output as is.
                    newText.append(" (");
                    newText.append(tmp);
                    newText.append(")");
                }
                row.trend=Moneyness.UNDER;
                break;

            case 0:
                // An exact tie leaves the text without a difference.
                row.trend=Moneyness.LEVEL;
                break;

            case +1:
                if (refresh)
                {
                    final String tmp=PriceCodec.formatValue(volumeView,diff);
                    newText.append(" (");
                    newText.append('+');
                    newText.append(tmp);
                    newText.append(")");
                }
                row.trend=Moneyness.ABOVE;
        }

        row.text=newText.toString();
    }
}
