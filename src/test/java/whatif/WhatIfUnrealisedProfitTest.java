package whatif;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.order.Side;
import CVS.whatif.WhatIfPosition;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The What-If P/L (the Options window's greeks bar while the simulation runs): an option that has
 * no fair value yet (no volatility) is left out of the sum, as the greeks' sums leave it out.
 */
class WhatIfUnrealisedProfitTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void anOptionWithNoFairValueYetAddsNoLoss() {
        Contract future = ContractFactory.getInstance().findContract("ESH27");
        Contract option = ContractFactory.getInstance().findContract("ESH27C0612500");
        WhatIfCalculator calculator = new WhatIfCalculator(new OptionPricer() {
            public double getUnderlyingPrice(ContractDetails o) { return 6126.00; }
            public double getOptionPrice(ContractDetails o) { return Double.NaN; }
            public double getRate(ContractDetails o) { return 3.81; }
            public double getTimeToExpiry(ContractDetails o) { return 94; }
            public CVS.G.greeks.PricingModel getModel(ContractDetails o) { return CVS.G.greeks.PricingModel.BLACK76; }
            public double getVolatility(ContractDetails o) { return Double.NaN; }  // no quote yet
        }, new PricingModel() {
            public double getUnderlyingPrice(Contract c) { return 6126.00; }
            public double getOptionPrice(ContractDetails c) { return Double.NaN; }
            public double getVolatility(ContractDetails c) { return Double.NaN; }
            public double getRate(ContractDetails c) { return 3.81; }
            public double getTimeToExpiry(ContractDetails c) { return 94; }
            public CVS.G.greeks.PricingModel getKind(ContractDetails c) { return CVS.G.greeks.PricingModel.BLACK76; }
        });
        ObjectList positions = new ObjectList(2);
        positions.add(new WhatIfPosition(Side.BUY, 1, future, 6125.00));
        positions.add(new WhatIfPosition(Side.BUY, 1, option, 192.50));
        calculator.update(positions.getView());
        assertEquals(50.00, calculator.getGreeks().getPnl(), 0.001);  // 1 point x $50 on the future alone
        calculator.release();
    }
}
