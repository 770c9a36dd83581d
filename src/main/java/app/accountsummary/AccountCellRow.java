/*
 * Lays out one horizontal row of chart containers in a single-row grid with 20-pixel gaps between
 * columns. A caller passes setCells the full list of chart models and a row index. The row takes
 * that row's slice, wraps each model in a ChartContainer it owns, and fills unused columns with
 * blank labels so cell widths match those of fuller rows. Data, label, style and validation calls
 * are then passed on to the held containers; these fan-outs stop once canClose() reports true or
 * dispose has nulled the list.
 */
package app.accountsummary;

import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.chart.PieChart2;
import CVS.collections.ObjectList;
import CVS.contract.CurrencyCode;
import CVS.orderentry2.AccountDataProvider;
import CVS.orderentry2.AccountDescription;
import CVS.chart.view.ChartContainer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;

public class AccountCellRow extends DisposablePanel {

	/**
	 * Containers for the current row, in column order; disposed and emptied before each refill,
	 * then released and nulled on dispose.
	 */
	private ObjectList cells;
    private int columns;

	public AccountCellRow( int columns ) {
        this.columns = columns;
        createCells();
        setColumns( columns );
	}

    @Override
	public void dispose() {
		// Returns at once when canClose() is true; otherwise it disposes the panel first, then
		// each container, and finally releases the list itself.
		if( canClose() )
			return;

        super.dispose();

		disposeCells();
		if( cells != null ) {
			cells.release();
			cells = null;
		}
	}

	private void disposeCells() {
		if( cells == null )
			return;

		// Each container is disposed before the list is cleared, so replaced charts do not remain
		// live after setCells refills the row.
		for( ChartContainer container : (Iterable<ChartContainer>)cells ) {
			container.dispose();
		}
        cells.clear();
	}

	private void createCells() {
        cells = new ObjectList();
	}

	private void setColumns( int columns ) {
		setLayout( new GridLayout( 1, columns, 20, 0 ) );
	}

    /**
     * startIdx is a row number, not a model index: with 3 columns and startIdx 2 the slice is
     * models 6, 7 and 8. Indexes past the end are skipped, so the last row may hold fewer
     * containers than columns.
     */
    private void fillCells( ObjectList models, int startIdx, int columns ) {
        for( int i = 0; i < columns; i++ ) {
            int index = (startIdx * columns) + i;
            if( index >= models.size() ) {
                continue;
            }
            PieChart2 model = (PieChart2)models.get( index );
            ChartContainer container = new ChartContainer(model);
			cells.add( container );
        }
    }

    private void rebuildRow( int columns ) {
	    // Old components are removed before re-adding, so the grid never holds stale containers
	    // beside new ones.
	    removeAll();
        addCellsOrPlaceholders(columns);
    }

    public void setCells( ObjectList models, int startIdx ) {
	    // Order matters: old containers are disposed first, then new ones are built from the
	    // slice, and only then is the grid rebuilt from the refreshed list.
	    disposeCells();
        fillCells( models, startIdx, getColumns() );
        rebuildRow(columns);
    }

    private void addCellsOrPlaceholders( int columns ) {
        for( int i = 0; i < columns; i++ ) {
            // Unfilled columns get an empty JLabel so the GridLayout still splits the width into
            // the full column count; 2 containers with 3 columns leave a third, empty cell.
            if( i < cells.size() ) {
                ChartContainer cell = (ChartContainer)cells.get( i );
                add( cell );
            } else {
                add( new JLabel() ); // blank placeholder
            }
        }
    }

    public void refreshCells() {
	    if( cells == null || canClose() ) {
		    return;
	    }

		for( ChartContainer container : (Iterable<ChartContainer>)cells ) {
			container.updateLabels();
		}
    }

	public void updateCells( AccountDescription account, CurrencyCode currency, AccountDataProvider dataProvider, boolean canEnableTrade ) {
		if( cells == null || canClose() ) {
			return;
		}

		for( ChartContainer container : (Iterable<ChartContainer>)cells ) {
			container.updateData( account, currency, dataProvider, canEnableTrade );
		}
	}

	@Override
    public void setFont(Font font) {
	    super.setFont(font);

	    if( cells == null || canClose() ) {
		    return;
	    }

	    for( ChartContainer container : (Iterable<ChartContainer>)cells ) {
		    container.setFont( font );
	    }
    }

	@Override
    public void setBackground(Color bg) {
	    super.setBackground(bg);
	    if( cells == null || canClose() ) {
		    return;
	    }

	    for( ChartContainer container : (Iterable<ChartContainer>)cells ) {
		    container.setBackground( bg );
	    }
    }

	@Override
    public void setForeground(Color fg) {
	    super.setForeground(fg);
	    if( cells == null || canClose() ) {
		    return;
	    }

	    for( ChartContainer container : (Iterable<ChartContainer>)cells ) {
		    container.setForeground( fg );
	    }
    }

    @Override
    public void validate() {
        super.validate();

        if( cells == null || canClose() ) {
            return;
        }

        for( ChartContainer container : (Iterable<ChartContainer>)cells ) {
            container.validate();
        }
    }

    public int getColumns() {
        return columns;
    }

    /**
     * True once any container reports a chart; false for an empty row or when canClose() is true.
     */
    public boolean hasSelection() {
        if( canClose() || cells.size() == 0 )
            return false;

	    for( ChartContainer container : (Iterable<ChartContainer>)cells ) {
		    if( container != null && container.hasChart() ) {
			    return true;
		    }
	    }
		return false;
    }

    /**
     * Tallest preferred height among the containers, or 0 for an empty row or when canClose() is
     * true.
     */
    protected int maxCellHeight() {
	    if( canClose() || cells.size() == 0 ) {
		    return 0;
	    }

        int maxHeight = 0;
	    for( ChartContainer container : (Iterable<ChartContainer>)cells ) {
		    if( container != null ) {
			    maxHeight = Math.max( maxHeight, container.getPreferredHeight() );
		    }
	    }

        return maxHeight;
    }

    /**
     * Widest item width among the containers, with the same 0 result for an empty row or a closing
     * panel.
     */
    protected int maxCellWidth() {
	    if( canClose() || cells.size() == 0 ) {
		    return 0;
	    }

        int maxHeight = 0;
	    for( ChartContainer container : (Iterable<ChartContainer>)cells ) {
		    if( container != null ) {
			    maxHeight = Math.max( maxHeight, container.getMaxItemWidth() );
		    }
	    }

        return maxHeight;
    }

    /**
     * Gives every container the same width and band heights; unlike the other fan-outs it reads
     * cells with no null check, so it must not run after dispose.
     */
    protected void applyCellLayout( int width, int bottomHeight, int middleHeight ) {
	    for( ChartContainer container : (Iterable<ChartContainer>)cells ) {
		    container.layout( width, bottomHeight, middleHeight );
	    }
    }
}
