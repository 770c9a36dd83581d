package CVS.ui.options;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.ContractFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.workspace.ResourceDescriptor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Options window's volatility skew of ESH27's options (behind the Options grant, which demo
 * lacks: the pane createFrame builds), drawn from the chain's greeks with no quote moving, saved as
 * an image.
 */
class SkewImageTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        OrderEntryAPI.createInstance();  // as CVSApplication.onLoggedIn does
        // the icons that the window start loads (the contract field's preloader); the console start has none
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 300 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theSkewOfAChainIsSavedAsAnImage() throws Exception {
        OptionsPanel[] panel = new OptionsPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new OptionsPanel(new ResourceDescriptor("Options_0", "Options"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(panel[0]);
            window.setSize(1100, 600);
            window.setVisible(true);
        });
        OptionsContentPane pane = panel[0].getContentPane();
        pane.loadContract(new OptionChainDescriptor(ContractFactory.getInstance().findContract("ESH27")), false);
        for (int i = 0; i < 300 && (pane.contractValidator.getSurface() == null || pane.contractValidator.getSurface().size() < 21); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> panel[0].handleCommand("Volatility Skew"));
        assertNotNull(pane.skewWindow);
        File saved = workingFolder.resolve("skew.png").toFile();
        int curve = 0;
        for (int i = 0; i < 150 && curve <= 200; i++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> pane.skewWindow.saveImage(false, saved.getPath()));
            curve = redPixels(ImageIO.read(saved));
        }
        assertTrue(curve > 200, "red pixels of the put skew: " + curve);
    }

    /** The implied put volatility's curve is drawn red. */
    private static int redPixels(BufferedImage image) {
        int red = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                red += ((rgb >> 16) & 255) > 150 && ((rgb >> 8) & 255) < 100 && (rgb & 255) < 100 ? 1 : 0;
            }
        }
        return red;
    }
}
