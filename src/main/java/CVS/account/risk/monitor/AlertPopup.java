package CVS.account.risk.monitor;

import CVS.collections.ObjectListView;
import CVS.util.ThreadSupport;
import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

//------------------------------------------------------------------------------
// custom popup window - to show all the alerts when triggered
public class AlertPopup extends PopupContent {

	private AlertListModel model;
	private ActionValueList alertList;
	private JScrollPane scrollPane;
	private AlertCellRenderer cellRenderer;
	AlertsSettings settings;

	/**
	 * Guards the layout built in buildUi and the hide done on "Ok".
	 */
	private Object lock;

	private OkPane okPanel;
	private CVSCheckBox disableCheckbox;

	AlertPopup( AlertsSettings settings ) {
		this.settings = settings;
		lock = new Object();

		// construct the button panel
		okPanel = new OkPane( BoxLayout.X_AXIS, 10 );
		// The same listener instance is removed in dispose.
		okPanel.addActionListener( getActionListener() );

		// The model and renderer must exist before buildUi attaches them to the list.
		model = new AlertListModel( this );
		cellRenderer = new AlertCellRenderer( this );

		// build the ui
		buildUi();
	}

	@Override
	protected void beforeShow() {
		super.beforeShow();
		fitToScreen();
	}

	@Override
	public void dispose() {
		// Nothing is released while canClose() returns true.
		if ( canClose() )
			return;

		model.dispose();
		alertList.dispose();

		okPanel.removeActionListener( getActionListener() );
		okPanel.dispose();

		disableCheckbox.dispose();

		super.dispose();
	}

	private void buildUi() {
		// default font for alerts - plain
		Font font = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
		setFont( font );

		// alerts list panel
		alertList = new ActionValueList( "" );
		alertList.setAutoscrolls( true );
		alertList.setModel( model );
		alertList.setCellRenderer( cellRenderer );
		// A four-line sample fixes the cell height. It matches formatAlert's lines: message,
		// timestamp, key, then "column = value".
		alertList.setPrototypeCellValue( "acc#1234\n01/01/2022 01:00:00 am\nRule [ColumnName = 10000]\nColumnName = 10000" );

		scrollPane = new JScrollPane( alertList );
		Dimension dim = new Dimension( 450, 200 );
		scrollPane.setMinimumSize( dim );
		scrollPane.setMaximumSize( dim );
		scrollPane.setPreferredSize( dim );
		ComponentPanel alertListPanel = new ComponentPanel();
		alertListPanel.setLayout( new BoxLayout( alertListPanel, BoxLayout.X_AXIS ) );
		alertListPanel.add( scrollPane );
		alertListPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

		// checkbox panel
		ComponentPanel checkboxPanel = new ComponentPanel();
		checkboxPanel.setLayout( new BoxLayout( checkboxPanel, BoxLayout.X_AXIS ) );
		disableCheckbox = new CVSCheckBox( "", "Disable popup alerts" );
		disableCheckbox.setFont( font );
		disableCheckbox.addCheckListener( new PopupToggleListener( this ) );
		checkboxPanel.add( Box.createHorizontalGlue() );
		checkboxPanel.add( disableCheckbox );
		checkboxPanel.add( Box.createHorizontalGlue() );

		// buttons panel
		okPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

		synchronized ( lock ) {
			setLayout( new BorderLayout() );
			add( alertListPanel, BorderLayout.NORTH );
			add( checkboxPanel, BorderLayout.CENTER );
			add( okPanel, BorderLayout.SOUTH );
		}

		// Replaces the 450x200 size set above with one scaled to the font set at the start.
		updateSize();
	}

	/**
	 * Overridden to handle commands.
	 */
	@Override
	protected void onCommand( String command ) {
		if ( command == "Ok" ) {
			synchronized ( lock ) {
				if ( canClose() )
					return;
				hidePopup();
			}
		} else {
			super.onCommand( command );
		}
	}

	/**
	 * Adds a single text-base message alert.
	 * 
	 * @param message
	 *            formatted alert text
	 */
	public void addMessage( String message ) {
		if ( message == null )
			return;
		if ( canClose() )
			return;
		model.addMessage( message );
	}

	/**
	 * Add the given formatted alerts to this pending alert messages.
	 * 
	 * @param alerts
	 *            formatted alerts
	 */
	public void addAlert( ObjectListView alerts ) {
		if ( alerts == null )
			return;
		if ( canClose() )
			return;
		model.addAlert( alerts );
	}

