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

/*
 * Editor for the Vol. Modified column: a volatility with two decimals
*/
class AlgoLoadResult extends LifecycleObject implements ActionListener, TableCellEditor
{	private PriceField editorField;
	private Object editorValue;
	private ObjectList listeners = new ObjectList(1);


	public AlgoLoadResult()
	{	editorField = new PriceField("");
		editorField.setPrice('2', 0.01);
		editorField.setMinValue(0.0);
		editorField.setMaxValue(1000.0);
		editorField.setNormalizeInput(false);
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
	{	// A cancelled edit reports the original object.
		editorValue = value;
		try
		{	double volatility = Double.NaN;
			if (value != null) volatility = Instrument.getInstance().parseVolatility(value.toString());
			if (Double.isNaN(volatility)) editorField.setText("");
			else editorField.displayValue(volatility);
		}
		catch(Throwable x)
		{	ErrorReporter.report(x, getClass(), "WI - prepare the volatility edit component");
		}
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
		if (event instanceof MouseEvent)
		{	return ((MouseEvent) event).getClickCount() > 1;
		}
		return false;
	}


	@Override
	public boolean shouldSelectCell(EventObject event)
	{	return true;
	}


	@Override
	public boolean stopCellEditing()
	{	editorField.updateText();
		editorValue = editorField.getText();
		fireEditingStopped();
		return true;
	}


	@Override
	public void cancelCellEditing()
	{	fireEditingCanceled();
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
