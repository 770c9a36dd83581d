/*
 * Price-condition trigger block, run by PriceConditionState. It declares three parameters: a price
 * field chosen from last, bid and ask; a comparison chosen from five operators; and a numeric
 * reference linked to the optional "value" port. It also declares a "quote" input, "price" and
 * "size" outputs, and "in" and "out" signals. PriceConditionState reads all of these by the same
 * names.
 */
package CVS.K.algo.triggers;

import CVS.K.algo.AlgoEnumCodes;
import CVS.K.algo.ConditionType;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.BlockFactory;
import CVS.K.algo.ComparisonOperator;
import CVS.K.algo.InputType;
import CVS.K.algo.ParamLink;
import CVS.K.algo.PortFactory;
import CVS.K.algo.PortMode;
import CVS.K.algo.PriceField;
import CVS.K.a.data.NumericData;
import CVS.K.a.data.StringData;
import parameter.NumericParameter;
import parameter.StringParameter;
import port.InputDataPort;

public class PriceConditionAlgo extends KindedAlgo {

    public PriceConditionAlgo(String internalName, String publicName) {
        super(internalName, publicName, ConditionType.PRICE_CONDITION);
    }

    /**
     * Choices are the strings AlgoEnumCodes gives for each PriceField, with LAST as default.
     * PriceConditionState decodes the chosen string with priceFieldFromName, so both sides rely on
     * the same table.
     */
    private StringParameter buildPriceParam() {
        BlockFactory factory = getStaticInputs();
        StringData lastData = new StringData(AlgoEnumCodes.priceFieldName(PriceField.LAST));
        StringData bidData = new StringData(AlgoEnumCodes.priceFieldName(PriceField.BID));
        StringData askData = new StringData(AlgoEnumCodes.priceFieldName(PriceField.ASK));
        return factory.createStringBlock("priceid", "Price", lastData, new StringData[] { lastData, bidData, askData });
    }

    /**
     * Same pattern for the operator: symbols come from compareOperatorSymbol, EQ is first and
     * default, and PriceConditionState decodes them with compareOperatorFromSymbol.
     */
    private StringParameter buildConditionParam() {
        BlockFactory factory = getStaticInputs();
        StringData eqData = new StringData(AlgoEnumCodes.compareOperatorSymbol(ComparisonOperator.EQ));
        StringData lsData = new StringData(AlgoEnumCodes.compareOperatorSymbol(ComparisonOperator.LS));
        StringData gtData = new StringData(AlgoEnumCodes.compareOperatorSymbol(ComparisonOperator.GT));
        StringData lseqData = new StringData(AlgoEnumCodes.compareOperatorSymbol(ComparisonOperator.LSEQ));
        StringData gteqData = new StringData(AlgoEnumCodes.compareOperatorSymbol(ComparisonOperator.GTEQ));
        return factory.createStringBlock("condition", "Condition", eqData, new StringData[] { eqData, lsData, gtData, lseqData, gteqData });
    }

    private NumericParameter buildValueParam() {
        // Default reference is 0. The "PORT" link names the optional "value" input declared in
        // defineInputs.
        NumericParameter valueParam = getStaticInputs().createNumericBlock("value", "Value", new NumericData(0));
        valueParam.setSource(new ParamLink("PORT", "value"));
        return valueParam;
    }

    @Override
    protected void defineOutputs() {
        addParameter(buildPriceParam());
        addParameter(buildConditionParam());
        addParameter(buildValueParam());
    }

    @Override
    protected void defineInputs() {
        PortFactory factory = getChildBlocks();

        // Unlike "value", the quote input gets no OPTIONAL constraint.
        addInput(factory.createVariable("quote", InputType.QUOTE));

        InputDataPort valuePort = factory.createVariable("value", InputType.NUMERIC);
        valuePort.setConstraint(PortMode.OPTIONAL);
        addInput(valuePort);

        addOutput(factory.createParameter("price", InputType.NUMERIC));
        addOutput(factory.createParameter("size", InputType.INT));

        addInputSignal(factory.createConstant("in"));
        addOutputTarget(factory.createString("out"));
    }

    @Override
    protected Algorithm3 createContext() {
        return new PriceConditionState(this);
    }
}
