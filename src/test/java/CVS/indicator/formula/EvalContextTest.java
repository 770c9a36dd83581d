package CVS.indicator.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.chart.AbstractIndicator;
import CVS.collections.ObjectList;
import CVS.chart.IndicatorRegistry;
import CVS.properties.Property;

import org.junit.jupiter.api.Test;

/**
 * A custom indicator's parameter passed to a built-in indicator of its formula, as the formula
 * parser registers the call, and then changed as the indicator's properties change it.
 */
class EvalContextTest {

    /** A parameter given for two properties of one call sets both of them when it changes. */
    @Test
    void aParameterGivenTwiceToOneCallSetsBothProperties() {
        EvalContext context = new EvalContext(null);
        context.setVector("N", new ArrayVariable(context));
        ObjectList arguments = new ObjectList();
        arguments.add("N");
        arguments.add("N");
        arguments.add("9");
        context.putParams("MACD", arguments.getView());

        // the custom indicator's own property N, set to 20
        Property n = IndicatorRegistry.getInstance().newIndicator("MACD").getProperties().getProperty("Fast Smoothing");
        n.setValue(Double.valueOf(20));
        context.setParameter("N", n);

        AbstractIndicator macd = context.createCalculation("MACD", arguments.getView());
        assertEquals(20.0, ((Number) macd.getProperties().getProperty("Fast Smoothing").getValue()).doubleValue(), 1e-9);
        assertEquals(20.0, ((Number) macd.getProperties().getProperty("Slow Smoothing").getValue()).doubleValue(), 1e-9);
    }

    /** A parameter given to same-named properties of two calls sets both of them when it changes. */
    @Test
    void aParameterGivenToTwoCallsSetsBoth() {
        EvalContext context = new EvalContext(null);
        context.setVector("N", new ArrayVariable(context));
        ObjectList arguments = new ObjectList();
        arguments.add("CLOSE");
        arguments.add("N");
        context.putParams("SMA", arguments.getView());
        context.putParams("EMA", arguments.getView());

        Property n = IndicatorRegistry.getInstance().newIndicator("SMA").getProperties().getProperty("Length");
        n.setValue(Integer.valueOf(20));
        context.setParameter("N", n);

        assertEquals(20, context.createCalculation("SMA", arguments.getView()).getProperties().getProperty("Length").getValue());
        assertEquals(20, context.createCalculation("EMA", arguments.getView()).getProperties().getProperty("Length").getValue());
    }
}
