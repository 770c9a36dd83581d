package CVS.timesales;

import java.awt.Color;
import java.awt.Component;

import CVS.ComponentsV2.ThemeColors;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;
import CVS.themes.ColorUtils;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import javax.swing.JTable;

/****************************************
 * A specialized renderer for the trades table which understands the concept of highs and lows.
 *************************************************************/
class TradesTableCellRenderer extends PipTableCellRenderer
{
	// the pane that houses the object this component drives
	final TimeSalesTable table;
	
	/**********************************************************
	 * Instantiates a new instance.
	 * @param table the pane to which we are attached (cannot be null)
	 * @param grid the content model
	 *********************************************************/
	public TradesTableCellRenderer(TimeSalesTable table, CellGrid grid)
	{
		super (grid);
		java.util.Objects.requireNonNull(table);
		this.table = table;
	}

	/*******************************************************
	 * Returns a correctly configure JLabel for a particular cell.
	 * @param table    the table 
	 * @param value    the value (model data)
	 * @param isSelected the selection state
	 * @param hasFocus   focus state
	 * @param row        the row that will receive the value  
	 * @param column     the column that will receive the value
	 * @return the content pane representing the cell
	 ********************************/
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Base configuration first; the colours set below override it.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		Color newFg = null, newBg = null;

		try
		{
			if (this.table.orientation == Orientation.Horizontal)
				table.getColumnModel().getColumn(column).setPreferredWidth (this.table.font.getSize() * 10);
			
			// Odd indices are the 2nd, 4th, ... rows on screen, hence the "even row" colours.
			if((row % 2) != 0)
			{
				newBg = this.table.properties.getColor ("even row");
				newFg = this.table.properties.getColor ("even rows foreground color");
			}
			else
			{
				newBg = this.table.properties.getColor ("odd row");
				newFg = this.table.properties.getColor ("foreground color");
			}

			HighLowConfig cfg = this.table.model.getCell (row, column);
			// Empty cells get only the stripe colours.
			if (cfg == null)
			{
				setBackground (newBg);
				setForeground (newFg);
				return (this);
			}

			// An active cell shows the selection colours whatever its mode.
			if (cfg.isActive())
			{
				setBackground (ThemeColors.SELECTION_BG);
				setForeground (ThemeColors.TEXT_COLOR);
				return (this);
			}
			
			Color lowBk = this.table.properties.getColor ("low bkcolor");
			// White or black text is picked by how dark the background is, so it stays readable.
			Color lowFg = ColorUtil.isDark(this.table.properties.getColor ("low bkcolor"))? Color.WHITE:Color.BLACK;
			Color highBk = this.table.properties.getColor ("high bkcolor");
			Color highFg = ColorUtil.isDark(this.table.properties.getColor ("high bkcolor"))? Color.WHITE:Color.BLACK;
			Color sessFg = this.table.properties.getColor ("new session fgcolor");
			Color sessBk = this.table.properties.getColor ("new session bkcolor");

			Color hg1 = this.table.properties.getColor ("hg_level_1");
			Color hg2 = this.table.properties.getColor ("hg_level_2");
			Color hg3 = this.table.properties.getColor ("hg_level_3");
			Color hg4 = this.table.properties.getColor ("hg_level_4");
			Color hg5 = this.table.properties.getColor ("hg_level_5");
			
			// A mode not listed keeps the stripe colours; an unlisted highlight level keeps the
			// stripe background.
			switch (cfg.getMode ())
			{
				case Highlighted:
					switch (cfg.getLevel())
					{
						case Level1: newBg = hg1;break;
						case Level2: newBg = hg2;break;
						case Level3: newBg = hg3;break;
						case Level4: newBg = hg4;break;
						case Level5: newBg = hg5;break;
					}
					// Highlighted text colour is derived from the chosen background.
					newFg = ColorUtils.getAdjustedColor (newBg, null, true);
					break;
				case Minimum:
					newBg = lowBk;
					newFg = lowFg;
					break;
				case Maximum:
					newBg = highBk; 
					newFg = highFg;
					break;
				case FirstTrade:
					newBg = sessBk;
					newFg = sessFg;
					break;
			}
			
			setBackground (newBg);
			setForeground (newFg);
		
		} catch (Throwable t)
		{
			// After a failure the renderer is still returned, with whatever colours were set
			// before it.
			ErrorReporter.report(t, getClass(), "TradesTable - getTableCellRenderer");
		}
		return (this);
	}
} // End of class.
