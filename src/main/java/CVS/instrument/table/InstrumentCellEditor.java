/*
 * Edits a Price cell through a PriceField that is set up from the row's instrument each time
 * editing starts. getTableCellEditorComponent sets the field's price symbol and tick size, then
 * parses the current cell value with PriceCodec and shows it. An action event from the field calls
 * stopCellEditing, which stores the field's text and notifies the registered listeners. Editing
 * begins only on a mouse multi-click.
 */
package CVS.instrument.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.PriceField;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/*
 * Editor for Price column
*/
class InstrumentCellEditor extends LifecycleObject implements ActionListener, TableCellEditor
{	private PriceField editorField;
	/**
	 * Holds the original cell object until stopCellEditing replaces it with the field's text
	 * String; a cancelled edit therefore still reports the original object.
	 */
	private Object editorValue;
	/**
	 * Registered CellEditorListeners, removed by identity and released together with this editor.
	 */
	private ObjectList listeners = new ObjectList(1);


	public InstrumentCellEditor()
	{	// Create the editor component
		editorField = new PriceField("");
		editorField.setNormalizeInput(false);
		// Action events from the field commit the edit through actionPerformed and
		// stopCellEditing.
		editorField.addActionListener(this);
	}


	@Override
	public void release()
	{	if (isReleased2()) return;

		editorField.removeActionListener(this);
		editorField.dispose();

		listeners.release();

		super.release();
	}


	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{	// Remember the value as is (the original object)
		// Stored before the lookup, so getCellEditorValue returns the original object even if the
		// setup below fails.
		editorValue = value;

		try
		{	PositionTableModel model = (PositionTableModel) table.getModel();

			// Find the instrument
			PositionRow positionRow = model.getRow(row);
			if (positionRow != null)
			{	Contract instrument = positionRow.getInstrument();
				// Symbol and tick size are set before parsing, so the value is read and shown in
				// this instrument's price format.
				editorField.setPrice(instrument.getPriceSymbol(), instrument.getTickSize());

				// Display value
				if (value != null)
				{	String uValue = value.toString();
					double pValue = PriceCodec.parseValue(instrument.getPriceSymbol(), uValue);
					editorField.displayValue(pValue);
				}
				else editorField.setText("");

				return editorField;
			}
		}
		catch(Throwable x)
		{	ErrorReporter.report(x, getClass(), "WI - prepare the edit component");
		}

		// Reached when the row is missing or an error occurred; the field keeps whatever setup it
		// had from an earlier edit.
		return editorField;
	}


	@Override
	public void actionPerformed(ActionEvent e)
	{	stopCellEditing();
	}
	
	
	@Override
	public Object getCellEditorValue()
	{	return editorValue;
	}
	
	
	@Override
	public boolean isCellEditable(EventObject event)
	{	// Edit single cell by double click
		// Only mouse events start editing: a double click has a count of 2, which is over 1, so it
		// returns true, while a single click or a key press returns false.
		if (event instanceof MouseEvent)
    	{	MouseEvent mouse = (MouseEvent) event;
    		int clicks = mouse.getClickCount();
      		if (clicks > 1)
    	   	{	return true;
    	   	}
    	}
    	
    	return false;
	}
	
	
	@Override
	public boolean shouldSelectCell(EventObject event)
	{	return true;
	}
	
	
	@Override
	public boolean stopCellEditing()
	{	// Make sure to set the value then fire event
		// The text must be stored before the listeners run, because JTable's editingStopped reads
		// getCellEditorValue to write the cell; the method never refuses to stop.
		editorField.updateText();
		editorValue = editorField.getText();
		
		// Tell listeners
		fireEditingStopped();
		
		// OK !
		return true;
	}
	
	
	@Override
	public void cancelCellEditing()
	{	// Tell the listeners
		// editorValue is left untouched, so the cell keeps its original object.
		fireEditingCanceled();
	}
	
	
	@Override
	public void addCellEditorListener(CellEditorListener l)
	{	listeners.add(l);
	}
	
	
	@Override
	public void removeCellEditorListener(CellEditorListener l)
	{	listeners.removeIdentity(l);
	}
	
	
	private void fireEditingStopped()
	{	try
		{	ChangeEvent cEvent = new ChangeEvent(this); 
			// One shared ChangeEvent is used and null entries are skipped; an exception from a
			// listener is reported and the remaining listeners are not called.
			for (int i = 0; i < listeners.size(); i++)
			{	CellEditorListener target = (CellEditorListener) listeners.get(i);
				if (target != null) target.editingStopped(cEvent);
			}
		}
		catch(Throwable x)
		{	ErrorReporter.report(x, getClass(), "WI - fire edit stopped events");
		}
	}
	
	
	private void fireEditingCanceled()
	{	try
		{	ChangeEvent cEvent = new ChangeEvent(this); 
			for (int i = 0; i < listeners.size(); i++)
			{	CellEditorListener target = (CellEditorListener) listeners.get(i);
				if (target != null) target.editingCanceled(cEvent);
			}
		}
		catch(Throwable x)
		{	ErrorReporter.report(x, getClass(), "WI - fire edit canceled events");
		}
	}
}
