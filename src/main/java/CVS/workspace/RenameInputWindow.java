/*
 * Dialog for renaming a frame. A header shows the module icon, its localized menu name and the
 * frame description. Below it, a form shows the current name read-only above an editable field
 * prefilled with the same name, and the inherited buttons sit at the bottom. Focus moves to the
 * editable field only after construction, through a task posted for later.
 */
package CVS.workspace;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.dialogs.TextInputDialog;
import CVS.ComponentsV2.editors.IconTextField;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;

class RenameInputWindow extends TextInputDialog {
        
    public RenameInputWindow(String frameName, String frameId, String frameDescription) {                
        super();
        setTitle(Messages.getMessage("General", "Change frame name"));
    
        setWindowType(2);
        
        // Layout failures are reported and the constructor still returns normally.
        try {
            initLayout(frameName, frameId, frameDescription);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "RenameInputWindow.RenameInputWindow() - ");
        }
        
    }

    private void initLayout(String frameName, String frameId, String frameDescription) {        
        ComponentPanel top = createHeader(frameId, frameDescription);
        
        ComponentPanel center = createFormPanel(frameName, frameId);
        
        this.buttons = createButtons();

        this.setBackground(Color.WHITE);
        this.setLayout(new BorderLayout(10, 0));
        
        this.add(top, BorderLayout.NORTH);
        this.add(center, BorderLayout.CENTER);
        this.add(this.buttons, BorderLayout.SOUTH);
        
        this.setBorder(BorderFactory.createEmptyBorder(15, 10, 15, 10));
    }

    private ComponentPanel createHeader(String frameId, String frameDescription) {
        // The description follows a " - " separator on the second header line.
        JLabel dateLabel = new JLabel(" - " + frameDescription);
        dateLabel.setFont(getFont());

        String title = Messages.getMessage("MenuItems", frameId);
        JLabel nameLabel = new JLabel(title);
        nameLabel.setFont(getFont());
        
        // The frame id selects the localized menu title and, after conversion to an internal name,
        // the module icon.
        String internalName = CVSModulesFactory.toInternalName(frameId);
        ImageIcon icon = CVSModulesFactory.getInstance().getIcon(internalName);
        
        ComponentPanel top = new TransparentPanel();        
        top.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        
        // The icon spans both rows in column 0. In column 1 the name is pinned to the top of row 0
        // and the description to the bottom of row 1, and weighty lets the rows share any extra
        // height.
        gc.gridheight = 2;        
        gc.insets = new Insets(0, 6, 0, 0);
        top.add(new JLabel(icon), gc);
        
        gc.anchor = GridBagConstraints.NORTH;
        gc.gridx = 1;
        gc.gridheight = 1;
        gc.weighty = 1;
        top.add(nameLabel, gc);
        
        gc.anchor = GridBagConstraints.SOUTH;
        gc.gridx = 1;
        gc.gridy = 1;
        top.add(dateLabel, gc);
        
        Color c = new Color(90, 90, 90);
        nameLabel.setForeground(c);
        dateLabel.setForeground(c);
        
        return top;
    }
    
    private ComponentPanel createFormPanel(String frameName, String frameId) {
        final String renamePrefix = Messages.getMessage("General", "id_rename_to");
        String renameText = renamePrefix + ":";
        
        Font f = getFont();

        // The editable field starts with the current name and is stored in the inherited input
        // field, which RenameFocusTask reads.
        this.input = new IconTextField(frameName, IconLoader.loadIcon("Rename"));
        this.input.setFont(f);
        
        // Posted to run later because the field is not yet in a displayed window, where a focus
        // request would not take effect.
        SwingUtils.invokeLater(new RenameFocusTask(this));
        
        JLabel renameLabel = new JLabel(renameText);
        renameLabel.setFont(f);
        
        String titlePrefix = Messages.getMessage("Properties", "id_title");
        String labelText = titlePrefix + ": ";
        JLabel titleLabel = new JLabel(labelText);
        titleLabel.setFont(f);
        
        // Read-only copy of the current name, shaded light grey to set it apart from the editable
        // field.
        JTextField titleField = new JTextField(frameName);
            titleField.setEditable(false);
            titleField.setFont(f);
        titleField.setBackground(new Color(245, 245, 245));
        
        ComponentPanel result = new TransparentPanel();
        result.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        gc.anchor = GridBagConstraints.WEST;
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        
        // With gridx fixed at 0 and gridy left relative, each add goes on a new row below the last
        // one. The insets leave 15 pixels above the first label, 2 under each label, 8 between the
        // two pairs and 15 under the input.
        gc.insets = new Insets(15, 0, 2, 0);
        gc.gridx = 0;
        result.add(titleLabel, gc);
        gc.insets = new Insets(0, 0, 8, 0);
        result.add(titleField, gc);
        
        gc.insets = new Insets(0, 0, 2, 0);
        result.add(renameLabel, gc);
        gc.insets = new Insets(0, 0, 15, 0);
        result.add(this.input, gc);    
        
        return result;
    }
}
