package CVS.ladder.view2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.ProvisioningLimits;
import CVS.orderentry.OrderEntryAPI;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.lang.reflect.Method;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Price Ladder window on ESH27, scrolled with the mouse wheel: a maximize in the middle of a
 * wheel scroll must not leave the ladder's book frozen for the wheel scrolls after it.
 */
class PriceLadderWheelTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
        // the icons that the window start loads (the contract field's preloader); the console start has none
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 300 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
        // the Price Ladder's limit that demo lacks, as the tests set them
        Method setLimit = Provisioning.class.getDeclaredMethod("setLimit", int.class, int.class);
        setLimit.setAccessible(true);
        setLimit.invoke(Provisioning.getInstance(), 6, 10);
        Method loadLimits = ProvisioningLimits.class.getDeclaredMethod("loadLimits", XmlNode.class);
        loadLimits.setAccessible(true);
        loadLimits.invoke(ExchangesData.getInstance().getLimits(), (XmlNode) null);
        OrderEntryAPI.createInstance();
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static void wheel(Robot robot, int notches) throws Exception {
        for (int i = 0; i < 3; i++) {
            robot.mouseWheel(notches);
            Thread.sleep(60);
        }
    }

    @Test
    void wheelScrollAfterAMaximizeMidScrollLetsTheBookFollowTheMarketAgain() throws Exception {
        PriceLadder[] ladder = new PriceLadder[1];
        SwingUtilities.invokeAndWait(() -> {
            ladder[0] = new PriceLadder(new ResourceDescriptor("Price Ladder_0", "Price Ladder"),
                    CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(ladder[0]);
            window.setSize(700, 700);
            window.setVisible(true);
        });
        PriceLadderPane pane = ladder[0].getLadder();
        SwingUtilities.invokeAndWait(() -> pane.showDomFor(ContractFactory.getInstance().findContract("ESH27")));
        for (int i = 0; i < 300 && !(pane.ladderTable.getRowCount() > 0 && pane.updater.isReady()); i++) {
            Thread.sleep(100);
        }
        // the frame's activation takes the cover off the window's content
        SwingUtilities.invokeAndWait(() -> ladder[0].hideGlassPane());
        Robot robot = new Robot();
        Point at = pane.ladderTable.getLocationOnScreen();
        Rectangle shown = pane.ladderTable.getVisibleRect();
        robot.mouseMove(at.x + shown.x + shown.width / 2, at.y + shown.y + shown.height / 2);
        robot.waitForIdle();

        wheel(robot, 2);
        for (int i = 0; i < 50 && !pane.isScrolling(); i++) {
            Thread.sleep(20);
        }
        assertTrue(pane.isScrolling());
        // the user maximizes the window before the wheel scroll has settled
        SwingUtilities.invokeAndWait(pane::onMaximize);
        Thread.sleep(1500);

        wheel(robot, -2);
        for (int i = 0; i < 100 && (pane.isScrolling() || pane.ladderTable.ladderModel.isScrollFrozen()); i++) {
            Thread.sleep(50);
        }
        assertFalse(pane.ladderTable.ladderModel.isScrollFrozen(), "the book stays frozen after the wheel scroll");
    }
}
