package CVS.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.CVSApplication;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.VersionType;
import CVS.orderentry.OrderEntryAPI;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Auto Arrange on a workspace laid out by Set Template, one of whose frames has since been made persistent; a hidden title bar's hide timings; a frame border's drag; Set Template's list of templates. */
class TemplateArrangeTest {

    @TempDir
    static Path workingFolder;

    static WorkspacesFrame frame;

    @BeforeAll
    static void openMainWindow() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI.createInstance();  // as CVSApplication.onLoggedIn does
        Method show = CVSApplication.class.getDeclaredMethod("showWorkspacesFrame", boolean.class);
        show.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {  // as LoggedInTask does
            try {
                show.invoke(CVSApplication.getInstance(), true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        frame = CVSApplication.getInstance().getWorkspacesFrame();
        for (int i = 0; i < 120 && !frame.isVisible(); i++) {
            Thread.sleep(500);
        }
        assertTrue(frame.isVisible(), "main window not shown");
    }

    @AfterAll
    static void stop() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theFramesAfterThePersistentOneAreLaidOutInTheirCells() throws Exception {
        XmlNode templates = new XmlFile("src/main/resources/settings/default_arrange_workspace_templates.xml").load();
        WorkspaceTemplate northSouth = new WorkspaceTemplate((XmlNode) templates.getChildren().elementAt(1));
        WorkspaceDesktop desktop = frame.workspacesPane.getActiveDesktop();
        ContentFrame[] frames = new ContentFrame[2];
        Rectangle[] south = new Rectangle[2];
        SwingUtilities.invokeAndWait(() -> {
            frames[0] = desktop.addFrameById("Empty", null, false);
            frames[1] = desktop.addFrameById("Empty", null, false);
            desktop.applyTemplate(northSouth);  // Set Template: the first frame, at the top left, takes the north cell
            south[0] = frames[1].getBounds();
            frames[0].onFrameDetached(frames[0]);  // the frame menu's Switch to persistent frame
            frames[1].setBounds(10, 10, 50, 50);
            frame.workspacesPane.setAutoArrange(true, true);  // Auto Arrange
            south[1] = frames[1].getBounds();
        });
        assertEquals("persistent", frames[0].getFrameType());
        assertEquals(desktop.getHeight() / 2, south[0].y);
        assertEquals(south[0], south[1]);
    }

    @Test
    void keepAspectRatioScalesFramesMovedRightToTheDesktopsWidth() throws Exception {
        WorkspaceDesktop desktop = frame.workspacesPane.getActiveDesktop();
        ContentFrame[] frames = new ContentFrame[2];
        Rectangle[] scaled = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            frames[0] = desktop.addFrameById("Empty", null, false);
            frames[1] = desktop.addFrameById("Empty", null, false);
            frames[0].setBounds(200, 40, 400, 250);  // both frames moved right, off the desktop's left edge
            frames[1].setBounds(650, 40, 400, 250);
            new DesktopLayoutAdjuster(frames, desktop.getWidth(), desktop.getHeight()).layout();  // as Keep Aspect Ratio scales them
            scaled[0] = frames[1].getBounds();
            for (ContentFrame f : frames) f.closeFrame("test", false);
        });
        assertEquals(desktop.getWidth(), scaled[0].x + scaled[0].width);
    }

