/*
 * Transparent placeholder shown in the container while the embedded browser starts. It holds one
 * localized "please wait" label with a preloader icon, centred horizontally.
 */
package CVS.auth2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class PleaseWaitPane extends TransparentPanel {

    public PleaseWaitPane() {
        super();
        final JLabel label = new JLabel();
        // If loading the text, font or icon fails, the error is reported and the label is still
        // added with whatever was set before the failure.
        try {
            label.setText(Messages.getMessage("General", "mdp_wizard_please_wait"));
            label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            label.setIcon(IconLoader.loadIcon("Preloader 2"));
            label.setAlignmentX(Component.CENTER_ALIGNMENT);
            label.setAlignmentY(Component.CENTER_ALIGNMENT);
        } catch (final Throwable th) {
            ErrorReporter.report(th, getClass(), "JX - create init pane");
        }
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // Glue on both sides centres the label along the horizontal box axis.
        this.add(Box.createHorizontalGlue());
        this.add(label);
        this.add(Box.createHorizontalGlue());
    }
}
