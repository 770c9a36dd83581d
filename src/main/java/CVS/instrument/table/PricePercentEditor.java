/*
 * Edits percent values in a position table cell. A double click starts the edit: the cell value is
 * parsed into the price field, and a null, unparseable or zero value is shown as an empty field.
 * When the field fires its action event, editing stops, the editor value becomes the field text
 * with '%' appended, and each registered listener is told. Cancelling only notifies the listeners,
 * so the value stays the one the edit started with. Release detaches the field and releases the
 * listener list.
 */
package CVS.instrument.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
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

// cell editor for percent values
class PricePercentEditor extends LifecycleObject implements ActionListener, TableCellEditor 
	{
	private PriceField textField;
	/**
	 * Holds the cell value from the start of the edit until stopCellEditing replaces it with the
	 * edited text.
	 */
	private Object value;
	private ObjectList 	listeners = new ObjectList(1);
	
	public PricePercentEditor() 
		{
		textField = new PriceField("");
		textField.setPrice('2', 0.01);
		// The field's accepted range is minus 1000 to plus 1000.
		textField.setMinValue(-1000.0);
		textField.setMaxValue(1000.0);
		textField.setNormalizeInput(false);
		textField.addActionListener(this);
		}
	
	@Override
	public void release()
		{
		if (isReleased2()) return;
		textField.removeActionListener(this);
		textField.dispose();
		listeners.release();
		super.release();
		}
	
	//=========================================	
	// JTable event callbacks
	public Component getTableCellEditorComponent(JTable table, Object newValue, boolean isSelected,int row, int column)
		{
		// Stored before parsing, so getCellEditorValue still returns the original value if
		// preparing the field fails.
		value = newValue;
		try
			{
			PositionTableModel model = (PositionTableModel) table.getModel();
			PositionRow entry = model.getRow(row);
			if (entry != null)
				{
				double pricePercent = Double.NaN;
				if (newValue != null)
					{
					String valueText = newValue.toString();
					pricePercent = Instrument.getInstance().parsePrice(valueText);
					}
				
				// NaN and exactly zero both leave the field empty instead of showing a number.
				if (Double.isNaN(pricePercent) || Double.compare(pricePercent, 0.0d) == 0)
					{
					textField.setText("");
					}
				else
					{
					textField.displayValue(pricePercent);
					}
				}
			}
		catch (Throwable ex)
			{
			ErrorReporter.report(ex, getClass(), "WI - prepare the edit component");
			}
		return textField;
		}

	// Action listener
	public void actionPerformed(ActionEvent e)
		{
		// The field's action event, typically Enter, commits the edit.
		stopCellEditing();
		}
	
	public Object getCellEditorValue()
		{
		return value;
		}

	public boolean isCellEditable(EventObject anEvent)
		{
		// Only a mouse event with two or more clicks starts an edit; single clicks and other event
		// types do not.
		boolean editable = false;
		if (anEvent instanceof MouseEvent)
			{
			MouseEvent mouseEvent = (MouseEvent)anEvent;
			if (mouseEvent.getClickCount() > 1)
				{
				editable = true;
				}
			}
		return editable;
		}

	public boolean shouldSelectCell(EventObject anEvent)
		{
		return true; 
		}

	public boolean stopCellEditing()
		{
		// Example: field text "12.5" gives "12.5%", and an empty field gives "%".
		value = textField.getText() + '%';
		fireEditingStopped();
		return true;
		}

	public void cancelCellEditing()
		{
		fireEditingCanceled();
		}

	public void addCellEditorListener(CellEditorListener newListener)
		{
		listeners.add(newListener);
		}

	public void removeCellEditorListener(CellEditorListener newListener)
		{
		// Removes the listener by identity, not by equals.
		listeners.removeIdentity(newListener);
		}	
	
	private void fireEditingStopped()
		{
		try
			{
			ChangeEvent event = new ChangeEvent(this);
			// The try block wraps the whole loop, so a listener that throws stops the listeners
			// after it from being notified.
			for (int i = 0; i < listeners.size(); i++)
				{
				CellEditorListener listener = (CellEditorListener)listeners.get(i);
				if (listener != null)
					{
					listener.editingStopped(event);
					}
				}
			}
		catch (Throwable ex)
			{
			ErrorReporter.report(ex, getClass(), "WI - fire edit stopped events");
			}
		}
	
	private void fireEditingCanceled()
		{
		try
			{
			ChangeEvent event = new ChangeEvent(this);
			// Same single try block as fireEditingStopped: a throwing listener ends the
			// notification.
			for (int i = 0; i < listeners.size(); i++)
				{
				CellEditorListener listener = (CellEditorListener)listeners.get(i);
				if (listener != null)
					{
					listener.editingCanceled(event);
					}
				}
			}
		catch (Throwable ex)
			{
			ErrorReporter.report(ex, getClass(), "WI - fire edit canceled events");
			}
		}
	}
