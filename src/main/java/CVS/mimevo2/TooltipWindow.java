package CVS.mimevo2;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class TooltipWindow extends JWindow {

    /** The label holding the tooltip text */
    private JLabel label;

    /**
     * Create the tip window
     */
    public TooltipWindow() {
        // create the panel and set its properties
        JPanel panel = new JPanel();
        
        // create the text label
        label = new JLabel();
        // Transparent so the orange panel shows behind the text.
        label.setOpaque(false);
        panel.add(label);

        // style our custom tooltip
        panel.setBackground(Color.ORANGE);
        // A black line outside 5 px of padding on every side.
        panel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.BLACK),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        // set the content for our tooltip to the panel
        setContentPane(panel);
    }

    /**
     * Set the tool tip text on the label and pack the window
     * so it displays correctly in the JWindow
     * @param message the message for the tooltip
     */
    public void setMessage(final String message) {
        label.setText(message);
        // The window does not resize by itself, so pack after each text change fits it to the new
        // label.
        pack();
    }

}
