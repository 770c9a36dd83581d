/*
 * Form for creating or editing a contingency template: name, exit order type, icon and a parameter
 * editor for the chosen type, followed by Ok/Cancel buttons and a fixed warning text. populate
 * builds one order and one parameter editor per eligible exit type up front, each keyed by type in
 * its own table. Switching the type only swaps which editor is laid out. buildTemplate takes the
 * selected type's order, fills it from that type's editor, the name field and the icon chooser,
 * and returns it. Callers show the dialog, check isAccepted, call buildTemplate and then destroy
 * the dialog.
 */
package CVS.contingency3;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.collections.NullSafeHashtable;
import CVS.contingency.OrderType;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

class TemplateDialog extends PopupContent
{
    /**
     * Set only when Ok passes the name check; Cancel leaves it false.
     */
    private boolean accepted;
    private ComponentPanel formPanel;
    private OkCancelPane buttons;
    private TextComboBox typeCombo;
    /**
     * Maps an order type to its ContingencyTemplate2, one order for each type offered in the
     * combo.
     */
    private NullSafeHashtable ordersByType = new NullSafeHashtable();
    /**
     * Maps an order type to its parameter editor. It is filled for every eligible type, including
     * types whose order factory returned null.
     */
    private NullSafeHashtable parametersByType = new NullSafeHashtable();
    private JTextField nameField;
    private IconChooserPanel iconChooser;
    private Font labelFont;
    private FontMetrics metrics;
    private DialogTypeListener typeListener = new DialogTypeListener(this);

    public TemplateDialog(ContingencyTemplate2 template)
    {
        // The name field is created before populate because buildTemplate, which populate calls,
        // reads its text.
        this.nameField = new JTextField(template != null ? template.getName() : "");
        this.labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.metrics = FallbackFont.getMetrics(this.labelFont);
        populate(template);
        // rebuildLayout must come after populate, because it uses typeCombo, formPanel and
        // buttons.
        rebuildLayout();
    }

    @Override
    public void destroy()
    {
        if (canClose())
            return;

        // The selected type is read before the combo is disposed.
        OrderType selectedType = (OrderType) typeCombo.getSelectedItem();

        buttons.destroy();
        typeCombo.dispose();

        {
            Iterator itr = ordersByType.values().iterator();
            while (itr.hasNext())
            {
                ContingencyTemplate2 order = (ContingencyTemplate2) itr.next();

                // the order of the currently selected type is kept alive
                if (order.getExitType() == selectedType)
                    continue;

                order.release();
            }

            ordersByType.clear();
        }

        {
            Iterator itr = parametersByType.values().iterator();

            while (itr.hasNext())
            {
                ContingencyEditorBase editor = (ContingencyEditorBase) itr.next();
                editor.destroy();
            }

            parametersByType.clear();
        }

        super.destroy();
    }

