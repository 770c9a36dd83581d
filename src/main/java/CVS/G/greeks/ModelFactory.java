package CVS.G.greeks;

import CVS.contract.ContractDetails;
import CVS.quotes.PricingModelSource;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;

/**
 * Picks the pricing model of an option: the one the server sets in the greeks parameters of the
 * option's chain, BLACK76 when there is none.
 */
public class ModelFactory
{
    private static final ModelFactory instance = new ModelFactory();

    public static ModelFactory getInstance()
    {
        return instance;
    }

    private ModelFactory()
    {
    }

    /**
     * Never null: an option without chain parameters, or with a model this library lacks, gets
     * BLACK76.
     */
    public PricingModel createModel(ContractDetails option)
    {
        PricingModel model = null;
        try
        {
            if (option != null)
            {
                PricingModelSource params = ServiceLocator.getInstance().getContractsHandler()
                    .getPerpetualMapper().getParamsOf(option);
                if (params != null)
                    model = toModel(params.getPricingModel());
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "get pricing model for " + option);
        }
        return model == null ? PricingModel.BLACK76 : model;
    }

    private static PricingModel toModel(CVS.quotes.PricingModel source)
    {
        if (source == null)
            return null;
        switch (source)
        {
            case BACHELIER: return PricingModel.BACHELIER;
            case BARONE_ADESI_WHALEY: return PricingModel.WHALEY;
            case BJERKSUND_STENSTAND_02: return PricingModel.BJERKSUND_STENSLAND;
            case BINOMIAL: return PricingModel.BINOMIAL;
            case BLACK_76: return PricingModel.BLACK76;
            case BLACK_SCHOLES: return PricingModel.BLACK_SCHOLES;
            case TRINOMIAL: return PricingModel.TRINOMIAL;
            default: return null;
        }
    }
}
