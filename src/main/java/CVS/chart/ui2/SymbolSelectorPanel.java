/*
 * Lets the user pick the vertical and horizontal symbol sets and the arithmetic and
 * exchange-traded flags for the spread matrix, and pushes each change into the settings and the
 * matrix view. Edits in either ContractField (actionPerformed) and checkbox toggles
 * (checkPerformed) all go through notifyChanged. notifyChanged rebuilds CellValues from the
 * fields, writes four settings, records undo and redo for changes not from the book, and reloads
 * the matrix. setSymbols fills both fields with the updating flag raised, so any notifyChanged
 * call made during filling returns at once, then reloads once. savedSymbol1 and savedSymbol2 hold
 * the last loaded pair, which becomes the undo target of the next change.
 */
package CVS.chart.ui2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ContractField;
import CVS.mimevo.SpreadMatrixManager;
import CVS.mimevo2.LoadContractUndo;
import CVS.workspace.UndoManager;
import app.quote.book.CellValue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class SymbolSelectorPanel extends JPanel implements StringActionListener, CheckListener
{
	private final SpreadMatrixManager context;
	private final ContractField symbolField1;
	private final ContractField symbolField2;

	private final CVSCheckBox arithmeticCheckBox;
	private final CVSCheckBox exchangeTradedCheckBox;
	/**
	 * While true, notifyChanged does nothing. Only setSymbols raises it.
	 */
	private boolean updating;
	private final AutoSizeLabel verticalRadio;
	private final AutoSizeLabel horizontalRadio;
	private final TitledBorder3 selectorTitle;
	/**
	 * The saved pair starts as null, so the first recorded undo restores a null pair.
	 */
	private String savedSymbol1;
	private String savedSymbol2;

	public SymbolSelectorPanel(SpreadMatrixManager context)
	{
		super();
		
		this.context = context;
		
		setFont(context.getBaseFont());

		setLayout(new GridLayout(2, 1, 5, 5)); // space out symbol panels and checkbox panel

		JPanel checkBoxPanel = new JPanel();
		checkBoxPanel.setLayout(new GridLayout(2, 1)); // place 2 checkboxes in a single column
		savedSymbol1 = null;
		savedSymbol2 = null;
		// The first argument is the name that checkPerformed compares against, so it must match
		// the literals there exactly. The second argument is the localized label.
		arithmeticCheckBox = new CVSCheckBox("Arithmetic (Legs)", Messages.getMessage("Properties", "Arithmetic (Legs)"));
		arithmeticCheckBox.addCheckListener(this);

		exchangeTradedCheckBox = new CVSCheckBox("Exchange-Traded", Messages.getMessage("Properties", "Exchange Traded"));
		exchangeTradedCheckBox.addCheckListener(this);

		checkBoxPanel.add(arithmeticCheckBox);
		checkBoxPanel.add(exchangeTradedCheckBox);

		// organise fields into two components
		ComponentPanel panel1 = new ComponentPanel();
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		verticalRadio = new AutoSizeLabel(Messages.getMessage("Properties", "Vertical"));
		symbolField1 = new ContractField("Choose Symbol Field", 2, true, true);
		symbolField1.addSelectionListener(new SymbolFieldListener(SymbolSelectorPanel.this));
		symbolField1.addActionListener(this);
		panel1.add(verticalRadio);
		panel1.add(symbolField1);

		ComponentPanel panel2 = new ComponentPanel();
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
		horizontalRadio = new AutoSizeLabel(Messages.getMessage("Properties", "Horizontal"));
		symbolField2 = new ContractField("Choose Symbol Field 2", 2, true, true);
		symbolField2.addSelectionListener(new SymbolFieldListener(SymbolSelectorPanel.this));
		symbolField2.addActionListener(this);
		panel2.add(horizontalRadio);
		panel2.add(symbolField2);

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new BoxLayout(fieldsPanel, BoxLayout.X_AXIS));
		fieldsPanel.add(panel1);
		fieldsPanel.add(panel2);

		add(fieldsPanel);
		add(checkBoxPanel);
		selectorTitle = new TitledBorder3(Messages.getMessage("General", "Choose Symbol"));
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), selectorTitle));

		// This is called last because it touches every control created above.
		refreshFromContext();
	}

	public void refreshFromContext()
	{
	    try
	    {
		// Preferred width is two columns plus the row header. For example, columns 60 and header
		// 80 give 200. Preferred height is two rows plus the row header width.
		Dimension dim =
			new Dimension(
				context.getDefaultColumnWidth() * 2 + context.getRowHeaderWidth(),
				context.getDefaultRowHeight() * 2 + context.getRowHeaderWidth());

		// Width is limited to one column. Height is unbounded above and at least 150.
		Dimension maxDim = new Dimension(context.getDefaultColumnWidth(), Integer.MAX_VALUE);
		Dimension minDim = new Dimension(context.getDefaultColumnWidth(), 150);

		setPreferredSize(dim);
		setMaximumSize(maxDim);
		setMinimumSize(minDim);

		arithmeticCheckBox.setSelected(this.context.getSettings().isArithmetical());
		exchangeTradedCheckBox.setSelected(this.context.getSettings().isExchangeTraded());
		validate();
		Font baseFont = context.getBaseFont();
		selectorTitle.setTitleFont(baseFont);

		verticalRadio.setFont(baseFont);
		symbolField1.setFont(baseFont);
		horizontalRadio.setFont(baseFont);
		symbolField2.setFont(baseFont);

		arithmeticCheckBox.setFont(baseFont);
		exchangeTradedCheckBox.setFont(baseFont);
		
	    } catch (Throwable ex)
	    {
	        ErrorReporter.report(ex, getClass(), "SM - symbol selector - update from context");
	    }
	}

	/**
	 * A field edit counts as a user change, so fromBook is false and an undo entry is recorded.
	 */
	@Override
	public void actionPerformed(String e)
	{
		notifyChanged(false);
	}

	/**
	 * If parsing or filling fails, the error is reported, the updating flag is still cleared, and
	 * the reload still runs with whatever the fields now hold.
	 */
	public void setSymbols(String symbol1, String symbol2, boolean fromBook)
	{
		updating = true;
		try
		{
			CellValue symbols1 = CellValue.fromString(symbol1);
			CellValue symbols2 = CellValue.fromString(symbol2);

			symbolField1.setContracts(symbols1.asFeatureList());
			symbolField2.setContracts(symbols2.asFeatureList());
			
		} catch (Throwable ex) {
		    ErrorReporter.report(ex, getClass(), "Symbol Selector - Set symbol");
		}

		updating = false;

		notifyChanged(fromBook);
	}

	void notifyChanged(boolean fromBook)
	{
		if (updating)
		{
			return;
		}
		ObjectListView symbols1 = symbolField1.getContracts();
		ObjectListView symbols2 = symbolField2.getContracts();
		boolean exchangeTraded = exchangeTradedCheckBox.isSelected();
		boolean arithmetic = arithmeticCheckBox.isSelected();

		CellValue cv1 = new CellValue(symbols1);
		CellValue cv2 = new CellValue(symbols2);

		String symbol1 = cv1.toString();
		String symbol2 = cv2.toString();

		context.getSettings().setArithmetical(arithmetic);
		context.getSettings().setExchangeTraded(exchangeTraded);
		context.getSettings().setVerticalSymbol(symbol1);
		context.getSettings().setHorizontalSymbol(symbol2);
		// Only changes not from the book create undo history. Book-driven changes hand focus back
		// to the parent window instead.
		if (!fromBook)
		{
			saveSymbols(symbol1, symbol2);
		} else
		{
			context.getParentWindow().requestFocus();
		}
		// The matrix is loaded after the settings are written. The pair is remembered after
		// saveSymbols has read the old one. For example, with A/B loaded and a user edit to C/D,
		// undo gets A/B, redo gets C/D, and C/D is then remembered.
		context.getMatrixView().load(cv1, cv2, exchangeTraded, arithmetic);
		rememberSymbols(symbol1, symbol2);
	}

	private void rememberSymbols(String symbol1, String symbol2)
	{
		this.savedSymbol2 = symbol2;
		this.savedSymbol1 = symbol1;
	}

	private void saveSymbols(String symbol1, String symbol2)
	{
		// generating an undo object for the history
		String windowId = context.getParentWindow().getFrameName();
		LoadContractUndo undo = new LoadContractUndo(windowId, this.savedSymbol1, this.savedSymbol2);
		LoadContractUndo redo = new LoadContractUndo(windowId, symbol1, symbol2);
		UndoManager.ensureInstance().addUndoable(undo, redo);
	}

	/**
	 * Each control's enabled state is set to the opposite of the argument, so passing true
	 * disables all four.
	 */
	public void setControlsEnabled(boolean enable)
	{
		symbolField1.setEnabled(!enable);
		symbolField2.setEnabled(!enable);
		arithmeticCheckBox.setEnabled(!enable);
		exchangeTradedCheckBox.setEnabled(!enable);
	}

	@Override
	public void checkPerformed(String name, boolean isChecked)
	{
		// Both checkboxes reload with fromBook true, so toggling them records no undo entry.
		// Events with other names are ignored.
		if (name.equals("Arithmetic (Legs)"))
		{
			notifyChanged(true);
		} else if (name.equals("Exchange-Traded"))
		{
			notifyChanged(true);
		}
	}


	/**
	 * Returns the controls that are currently enabled, always in the order field 1, field 2,
	 * arithmetic, exchange-traded.
	 */
	public ObjectListView getSelectedPositions()
	{
		ObjectList list = new ObjectList();
		if (this.symbolField1 != null && this.symbolField1.isEnabled())
		{
			list.add(this.symbolField1);
		}

		if (this.symbolField2 != null && this.symbolField2.isEnabled())
		{
			list.add(this.symbolField2);
		}

		if (this.arithmeticCheckBox != null && this.arithmeticCheckBox.isEnabled())
		{
			list.add(this.arithmeticCheckBox);
        }
		
        if (this.exchangeTradedCheckBox != null && this.exchangeTradedCheckBox.isEnabled())
		{
			list.add(this.exchangeTradedCheckBox);
		}

		return list.getView();
	}

	public ContractField getSymbolField1()
	{
		return symbolField1;
	}

	public ContractField getSymbolField2()
	{
		return symbolField2;
	}

    /**
     * True only when the field returns a non-null, non-empty contract list. hasSymbol2 applies the
     * same test to the second field.
     */
    public boolean hasSymbol1() 
    {
        ObjectListView contracts= this.symbolField1.getContracts();
        return contracts != null && contracts.size() != 0; 
    }

    public boolean hasSymbol2() 
    {
        ObjectListView contracts= this.symbolField2.getContracts();
        return contracts != null && contracts.size() != 0; 
    }

    public boolean isExchangeTraded()
    {
        return this.exchangeTradedCheckBox.isSelected();
    }

    public boolean isArithmetic()
    {
        return this.arithmeticCheckBox.isSelected();
    }

}