    private void populate(ContingencyTemplate2 initialTemplate)
    {
        int fixedHeight = metrics.getHeight() + 6;

        typeCombo = new TextComboBox("type");

        ContingencyTemplateManager manager = ContingencyTemplateManager.getInstance();
        // Every per-type order is created with the same template id.
        String templateId = manager.nextTemplateId();
        // The same icon template object is handed to every per-type order created below.
        ContingencyTemplate iconTemplate = new ContingencyTemplate(manager.getSortOrder());

        for (OrderType type : OrderType.values())
        {
            // Only exit types are offered, minus split profitable exit and scale out.
            if (OrderType.isExit(type) &&
                type != OrderType.SPLIT_PROFITABLE_EXIT &&
                type != OrderType.SCALE_OUT)
            {
                ContingencyTemplate2 order = ContingencyTemplateFactory.create(type, templateId);
                // When editing, every type's editor starts from the edited template's values. For
                // a new template, each editor starts from its own order's values.
                ExitConfig parameters = initialTemplate != null ? initialTemplate.getValues() :
                                        order.getValues();

                parametersByType.put(type, ExitPanelFactory.create(parameters));

                // A type whose factory returns null still gets an editor, but it is added neither
                // to the combo nor to the order table.
                if (order != null)
                {
                    order.setIcon(iconTemplate);
                    typeCombo.addItem(type);
                    ordersByType.put(type, order);
                }
            }
        }

        typeCombo.resizeToContents();
        typeCombo.setFixedHeight(fixedHeight);
        // Index 0 is selected first so that buildTemplate always has a type. When editing, it is
        // then replaced by the template's own type.
        typeCombo.setSelectedIndex(0);

        if (initialTemplate != null)
        {
            typeCombo.setSelectedItem(initialTemplate.getExitType());
            // buildTemplate first pushes the editor values and name into the selected order and
            // skips the icon, because iconChooser is still null at this point. copyFrom then
            // copies the edited template over that order.
            buildTemplate().copyFrom(initialTemplate);
        }

        // The listener is added after the initial selections so that those selections do not
        // trigger rebuildLayout, which needs formPanel and buttons built further down.
        typeCombo.addComboListener(typeListener);
        // The type cannot be changed when editing an existing template.
        typeCombo.setEnabled(initialTemplate == null);

        // The chooser starts from the icon of the order built for the current selection.
        iconChooser = new IconChooserPanel(buildTemplate().getIcon());
        formPanel = new ComponentPanel();
        formPanel.setLayout(new BoxLayout(formPanel, BoxLayout.Y_AXIS));
        formPanel.add(createLabeledRow("Name", nameField));
        formPanel.add(createLabeledRow("Type", typeCombo));
        formPanel.add(createLabeledRow("Icon", iconChooser));

        buttons = new OkCancelPane(BoxLayout.X_AXIS,
            10,
            "Ok",
            "Cancel",
            IconLoader.loadIcon("ok"),
            IconLoader.loadIcon("cancel"));

        buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttons.updateFont(getActionListener());

        int buttonSize = metrics.getHeight() + 10;

        buttons.onAction();
        buttons.setButtonHeight("Ok", buttonSize);
        buttons.setButtonHeight("Cancel", buttonSize);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    protected ComponentPanel createLabeledRow(String text, JComponent component)
    {
        return createLabeledRow(new JLabel(text), component);
    }

    protected ComponentPanel createLabeledRow(JLabel label, JComponent component)
    {
        ComponentPanel row = new ComponentPanel();

        label.setFont(labelFont);
        component.setFont(labelFont);
        row.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalStrut(3));
        row.add(label);
        row.add(Box.createHorizontalStrut(3));
        row.add(Box.createHorizontalGlue());
        row.add(component);
        row.add(Box.createHorizontalStrut(3));

        return row;
    }

    public boolean isAccepted()
    {
        return accepted;
    }

    @Override
    protected void onCommand(String action)
    {
        if (action.equals("Ok"))
        {
            String name = nameField.getText();

            // A blank or whitespace-only name shows an error, keeps the dialog open and leaves
            // accepted false.
            if (name == null || name.trim().length() == 0)
            {
                new MessageWindow("You must enter a name",
                                  true,
                                  MessageWindow.errorLevel).
                    showPopupTitled(this, "Error", true);
                return;
            }

            accepted = true;
            hidePopup();
        }
        else if (action.equals("Cancel"))
        {
            hidePopup();
        }
        else
            super.onCommand(action);
    }

    public ContingencyTemplate2 buildTemplate()
    {
        OrderType selectedType = (OrderType) typeCombo.getSelectedItem();
        ContingencyTemplate2 order = (ContingencyTemplate2) ordersByType.get(selectedType);

        // The editor's values are written into the stored order on each call, so repeated calls
        // return the same object, updated.
        order.setValues(parametersFor(selectedType).getValues());
        order.setName(nameField.getText());

        // iconChooser is null only while populate is still running.
        if (iconChooser != null)
            order.setIcon(iconChooser.getIconData());

        return order;
    }

    final void rebuildLayout()
    {
        // All children are removed and added again in the order form, parameter editor, buttons,
        // warning. The editor for a newly chosen type therefore replaces the old one, and the
        // warning panel is built anew each time.
        removeAll();
        add(formPanel);
        add(parametersFor((OrderType) typeCombo.getSelectedItem()));
        add(buttons);

        StyledTextPanel stp = new StyledTextPanel();

        stp.startBlock((byte) 1);
        stp.appendText("The contingent orders stop working when the user logs out");
        stp.startBlock((byte) 1);
        stp.appendText("and resume at login. All the orders placed by contingency");
        stp.startBlock((byte) 1);
        stp.appendText("are cancelled at the end of current trading session.");

        ComponentPanel messagePanel = new ComponentPanel();

        messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.X_AXIS));
        messagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        messagePanel.add(new JLabel(IconLoader.loadIcon("Warning large")));
        messagePanel.add(Box.createHorizontalStrut(10));
        messagePanel.add(new InfoPanel2(stp));
        add(messagePanel);
    }

    private ContingencyEditorBase parametersFor(OrderType orderType)
    {
        return (ContingencyEditorBase) parametersByType.get(orderType);
    }
}
