/*
 * Edits integer quantities in a position table cell. A double click starts the edit: the cell
 * text, without any leading plus sign, is parsed as an int, and zero is shown as an empty field.
 * When the field fires its action event, editing stops, the editor value becomes the raw field
 * text and each registered listener is told. Cancelling only notifies the listeners, so the value
 * stays the one the edit started with. Release detaches the field and releases the listener list.
 */
package CVS.instrument.table;

import CVS.ComponentsV2.editors.IntegerField2;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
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

// cell editor for integer values
class QuantityCellEditor extends LifecycleObject implements ActionListener, TableCellEditor 
	{
	private IntegerField2 textField;
	/**
	 * Holds the cell value from the start of the edit until stopCellEditing replaces it with the
	 * field text.
	 */
	private Object value;
	private ObjectList 	listeners = new ObjectList(1);
	
	public QuantityCellEditor() 
		{
		textField = new IntegerField2(""); // use IntegerField2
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
		// Stored before parsing, so the original value is still returned if parsing fails.
		value = newValue;
		try
			{
			PositionTableModel model = (PositionTableModel) table.getModel();
			PositionRow entry = model.getRow(row);
			if (entry != null)
				{
				int quantity = 0;
				if (newValue != null)
					{
					String valueText = newValue.toString();
					if (!valueText.isEmpty())
						{
						// Example: "+ 7" becomes " 7", which the trim turns into "7", giving 7.
						if (valueText.startsWith("+"))
							{
							// need to trim after removing the plus sign
							valueText = valueText.substring(1).trim();
							}
			            // Text that is not an integer throws here; the catch reports it and the
			            // field keeps its earlier content.
			            quantity = Integer.parseInt(valueText);
						}
					}
				
				// A null or empty value parses as zero and is shown as an empty field.
				if (quantity != 0)
					{
					textField.setValue(quantity);
					}
				else
					{
					// display an empty string for zero
					textField.setText("");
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
		// Only a mouse event with two or more clicks starts an edit.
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
		// The raw text is stored with no suffix and no parsing, so an empty field yields an empty
		// string.
		value = textField.getText();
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
			// One try block covers the loop, so a listener that throws stops the notification of
			// the listeners after it.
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
