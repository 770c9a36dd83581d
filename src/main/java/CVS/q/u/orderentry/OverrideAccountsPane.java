/*
 * Panel that lists overrides in a table backed by a LegsTableModel, whose row source is an
 * OverrideAccountsStruct. Buttons add a product override, add a contract override (placed only in
 * devel or test builds), edit or remove one. ButtonActionListener, TableMouseListener and
 * OverrideAccountsSelectionListener each receive this pane. The selection listener calls
 * updateButtons, and handleAction takes the button command strings. Callers load data with
 * setAccounts and read it back with getAccounts. Each add or edit opens a modal dialog and applies
 * its result only when the dialog reports confirmation.
 */
package CVS.q.u.orderentry;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.OkCancelWindow;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Pane for editing the account/product overrides: a list of all overrides, with buttons for performing
 * Add, Edit, Remove operations
 */

public class OverrideAccountsPane extends ComponentPanel
{


    private JTable overrideTable;
    /**
     * Created before the listeners and components, because initComponents builds the table over
     * this model.
     */
    private LegsTableModel overrideModel;
    private IconButton addSymbolButton;
    private IconButton addContractButton;
    private IconButton editButton;
    private IconButton removeButton;

    private ButtonActionListener buttonActionListener;
    private TableMouseListener tableMouseListener;
    private OverrideAccountsSelectionListener tableSelectionListener;


    public OverrideAccountsPane()
    {
        overrideModel = new LegsTableModel();

        buttonActionListener = new ButtonActionListener(this);
        tableMouseListener = new TableMouseListener(this);
        tableSelectionListener = new OverrideAccountsSelectionListener(this);
        // updateButtons reads the table's selection, so it must come after initComponents. With no
        // row selected at start, edit and remove begin disabled.
        initComponents();
        updateButtons();
    }


    private void initComponents()
    {
        FontMetrics fm = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // Button height is the text line height plus the icon height plus 10 px; for example 15 +
        // 16 + 10 = 41, and d adds another 10 for 51.
        int buttonHeight = fm.getHeight()+ IconLoader.loadIcon("plus").getIconHeight() + 10;
        // Width is the widest of four button labels, so every button gets the same fixed size d.
        int labelWidth = Math.max(fm.stringWidth(Messages.getMessage("OrderEntry", "id_override_for_product")),
                               fm.stringWidth(Messages.getMessage("OrderEntry", "id_override_for_instrument")));
        labelWidth = Math.max(labelWidth, fm.stringWidth(Messages.getMessage("OrderEntry", "id_edit_override")));
        labelWidth = Math.max(labelWidth, fm.stringWidth(Messages.getMessage("OrderEntry", "id_remove_override")));

        Dimension d = new Dimension(labelWidth+10, buttonHeight+10);

        // The first argument matches the string handleAction compares against ("add symbol"); the
        // other buttons follow the same pattern.
        addSymbolButton = new IconButton("add symbol", IconLoader.loadIcon("plus"));
        addSymbolButton.setToolTipText(Messages.getMessage("OrderEntry", "id_tooltip_override_product"));
        addSymbolButton.addActionListener(buttonActionListener);
        addSymbolButton.setText(Messages.getMessage("OrderEntry", "id_override_for_product"));
        addSymbolButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addSymbolButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addSymbolButton.setFixedSize(d);

        addContractButton = new IconButton("add contract", IconLoader.loadIcon("plus"));
        addContractButton.setToolTipText(Messages.getMessage("OrderEntry", "id_tooltip_override_instrument"));
        addContractButton.addActionListener(buttonActionListener);
        addContractButton.setText(Messages.getMessage("OrderEntry", "id_override_for_instrument"));
        addContractButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addContractButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addContractButton.setFixedSize(d);

        editButton = new IconButton("edit", IconLoader.loadIcon("Edit icon large"));
        editButton.setToolTipText(Messages.getMessage("OrderEntry", "id_tooltip_edit_override"));
        editButton.addActionListener(buttonActionListener);
        editButton.setText(Messages.getMessage("OrderEntry", "id_edit_override"));
        editButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        editButton.setHorizontalTextPosition(SwingConstants.CENTER);
        editButton.setFixedSize(d);

        removeButton = new IconButton("remove", IconLoader.loadIcon("minus"));
        removeButton.setToolTipText(Messages.getMessage("OrderEntry", "id_tooltip_remove_override"));
        removeButton.addActionListener(buttonActionListener);
        removeButton.setText(Messages.getMessage("OrderEntry", "id_remove_override"));
        removeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        removeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        removeButton.setFixedSize(d);
    
        ComponentPanel buttonPanel = new ComponentPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(addSymbolButton);
        buttonPanel.add(Box.createHorizontalGlue());
        // The contract button is always created and wired, but only added to the panel in devel or
        // test builds.
        if (AppVersion.isDevelOrTest()) {
            buttonPanel.add(addContractButton);
            buttonPanel.add(Box.createHorizontalGlue());
        }
        buttonPanel.add(editButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(removeButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(Box.createVerticalStrut(5));

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));


        overrideTable = new JTable(overrideModel);
        // Single selection means edit and remove always act on the one row returned by
        // getSelectedRow.
        overrideTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        overrideTable.getSelectionModel().addListSelectionListener(tableSelectionListener);
        overrideTable.addMouseListener(tableMouseListener);
        overrideTable.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        overrideTable.setRowHeight(FallbackFont.getMetrics(overrideTable.getFont()).getHeight());
        overrideTable.getTableHeader().setFont(overrideTable.getFont());
        // The viewport height fits ten rows; a 16 px row height gives 160 px.
        overrideTable.setPreferredScrollableViewportSize(
            new Dimension(overrideTable.getPreferredScrollableViewportSize().width, overrideTable.getRowHeight()*10));

        setLayout(new BorderLayout());

        TitledBorder tb = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry","Customize accounts per product"));
        tb.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        setBorder(tb);

        add(buttonPanel, BorderLayout.NORTH);
        add(new JScrollPane(overrideTable), BorderLayout.CENTER);
    }


