package CVS.i18n;

import CVS.ComponentsV2.listener.SimpleListener;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.Language;
import CVS.util.ErrorReporter;

import java.util.Vector;

/**
 * Purpose: Base table model for displaying the entries of a LocalizedResources collection.
 * 
 * 
 */
public class ResourceEditorTableModel extends BaseTableModel
{
	private boolean					disposed;

	/**
	 * The constructor always replaces this array, so this initial layout is never shown.
	 */
	private String[ ]				columnNames	= { ResourceColumn.COLUMN_ID.getLabel(), ResourceColumn.COLUMN_ENG.getLabel(),
			ResourceColumn.COLUMN_LNG.getLabel(), ResourceColumn.COLUMN_DETAILS.getLabel() };

	private LocalizedResources			resource;

	private Vector<SimpleListener>	listeners;

	/**
	 * Create a new model for editing a resource file.
	 * 
	 * @param isEng
	 *            Pass TRUE if this will edit US "English", otherwise FALSE.
	 */
	public ResourceEditorTableModel( boolean isEng )
	{
		listeners = new Vector<SimpleListener>( 1 );

		// only show the translation column if a non-English resource bundle
		if( isEng )
		{
			// English bundles have no translation column, so the layout is ID, ENG, DETAILS, and
			// DETAILS moves to index 2.
			columnNames = new String[ ] { ResourceColumn.COLUMN_ID.getLabel(), ResourceColumn.COLUMN_ENG.getLabel(),
					ResourceColumn.COLUMN_DETAILS.getLabel() };
		} else
		{
			columnNames = new String[ ] { ResourceColumn.COLUMN_ID.getLabel(), ResourceColumn.COLUMN_ENG.getLabel(),
					ResourceColumn.COLUMN_LNG.getLabel(), ResourceColumn.COLUMN_DETAILS.getLabel() };
		}

		disposed = false;
	}

	/**
	 * Release the resources held by this view.
	 */
	public void dispose()
	{
		// return immediately if already disposed.
		if( disposed )
			return;

		// This is set before anything is released, so a second call returns at once.
		disposed = true;

		// purge expensive things
		if( resource != null )
			resource.release();

		// purge list of listeners
		listeners.clear();

	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}

	/**
	 * Return the column header for a given column.
	 */
	@Override
	public String getColumnName( int col )
	{
		// Out-of-range indexes give null instead of throwing.
		return( ( col >= 0 ) && ( col < columnNames.length ) ) ? columnNames[ col ] : null;
	}

	/**
	 * Set the resource file that this model will interpret.
	 * 
	 * @param resource
	 *            LocalizedResources.
	 */
	public void setResource( LocalizedResources resource )
	{
		// return if the resource does not change.
		if( resource == this.resource )
			return;

		// release any existing resource
		if( this.resource != null )
			this.resource.release();

		// get the new resource
		this.resource = resource;

		// set column label
		ResourceColumn.setLanguageLabel( ResourceColumn.COLUMN_LNG, resource.getLanguageCode() );

		// change columns if editing in English
		if( resource.getLanguage().equals( Language.LANGUAGE_EN ) )
		{
			// setLanguageLabel above must run first, because COLUMN_LNG's label is shared enum
			// state and is captured into the new headers here. The layout follows the new
			// resource's language, whatever the constructor chose.
			columnNames = new String[ ] { ResourceColumn.COLUMN_ID.getLabel(), ResourceColumn.COLUMN_ENG.getLabel(),
					ResourceColumn.COLUMN_DETAILS.getLabel() };
		} else
		{
			columnNames = new String[ ] { ResourceColumn.COLUMN_ID.getLabel(), ResourceColumn.COLUMN_ENG.getLabel(),
					ResourceColumn.COLUMN_LNG.getLabel(), ResourceColumn.COLUMN_DETAILS.getLabel() };
		}

		fireTableDataChanged();
	}

