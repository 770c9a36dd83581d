/*
 * Displays a contract table cell as a colored label and edits it with a combo box of candidate
 * contracts. Rendering picks its colors from the table context: the UdsBuilder when it is active
 * and holds the contract, otherwise the WhatIfController when it is ready, otherwise the
 * configured selection colors. A ComboPopupListener on the combo calls fireEditingStopped when an
 * item is selected and fireEditingCanceled when the popup is cancelled, and those methods notify
 * the registered CellEditorListeners. setItems and getTableCellEditorComponent disable that
 * listener while they change the combo, so their own changes do not end editing.
 */
package CVS.ui.options;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.ComponentsV2.UiProperties;
import CVS.whatif.WhatIfController;
import CVS.uds.ui.UdsBuilder;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * An editor that can be used to pick from a list of possible value objects
 * presented by this editor in a combo box.
 * 
 */
public class ContractCellEditor implements TableCellEditor, TableCellRenderer {

    /**
     * Serves as both the item listener and the popup listener of the combo; it is null after
     * dispose.
     */
    private ComboPopupListener popupListener; 
    
    private JComboBox comboBox;

    private DefaultComboBoxModel comboModel;

    private JLabel label;

    private ObjectList listeners;

    public ContractCellEditor() {
        this.comboModel = new DefaultComboBoxModel<>();
        comboBox = new JComboBox<>(comboModel);

        label=new JLabel();
        // Opaque so that the background colors set by the renderer are actually painted.
        label.setOpaque(true);
        this.listeners = new ObjectList(1);
        this.popupListener = new ComboPopupListener(this);
        comboBox.addItemListener(popupListener);
        comboBox.addPopupMenuListener(popupListener);
    }

    /**
     * Detaches both listener roles before dropping the reference, then releases the listener list
     * and empties the model so the editor no longer holds any contracts.
     */
    public void dispose() {
        comboBox.removePopupMenuListener(popupListener);
        comboBox.removeItemListener(popupListener);
        popupListener = null;
        listeners.release();
        comboModel.removeAllElements(); // clear reference of contents
    }



    /**
     * Borders are built on first use by the getters below and then reused for every rendered cell.
     */
    private Border focusBorder=null;
    private Border noFocusBorder=null;
    private Color selectionBackground;
    private Color selectionForeground;
    private Font font;

    /**
     * Falls back to an empty one-pixel border when the look and feel supplies none, so focused and
     * unfocused cells keep the same inset.
     */
    private Border createNoFocusBorder() {
        // create a border that has the same size
            Border border=UiProperties.getUiBorder(label, label.getUI(), "Table.cellNoFocusBorder");
            if (border!=null) return border;
        return new EmptyBorder(1,1,1,1);
    }
    
    private Border createFocusBorder() {
            Border border=UiProperties.getUiBorder(label, label.getUI(), "Table.focusCellHighlightBorder");
            if (border!=null) return border;
        return new EmptyBorder(1,1,1,1);
    }
    
    private Border getNoFocusBorder() {
        if (noFocusBorder==null) {
            noFocusBorder = createNoFocusBorder();
        }
        return noFocusBorder;
    }
    
    private Border getFocusBorder() {
        if (focusBorder==null) {
            focusBorder = createFocusBorder();
        }
        return focusBorder;
    }
    
    
    public void setSelectionBackground(Color col) {
        this.selectionBackground=col;
    }
    
    public void setSelectionForeground(Color col) {
        this.selectionForeground=col;
    }
    
    /**
     * The font is stored because the label and the combo are shared by all cells, and each render
     * or edit applies it again.
     */
    public void setFont(Font font) {
        this.font=font;
        if (comboBox!=null) comboBox.setFont(font);
        if (label!=null) label.setFont(font);
    }
    
