package CVS.whatif;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.VersionType;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.UnderlyingResolver;
import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.ui.options.OptionChainDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The What-If's positions editor: Add, with no option selected in the chain, offers the put at
 * the money of the page's chain (ESH27 stands at 6125.25), and Ok adds it to the positions.
 */
class PositionsEditorTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        IconLoader.initResources(LayoutVersion.V2021);  // the window build's icons, which the dialog shows
        for (int i = 0; i < 100 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void addOffersThePutAtTheMoney() throws Exception {
        Contract month = (Contract) new OptionChainDescriptor(ContractFactory.getInstance().findContract("ESH27")).getPopulatedList().first();
        ContractDetails option = (ContractDetails) ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper()
                .getOptionSet(UnderlyingResolver.getPrimaryAsUnderlying(month)).first();
        PositionsEditor editor = new PositionsEditor("positions");
        editor.loadState(new WhatIfUnderlying(option.getUnderlying(), option.getSettlement(),
                option.getContract2().getMonthCode(), option.getContract2().getYearCode(), null));
        AbstractButton ok = null;
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_PROD);  // the window build, whose popups show
        try {
            SwingUtilities.invokeLater(() -> editor.actionPerformed("ADD"));
            for (int i = 0; i < 100 && ok == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    if (ok == null && w.isShowing()) {  // the "Position" dialog
                        ok = button(w, Messages.getMessage("General", "Ok"));
                    }
                }
            }
            assertNotNull(ok, "Add offers a position");
            SwingUtilities.invokeAndWait(ok::doClick);
            for (int i = 0; i < 50 && editor.getSelectedPositions().size() == 0; i++) {  // Add goes on once the dialog closed
                Thread.sleep(100);
            }
        } finally {
            ProductConfig.setVersionType(VersionType.VERSION_TYPE_CONSOLE_ONLY);
        }
        assertEquals("ESH27P612500", String.valueOf(((WhatIfPosition) editor.getSelectedPositions().first()).getSecurity()));
    }

    private static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            AbstractButton b = k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()) ? (AbstractButton) k
                    : k instanceof Container ? button((Container) k, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
