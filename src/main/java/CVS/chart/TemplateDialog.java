/*
 * Popup for picking or naming a chart template, backed by the cached templates.xml setting. The
 * constructor shows a placeholder entry, starts a TemplateListLoader that fills the list from
 * loadTemplateNames, and wires a selection listener that copies the chosen name into the text
 * field. In onButton, a confirm marks the dialog confirmed and calls handleClose. The delete
 * button asks for confirmation and then queues a TemplateDeleteTask for the selected name. The
 * outcome is read afterwards through isConfirmed and getTemplateName.
 */
package CVS.chart;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.i18n.Messages;
import CVS.quotes.ServerAPI;
import CVS.util.Sorter;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

class TemplateDialog extends PopupContent
{
    /**
     * Package-visible so the selection listener can write the chosen name here.
     */
    JTextField nameField;
    /**
     * Package-visible so the loader can replace its contents.
     */
    JList templateList;
    private boolean confirmed;
    private ControlPane buttons;
    private TemplateButtonListener buttonListener;
    private TemplateSelectionListener3 selectionListener;
    private TemplateDeleteTask deleteTask;
    private TemplateListLoader loader;

    public TemplateDialog(String actionName)
    {
        setTitle(actionName + " Template");

        this.confirmed = false;

        // Delete gets an OK/Cancel pair labelled Delete and Cancel; every other action, Save
        // included, gets a three-button pane labelled with the action, Delete and Cancel.
        if (actionName.equals("Delete")) {
            this.buttons = new OkCancelPane(BoxLayout.X_AXIS, 5, "Delete", "Cancel");
            this.buttons.onAction();
        } else if (actionName.equals("Save")) {
            this.buttons = new YesNoCancelPane(BoxLayout.X_AXIS, 5, actionName, "Delete", "Cancel");
            this.buttons.onAction();
        } else {
            this.buttons = new YesNoCancelPane(BoxLayout.X_AXIS, 5, actionName, "Delete", "Cancel");
            this.buttons.onAction();
        }

        this.buttonListener = new TemplateButtonListener(this);
        this.buttons.addListener(this.buttonListener);

        Vector pendings = new Vector();
        pendings.addElement("Loading templates ... ");

        this.templateList = new JList(pendings);

        // The list is filled off the event thread; until then it shows only the placeholder
        // string.
        this.loader = new TemplateListLoader(this);
        this.loader.start();

        this.selectionListener = new TemplateSelectionListener3(this);
        this.templateList.addListSelectionListener(this.selectionListener);
        buildLayout();
    }

    @Override
    public void dispose()
    {
        // Undoes the listener wiring and disposes the button pane before the base dispose.
        this.templateList.removeListSelectionListener(this.selectionListener);
        this.buttons.removeListener(this.buttonListener);
        this.buttons.dispose();
        super.dispose();
    }

    private void buildLayout()
    {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        JPanel fieldPane = new JPanel();
        this.nameField = new JTextField();
        this.nameField.setFont(font);
        fieldPane.setLayout(new BorderLayout());
        fieldPane.add(this.nameField, "Center");

        JPanel listPane = new JPanel();
        JLabel caption = new JLabel("Templates");
        caption.setFont(font);
        this.templateList.setFont(font);
        JScrollPane scrollPane = new JScrollPane(this.templateList);
        listPane.setLayout(new BorderLayout());
        listPane.add(caption, "North");
        listPane.add(scrollPane, "Center");

        JPanel body = new JPanel();
        body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
        body.add(Box.createVerticalGlue());
        body.add(fieldPane);
        body.add(Box.createVerticalGlue());
        body.add(listPane);
        body.add(Box.createVerticalGlue());
        body.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        this.buttons.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        setLayout(new BorderLayout());
        add(body, "Center");
        add(this.buttons, "South");
    }

    void onButton(String name)
    {
        // Yes and Ok both confirm; the dialog then closes through the else branch below.
        if ((name.equals("Yes")) || (name.equals("Ok")))
        {
            this.confirmed = true;
        }

        // No is the delete path: nothing happens unless the confirmation dialog is accepted, and
        // the dialog stays open afterwards.
        if (name.equals("No"))
        {
            ConfirmationDialog dialog = new ConfirmationDialog(Messages.getMessage("General", "id_delete_template_confirmation"));
            dialog.show(this, true);

            if (!dialog.wasConfirmed()) {
                return;
            }
            try {
                // With no selection, getSelectedValue returns null and toString throws; the catch
                // swallows it and no delete is queued.
                Object name1 = this.templateList.getSelectedValue();
                this.deleteTask = new TemplateDeleteTask(this, name1.toString());
                SwingUtils.invokeLater(this.deleteTask);
            }
            catch (Throwable localThrowable)
            {
            }
        } else {
            handleClose();
        }
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public String getTemplateName() {
        // Returns the trimmed field text, or null when the field is empty or holds only
        // whitespace.
        String label = this.nameField.getText().trim();
        if (label.length() == 0) {
            return null;
        }
        return label;
    }

    /**
     * Reads template ids from the cached settings, skipping entries without an id and the one
     * named default, and returns them sorted; if no file is cached the result is empty.
     */
    final Vector loadTemplateNames() {
        Vector result = new Vector();

        XmlNode root = ServerAPI.getInstance().getCachedSetting("templates.xml");
        if (root != null) {
            Vector children = root.getChildren();
            for (int index = 0; index < children.size(); index++) {
                String id = ((XmlNode)children.elementAt(index)).getAttribute("id");
                if ((id != null) && (!id.equals("default"))) {
                    result.addElement(id);
                }
            }
        }
        Sorter.sort(result);
        return result;
    }

    /**
     * Returns the ids other than name in file order, unsorted. As a side effect it removes the
     * node for name from the cached tree and writes the file back; nothing is written when name
     * isn't found.
     */
    Vector collectTemplatesExcept(String name)
    {
        Vector result = new Vector();
        ServerAPI api = ServerAPI.getInstance();

        XmlNode root = api.getCachedSetting("templates.xml");
        if (root != null) {
            XmlNode deadTemplate = null;
            Vector children = root.getChildren();

            for (int index = 0; index < children.size(); index++) {
                XmlNode node = (XmlNode)children.elementAt(index);
                String id = node.getAttribute("id");

                if ((id != null) && (!id.equals("default"))) {
                    // If name occurs more than once, only the last matching node is removed.
                    if (id.equals(name))
                        deadTemplate = node;
                    else {
                        result.addElement(id);
                    }
                }
            }
            if (deadTemplate != null) {
                root.removeChild(deadTemplate);
                api.writeSettings("templates.xml", true, root);
            }
        }
        return result;
    }
}