    /**
     * Example: if the model is a FuturesTableModel whose active UdsBuilder contains the contract,
     * the background is the builder's color for the contract and the foreground is its plain
     * color. If the builder is inactive and the what-if controller is ready, the position and
     * neutral colors are used. In every other case the selection colors are used, whether or not
     * the cell is selected.
     */
    public Component getTableCellRendererComponent(JTable table, 
             Object contract, boolean isSelected, boolean hasFocus, int row, int column) {

        Color col=null, col2=null; // the uds manager color to be applied 
        try {
            // A value that is not a Contract throws here; the catch reports it and the fallback
            // colors are used.
            Contract trackedContract=(Contract)contract;
            if (trackedContract!=null && table.getModel() instanceof FuturesTableModel) {
                FuturesTableModel futures=(FuturesTableModel)table.getModel();
                UdsBuilder udsBuilder=futures.getContext().getTableView();
                WhatIfController whatIfController=futures.getContext().getGreeksView(); 
                
                if (udsBuilder!=null && udsBuilder.isActive() && udsBuilder.containsContract(trackedContract)) {
                            col=udsBuilder.colorFor(trackedContract);
                            col2=udsBuilder.getPlainColor();
                }
                else
                if (whatIfController!=null && whatIfController.isReady()) {
                    col=whatIfController.getPositionColor(trackedContract);
                    col2=whatIfController.getNeutralColor(); 
                }
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AO - underlying renderer - obtain the uds builder");
        }
        
        // Both colors must be found; if only one is found, the selection colors are used instead.
        if (col!=null && col2!=null) {
            label.setBackground(col);
            label.setForeground(col2);
        }
        else{
            label.setBackground(selectionBackground);
            label.setForeground(selectionForeground);
        }
        
        label.setFont(font);
        // A null contract renders as empty text.
        label.setText(contract==null? "": contract.toString());
        if (hasFocus) { 
            label.setBorder(getFocusBorder());
        }
        else {
            label.setBorder(getNoFocusBorder());
        }
        
        return label;
    }
    
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {

        // Disabling the listener first keeps the SELECTED event raised by setSelectedItem from
        // firing editingStopped as soon as the editor opens.
        popupListener.disable();
        comboBox.setSelectedItem(value);
        comboBox.setFont(font);
        popupListener.enable();
        return comboBox;
    }

    public Object getCellEditorValue() {
        return comboBox.getSelectedItem();
    }

    /**
     * Only a mouse double click (or higher click count) opens the editor, and only when the model
     * holds at least two contracts. For example, a double click with one contract returns false
     * and a double click with three returns true. Keyboard and other events return false.
     */
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) anEvent;
            if (me.getClickCount() == 1) {
                return false; // single click does not select
            } else if (me.getClickCount() >= 2) {
                // if nothing to select do not open the editor, just display the
                // single contract
                if (comboModel.getSize()<=1) return false;
                else
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return false;
    }

    /**
     * Stopping is always accepted; the end of an edit is reported only through fireEditingStopped
     * and fireEditingCanceled.
     */
    public boolean stopCellEditing() {
        return true;
    }

    public void cancelCellEditing() {
    }

    public void addCellEditorListener(CellEditorListener l) {
        this.listeners.add(l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        this.listeners.removeIdentity(l);
    }
    
    /**
     * Called by ComboPopupListener. The combo box is the event source, and listeners are notified
     * in list index order.
     */
    final void fireEditingStopped() {
        ChangeEvent event = new ChangeEvent(comboBox);
        for (int i = 0; i < listeners.size(); i++) {
            ((CellEditorListener) listeners.get(i)).editingStopped(event);
        }
    }
    
    final void fireEditingCanceled() {
        ChangeEvent event = new ChangeEvent(comboBox);
        for (int i = 0; i < listeners.size(); i++) {
            ((CellEditorListener) listeners.get(i)).editingCanceled(event);
        }
    }

    /**
     * Replaces all items, and every element must be a Contract. The listener is disabled so that
     * removing and adding elements does not end editing, and the model is locked while it is
     * rebuilt.
     */
    public void setItems(Iterator iterator) {
        popupListener.disable();
        synchronized (comboModel) {
            comboModel.removeAllElements();
            while (iterator.hasNext()) {
                Contract contract = (Contract) iterator.next();
                comboModel.addElement(contract);
            }
        }
        popupListener.enable();
    }

}