	/**
	 * Returns a flag indicating if at least one alert in the list.
	 * 
	 * @return boolean
	 */
	public boolean hasAlerts() {
		// Returns false before the model exists.
		return model == null ? false : model.getSize() > 0;
	}

	/**
	 * Synchronise checkbox indicating if popup is disabled or not.
	 */
	public void syncCheckbox() {
		if ( disableCheckbox != null )
			disableCheckbox.setSelected( settings == null ? false : !settings.isPopup() );
	}

	/**
	 * Scroll vertically a specific amount of lines.
	 * 
	 * @param linesCount
	 *            integer amount indicating the number of lines to scroll by, when
	 *            this value is positive this method scrolls down and when it's
	 *            notation is negative it scrolls up.
	 */
	void scrollBy( int linesCount ) {
		JScrollBar vbar = scrollPane.getVerticalScrollBar();
		// Does nothing without a visible scrollbar or when scrolling up with the view at its minimum.
		if ( vbar == null || !vbar.isVisible() || ( linesCount < 0 && vbar.getValue() == vbar.getMinimum() ) )
			return;

		// Re-posts itself with the same count to run on the event thread.
		if ( !ThreadSupport.isOnEventThread() ) {
			ThreadSupport.invokeNowOrLater( new ScrollByTask( this, linesCount ) );
			return;
		}

		// Falls back to 20 px when the first cell has no bounds, as with an empty list. Three
		// lines of 20 px move the view by 60 px.
		int cellHeight = 20;
		Rectangle rect = alertList.getCellBounds( 0, 0 );
		if ( rect != null ) {
			cellHeight = rect.height;
		}

		JViewport viewport = scrollPane.getViewport();
		if ( viewport == null )
			return;

		Point viewPoint = viewport.getViewPosition();

		// new location to scroll to
		Point existingPosition = new Point( viewPoint.x, viewPoint.y + ( cellHeight * linesCount ) );
		viewport.setViewPosition( existingPosition );
		viewport.revalidate();
		viewport.repaint();
	}

	/**
	 * Move alerts list selection down by provided number of entries.
	 * 
	 * @param offset
	 *            number of entries to move by
	 */
	final void moveSelection( int offset ) {
		if ( canClose() )
			return;

		if ( !ThreadSupport.isOnEventThread() ) {
			ThreadSupport.invokeNowOrLater( new MoveSelectionTask( this, offset ) );
			return;
		}

		int index = alertList.getSelectedIndex();
		// Nothing happens when no row is selected.
		if ( index < 0 )
			return;
		alertList.setSelectedIndex( index + offset );
	}

	void applyFont( Font font ) {
		if ( canClose() )
			return;
		// clear previous font prototype data
		alertList.setPrototypeCellValue( "" );
		// alert cells renderer
		setFont( font );
		alertList.setFont( font );
		okPanel.setButtonFont( "Ok", font );
		disableCheckbox.setFont( font );
		updateSize();
		// Set again last so the cell size is measured with the new font.
		alertList.setPrototypeCellValue( "acc#1234\n01/01/2022 01:00:00 am\nRule [ColumnName = 10000]\nColumnName = 10000" );
	}

	/**
	 * Update size for fonts in use.
	 */
	private void updateSize() {
		Font font = getFont();
		if ( font == null )
			return;

		// increase size for bigger fonts
		double factor = Math.max( 1f, font.getSize() / 12f );

		// list size
		int width = (int) Math.round( 300d * factor );
		int height = (int) Math.round( 250d * factor );
		Dimension dim = new Dimension( width, height );
		scrollPane.setPreferredSize( dim );
		scrollPane.setMinimumSize( dim );
		scrollPane.setMaximumSize( dim );

		// button size
		FontMetrics metrics = getFontMetrics( font );
		// At least 150x20. Ten "W" widths is used when that is wider.
		int buttonWidth = Math.max( 150, metrics.stringWidth( "W" ) * 10 );
		int buttonHeight = Math.max( 20, metrics.getHeight() + 15 );
		okPanel.setButtonSize( "Ok", buttonWidth, buttonHeight );

		// refresh the checkbox
		disableCheckbox.onAction();

		// pack the dialog for optimal spacing
		Container container = getTopLevelAncestor();
		// Pack only when the popup is hosted in a JDialog.
		if ( container instanceof JDialog )
			( (JDialog) container ).pack();
	}

	/**
	 * Clears the alerts shown in the list.
	 */
	public void clearAlerts() {
		if ( model != null )
			model.clear();
	}
}
