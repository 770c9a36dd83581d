package CVS.icebergtests;

import CVS.order.Side;
import CVS.order.algo.IcebergOrder;
import CVS.contract.Contract;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import app.trading.contingency.SimpleContingencyTest;

/**
 * Base for the iceberg scenarios. Each subclass lists its steps in the constructor and runs them
 * in execute.
 */
public class IcebergScenario extends SimpleContingencyTest
{
    //***********************************************************************************************
    public IcebergScenario(final String p_description)
    {
        super("Iceberg", p_description);
    }

    //***********************************************************************************************
    protected IcebergOrder createIcebergDescriptor(
                                                   final AccountDescription p_accountDescription,
                                                   final Side p_side,
                                                   final Contract p_contract,
                                                   final int p_totalQuantity,
                                                   final int p_initialQuantity,
                                                   final int p_incrementalQuantity,
                                                   final double p_price)
    {
        // Builds the order from the arguments as given. Nothing checks that the initial and
        // increment quantities fit within the total.
        IcebergOrder descriptor = new IcebergOrder();

        try
        {
            descriptor.setAccount(p_accountDescription.getDescriptor());
            descriptor.setContract(p_contract);
            descriptor.setBuySell(p_side);
            descriptor.setTotalQuantity(p_totalQuantity);
            descriptor.setInitialQuantity(p_initialQuantity);
            descriptor.setIncrementQuantity(p_incrementalQuantity);
            descriptor.setPrice(p_price);
        }
        catch (Throwable problem)
        {
            // A failing setter, including a null account, is only reported. The descriptor is
            // still returned, so callers never get null but may get one that is only partly set.
            ErrorReporter.report(problem, this.getClass(), "CONT - create Iceberg descriptor");
        }

        return descriptor;
    }
}
