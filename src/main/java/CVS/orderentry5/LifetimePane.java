package CVS.orderentry5;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontScaleManager;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.i18n.Messages;
import CVS.orderentry.OrderTypeSettings;
import CVS.order.session.OrderLifetimeEditor;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * A pane that displays lifetime details.
 */
class LifetimePane extends TransparentPanel {

    // Lifetime editor
    private OrderLifetimeEditor lifetimeInput = new OrderLifetimeEditor("Lifetime");

    // Preferred width of the panel
    private int preferredWidth;

    // Title
    private JLabel titleLabel;

    // The title font
    private Font titleFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

    /**
     * Creates a lifetime pane.
     */
    LifetimePane(Font font, FontScaleManager fontScaleManager) {
        // The enabled state is read once, when the pane is built. Later changes to the setting are
        // not applied here.
        lifetimeInput.setEnabled(OrderTypeSettings.getInstance().isLifetimeEnabled());
        lifetimeInput.setPadding(8, 3, 3, 3, 3);
        // The editor uses the bold title font, while the title label uses the font passed to the
        // constructor.
        lifetimeInput.setFont(titleFont);
        buildContent(font, fontScaleManager);
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        lifetimeInput.dispose();
        super.dispose();
    }

    /**
     * Builds the contents of the pane
     */
    private void buildContent(Font font, FontScaleManager fontScaleManager) {
        try {
            // Create a title label
            titleLabel = new JLabel(Messages.getMessage("OrderEntry", "Lifetime"));
            titleLabel.setFont(font);
            // Both components are registered so font scaling resizes the label and the editor
            // together.
            fontScaleManager.addComponent(titleLabel);
            fontScaleManager.addComponent(lifetimeInput);
            TransparentPanel labelPlusEditor = new TransparentPanel();
            // GridLayout(2, 1) stacks the title above the editor in two rows of equal height.
            labelPlusEditor.setLayout(new GridLayout(2, 1));
            labelPlusEditor.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 5));
            labelPlusEditor.add(titleLabel);
            labelPlusEditor.add(lifetimeInput);
            // Attach all the sub content, note the filler will add to the bottom of the window
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(labelPlusEditor);
            // The glue takes up extra vertical space, keeping the label and editor at the top.
            add(Box.createVerticalGlue());
            // Update preferred width
            updatePreferredWidth();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OrderTicket/LifetimePane - build content pane");
        }
    }

    /**
     * Updates the preferred width
     */
    void updatePreferredWidth() {
        // Measured only after the editor is in place. Call this again when the editor's size
        // changes so the pane's width follows it.
        preferredWidth = lifetimeInput.getPreferredSize().width;
    }

    /**
     * Returns the lifetime editor.
     */
    OrderLifetimeEditor getLifetimeInput() {
        return lifetimeInput;
    }

    /**
     * Returns the preferred size of a lifetime pane.
     */
    @Override
    public Dimension getPreferredSize() {
        // Check if preferred width is defined
        if (preferredWidth == 0) {
            // Zero means no width has been measured, for example because buildContent failed, so
            // the layout's own size is used.
            return super.getPreferredSize();
        }
        // Use preferred width
        return new Dimension(preferredWidth, super.getPreferredSize().height);
    }

    /**
     * Sets the foreground colour.
     */
    @Override
    public void setForeground(Color fg) {
        // Change the foreground of the title
        if (titleLabel != null) {
            // Only the title is recoloured, and the panel's own foreground stays unchanged. The
            // null check covers calls made before buildContent has created the label.
            titleLabel.setForeground(fg);
        }
    }
}
