/*
 * Modal confirmation dialog with Yes, No, Yes to all and Cancel buttons, used for a series of
 * questions. A caller passes text to showMessage, which splits it into lines, lays them out in the
 * message panel, centres the dialog and shows it. Because the dialog is modal, that call blocks
 * until a button handler hides it, and the caller then reads isConfirmed. The remembered flag
 * makes a Yes to all or Cancel answer hold for every later call on the same instance.
 */
package CVS.workspace;

import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ConfirmDialog
        extends JDialog
        implements StringActionListener {

    /**
     * Set by Yes to all or Cancel; once true, showMessage stops showing the dialog and confirmed
     * keeps the answer given at that point.
     */
    private boolean remembered = false;
    private boolean confirmed = false;
    private JFrame parentFrame;
    private JPanel messagePanel;

    public ConfirmDialog(JFrame parentFrame) {
        super(parentFrame, Messages.getMessage("MenuItems", "Change Contract Month"), true);
        this.parentFrame = parentFrame;
        messagePanel = new JPanel();
        setContentPane(buildContent());
        setResizable(false);
    }

    public JPanel buildContent() {

        BevelButton predefined;
        predefined = new BevelButton("Yes");
        predefined.setUI(StyledButtonUI.createConfirmation());
        predefined.setText("Yes");
        // Each button's text is the command string compared in actionPerformed, so a label changed
        // here must also change there.
        predefined.addFireListener(this);

        BevelButton custom = new BevelButton("No");
        custom.setUI(StyledButtonUI.createRegular());
        custom.setText("No");
        custom.addFireListener(this);

        BevelButton rangeMonth = new BevelButton("Yes to all");
        rangeMonth.setUI(StyledButtonUI.createRegular());
        rangeMonth.setText("Yes to all");
        rangeMonth.addFireListener(this);

        BevelButton viewLog = new BevelButton("Cancel");
        viewLog.setUI(StyledButtonUI.createRegular());
        viewLog.setText("Cancel");
        viewLog.addFireListener(this);



        JPanel bottomPanel;

        bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(predefined);
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(custom);
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(rangeMonth);
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(viewLog);
        bottomPanel.add(Box.createHorizontalGlue());


        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.add(Box.createVerticalGlue());
        contentPanel.add(this.messagePanel);
        contentPanel.add(Box.createVerticalGlue());
        contentPanel.add(bottomPanel);
        contentPanel.add(Box.createVerticalGlue());

        return contentPanel;
    }

    /**
     * Yes to all and Cancel differ from Yes and No only in also setting remembered. Any other
     * command leaves both flags unchanged but still hides the dialog, which ends the blocking
     * setVisible call in showMessage.
     */
    @Override
    public void actionPerformed(String command) {
        if (command.equals("Yes")) {
            confirmed = true;
        } else if (command.equals("No")) {
            confirmed = false;
        } else if (command.equals("Yes to all")) {
            confirmed = true;
            remembered = true;
        } else if (command.equals("Cancel")) {
            confirmed = false;
            remembered = true;
        }
        setVisible(false);
    }

    /* Does nothing once "Yes to all" or "Cancel" has been chosen */
    public void showMessage(String lineString) {

        // Returning here keeps the remembered answer: after Yes to all, confirmed stays true for
        // later calls; after Cancel, it stays false.
        if (remembered) {
            return;
        }
        ObjectList lines = new ObjectList(1);

        try {
            int pos;
            // Splits on newline, so "a\nb\n" gives "a", "b" and a final empty line. A null
            // argument throws inside the try, so no lines are added and the dialog shows only its
            // buttons.
            while ((pos = lineString.indexOf("\n")) >= 0) {
                lines.add(lineString.substring(0, pos));
                lineString = lineString.substring(pos + 1);

            }

            lines.add(lineString);
        } catch (Throwable exception) {
        }

        fillMessages(lines);
        lines.release();
        // Must follow fillMessages, because centerOnParent packs the dialog to fit the new text
        // before measuring it.
        centerOnParent();
        setVisible(true);

    }

    public boolean isConfirmed() {
        return confirmed;
    }

    private void centerOnParent() {
        this.pack();
        int x, y;
        Dimension d;
        if (this.parentFrame == null) {
            x = 0;
            y = 0;
            d = ScreenHelper.getInstance().
                    getScreenSize(this.getGraphicsConfiguration());
        } else {
            x = this.parentFrame.getX();
            y = this.parentFrame.getY();
            d = this.parentFrame.getSize();
        }
        // Uses half the spare room on each side. For example, a parent at x 100 that is 800 wide,
        // with a 300-wide dialog, gives x = 100 + 250 = 350. With no parent, the screen size and
        // origin 0,0 are used.
        this.setBounds(x + ((d.width - this.getWidth()) >> 1),
                y + ((d.height - this.getHeight()) >> 1),
                this.getWidth(),
                this.getHeight());
    }

    private void fillMessages(ObjectList lines) {

        // Clearing first drops the labels of the previous message. Each line is centred between
        // two glues, with 10-pixel struts above and below the block.
        this.messagePanel.removeAll();
        this.messagePanel.setLayout(
                new BoxLayout(this.messagePanel, BoxLayout.Y_AXIS));
        this.messagePanel.add(Box.createVerticalStrut(10));
        for (int i = 0; i < lines.size(); i++) {
            JPanel line = new JPanel();
            line.setLayout(new BoxLayout(line, BoxLayout.X_AXIS));
            line.add(Box.createHorizontalGlue());
            line.add(new JLabel((String) lines.get(i)));
            line.add(Box.createHorizontalGlue());
            this.messagePanel.add(line);
        }
        this.messagePanel.add(Box.createVerticalStrut(10));
    }

}
