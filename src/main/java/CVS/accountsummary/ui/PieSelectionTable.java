/*
 * Lays slices out as a grid of cells filled row by row, one cell per slice, with trailing cells
 * left empty. The row count comes from the slice count and column count, and cellIndex maps a cell
 * to its slice index or -1. A mouse release over a slice cell reports that index to the host.
 */
package CVS.accountsummary.ui;

import CVS.util.ErrorReporter;
import CVS.ComponentsV2.model.BaseTableModel;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.border.LineBorder;

class PieSelectionTable extends JTable implements MouseListener {

	static final Color emptyCellColor = new Color( 227, 227, 227 );
	
	private boolean closed;
	private PieEditorHost host;
	private BaseTableModel model;
	private int sliceCount;
	
	public PieSelectionTable(final PieEditorHost host, 
		final int m, final int sliceCount) 
	{
		this.host = host;
		this.sliceCount = sliceCount;
		setup( m );
	}
	
	public void release() {
		if ( closed ) return;
		closed = true;
		
		removeAll();
		model = null;
		host = null;
	}
		
	private void setup(final int m) {
		final int n = computeRowCount( m );
		this.model = new BaseTableModel( n, m );
		setModel( model );
		setCellSelectionEnabled( true );
		setBorder( new LineBorder( Color.GRAY ) );
		setGridColor( Color.GRAY );
		setEnabled( false );
		setDefaultRenderer( Object.class, 
			new PieCellRenderer( this ) );
		addMouseListener( this );
	}
	
	public void resize(final int m, final int sliceCount, final int height ) {
		// Must be set before computeRowCount, which reads this field.
		this.sliceCount = sliceCount;
		int n = computeRowCount( m );
		model.setRowCount( n );
		model.setColumnCount( m );
		applyLayout( height );
	}
	
	private int computeRowCount(final int columnCount ) {
		// Zero slices still get one row; otherwise 5 slices in 3 columns need ceil(5/3) = 2 rows.
		if ( sliceCount == 0 ) return 1;
		return (int) Math.ceil( (double) sliceCount / columnCount );
	}
	
	/**
	 * Walks cells in the same row-major order as cellIndex and selects the cell whose running
	 * count equals n; an n outside the grid changes nothing.
	 */
	public void setSelectedCell(final int n) {
		try {
			int i=0;
			for (int x=0;x<getRowCount();x++) {
				for (int y=0;y<getColumnCount();y++) {
					// Query the cell editor of cells past the slice count.
					if ( i > sliceCount ) {
						getCellEditor( x, y ).isCellEditable( null );
					}
					if (i==n) changeSelection( x, y, false, false );
					i++;
				}				
			}			
		}
		catch (Throwable t) {
			ErrorReporter.report( t, getClass(), 
				"Account Summary - Pies Editor - SetSelected cell" );
		}
		repaint();
	}

	public void applyLayout( int height ) {
		setRowHeights( height );
		limitColumnWidths();
	}

	private void setRowHeights( final int height ) {
		if ( height <= 0 ) return;
		// Integer division splits the height evenly, e.g. 100 / 3 gives 33-pixel rows.
		final int rowHeight = height / getRowCount();
		for ( int i=0; i < getRowCount(); i++ )
			setRowHeight( rowHeight );
	}

	private void limitColumnWidths() {
		for ( int j=0; j < getColumnCount(); j++ )
			getColumnModel().getColumn( j ).setMaxWidth( 50 );
	}

	final int cellIndex( final int row, final int column ) {
		final int index = row * getColumnCount() + column;
		// Row-major: with 3 columns, row 1 column 2 is 1*3+2 = 5, and with 5 slices that cell is
		// empty and yields -1.
		return index >= sliceCount? -1 : index;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// Do nothing.
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		// Do nothing.
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		int row=rowAtPoint( e.getPoint() );
		int col=columnAtPoint( e.getPoint() );
		// Points outside any row or column and empty cells both become -1, so only slice cells
		// reach the host.
		int n=( row < 0 || col < 0 )? -1 : cellIndex( row, col );
		if ( n > -1 ) host.onCellReleased( n );
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
		// Do nothing.
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		// Do nothing.	
	}

}
