package CVS.workspace;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A class that allows the user to customize the layout of a workspace. The UI
 * of the editor is as follows:
 * <p>
 * On the top is the title of the template. Underneath that is a panel with a
 * group of tools used to edit the layout of the panel. The buttons in that
 * panel (in order from left to right) are:
 * <ol>
 * <li>
 * Vertical Line: Splits the selected area using a vertical line.</li>
 * <li>
 * Horizontal Line: Splits the selected area using a horizontal line.</li>
 * <li>
 * Remove Selected Area: Removes the selected area.</li>
 * <li>
 * Set Content Type (only shown with chart link and trading workspaces):
 * Changes the type of the selected area.</li>
 * <li>
 * Undo: Undo the previous operation.</li>
 * <li>
 * Redo: Undoes the last undo.</li>
 * </ol>
 * 
 * A hint to the usage of this dialog is displayed below the editing area
 * when content types can be set.
 */
public class TemplateEditor extends PopupContent {

	/**
	 * The default font.
	 */
	Font font = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
	/**
	 * The mouse listener that reacts to mouse events on the canvas.
	 */
	ChartHeaderId mouseHandler;
	/**
	 * The listener for keyboard events for the title text field.
	 */
	private UndoRedoKeyListener keyHandler;

	/**
	 * The Ok, Clear, Cancel button int the bottom.
	 */
	private YesNoCancelPane buttonBar;

	/**
	 * The undo button.
	 */
	IconButton undoButton;

	/**
	 * The redo button.
	 */
	IconButton redoButton;

	/**
	 * The text field for template title.
	 */
	private JTextField titleField;

	/**
	 * The canvas showing the template.
	 */
	TemplateCanvas canvas;

	/**
	 * Indicates if content types can be assigned to areas.
	 */
	boolean allowTypeSelection;

	/**
	 * Indicates if template was accepted.
	 */
	private boolean accepted;	
	
	/**
	 * The type of the edited template.
	 */
	WorkspaceType templateType;

