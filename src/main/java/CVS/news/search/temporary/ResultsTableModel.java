/*
 * Read-only table model for the temporary news table. It passes the row and header vectors to the
 * base model and keeps its owning table. Every column reports NewsModel as its class, so JTable
 * picks cell renderers by that type.
 */
package CVS.news.search.temporary;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.q.s.a.cards.NewsModel;

import java.util.Vector;

class ResultsTableModel extends BaseTableModel {
	
	final TemporaryNewsTable owner;
	
	ResultsTableModel( final TemporaryNewsTable p_owner,
			final Vector p_data, final Vector p_header ) {
		
		super( p_data, p_header );
		owner = p_owner;
	}

	/* (non-Javadoc)
	 * @see CVS.ComponentsV2.model.BaseTableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable( final int p_row, final int p_col ) {

		return false;
	}

	/* (non-Javadoc)
	 * @see CVS.ComponentsV2.model.BaseTableModel#getColumnClass(int)
	 */
	public Class getColumnClass( final int p_col ) {

		return NewsModel.class;
	}
}
