package CVS.workspace;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The layout mode selection dialog.
 */
public class AutoArrangeDialog extends PopupContent {
    private ArrangeStyleChooser styleChooser;
    /**
     * Added to the chooser in initChooser and removed in destroy. Both calls must use this same
     * instance.
     */
    private ArrangeStyleListener chooserListener;
    private ArrangeMode selectedMode;
    private SwitchButton rememberCheckBox;
    private boolean modeChosen;

    /**
     * Constructor of the layout mode dialog.
     * 
     * @param title The title of the dialog.
     */
    public AutoArrangeDialog(String title) {
        setTitle(title);
        initChooser();
        buildLayout();
    }

    @Override
    public void destroy() {
        if (canClose())
            return;
        styleChooser.removeListener(chooserListener);
        // Cleared after disposal, so a repeated destroy skips it.
        if (rememberCheckBox != null) {
            rememberCheckBox.dispose();
            rememberCheckBox = null;
        }
        super.destroy();
    }

    /**
     * Builds the mode choice control.
     */
    private void initChooser() {
        styleChooser = new ArrangeStyleChooser();
        chooserListener = new ArrangeStyleListener(this);
        styleChooser.addListener(chooserListener);
        modeChosen = false;
    }

    /**
     * Installs the components into the dialog.
     */
    private void buildLayout() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        JPanel messagePanel = createMessagePanel(font);
        JPanel rememberPanel = createRememberPanel(font);
        // From top to bottom: the message, the remember switch, then the style buttons.
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(10, 15, 20, 15));
        add(messagePanel, BorderLayout.NORTH);
        add(rememberPanel, BorderLayout.CENTER);
        add(styleChooser, BorderLayout.SOUTH);
    }

    /**
     * Creates the message panel.
     * 
     * @param font the font of the message
     */
    private JPanel createMessagePanel(Font font) {
        StyledTextPanel messagePane = new StyledTextPanel();
        messagePane.appendText(Messages.getMessage("General", "id_auto_arrange_option_message"));
        InfoPanel2 infoPanel = new InfoPanel2(messagePane);
        infoPanel.setFont(font);
        JPanel rowPanel = new JPanel();
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.PAGE_AXIS));
        rowPanel.add(Box.createVerticalStrut(10));
        rowPanel.add(infoPanel);
        rowPanel.add(Box.createVerticalStrut(10));
        return rowPanel;
    }

    /**
     * Builds the "Remember" panel.
     * 
     * @param font the font of the panel
     */
    private JPanel createRememberPanel(Font font) {
        // The first argument is a fixed command name; the visible label comes from Messages.
        rememberCheckBox = new SwitchButton("Remember auto-arrange style",
                Messages.getMessage("General", "id_remember_auto_arrange_style"));
        JPanel rememberPanel = new JPanel();
        rememberPanel.setLayout(new BoxLayout(rememberPanel, BoxLayout.LINE_AXIS));
        rememberPanel.setBorder(new EmptyBorder(10, 10, 20, 10));
        rememberPanel.add(Box.createHorizontalGlue());
        rememberPanel.add(rememberCheckBox);
        rememberPanel.add(Box.createHorizontalGlue());
        rememberPanel.setFont(font);
        return rememberPanel;
    }

    /**
     * Returns the selected mode.
     */
    public ArrangeMode getSelectedMode() {
        // Null until a style button has been pressed, so check isModeChosen first.
        return selectedMode;
    }

    /**
     * Returns true if the "Remember" checkbox is selected.
     */
    public boolean isRememberSelected() {
        // Must be called before destroy(), which sets the switch to null.
        return rememberCheckBox.isSelected();
    }

    /**
     * Sets the selected mode according to the given string.
     * 
     * @param buttonName the command of the pressed button
     */
    final void selectStyle(String buttonName) {
        // The case labels must match the command strings registered in ArrangeStyleChooser. Any
        // other name is ignored and leaves both the mode and modeChosen unchanged. A match records
        // the mode, sets modeChosen, then closes.
        switch (buttonName) {
            case "Keep Aspect Ratio":
                selectedMode = ArrangeMode.KEEP_RATIO;
                modeChosen = true;
                handleClose();
                break;
            case "Default Auto-Arrange":
                selectedMode = ArrangeMode.SPLIT_EQUALLY;
                modeChosen = true;
                handleClose();
                break;
        }
    }

    /**
     * Returns <code>true</code> if a mode was chosen by the user.
     */
    public boolean isModeChosen() {
        return modeChosen;
    }
}
