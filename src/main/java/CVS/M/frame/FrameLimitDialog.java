/*
 * Builds a popup that shows a wrapped message, each line centred, above a two-button pane, and
 * records whether the user accepted it. The button pane reports clicks to a DialogActionListener,
 * which writes the package-private confirmed field and hides the popup. Callers read the result
 * through isConfirmed once the popup has been dismissed. A failure while building the layout is
 * reported rather than thrown, which can leave a partly built popup.
 */
package CVS.M.frame;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.TextWrapper;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

public class FrameLimitDialog extends PopupContent {
    /**
     * Written by DialogActionListener when a button is pressed; nothing in this class sets it on
     * window close, so closing without a button leaves the initial false, which counts as a
     * refusal.
     */
    boolean confirmed;

    public FrameLimitDialog(String dialogMessage) {
        super();
        try {
            // dialog parameters
            setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
            setTitle(Messages.getMessage("General", "New Frame"));

            Font displayFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            setFont(displayFont);

            // layout
            BoxLayout boxLayout = new BoxLayout(this, BoxLayout.PAGE_AXIS);
            setLayout(boxLayout);

            // generate message text components
            ObjectList lines = TextWrapper.splitLines(dialogMessage, displayFont);

            ComponentPanel topPane = new ComponentPanel();

            topPane.setLayout(new BoxLayout(topPane, BoxLayout.Y_AXIS));
            topPane.add(Box.createVerticalGlue());

            // Each wrapped line gets its own horizontal box with glue on both sides to centre the
            // label, and vertical glue after each line spreads the lines evenly down the top pane.
            for (int i = 0; i < lines.size(); i++) {
                ComponentPanel linePane = new ComponentPanel();
                JLabel label = new JLabel((String) lines.get(i));
                label.setFont(displayFont);

                BoxLayout lineLayout = new BoxLayout(linePane, BoxLayout.X_AXIS);

                linePane.setLayout(lineLayout);
                linePane.add(Box.createHorizontalGlue());
                linePane.add(label);
                linePane.add(Box.createHorizontalGlue());

                topPane.add(linePane);
                topPane.add(Box.createVerticalGlue());
            }

            topPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // generate buttons
            OkCancelPane buttonPane = new OkCancelPane(BoxLayout.X_AXIS,
                    0,
                    "Yes",
                    "No",
                    IconLoader.loadIcon("ok"),
                    IconLoader.loadIcon("cancel"));

            // The listener holds this dialog so it can set confirmed and hide the popup when a
            // button action arrives.
            buttonPane.addListener(new DialogActionListener(this));

            // add controls
            add(topPane);
            add(buttonPane);
            // Leaves a 10-pixel gap below the buttons.
            add(Box.createVerticalStrut(10));

            // finish layout
            validate();
            repaint();
        } catch (Exception e) {
            // Errors are reported, not rethrown, so the constructor still returns a dialog even if
            // the layout failed part way.
            ErrorReporter.report(e, getClass());
        }
    }

    /**
     * Meaningful only after the popup has been hidden; before any button press it returns false.
     */
    public boolean isConfirmed() {
        return confirmed;
    }
}