	/**
	 * Return the current resource.
	 * 
	 * @return LocalizedResources or null if none.
	 */
	public LocalizedResources getResource()
	{
		return resource;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount()
	{
		// With no resource set, the table shows as empty.
		return( ( resource == null ) ? 0 : resource.getEntryCount() );
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt( int row, int col )
	{
		// guard
		if( resource == null )
			return null;

		// Columns are matched by label text, so COLUMN_LNG's label must still equal the text
		// captured in columnNames. col must be a valid index.
		String colId = columnNames[ col ];

		// return the cell value
		if( colId.equals( ResourceColumn.COLUMN_ID.getLabel() ) )
			return resource.getKey( row );
		else if( colId.equals( ResourceColumn.COLUMN_ENG.getLabel() ) )
			return resource.getValue( row );
		else if( colId.equals( ResourceColumn.COLUMN_LNG.getLabel() ) )
			return resource.getTranslation( row );
		else if( colId.equals( ResourceColumn.COLUMN_DETAILS.getLabel() ) )
			return resource.getComment( row );

		// A header matching no known column gives null.
		return null;
	}

	/**
	 * Set a cell value in this table.
	 */
	@Override
	public void setValueAt( Object cellValue, int row, int col )
	{
		// get resource element
		try
		{
			String colId = columnNames[ col ];

			// All four fields are read first, so updateEntry can rewrite the row with only the
			// edited field replaced.
			String id = resource.getKey( row );
			String eng = resource.getValue( row );
			String lng = resource.getTranslation( row );
			String details = resource.getComment( row );

			String newEntry = cellValue.toString();

			// An edit that equals the current cell value skips both the update and the listener
			// notification.
			Object origElement = getValueAt( row, col );

			// quit if no change
			if( ( origElement != null ) && origElement.equals( cellValue ) )
				return;

			// update model
			if( colId.equals( ResourceColumn.COLUMN_ID.getLabel() ) )
				resource.updateEntry( row, newEntry, eng, lng, details );
			else if( colId.equals( ResourceColumn.COLUMN_ENG.getLabel() ) )
				resource.updateEntry( row, id, newEntry, lng, details );
			else if( colId.equals( ResourceColumn.COLUMN_LNG.getLabel() ) )
				resource.updateEntry( row, id, eng, newEntry, details );
			else if( colId.equals( ResourceColumn.COLUMN_DETAILS.getLabel() ) )
				resource.updateEntry( row, id, eng, lng, newEntry );

			// Listeners hear only about applied edits, and no table event is fired here.
			notifyListeners();
		}
		catch( Throwable t )
		{

		}
	}

	/**
	 * Refresh the table content/
	 */
	public void refresh()
	{
		fireTableDataChanged();
	}

	/**
	 * Add an action listener for this model.
	 * 
	 * @param listener
	 *            SimpleListener.
	 */
	public void addListener( SimpleListener listener )
	{
		listeners.addElement( listener );
	}

	/**
	 * Remove an action listener from this model.
	 */
	public void removeListener( SimpleListener listener )
	{
		listeners.removeElement( listener );
	}

	/**
	 * Notify all listeners.
	 */
	private void notifyListeners()
	{
		// A listener that throws an Exception is reported, and the rest still run.
		for( SimpleListener listener : listeners )
		{
			try
			{
				listener.onEvent();
			}
			catch( Exception e )
			{
				ErrorReporter.report( e, this.getClass(), "I18N/ResourceEditorTableModel - updated" );
			}
		}
	}

	@Override
	public boolean isCellEditable( int rowIndex, int columnIndex )
	{
		// For non-English resources, only column 2 can be edited, which is LNG in the four-column
		// layout. English defers to the base model.
		if( !( getResource().getLanguage().equals( Language.LANGUAGE_EN ) ) )
		{
			if( columnIndex == 2 )
				return true;
			else
				return false;
		}

		return super.isCellEditable( rowIndex, columnIndex );
	}
}