    /**
     * The struct becomes the model's row source; getAccounts returns whatever row source the model
     * holds at that time.
     */
    public void setAccounts(OverrideAccountsStruct accounts)
    {
        overrideModel.setRowSource(accounts);
    }

    public OverrideAccountsStruct getAccounts()
    {
        return overrideModel. getRowSource();
    }



    final void updateButtons()
    {
        // getSelectedRow is -1 when nothing is selected, which disables both buttons.
        editButton.setEnabled(overrideTable.getSelectedRow()>=0);
        removeButton.setEnabled(overrideTable.getSelectedRow()>=0);
    }

    /**
     * Any Throwable from a dialog or a model call is reported through ErrorReporter and not
     * rethrown. Its branch then skips the rest, including the dialog's dispose.
     */
    void handleAction(String action)
    {
        try {
            if (action.equals("add symbol")) {

                // A null argument opens the product dialog empty; its selection is added as a new
                // row only when confirmed.
                ProductSelectionDialog dialog = new ProductSelectionDialog(null);
                dialog.showPopupTitled(this, Messages.getMessage("OrderEntry", "id_new_override_account"), true);
                if (dialog.isConfirmed())
                    overrideModel.addRow(dialog.getSelection());
                dialog. dispose();
            }
            else if (action.equals("add contract")) {
                OverrideAccountDialog dialog = new OverrideAccountDialog(null);
                dialog.showPopupTitled(this, Messages.getMessage("OrderEntry", "id_new_override_account"), true);
                if (dialog.isConfirmed())
                    overrideModel.addRow(dialog.getOverrideAccount());
                dialog.dispose();
            }
            else if (action.equals("edit")) {
                // The row decides the dialog: a set contract opens OverrideAccountDialog, anything
                // else opens the product dialog. The result is copied into the existing object, so
                // the model keeps the same instance, and fireTableDataChanged repaints it.
                OverrideAccount overrideAccount = overrideModel.getRow(overrideTable.getSelectedRow());
                if (overrideAccount == null)
                    return;
                
                if(overrideAccount. getContract() !=null) {
                    OverrideAccountDialog dialog = new OverrideAccountDialog(overrideAccount);
                    dialog.showPopupTitled(this, Messages.getMessage("OrderEntry", "id_edit_override_account"), true);
                    if (dialog.isConfirmed()) {
                        overrideAccount.copyFrom(dialog.getOverrideAccount());
                        overrideModel.fireTableDataChanged();
                    }
                    dialog.dispose();
                }
                else {
                    ProductSelectionDialog dialog = new ProductSelectionDialog(overrideAccount);
                    dialog.showPopupTitled(this, Messages.getMessage("OrderEntry", "id_edit_override_account"), true);
                    if (dialog.isConfirmed()) {
                        overrideAccount.copyFrom(dialog.getSelection());
                        overrideModel.fireTableDataChanged();
                    }
                    dialog. dispose();
                }
            }
            else if (action.equals("remove")) {
                OkCancelWindow wnd = new OkCancelWindow(Messages.getMessage("OrderEntry", "Warning"),
                                                        Messages.getMessage("OrderEntry", "id_remove_account_override_warning"));
                wnd.setFont(getFont());
                wnd.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
                if (wnd.isConfirmed()) {
                    // The old index is kept so the selection can be put back after removal. If the
                    // removed row was last, it is clamped to the new last row: removing index 4 of
                    // 5 rows leaves 4 rows and selects index 3.
                    int r = overrideTable.getSelectedRow();
                    overrideModel.removeRow(overrideTable.getSelectedRow());
                    if (r>=overrideModel. getRowCount())
                        r = overrideModel. getRowCount()-1;
                    overrideTable.getSelectionModel().setSelectionInterval(r, r);
                }
                wnd. dispose();
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OverrideAccountsPane - action performed");
        }

    }


}
