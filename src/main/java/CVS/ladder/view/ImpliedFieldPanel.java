/*
 * Shows an implied-prices label with mutually exclusive ON and OFF radio buttons and keeps them in
 * step with the book mode held by a PriceListController. Loading reads the controller's mode into
 * the buttons under an updating flag, so that programmatic selection is not written back. A button
 * action writes the selection back as a new mode. With a null controller, loading and saving do
 * nothing, and getPreferredWidth sizes the panel from the font metrics of its three texts.
 */
package CVS.ladder.view;

import CVS.quotes.BookMode;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * This class holds the implied OFF & ON radiobuttons
 * from the market depth panel.
 */
class ImpliedFieldPanel
        extends ComponentPanel
        implements StringActionListener {
    private AutoSizeLabel impliedLabel;

    private RadioButton onButton;
    private RadioButton offButton;

    private PriceListController settings;
    /**
     * True while loadFromPreferences is selecting a button, so actionPerformed ignores the events
     * that this selection raises.
     */
    private boolean updating;



    /**
     * Creates an implied field.
     */
    public ImpliedFieldPanel(PriceListController settings) {
        super();

        this.settings = settings;

        // Create label
        impliedLabel = new AutoSizeLabel(Messages.getMessage("General", "id_implied"));

        // Create radio buttons
        onButton = new RadioButton("ON", "ON");
        offButton = new RadioButton("OFF", "OFF");

        // Radio groups enforce mutually exclusive option selection
        RadioGroup group = new RadioGroup();

        group.addRadio(onButton);
        group.addRadio(offButton);

        // Assemble this panel
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        add(Box.createHorizontalStrut(5));
        add(impliedLabel);
        add(Box.createHorizontalGlue());

        add(onButton);
        add(Box.createHorizontalGlue());

        add(offButton);

        // Set usable size
        moveBy(120, 20);

        // Listen for changes in model state in order to update automatically
        if (this.settings != null)
            this.settings.setOrderListener(this);

        // Load settings
        loadFromPreferences();

        // Add listeners to radio buttons
        onButton.addActionListener(this);
        // Both listeners are attached only after the initial load, so the first selection never
        // reaches saveToPreferences.
        offButton.addActionListener(this);
    }

    @Override
    public void dispose() {
        // Returns without releasing anything when canClose() reports true; otherwise detaches the
        // listeners, disposes both buttons and unregisters from the controller before the base
        // dispose.
        if (canClose()) {
            return;
        }

        // Remove listener
        onButton.removeActionListener(this);
        offButton.removeActionListener(this);

        // Release resources
        onButton.dispose();
        offButton.dispose();

        // Check settings
        if (settings != null) {
            settings.clearOrderListener(this);
            settings = null;
        }

        super.dispose();
    }

    public void setFont(Font font) {
        super.setFont(font);

        // The children are null until the constructor creates them, so a font change that arrives
        // earlier reaches only the panel itself.
        if (impliedLabel != null)
            impliedLabel.setFont(font);
        if (onButton != null)
            onButton.setFont(font);
        if (offButton != null)
            offButton.setFont(font);
    }

    public void actionPerformed(String command) {
        if (updating) {
            return;
        }

        // Either button triggers a save; saveToPreferences reads which button is selected rather
        // than the command.
        if (command.equals(onButton.getCommand())) {
            saveToPreferences();
        } else if (command.equals(offButton.getCommand())) {
            saveToPreferences();
        }
    }

    public void reload() {
        loadFromPreferences();
    }

    private void loadFromPreferences() {
        try {

            // Local copy of the controller
            PriceListController controller = settings;

            if (controller == null)
                return;
            updating = true;

            BookMode mod = controller.getBookType();

            // OUTRIGHT maps to OFF, and every other mode maps to ON; a button is selected only
            // when it is not already selected.
            if (mod == BookMode.OUTRIGHT) {
                if (!offButton.isSelected()) {
                    offButton.setSelected(true);
                }

            } else {
                if (!onButton.isSelected()) {
                    onButton.setSelected(true);
                }
            }

            updating = false;

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "PL - load implied field from preferences");
        }
    }

    private void saveToPreferences() {
        try {

            // Local copy of the controller
            PriceListController controller = settings;

            if (controller == null)
                return;

            // Assign details
            BookMode b1 = controller.getBookType();
            BookMode b2 = BookMode.COMBINED;
            boolean implied = b1 == BookMode.IMPLIED;

            // OFF always means OUTRIGHT. ON keeps IMPLIED if that is the current mode and
            // otherwise becomes COMBINED, so switching from OUTRIGHT to ON yields COMBINED.
            if (offButton.isSelected()) {
                b2 = BookMode.OUTRIGHT;
            } else if (implied) {
                b2 = BookMode.IMPLIED;
            }

            // Refresh
            if (b2 != b1) {
                // Writing only on a change avoids setting the mode the controller already holds.
                controller.setBookType(b2);
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "PL - save implied field to preferences");
        }
    }

    public int getPreferredWidth() {
        int width = 0;

        try {

            Font font = getFont();
            FontMetrics fm = FallbackFont.getMetrics(font);

            if ((impliedLabel == null) || (onButton == null) || (offButton == null)) {
                return 0;
            }

            // Texts measuring 40, 20 and 25 pixels at font size 12 give 85 + 50 = 135; above size
            // 15 the padding is 60 instead.
            width = fm.stringWidth(impliedLabel.getText()) + (fm.stringWidth(onButton.getText()) + fm.stringWidth(offButton.getText()));

            if (font.getSize() > 15) {
                width += 60;
            } else {
                width += 50;
            }

        } catch (Throwable t) {
            // On failure, the width computed so far is returned, which is 0 if measuring failed.
            ErrorReporter.report(t, getClass(), "MarketDepth - ImpliedField - get field width");
        }

        return width;
    }
}
