/*
 * Shows a panel with a large icon above a fixed message saying the strikes could not be recovered.
 * The layout is built once in the constructor, and setFont keeps the message font in step with the
 * panel font.
 */
package CVS.options.view;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.TransparentPanel;
import CVS.IconLoader;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

public class ErrorPanel extends TransparentPanel
{
    private final JLabel titleLabel = new JLabel(IconLoader.loadIconScaled("Delete large", 60.f));
    private final JLabel messageLabel = new JLabel("An error has occurred. The strikes could not be recovered."
            + " Please try again later.");

    public ErrorPanel()
    {
        layoutComponents();
    }

    private void layoutComponents()
    {
        // With gridx fixed at 0 and gridy left relative, each add goes into the next row of one
        // column. The icon is anchored to the bottom of the upper 40% and the message to the top
        // of the lower 60%, so the two sit close to the split.
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.weighty = .4;
        constraints.anchor = GridBagConstraints.SOUTH;
        add(titleLabel, constraints);
        constraints.insets = new Insets(20, 15, 0, 15);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.weighty = .6;
        add(messageLabel, constraints);
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);

        // Field initializers have not run yet if setFont is called while the superclass
        // constructor is still running, so the labels can still be null here.
        if (titleLabel == null)
        {
            return;
        }

        titleLabel.setFont(font);
        // The message gets the font grown by 8 points, capped at 36. For example, 12 becomes 20
        // and 30 becomes 36.
        Font boldFont = FontFactory.deriveFontBySize(font, Math.min(36, font.getSize() + 8));
        messageLabel.setFont(boldFont);
    }
}
