/*
 * Builds a two-button control for choosing how workspace windows are auto-arranged: one button
 * keeps each window's aspect ratio and the other splits the space equally. Each button is
 * identified by a fixed command string. That string is its key in the keyboard manager and a case
 * that AutoArrangeDialog.selectStyle maps to an ArrangeMode. The constructor registers the
 * keyboard actions, sets localized labels, gives both buttons one shared size and then applies the
 * regular button UI.
 */
package CVS.workspace;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;

/**
 * Represents workspace arrange style control.
 */
@SuppressWarnings("serial")
class ArrangeStyleChooser extends ControlPane {
    /* The underlying button model. */
    private final KeyboardManager itemModel;

    public ArrangeStyleChooser() {
        super(0);
        itemModel = new KeyboardManager(this);
        populateModel();
        setItemLabels();
        sizeItems();
        setControlUI("Keep Aspect Ratio", StyledButtonUI.createRegular());
        setControlUI("Default Auto-Arrange", StyledButtonUI.createRegular());
    }

    private void populateModel() {
        itemModel.registerAction(new KeyActionDescriptor("Keep Aspect Ratio", KeyEvent.VK_ENTER), 2);
        itemModel.registerAction(new KeyActionDescriptor("Default Auto-Arrange", KeyEvent.VK_ENTER), 2);
    }

    private void setItemLabels() {
        addTextButton("Keep Aspect Ratio", Messages.getMessage("General", "Keep Aspect Ratio"));
        addTextButton("Default Auto-Arrange", Messages.getMessage("General", "Default Auto-Arrange"));
    }

    private void sizeItems() {
        Font protoFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(protoFont);
        final int GAP = 15;
        // Both buttons get the width of the wider command string (not the localized label) plus a
        // 15-pixel margin on each side, so they line up; for string widths 110 and 130 the result
        // is 130 + 30 = 160.
        int width = Math.max(metrics.stringWidth("Keep Aspect Ratio"), metrics.stringWidth("Default Auto-Arrange"))
                + GAP * 2;
        // Height adds 10 pixels of padding to the font's line height, e.g. 16 + 10 = 26.
        int height = metrics.getHeight() + 10;
        setControlSize("Keep Aspect Ratio", width, height);
        setControlSize("Default Auto-Arrange", width, height);
    }

    @Override
    public void destroy() {
        if (canClose())
            return;
        super.destroy();
        itemModel.release();
    }

    @Override
    public void addListener(StringActionListener s) {
        // The listener is attached to both the pane and the keyboard manager so a button click and
        // the registered Enter key action reach the same listener.
        super.addListener(s);
        itemModel.addActionListener(s);
    }

    @Override
    public void removeListener(StringActionListener s) {
        // Mirrors addListener so the listener is detached from both sources.
        super.removeListener(s);
        itemModel.removeActionListener(s);
    }
}
