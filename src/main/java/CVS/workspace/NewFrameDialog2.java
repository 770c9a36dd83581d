/*
 * Popup where the user picks a frame type and title for a new frame. The combo lists only types
 * the module factory marks saveable and not open content, each with an icon, and selecting one
 * puts a name proposed by FrameNameRegistry into the title field. Ok, or Enter in the combo, runs
 * validateInput and sets confirmed before requesting close only if it passes. Callers then read
 * isConfirmed, getFrameName and getSelectedFrameType. release detaches the listeners and queues a
 * ClearDialogTask.
 */
package CVS.workspace;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;

///////////////////////////////////////
/// Popup panel for frame properties
///////////////////////////////////////

class NewFrameDialog2
extends PopupContent {
    private ActionForwarder2 actionForwarder;

    private OkCancelPane okCancelPane;

    private TextComboBox frameTypeCombo;
    private JTextField frameNameField;

    private FrameNameRegistry nameRegistry;
    private SettingsStore frameTypes;
    private boolean confirmed;

    public NewFrameDialog2(FrameNameRegistry nameRegistry) {
        setTitle(Messages.getMessage("General", "Set Content"));

        confirmed = false;
        // The button names "Ok" and "Cancel" are the commands onCommand matches.
        okCancelPane = new OkCancelPane(0, 5, "Ok", "Cancel",
                                        IconLoader.loadIcon("ok"), IconLoader.loadIcon("cancel"));
        okCancelPane.addListener(getActionListener());
        // Both buttons get the plain font's line height plus 10, e.g. 26 pixels for a 16-pixel
        // line.
        int buttonHeight = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight() + 10;
        okCancelPane.setButtonHeight("Ok", buttonHeight);
        okCancelPane.setButtonHeight("Cancel", buttonHeight);
        actionForwarder = new ActionForwarder2(this);

        this.nameRegistry = nameRegistry;
        frameTypes = CVSModulesFactory.getInstance();

        // buildLayout must run last: it registers actionForwarder, reads frameTypes to fill the
        // combo and uses nameRegistry in updateFrameName, so all three have to be set first.
        buildLayout();
    }

    @Override
    public void release() {
        if(canClose()) {
            return;
        }

        // free up the panel
        frameTypeCombo.removeComboListener(actionForwarder);
        // Listeners are removed before the combo and buttons are disposed, and removing the child
        // components is deferred to a queued ClearDialogTask.
        frameTypeCombo.dispose();
        okCancelPane.removeListener(getActionListener());
        okCancelPane.dispose();
        SwingUtils.invokeLater(new ClearDialogTask(this));
        super.release();
    }

    private void buildLayout() {
        Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        ComponentPanel frameNamePanel = new ComponentPanel();
        frameNamePanel.setLayout(new BorderLayout());
        AutoSizeLabel frameNameLabel = new AutoSizeLabel(Messages.getMessage("General", "Frame Title"));
        frameNameLabel.setFont(labelFont);
        frameNameField = new JTextField();
        frameNameField.setFont(labelFont);
        frameNamePanel.add(frameNameLabel, BorderLayout.NORTH);
        frameNamePanel.add(frameNameField, BorderLayout.SOUTH);

        ComponentPanel frameTypePanel = new ComponentPanel();
        frameTypePanel.setLayout(new BorderLayout());
        JLabel typeLabel = new JLabel(Messages.getMessage("General", "Frame Type"));
        typeLabel.setFont(labelFont);
        frameTypeCombo = createFrameTypeCombo();

        // Fills the title field for the type the new combo selects first; with no entries the
        // field is set empty.
        updateFrameName();
        frameTypeCombo.addComboListener(actionForwarder);
        frameTypeCombo.addKeyListener(new EnterKeyListener2(this));

        frameTypePanel.add(typeLabel, BorderLayout.NORTH);
        frameTypePanel.add(frameTypeCombo, BorderLayout.SOUTH);

        okCancelPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new BorderLayout(10, 10));
        add(frameTypePanel, BorderLayout.NORTH);
        add(frameNamePanel, BorderLayout.CENTER);
        add(okCancelPane, BorderLayout.SOUTH);
    }

    private TextComboBox createFrameTypeCombo() {
        TextComboBox comboBox = new TextComboBox("Combo");
        // With no module factory the combo is returned empty, without a model, renderer or fixed
        // height.
        if(frameTypes == null) {
            return comboBox;
        }

        Vector frameTypeEntries = new Vector();
        Vector allFrameTypes = frameTypes.getValues();
        for(int i=0; i<allFrameTypes.size(); i++) {
            String type = (String)allFrameTypes.elementAt(i);
            // Filtering uses the internal module name, while the entry keeps the displayed type
            // string.
            String moduleName = CVSModulesFactory.toInternalName(type);
            if(frameTypes.isSaveable(moduleName) && !frameTypes.isOpenContent(moduleName)) {
                ImageIcon icon = CVSModulesFactory.getInstance().getSmallIcon(moduleName);
                // Types without an icon of their own fall back to the shared Spread Charts or
                // Charts icon by name prefix; others keep a null icon.
                if(icon == null) {
                    if(moduleName.startsWith("Spread Charts")) { // special case of Spread Charts, since they share the same icon
                    	icon = CVSModulesFactory.getInstance().getSmallIcon("Spread Charts");
                    }
                    else if(moduleName.startsWith("Charts")) { // special case of Charts, since they share the same icon
                    	icon = CVSModulesFactory.getInstance().getSmallIcon("Charts");
                    }
                }

                frameTypeEntries.add(new MenuEntry2(this, type, icon));
            }
        }

        comboBox.setModel(new DefaultComboBoxModel(frameTypeEntries));
        comboBox.setRenderer(new ComboIconRenderer(this));
        // Row height is the combo font's line height plus 6, e.g. 22 for a 16-pixel line.
        comboBox.setFixedHeight(FallbackFont.getMetrics(comboBox.getFont()).getHeight()+6);

        return comboBox;
    }

    @Override
    protected void onCommand(String command) {
        // confirmed is set only after validation passes, so a rejected Ok leaves the dialog open
        // and unconfirmed.
        if(command.equals("Ok")) {
            if(validateInput()) {
                confirmed = true;
                requestClose();
            }
        }
        else if(command.equals("Cancel")) {
            requestClose();
        }
        else if(command.equals("Combo")) {
            updateFrameName();
        }
        else {
            // Any other command goes to the PopupContent handling.
            super.onCommand(command);
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    protected boolean validateInput() {
        if(!frameTypes.isLoadBlocked(getSelectedFrameType(), false)) {
            new MessageWindow(Messages.getMessage("General", "You have reached the maximum number of frames of this type.")+"\n"+
                              Messages.getMessage("General", "Please choose a different frame type."),
                              MessageWindow.warningLevel).showPopupTitled(NewFrameDialog2.this, Messages.getMessage("General", "Maximum reached"), true);
            return false;
        }

        // Without a registry the name check is skipped and any title, even an empty one, is
        // accepted.
        if(nameRegistry == null) {
            return true;
        }

        String newName = frameNameField.getText();
        // An exact match of a registered name blocks Ok; the message receives the name through the
        // frameName parameter.
        if(nameRegistry.isTaken(newName)) {
            HashMap params = new HashMap(1);
            params.put("frameName", frameNameField.getText());
            String msg = Messages.getMessage("General", "id_frame_exists", params);
            new MessageWindow(msg, MessageWindow.errorLevel).showPopupTitled(
                                  NewFrameDialog2.this, Messages.getMessage("General", "Error"), true);
            return false;
        }

        return true;
    }

    public String getFrameName() {
        return frameNameField.getText();
    }

    public String getSelectedFrameType() {
        Object selectedObject = frameTypeCombo.getSelectedItem();
        // Returns null when nothing is selected; otherwise the cast relies on every model entry
        // being a MenuEntry2, as built in createFrameTypeCombo.
        if(selectedObject != null) {
            return ((MenuEntry2)selectedObject).getDescription();
        }

        return null;
    }

    private void updateFrameName() {
        String frameName = "";
        Object selectedObject = frameTypeCombo.getSelectedItem();
        if(selectedObject != null) {
            // For a simple content type the base name is used as is; otherwise numbers count up
            // from 1 until free, e.g. base Charts with Charts 1 taken gives Charts 2.
            frameName = nameRegistry.uniqueNameFor(((MenuEntry2)selectedObject).getDescription(),
                                                   selectedObject.toString());
        }
        nameRegistry.remove(frameName);
        frameNameField.setText(frameName);
    }
}