	/**
	 * Creates a new instance of <code>TemplateEditor</code>.
	 * 
	 * @param type
	 *            The <code>WorkspaceType</code> for this
	 *            <code>TemplateEditor</code>.
	 * 
	 * @param title
	 *            The initial template title.
	 */
	public TemplateEditor(WorkspaceType type, String title) {
		
		super();
		
		setTitle( Messages.getMessage( "General", "Template Editor" ) );

		this.templateType = type;
		accepted = false;					

		// The canvas and handlers take this editor, so they are made before the UI is laid out.
		canvas = new TemplateCanvas( this );
		mouseHandler = new ChartHeaderId( this );
		keyHandler = new UndoRedoKeyListener( this );

		canvas.addMouseListener( mouseHandler );
		canvas.addMouseListener( new TemplateMouseListener( this ) );
		// mouseHandler is added as both a mouse and a motion listener, and dispose removes both.
		canvas.addMouseMotionListener( mouseHandler );
		
		// onCommand reacts to "Yes", "No" and "Cancel"; the labels shown are Ok, Clear and Cancel.
		buttonBar = new YesNoCancelPane( 0, 10, "Ok",
			"Clear", "Cancel" );
		buttonBar.addListener( getActionListener() );

		titleField = new JTextField( title );
		titleField.setFont( FontFactory
			.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
		titleField.addKeyListener( keyHandler );

		// Only chart link and trading workspaces get the content-type button and the hint.
		if ( type == WorkspaceType.CHART_LINK || type == WorkspaceType.TRADING )
			allowTypeSelection = true;
		else
			allowTypeSelection = false;

		// Must run last: buildLayout reads titleField and allowTypeSelection, which are set above.
		buildLayout();
	}

	/**
	 * Frees up the resources held by this instance.
	 */
	@Override
	public void dispose() {
		
		if ( canClose() )
			return;			
		
		// Removes the listeners added in buildLayout and the constructor.
		undoButton.removeFireListener( getActionListener() );
		redoButton.removeFireListener( getActionListener() );

		canvas.removeMouseListener( mouseHandler );
		canvas.removeMouseMotionListener( mouseHandler );

		buttonBar.removeListener( getActionListener() );
		buttonBar.dispose();

		titleField.removeKeyListener( keyHandler );
		
		SwingUtils.invokeLater( new ContainerClearTask(this) );
		
		super.dispose();
	}

	/**
	 * This method actually does the laying out the UI described in the class
	 * description.
	 */
	private void buildLayout() {

		ComponentPanel titlePanel = new ComponentPanel();
		titlePanel.setLayout( new BorderLayout() );
		JLabel title = new JLabel( Messages.getMessage( "General",
			"Template Title" ) );
		title.setFont( font );
		title.setAlignmentX( Component.CENTER_ALIGNMENT );
		titlePanel.add( title, BorderLayout.NORTH );
		title.setAlignmentX( Component.CENTER_ALIGNMENT );
		titlePanel.add( titleField, BorderLayout.SOUTH );
		titlePanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

		ComponentPanel buttonPanel = new ComponentPanel();
		buttonPanel.setLayout( new GridLayout() );

		// Each button's first argument matches a string tested in onCommand, so the two must be
		// renamed together.
		IconButton vBar = new IconButton( "Vertical Line", IconLoader
			.loadIcon( "Vertical Line" ) );
		vBar.setFont( font );
		vBar.setToolTipText( Messages.getMessage( "General",
			"Splits the selected area using a vertical line" ) );
		vBar.addFireListener( getActionListener() );

		IconButton hBar = new IconButton( "Horizontal Line", IconLoader
			.loadIcon( "Horizontal Line" ) );
		hBar.setFont( font );
		hBar.setToolTipText( Messages.getMessage( "General",
			"Splits the selected area using a horizontal line" ) );
		hBar.addFireListener( getActionListener() );

		// The remove command is "Remove Selected Rectangle" even though its icon is "Close Large";
		// onCommand matches that exact text.
		IconButton remove = new IconButton( "Remove Selected Rectangle",
			IconLoader.loadIcon( "Close Large" ) );
		remove.setFont( font );
		remove.setToolTipText( Messages.getMessage( "General",
			"Removes the selected area" ) );
		remove.addFireListener( getActionListener() );

		IconButton contentType = new IconButton( "Set Content Type",
			IconLoader.loadIcon( "New Frame" ) );
		contentType.setFont( font );
		contentType.setToolTipText( Messages.getMessage( "General",
			"Changes the type of the selected area" ) );
		contentType.addFireListener( getActionListener() );

		undoButton = new IconButton( "Undo", IconLoader
			.loadIcon( "Undo Small" ) );
		undoButton.setFont( font );
		undoButton.setToolTipText( Messages
			.getMessage( "General", "Undo" ) );
		undoButton.addFireListener( getActionListener() );
		// Undo and redo start disabled; onCommand enables undo after each editing command.
		undoButton.setEnabled( false );

		redoButton = new IconButton( "Redo", IconLoader
			.loadIcon( "Redo Small" ) );
		redoButton.setFont( font );
		redoButton.setToolTipText( Messages
			.getMessage( "General", "Redo" ) );
		redoButton.addFireListener( getActionListener() );
		redoButton.setEnabled( false );

		buttonPanel.add( vBar );
		buttonPanel.add( hBar );
		buttonPanel.add( remove );
		// The content-type button is always created and listened to, but added only when type
		// selection is allowed.
		if ( allowTypeSelection )
			buttonPanel.add( contentType );		
		buttonPanel.add( undoButton );
		buttonPanel.add( redoButton );
		buttonPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

		buttonBar
			.setBorder( BorderFactory.createEmptyBorder( 15, 10, 5, 10 ) );

		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		add( titlePanel );
		add( buttonPanel );
		add( canvas );

		StringBuilder hint = new StringBuilder( Messages.getMessage(
			"General", "Hint" ) );
		hint.append( ": " );
		hint.append( Messages.getMessage( "General",
			"Double-click on a frame to specify the type" ) );
		JLabel hintLabel = new JLabel( hint.toString() );

		hintLabel.setAlignmentX( Component.CENTER_ALIGNMENT );

		// The hint uses 11/12 of the base size, capped at 14: 12 gives 11, and 18 gives 16, which
		// is capped to 14.
		int fontSize = font.getSize() * 11 / 12;
		if ( fontSize > 14 )
			fontSize = 14;
		hintLabel.setFont( font.deriveFont( Float.valueOf( fontSize ) ) );
		
		// The hint is shown only when content types can be set.
		if ( allowTypeSelection )	
			add( hintLabel );

		add( buttonBar );
	}

	/**
	 * Handles actions by the user
	 */
	@Override
	protected void onCommand(String action) {

		if ( action.equals( "Yes" ) ) { 

			if ( allowTypeSelection ) {

				// Any area still without a frame type blocks acceptance; the warning is shown and
				// the editor stays open.
				if ( canvas.hasUnassignedAreas() ) {

					MessageWindow mw = new MessageWindow( Messages
						.getMessage( "General",
							"Please specify a frame type for each area" ),
						MessageWindow.warningLevel );
					mw.showPopupTitled( this, Messages.getMessage( "OrderEntry",
						"Warning" ), true );
					mw.dispose();
					return;

				}			
				
				accepted = true;
				requestClose();

			}			
			
			accepted = true;
			requestClose();
			
		} else if ( action.equals( "No" ) ) {
			canvas.dismissWarning();
		} else if ( action.equals( "Cancel" ) ) {
			requestClose();
		} else if ( action.equals( "Horizontal Line" ) ) {
			// Every editing command enables undo.
			canvas.addHorizontalLine();
			undoButton.setEnabled( true );
		} else if ( action.equals( "Vertical Line" ) ) {
			canvas.addVerticalLine();
			undoButton.setEnabled( true );
		} else if ( action.equals( "Remove Selected Rectangle" ) ) {
			canvas.removeSelectedRectangle();
			undoButton.setEnabled( true );
		} else if ( action.equals( "Set Content Type" ) ) {
			canvas.setContentType();
			undoButton.setEnabled( true );
		} else if ( action.equals( "Undo" ) ) {
			canvas.undo();
		} else if ( action.equals( "Redo" ) ) {
			canvas.redo();
		} else {
			// Unrecognized actions go to the superclass.
			super.onCommand( action );
		}
	}

	/**
	 * Gets the value set during a call to onCommand() if the user selected the
	 * 'Ok' button.
	 * 
	 * @return true, if the user selected the 'Ok' button and accepted.
	 *         otherwise this value is false.
	 */
	public boolean getAccepted() {
		return accepted;
	}

	/**
	 * Returns the WorkspaceTemplate of the user modified while in this dialog.
	 * 
	 * @return the new WorkspaceTemplate based on this dialog.
	 */
	public WorkspaceTemplate buildTemplate() {

		// Built from the current title text and canvas state; the type is the one fixed at
		// construction.
		return new WorkspaceTemplate( templateType, titleField.getText(), canvas
			.getFrames(), canvas.getHorizontalLines(), canvas
			.getVerticalLines() );
	}

	/**
	 * Applies the specified template to this editor.
	 * 
	 * @param template
	 *            The WorkspaceTemplate to apply to this editor.
	 */
	public void applyTemplate(WorkspaceTemplate template) {
		canvas.loadTemplate( template );
	}

	/**
	 * Compares the two arguments after rounding them to four decimal places.
	 * 
	 * @param d1
	 *            The first argument to compare.
	 * @param d2
	 *            The second argument to compare.
	 * @return Greater than 0 if d1 is greater than d2. Less than 0 if d1 is
	 *         less than d2. 0 otherwise.
	 */
	static int compareRounded(double d1, double d2) {
		d1 *= 10000f;
		d2 *= 10000f;
		if ( Math.round( d1 ) < Math.round( d2 ) )
			return -1;
		else if ( Math.round( d1 ) > Math.round( d2 ) )
			return 1;
		return 0;
	}
}
