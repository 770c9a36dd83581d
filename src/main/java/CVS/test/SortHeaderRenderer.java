/*
 * Column header renderer that shows the header text followed by a triangle icon for its sort
 * state: 0 off, 1 ascending, 2 descending. One instance serves a column and reconfigures itself on
 * each call. cycleSortState moves 0 to 1 and then alternates between 1 and 2, while resetSortState
 * returns to 0.
 */
package CVS.test;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class SortHeaderRenderer extends DefaultTableCellRenderer
{
    /**
     * Icons are shared by all renderers; direction 0 draws nothing, so the off state keeps the
     * icon's width without a visible mark.
     */
    public static final Icon noneIcon = new TriangleSortIcon(0);
    public static final Icon descIcon = new TriangleSortIcon(2);
    public static final Icon ascIcon = new TriangleSortIcon(1);
    
    private int sortState;
    
    public SortHeaderRenderer()
	{
        super();

        setHorizontalTextPosition(SwingConstants.LEFT);
        setHorizontalAlignment(SwingConstants.CENTER);

        sortState = 0;
    }
    
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
        // State 1 uses the icon built with direction 2, which points down, and state 2 uses the
        // one built with direction 1, which points up.
        if(sortState == 1) // 1=Ascending
            setIcon(descIcon);

        else if(sortState == 2) // 2=Descending
            setIcon(ascIcon);

        else
            setIcon(noneIcon);

        setText((value == null) ? "" : value.toString());
        // Takes the header cell border from the current look and feel so the column looks like a
        // standard header.
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));

        return this;
    }

    public void setSortState(int sortState)
	{
        this.sortState = sortState;
    }

    public int getSortState()
	{
        return(sortState);
    }

    public void cycleSortState()
	{
    	if(sortState == 0) // 0=Off
            sortState = 1; // 1=Ascending

		else if(sortState == 1)
            sortState = 2;

		else if(sortState == 2)
            sortState = 1;
    }

    public void resetSortState()
	{
    	sortState = 0;
    }
}
