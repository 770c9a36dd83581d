/*
 * Button row for an import wizard, chosen by mode: 0 shows only a disabled Next, 1 shows Prev and
 * Finish, and any other value shows Prev and Next. Each button is sized from its translated
 * caption in the default plain font, and confirm-style buttons get the confirmation look. Enter in
 * the focused window is bound to the Next command. Listeners are added to both the pane and the
 * keyboard manager, so button clicks and the Enter key reach the same listener.
 */
package CVS.chart;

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
import java.util.Objects;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

class WizardButtonBar extends ControlPane {
    private KeyboardManager buttons;
    private Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    private FontMetrics metrics = FallbackFont.getMetrics(this.font);
    final ImportWizard wizard;

    public WizardButtonBar(ImportWizard wizard, byte mode) {
        super(BoxLayout.X_AXIS, 10);
         Objects.requireNonNull(wizard);
         this.wizard = wizard;
        String nextLabel = Messages.getMessage("Charts", "Next");
        String backLabel = Messages.getMessage("Browser", "back");
        String finishLabel = Messages.getMessage("Charts", "Finish");
        // Width is the caption's pixel width plus 40 padding: a 30-pixel caption gives a 70-pixel
        // button. Height is the font height plus 5.
        int nextWidth = this.metrics.stringWidth(nextLabel) + 40;
        int backWidth = this.metrics.stringWidth(backLabel) + 40;
        int finishWidth = this.metrics.stringWidth(finishLabel) + 40;
        int buttonHeight = this.metrics.getHeight() + 5;
        switch (mode) {
            case 0: {
                this.addTextButton("Next", nextLabel);
                this.setControlSize("Next", nextWidth, buttonHeight);
                // Next starts disabled in mode 0; something else has to enable it before the first
                // step can continue.
                this.disableControl("Next");
                this.setControlUI("Next", StyledButtonUI.createConfirmation());
                break;
            }
            case 1: {
                this.addTextButton("Prev", backLabel);
                this.addTextButton("Finish", finishLabel);
                this.setControlSize("Prev", backWidth, buttonHeight);
                this.setControlSize("Finish", finishWidth, buttonHeight);
                this.setControlUI("Prev", StyledButtonUI.createRegular());
                this.setControlUI("Finish", StyledButtonUI.createConfirmation());
                break;
            }
            default: {
                this.addTextButton("Prev", backLabel);
                this.addTextButton("Next", nextLabel);
                this.setControlSize("Prev", backWidth, buttonHeight);
                this.setControlSize("Next", nextWidth, buttonHeight);
                this.setControlUI("Prev", StyledButtonUI.createRegular());
                this.setControlUI("Next", StyledButtonUI.createConfirmation());
            }
        }
        this.buttons = new KeyboardManager(this);
        // Bound in every mode, including mode 1, which has no Next button, so Enter still issues
        // the Next command.
        this.buttons.registerAction(new KeyActionDescriptor("Next", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @Override
    public void destroy() {
        // The keyboard manager is released before the pane itself is destroyed.
        this.buttons.release();
        super.destroy();
    }

    @Override
    public void addListener(StringActionListener listener) {
        super.addListener(listener);
        this.buttons.addActionListener(listener);
    }

    @Override
    public void removeListener(StringActionListener listener) {
        super.removeListener(listener);
        this.buttons.removeActionListener(listener);
    }
}
