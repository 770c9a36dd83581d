/*
 * Builds a two-tab panel. One tab holds the parameter widgets from an AlgoParamsPanel, laid out in
 * a weighted multi-column grid; the other holds an AlgoSetupPanel2 for the instrument and setup,
 * and that tab is selected first. A non-null ValuesSet puts the panel in edit mode: its values are
 * copied into the widgets and the setup panel is built with its last flag set to false. getValues
 * reads every parameter back into a new ValuesSet, and instrument changes reported to this panel
 * are passed on to the widgets as their context.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.form.LabelBorder;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.algo.BacktestParams;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

import qst.trading.params.Param;
import qst.trading.params.ParamIndicator;
import qst.trading.params.ParamsSet;
import qst.trading.params.Value;
import qst.trading.params.ValuesSet;

/**
 * A panel showing the editable list of <code>Param</code> objects and
 * the setup of the algorithm.
 * 
 *
 */
public class ParamsPanel extends ComponentPanel implements InstrumentChangeListener
{
	private ParamsSet params;
	private AlgoSetupPanel2 setupPanel;
	private final AlgoParamsPanel fieldsPanel;
	
	public ParamsPanel(ParamsSet params, ValuesSet values, BacktestParams setup)
	{
		this.params = params;
		
		// A non-null values set means an existing configuration is being edited.
		boolean edit = (values != null);
		setupPanel = new AlgoSetupPanel2(setup, this, !edit);
		fieldsPanel = new AlgoParamsPanel(setup.getInstrument(), params, values);
		if (edit)
			setValues(values);

		buildLayout();
	}

	@Override
	public void dispose()
	{
		if (canClose())
			return;
		
		fieldsPanel.release();
		setupPanel.dispose();
		params = null;

		super.dispose();
	}
	
	private void buildLayout()
	{
		ComponentPanel paramsPanel = buildParamsGrid();
		JScrollPane scrollPane = new JScrollPane(paramsPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(null);
		
		// A unit increment of 20 pixels makes each scroll step move a usable distance.
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);

		
		JScrollPane contractPane = new JScrollPane(setupPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		contractPane.setBorder(null);
		contractPane.getVerticalScrollBar().setUnitIncrement(20);
		
		CloseAndMaxTabbedPane tabPanel = new CloseAndMaxTabbedPane(1);
		tabPanel.setTabPlacement(JTabbedPane.TOP);
		tabPanel.setScrollButtonsVisible(false);
		tabPanel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		
		tabPanel.add(Messages.getMessage("TradingAlgo", "id_algo"), scrollPane);
		tabPanel.add(Messages.getMessage("TradingAlgo", "id_setup"), contractPane);

		// Index 1 is the setup tab, so the panel opens on it.
		tabPanel.setSelectedIndex(1);
		
		setLayout(new BorderLayout());
		add(tabPanel, BorderLayout.CENTER);
		
		// Margins of 35 and 5 pixels are added to the tab pane's own preferred size.
		Dimension d0 = tabPanel.getPreferredSize();
		Dimension d1 = new Dimension(d0.width + 35, d0.height + 5);
		setPreferredSize(d1);
	}
	
	private ComponentPanel buildParamsGrid()
	{
		ComponentPanel paramsPanel = new ComponentPanel();

		int totalWeight = 0;
		for (int i = 0; i < params.size(); i++)
		{
			Param param = params.paramAt(i);
			// Indicator parameters count as three weight units; every other parameter counts as
			// one.
			totalWeight += (param instanceof ParamIndicator)? 3 : 1;
		}

		// one more column for every 10 weight units
		final int maxWeight = 10; 
		// For example, 4 indicators and 5 plain parameters weigh 17, which gives 17/10+1 = 2
		// columns and 9/2 = 4 rows, rounded up to 5 because 8 cells are too few; any total under
		// 10 gives a single column.
		int cols = (totalWeight / maxWeight) + 1;
		int rows = params.size() / cols;
		if (rows * cols < params.size())
			rows++;

		// populate grid with components, column by column
		Component[][] grid = new Component[rows][cols];
		for (int i = 0; i < params.size(); i++)
		{
			Param param = params.paramAt(i);
			Component widget = fieldsPanel.componentFor(param);
			
			// The grid fills down each column first: with 5 rows, index 7 lands in column 1, row
			// 2.
			int c = i / rows;
			int r = i - c * rows;
			grid[r][c] = widget;
		}
		sizeWidgets(grid);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.insets.right = 10;

		paramsPanel.setLayout(new GridBagLayout());
		
		for (int c = 0; c < cols; c++)
		{
			TransparentPanel column = new TransparentPanel();
			column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
			
			for (int r = 0; r < rows; r++)
			{
				Component component = grid[r][c];
				// The last column can be shorter than the others, so its trailing cells stay null
				// and are skipped.
				if (component != null)
				{
					column.add(component);
					column.add(Box.createVerticalStrut(5));
				}
			}
			// Vertical glue pushes the widgets of a short column to the top instead of spreading
			// them out.
			column.add(Box.createVerticalGlue());
			
			// Only the last column loses the 10-pixel right inset, which leaves gaps between
			// columns but none at the panel edge.
			if (c == cols - 1)
				gbc.insets.right = 0;
			paramsPanel.add(column, gbc);
		}
		
		Border priceFeedBorder = new LabelBorder(Messages.getMessage("OrderEntry", "Parameters"));
		Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 5, 0);
		paramsPanel.setBorder(BorderFactory.createCompoundBorder(priceFeedBorder, emptyBorder));

		return paramsPanel;
	}
	
