/*
 * Builds the horizontal "Category" button bar: New, Load, Save, Import and Export, each with a
 * label, tooltip and icon. Enter and Escape are bound as window-wide shortcuts that send the "New
 * Category" and "Close Category" commands. Any listener attached here is registered both on the
 * buttons and on the keyboard manager, so clicks and keys reach the same handler. Button sizes
 * follow the default plain font size, so the bar grows with larger fonts.
 */
package CVS.category.ui;

import CVS.ProductConfig;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.SwingUtils2;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

public class CategoryPanel extends ControlPane {
    /**
     * Created in the constructor for this pane; addListener, removeListener and destroy all use
     * it, so it must exist before any of them runs.
     */
    private KeyboardManager keyboardManager;

    public CategoryPanel() {
        super(BoxLayout.X_AXIS, 10);
        addTooltipButton("New Category", Messages.getMessage("OrderEntry", "New"), "Create a new category");
        setControlIcon("New Category", IconLoader.loadIcon("Desktop Frames Category"));
        addTooltipButton("Load Category", Messages.getMessage("General", "Load"), "Load an existing category");
        setControlIcon("Load Category", IconLoader.loadIcon("Offset Positions"));
        addTooltipButton("Save Category", Messages.getMessage("OrderEntry", "Save"), "Save the loaded category");
        setControlIcon("Save Category", IconLoader.loadIcon("Save Settings"));
        addTooltipButton("import from Excel", "Import Resources", "Import resources from file. Please be aware that this may override any current resources");
        setControlIcon("import from Excel", IconLoader.loadIcon("Import Settings Small"));
        addTooltipButton("export to Excel", "Export Resources", "Export non-english category resources to file. Each category represents a sheet in the newly obtained file. A non-english category must be loaded in order to be able to export");
        setControlIcon("export to Excel", IconLoader.loadIcon("Export Settings Small"));

        // Outside development or test builds, "New Category" is still shown but disabled.
        if (!ProductConfig.isDevelOrTest()) {
            disableControl("New Category");
        }

        keyboardManager = new KeyboardManager(this);
        // WHEN_IN_FOCUSED_WINDOW makes the keys fire while focus is anywhere in the window, not
        // only on this pane.
        keyboardManager.registerAction(new KeyActionDescriptor("New Category", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
        keyboardManager.registerAction(new KeyActionDescriptor("Close Category", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);

        TitledBorder border = new TitledBorder("Category");
        border.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        setBorder(border);

        // The sizes below come from SwingUtils2.linearScale applied to the default plain font
        // size, so each button keeps its proportions as the font changes.
        int fontSize = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize();
        int width = (int) SwingUtils2.linearScale(90d, 200d, fontSize);
        int height = (int) SwingUtils2.linearScale(25d, 40d, fontSize);
        setControlSize("New Category", width, height);
        setControlSize("Load Category", width, height);
        setControlSize("Save Category", width, height);

        // The Import and Export labels are longer, so they are scaled over a wider range (120 to
        // 240) with the same height.
        int wideWidth = (int) SwingUtils2.linearScale(120d, 240d, fontSize);
        setControlSize("import from Excel", wideWidth, height);
        setControlSize("export to Excel", wideWidth, height);
    }

    @Override
    public void destroy() {
        // When canClose() returns true, this returns at once and leaves the keyboard bindings and
        // superclass state in place.
        if (canClose()) {
            return;
        } else {
            // Key bindings are removed and the manager is released before the superclass teardown
            // runs.
            keyboardManager.unregisterAll();
            keyboardManager.release();
            super.destroy();
        }
    }

    @Override
    public void addListener(StringActionListener listener) {
        super.addListener(listener);
        // The keyboard manager receives the same listener, so shortcut commands reach the handler
        // that also gets button clicks.
        keyboardManager.addActionListener(listener);
    }

    @Override
    public void removeListener(StringActionListener listener) {
        super.removeListener(listener);
        // The listener is removed from both places it was added, so it gets no further key
        // commands.
        keyboardManager.removeActionListener(listener);
    }
}
