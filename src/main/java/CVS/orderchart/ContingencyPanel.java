/*
 * Popup that picks a contingency order type and edits its placement settings. At construction it
 * builds one order overlay and one settings panel per combo type, reusing the given order for its
 * own type when editing. Both are kept in tables keyed by type. Changing the type swaps the middle
 * panel. Ok collects the current overlay's messages and either shows each one or applies the
 * panel's settings to the overlay and closes. Callers read isAccepted, selectedType and
 * currentEditor after the popup hides.
 */
package CVS.orderchart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.chart.ui.FormRowFactory;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.IntPair;
import trading.ui.exitform.ConfigSource;
import CVS.chart.overlay.ContingencyFactory;
import CVS.chart.overlay.OrderOverlay;
import CVS.contingency.OrderType;

import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ContingencyPanel extends PopupContent
{
    // Position every entry is moved to, both when it is created and when it is saved.
    private IntPair scenario;
    private TextComboBox typeCombo;
    private ComponentPanel topPanel;
    private ComponentPanel nameRow;
    private ComponentPanel typeRow;
    private OkCancelPane buttonPanel;
    private ContingencyFactory contingencyFactory;
    // Order overlay per OrderType; panelsByType holds the matching settings panel under the same
    // key.
    private NullSafeHashtable editorsByType;
    private NullSafeHashtable panelsByType;
    // True when an existing order was passed in; the type is then fixed and shown as a name label
    // instead of the combo.
    private boolean editing = false;
    // Set only by Ok: true after an error-free save, false after an Ok that found errors.
    private boolean valid;
    private TypeComboListener typeListener;
    
   	public ContingencyPanel(GridDescriptor grid, IntPair scenario, OrderOverlay order)
   	{
   		this.scenario = scenario;
   	    valid = false;
   	    typeListener = new TypeComboListener(value -> onTypeChanged((OrderType) typeCombo.getSelectedItem()));
        contingencyFactory = new ContingencyFactory();
        build(grid, order);
        onTypeChanged((OrderType) typeCombo.getSelectedItem());
    }
   	
   	@Override
    public void release()
    {
        if (canClose())
            return;
        
        scenario = null;
        typeCombo.dispose();
        typeCombo.removeComboListener(typeListener);
        topPanel.release();
        nameRow.release();
        typeRow.release();
        buttonPanel.release();
        super.release();
    }

    private void build(GridDescriptor grid, OrderOverlay order)
    {
    	editing = order != null;
    	FormRowFactory helper = new FormRowFactory();
    	typeCombo = new TextComboBox("");
		typeCombo.applyWidth(150);
		typeCombo.addItem(OrderType.LIMIT);
		typeCombo.addItem(OrderType.ICEBERG);
		typeCombo.addItem(OrderType.SYNTHETIC_STOP_ENTRY);
		// When editing, the combo starts on the order's own style, so that type's table entries
		// reuse the given order.
		typeCombo.setSelectedItem(editing ? order.getStyle() : OrderType.LIMIT);
		// The listener is attached only after the first selection is set, because onTypeChanged
		// reads panelsByType, which is filled further down.
		typeCombo.addComboListener(typeListener);
 
		typeRow = helper.createFieldRow("Contingency Type", typeCombo);

		nameRow = helper.createTrailingRow("Name:", new JLabel(selectedType().toString()));
		
		topPanel = new ComponentPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
			topPanel.add(typeRow);
			topPanel.add(nameRow);
			
		typeRow.setVisible(!editing);
		nameRow.setVisible(editing);
    	
		editorsByType = new NullSafeHashtable();
    	panelsByType = new NullSafeHashtable();
		// Builds entries for all three combo types up front, so switching type creates nothing new
		// and each type keeps its own edits.
		for (int i = 0; i < typeCombo.getItemCount(); i++)
		{
			OrderType type = (OrderType) typeCombo.getItemAt(i);
			OrderOverlay entry;
			if (editing && type == selectedType())
				entry = order;
			else
			{
				entry = contingencyFactory.createEntry(type, grid);
				entry.moveTo(scenario);
			}
			// The placer panel is seeded from the entry's paint spec, so an edited order opens
			// with its current settings.
			ConfigSource placer = contingencyFactory.createPlacer(type, entry.getPaintSpec(), editing);	
			panelsByType.put(type, placer);
			editorsByType.put(type, entry);
		}
    
		buttonPanel = new OkCancelPane(0, 10, "Ok", "Cancel");
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	    buttonPanel.setActionListener(getActionListener());
	     
	    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	    add(topPanel);
	    add((ComponentPanel) currentPanel());
	    add(buttonPanel);
    }
    
    private void onTypeChanged(OrderType type)
    {
    	// Rebuilds the children in the fixed order top rows, type panel, buttons; only the middle
    	// one differs between types.
    	removeAll();
    	add(topPanel);
    	add((ComponentPanel) currentPanel());
    	add(buttonPanel);
    	repack();
 	}
    
	@Override
 	protected void onCommand(String cmd) 
	{
 		boolean canClose = true;
		if (cmd.equals("Ok")) 
		{
			ObjectList errors = collectErrors();
			if (errors.size() == 0) 
			{
				valid = true;
				canClose = true;
				saveCurrent();				
			} else
			{
				// Each error gets its own message window, one after another, and the popup stays
				// open for corrections.
				for (String e: (Iterable<String>) errors)
				{
					valid = false;
					canClose = false;
					MessageWindow dlg = new MessageWindow(e, true, MessageWindow.errorLevel);
					dlg.showPopupTitled(getParent(), Messages.getMessage("General", "Error"), true);
				}
			}
		}

		if (canClose)
			hidePopup();
	}

    public boolean isAccepted()
    {
    	return valid;
    }
    
    private void saveCurrent()
	{
	    OrderType type = selectedType(); 
		OrderOverlay order = (OrderOverlay) editorsByType.get(type);
		// Copies the settings from the selected type's panel into its overlay, then moves and
		// adjusts the overlay to the position.
		order.setPaintSpec(((ConfigSource) panelsByType.get(type)).buildConfig());
		order.moveTo(scenario);
		order.adjustTo(scenario);
        editorsByType.put(type, order);
	}
    
    public OrderOverlay currentEditor()
    {
    	OrderType type = selectedType(); 
    	return (OrderOverlay) editorsByType.get(type);
    }
    
    public OrderType selectedType()
    {
    	return (OrderType) typeCombo.getSelectedItem();
    }
    
    private ConfigSource currentPanel()
    {
    	return (ConfigSource) panelsByType.get(selectedType());
    }
    
    // gathers the editor's errors and condition names, leaving out empty entries
    private ObjectList collectErrors()
    {
    	ObjectList errors = currentEditor().createTooltip();
    	for (Iterator iterator = currentEditor().createLabel().iterator(); iterator.hasNext();)
    	{
    		String condition = (String) iterator.next();
    		errors.add(condition);
    	}
    	
    	ObjectList errors2 = new ObjectList();
    	for (String e : (Iterable<String>) errors)
    	{
    		if (!"".equals(e))
    			errors2.add(e);
    	}
    	return errors2;
    }
}