	private void sizeWidgets(Component[][] grid)
	{
		// Works in two passes: first find the widest label among all ParamComponent cells, then
		// give every one the same label size so the value fields line up across the grid.
		int widestLabel = 0;
		FontMetrics fm0 = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// Label height is the plain default font's line height plus 6 pixels.
		int labelHeight = fm0.getHeight() + 6; 
		
		for (int r = 0; r < grid.length; r++)
		{
			for (int c = 0; c < grid[r].length; c++)
			{
				Component component = grid[r][c];
				
				if (component instanceof ParamComponent)
				{
					ParamComponent pc = (ParamComponent)component;
					int labelWidth = pc.getLabelWidth();
					if (labelWidth > widestLabel)
						widestLabel = labelWidth;
				}
			}
		}
		
		// Adds 10 pixels beyond the widest measured label.
		widestLabel += 10;

		// use a dimension instance shared by multiple ParamComponent(s)
		Dimension labelSize = new Dimension(widestLabel, labelHeight);

		// update the layout of every parameter component
		for (int r = 0; r < grid.length; r++)
		{
			for (int c = 0; c < grid[r].length; c++)
			{
				Component component = grid[r][c];
				
				if (component instanceof ParamComponent)
					((ParamComponent)component).setLabelSize(labelSize);
			}
		}
	}

	/**
	 * Sets a value to as many parameters as possible. 
	 */
	public void setValues(ValuesSet values)
	{
		for (int i = 0; i < params.size(); i++)
		{
			Param p = params.paramAt(i);

			// Parameters with no value in the set keep what their widgets already show.
			Value value = values.get(p);
			if (value != null)
				fieldsPanel.writeValue(p, value);
		}
	}

	public ValuesSet getValues()
	{
		ValuesSet values = new ValuesSet();
		
		for (int i = 0; i < params.size(); i++)
		{
			Param p = params.paramAt(i);
			// Every parameter gets an entry, taken from its widget's current state.
			Value v = fieldsPanel.readValue(p);
			values.put(p, v);
		}
		
		return values;
	}

	public Contract getInstrument()
	{
		return setupPanel.getInstrument();
	}

	public void clearSetup()
	{
		setupPanel.save();
	}

	public void setEditable(boolean editable)
	{
		fieldsPanel.setEnabled(editable);
		setupPanel.setReadOnly(editable);
	}

	@Override
	public void onInstrumentChanged(Contract instrument)
	{
		// Keeps the parameter widgets in step with the instrument chosen on the setup tab.
		fieldsPanel.setContext(instrument);
	}
}
