package CVS.opm.estimations;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.cache.TextLayer;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.tooltip.EstimationSource;
import CVS.tooltip.QuoteContext;
import CVS.tooltip.Side;
import CVS.volatility.Sign2;
import CVS.volatility.SpreadQuote;
import CVS.volatility.SpreadType;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The estimations file (the OPM autosave) spells out a differential estimate of CLG27 as its
 * three legs, each at its price.
 */
class EstimationExporterTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void start() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void aDifferentialEstimateShowsTheMiddleLegsPrice() throws Exception {
        Contract clg27 = ContractFactory.getInstance().findContract("CLG27");
        QuoteContext quote = new QuoteContext(new EstimationSource() {
            public Contract getUnderlying() { return clg27; }
            public TextLayer getEstimate() { return TextLayer.FORE; }
            public void setQuote(Side side, double price) { }
            public boolean hasQuote(Side side) { return side == Side.BID; }
        }, Side.BID);
        quote.getModel().setSpreadType(SpreadType.DIFFERENTIAL);
        SpreadQuote legs = quote.getModel().getSpreadQuote();
        legs.setInstrument(clg27);
        legs.setPrice(71.42);
        legs.setNearInstrument(clg27);
        legs.setNearPrice(70.17);
        legs.setMidInstrument(clg27);
        legs.setMidPrice(1.25);
        legs.setFarInstrument(clg27);
        legs.setFarPrice(0.00);
        legs.setEstimationMethod(Sign2.PLUS);
        legs.setFallbackMethod(Sign2.MINUS);
        EstimationExporter exporter = new EstimationExporter();
        exporter.addEstimation(null, new QuoteContext[] {quote});
        Path file = workingFolder.resolve("estimations.txt");
        exporter.saveToFile(file.toFile());
        String saved = Files.readString(file);
        assertTrue(saved.contains("71.42 = 70.17 + 1.25 - 0.00"), saved);
    }
}