    @Test
    void aHiddenTitleBarShownPastTheEnableDelayWaitsTheHideTimeAfterTheMouseLeaves() throws Exception {
        WorkspaceDesktop desktop = frame.workspacesPane.getActiveDesktop();
        boolean[] shown = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            ContentFrame f = desktop.addFrameById("Empty", null, false);
            f.setTitleBarVisible(false);
            desktop.getSettings().getProperty("Seconds before hide title").setValue(Double.valueOf(2.0));  // the others stay 1 s
            InternalFrameTitlePane bar = f.titleBar;
            FrameHoverListener edge = new FrameHoverListener(bar);
            EdgeScrollTask tick = new EdgeScrollTask(bar);
            synchronized (bar.frameLock) {  // the bar's own timer waits meanwhile
                edge.mouseEntered(null);
                for (int i = 0; i < 26; i++) tick.execute();  // shown after 1.1 s, then used 1.5 s
                edge.mouseExited(null);
                tick.execute();
                shown[0] = bar.expanded;
            }
            f.closeFrame("test", false);
        });
        assertTrue(shown[0], "hidden at once");
    }

    @Test
    void aBorderDragEndsWithTheEdgeThatWasDragged() throws Exception {
        WorkspaceDesktop desktop = frame.workspacesPane.getActiveDesktop();
        Direction2[] ended = new Direction2[1];
        SwingUtilities.invokeAndWait(() -> {
            ContentFrame f = desktop.addFrameById("Empty", null, false);
            f.addGlassPaneListener(new FrameDockListener() {
                public void frameResizeStarted(ContentFrame c, Direction2 d) { }
                public void frameResizing(ContentFrame c, Direction2 d, int dx, int dy) { }
                public void frameResizeEnded(ContentFrame c, Direction2 d) { ended[0] = d; }
            });
            Component pane = f.getGlassPane();  // a press and a release on the right border, as the toolkit hands them on
            int x = pane.getWidth() - 2, y = pane.getHeight() / 2;
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
            f.closeFrame("test", false);
        });
        assertEquals(Direction2.EAST, ended[0]);
    }

    @Test
    void anEditedTemplateRenamedToATakenNameKeepsTheNameTypedAtThePrompt() throws Exception {
        // the screen and the icons, which the console build leaves unknown and unloaded: the dialog is sized by one, shows the other
        ScreenHelper.getInstance().setDevice(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice());
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 600 && IconLoader.loadIcon("Preloader") == null; i++) Thread.sleep(50);
        Files.createDirectories(workingFolder.resolve("settings"));  // the shipped templates, as the start copies them
        Files.copy(Path.of("src/main/resources/settings/default_arrange_workspace_templates.xml"),
                workingFolder.resolve("settings/default_arrange_workspace_templates.xml"), StandardCopyOption.REPLACE_EXISTING);
        WorkspaceTemplateManager templates = new WorkspaceTemplateManager();
        templates.load();
        NewWorkspacePanel[] panel = new NewWorkspacePanel[1];
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_PROD);  // the console build shows no dialog
        String[] name = new String[1];
        try {
            SwingUtilities.invokeLater(() -> {  // as Set Template on a workspace of two frames: the two-frame templates
                panel[0] = templates.createModel(2);
                panel[0].showPopupTitled(frame, "Workspace Templates", true);
            });
            Window dialog = dialog("Workspace Templates");
            JList list = (JList) find(dialog, c -> c instanceof JList);
            String taken = list.getModel().getElementAt(0).toString();
            SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
            SwingUtilities.invokeLater(panel[0]::editTemplate);  // a double click on the preview
            answer("Edit template", taken);  // the editor's name field given another template's name
            answer("Duplicate name confirmation", "Renamed");
            for (int wait = 0; wait < 50 && !"Renamed".equals(name[0]); wait++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> name[0] = list.getModel().getElementAt(1).toString());  // read between events
            }
        } finally {
            ProductConfig.setVersionType(VersionType.VERSION_TYPE_CONSOLE_ONLY);
        }
        SwingUtilities.invokeLater(panel[0]::requestClose);
        assertEquals("Renamed", name[0]);
    }

    /** Types text into the first field of the dialog of that title and presses its Ok. */
    private static void answer(String title, String text) throws Exception {
        Window w = dialog(title);
        SwingUtilities.invokeAndWait(() -> ((JTextField) find(w, c -> c instanceof JTextField)).setText(text));
        AbstractButton ok = (AbstractButton) find(w, c -> c instanceof AbstractButton && "Ok".equals(((AbstractButton) c).getText()));
        SwingUtilities.invokeLater(ok::doClick);
    }

    private static Window dialog(String title) throws Exception {
        for (int wait = 0; wait < 100; wait++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) return w;
        }
        throw new AssertionError("no dialog " + title);
    }

    private static Component find(Component root, Predicate<Component> match) {
        if (match.test(root)) return root;
        if (root instanceof Container)
            for (Component c : ((Container) root).getComponents()) {
                Component found = find(c, match);
                if (found != null) return found;
            }
        return null;
    }
}
