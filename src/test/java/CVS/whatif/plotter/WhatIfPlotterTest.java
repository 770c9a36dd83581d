package CVS.whatif.plotter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.CVSApplication;
import CVS.G.greeks.PricingModel;
import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The What-If plotter of an option, closed as its window closes it, saves its settings (the size
 * the next plotter opens at).
 */
class WhatIfPlotterTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 300 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void thePlotterClosedByItsWindowSavesItsSettings() throws Exception {
        ContractDetails option = (ContractDetails) ContractFactory.getInstance().findContract("CLG27{LO}C7200");
        WhatIfPlotter[] plotter = new WhatIfPlotter[1];
        SwingUtilities.invokeAndWait(() -> plotter[0] = new WhatIfPlotter(option, null, 0.32, 71.42, 2.16, 26, 3.8,
                PricingModel.BLACK76, (contract, price, now) -> price));
        // what the plotter's window calls when the user closes it
        SwingUtilities.invokeAndWait(() -> plotter[0].handleClose());
        assertTrue(new File(CVSApplication.getSettingsFolder() + "config_whatif_plotter.xml").exists());
    }

    @Test
    void thePlotterOpensWithTheOptionsCurve() throws Exception {
        ContractDetails option = (ContractDetails) ContractFactory.getInstance().findContract("CLG27{LO}C7200");
        WhatIfPlotter[] plotter = new WhatIfPlotter[1];
        SwingUtilities.invokeAndWait(() -> plotter[0] = new WhatIfPlotter(option, null, 0.32, 71.42, 2.16, 26, 3.8,
                PricingModel.BLACK76, (contract, price, now) -> price));
        // the legend shows an item for each curve on the chart
        boolean[] shown = new boolean[1];
        for (int i = 0; i < 50 && !shown[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> shown[0] = hasLegendItem(plotter[0]));
        }
        SwingUtilities.invokeAndWait(() -> plotter[0].handleClose());
        assertTrue(shown[0]);
    }

    private static boolean hasLegendItem(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof DescriptorItem || child instanceof Container && hasLegendItem((Container) child)) return true;
        }
        return false;
    }
}
