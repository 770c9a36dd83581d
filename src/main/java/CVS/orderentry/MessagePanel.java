/*
 * Popup that shows account and system messages in two read-only, line-wrapping text areas, each in
 * a titled scroll pane that stays hidden until text is appended to it. Callers add text with
 * appendAccountMessage or appendSystemMessage. The footer's Ok command hides the popup and calls
 * reset, which clears both areas and hides both panes; closing the popup also resets it.
 * hasMessages reports whether either area holds text.
 */
package CVS.orderentry;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The panel to display account and system messages.
 */
public class MessagePanel extends PopupContent {

    protected JTextArea accountArea;
    protected JTextArea systemArea;

    private OkPane footerPanel;

    private JScrollPane accountScroll, systemScroll;

    /**
     * Create the panel.
     */
    public MessagePanel() {

        setWindowType(1);

        // The layout must be built before reset, because reset dereferences the text areas and
        // scroll panes.
        buildLayout();
        reset();

        setResizable(true);
    }

    /**
     * Remove all listeners and adapters.
     */
    @Override
    public void dispose() {

        // When canClose() is true, the method returns without removing the footer listener or
        // disposing anything.
        if (canClose()) {
            return;
        }

        footerPanel.removeListener(getActionListener());
        footerPanel.dispose();

        super.dispose();
    }

    /**
     * Builds the layout of the panel.
     */
    private void buildLayout() {

        accountArea = new JTextArea("");
        accountArea.setLineWrap(true);
        accountArea.setEditable(false);

        systemArea = new JTextArea("");
        systemArea.setLineWrap(true);
        systemArea.setEditable(false);

        footerPanel = new OkPane(0);
        footerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        footerPanel.addListener(getActionListener());

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        accountScroll = new JScrollPane(accountArea);
        systemScroll = new JScrollPane(systemArea);

        accountScroll.setBorder(BorderFactory.createTitledBorder("Account Messages"));
        systemScroll.setBorder(BorderFactory.createTitledBorder("System Messages"));

        // System messages are stacked above account messages, with the footer last.
        add(systemScroll);
        add(accountScroll);

        add(footerPanel);
    }

    /**
     * Sets the same font for all elements.
     */
    @Override
    public void setFont(Font font) {

        // The areas are null until buildLayout runs, so calls made earlier, such as from a
        // superclass constructor, change nothing.
        if (accountArea != null) {
            accountArea.setFont(font);
        }

        if (systemArea != null) {
            systemArea.setFont(font);
        }

    }

    /**
     * Removes all messages and sets defaults.
     */
    private void reset() {

        setDefaultSize(500, 300);

        accountArea.setText("");
        systemArea.setText("");

        accountScroll.setVisible(false);
        systemScroll.setVisible(false);
    }

    public void appendAccountMessage(String msg) {

        accountScroll.setVisible(true);

        // Text is concatenated as given, so the caller must supply any line separator; appending
        // "a" and then "b" shows "ab".
        accountArea.setText(accountArea.getText() + msg);
    }

    public void appendSystemMessage(String msg) {

        systemScroll.setVisible(true);

        systemArea.setText(systemArea.getText() + msg);
    }

    @Override
    protected void afterShow() {
    }

    @Override
    protected void onCommand(String command) {

        // Ok clears the content after hiding the popup, so the next time it is shown it starts
        // empty; every other command goes to the superclass.
        if (command.equals("Ok")) {
            setVisible(false);
            reset();
        }
        else {
            super.onCommand(command);
        }

    }

    @Override
    public void handleClose() {
        reset();
    }

    public boolean hasMessages() {

        String accts = accountArea.getText();
        String sys = systemArea.getText();

        // After reset both areas are empty, so this returns false until something is appended
        // again.
        return accts.length() > 0 || sys.length() > 0;
    }
}
