/*
 * Builds a vertical column of square icon buttons for adding, optionally editing, removing and
 * moving slices, each with a localized tooltip. The constructor sets the font, creates the
 * buttons, sizes them from the font height and stacks them with vertical glue around each one. A
 * listener given to setButtonListener is registered on every button, and release disposes the
 * buttons and drops the listener. Failures while creating, sizing or wiring buttons are reported
 * through ErrorReporter rather than thrown.
 */
package CVS.accountsummary.ui;

import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;

/**
 * 
 * Vertical panel with the buttons used to add, edit, remove and move slices.
 * 
 */
public class SliceButtonsPanel extends ComponentPanel implements
																									StringActionListener {

	private ComponentButton addButton;
	private ComponentButton editButton;
	private ComponentButton removeButton;
	private ComponentButton upButton;
	private ComponentButton downButton;
	/**
	 * When false, no edit button is created, sized, laid out or wired, and editButton stays null.
	 */
	private boolean editable;
	/**
	 * Target for the buttons' fire events and for commands passed to actionPerformed; null until
	 * setButtonListener is called.
	 */
	private StringActionListener listener;

	/**
	 * init must run before layoutButtons, because the layout adds the button fields that init
	 * creates.
	 */
	public SliceButtonsPanel(final boolean editable) {
		this.editable = editable;
		init();
		layoutButtons();
	}
	
	@Override
	public void release() {
		if ( canClose() ) return;
		
		super.release();
		
		if ( addButton != null ) {
			addButton.dispose();
			addButton = null;
		}
		// The edit button exists only in editable panels.
		if ( editable && editButton != null ) {
			editButton.dispose();
			editButton = null;
		}
		editable = false;
		
		if ( removeButton != null ) {
			removeButton.dispose();
			removeButton = null;
		}
		if ( upButton != null ) {
			upButton.dispose();
			upButton = null;
		}
		if ( downButton != null ) {
			downButton.dispose();
			downButton = null;
		}
		listener = null;
	}

	private void init() {

		// Runs before createButtons, so the overriding setFont finds no buttons and only sets the
		// panel font, which createButton then measures.
		setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
		createButtons();
		updateButtonSizes();
	}

	private void createButtons() {
		try {
			// An exception here stops creation of the remaining buttons, leaving their fields
			// null.
			addButton = createButton( "Add button", IconLoader
																									.loadIcon( "math_plus_large" ) );
			addButton.setToolTipText( Messages.getMessage( "General", "id_add_slice" ) );

			if ( editable ) {
				editButton = createButton( "Edit button", IconLoader.loadIcon( "Edit icon large" ) );
				editButton.setToolTipText( Messages.getMessage( "General", "id_edit_slice" ) );
			}

			removeButton = createButton( "Remove button", IconLoader
																										.loadIcon( "math_minus_large" ) );
			removeButton.setToolTipText( Messages
																					.getMessage( "General", "id_remove_slice" ) );

			upButton = createButton( "Up button", IconLoader.loadIcon( "^ Large" ) );
			upButton.setToolTipText( Messages.getMessage( "General", "id_move_slice_up" ) );

			downButton = createButton( "Down button", IconLoader
																																.loadIcon( "v Large" ) );
			downButton.setToolTipText( Messages.getMessage( "General",
																											"id_move_slice_down" ) );
		} catch ( final Exception e ) {
			ErrorReporter.report( e, getClass() );
		}

	}

	private ComponentButton createButton(final String text, final ImageIcon icon) {
		try {
			// Icons are scaled to a square of the font's line height, e.g. a 16-pixel line height
			// gives a 16x16 icon.
			final int h = getFontMetrics( getFont() ).getHeight();
			final ComponentButton cb = new IconButton( text, ImageTools
																																.scaleIcon( icon, true, h, h ) );
			return cb;
		} catch ( final Throwable t ) {
			ErrorReporter.report( t,
																						getClass(),
																						"Account Summary - Buttons Panel - Create buttons" );

		}
		// Reached only when building the button failed, so the caller's field is null.
		return null;
	}

	private void updateButtonSizes() {
		// Buttons are square at the font line height plus 8, e.g. 16 + 8 = 24 pixels per side, 8
		// more than the icon.
		try {
			// -- Calculate size.
			final int h = getFontMetrics( getFont() ).getHeight() + 8;

			// -- Update sizes.
			addButton.setFixedSize( h, h );
			if ( editable ) editButton.setFixedSize( h, h );
			removeButton.setFixedSize( h, h );
			upButton.setFixedSize( h, h );
			downButton.setFixedSize( h, h );
		} catch ( final Throwable t ) {
			ErrorReporter.report( t,
																						getClass(),
																						"Account Summary - Buttons Panel - Update buttons size" );
		}
	}

	private void layoutButtons() {
		// Glue before, between and after the buttons shares out spare height evenly, so the column
		// stays spaced as the panel grows.
		this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		add( Box.createVerticalGlue() );
		add( addButton );
		add( Box.createVerticalGlue() );
		
		if ( editable ) {
			add( editButton );
			add( Box.createVerticalGlue() );
		}
		
		add( removeButton );
		add( Box.createVerticalGlue() );
		add( upButton );
		add( Box.createVerticalGlue() );
		add( downButton );
		add( Box.createVerticalGlue() );
	}

	/**
	 * Stores the listener and registers it on the existing buttons at once; a null listener is
	 * stored but nothing is registered.
	 */
	public void setButtonListener(final StringActionListener listener) {
		this.listener = listener;
		attachListeners();
	}

	/*
	 * Must be called after the buttons are created.
	 */
	private void attachListeners() {
		if ( listener == null )
			return;

		try {
			addButton.addFireListener( listener );

			// The edit button is only touched when editable, since it is never created otherwise.
			if ( editable )
				editButton.addFireListener( listener );

			removeButton.addFireListener( listener );
			upButton.addFireListener( listener );
			downButton.addFireListener( listener );
		} catch ( final Throwable t ) {
			ErrorReporter.report( t,
																						getClass(),
																						"Account Summary - Buttons Panel - Add listener" );
		}
	}

	@Override
	public void actionPerformed(final String actionCommand) {
		// Commands that arrive before a listener is set, or after release, are dropped.
		if ( listener == null )
			return;
		listener.actionPerformed( actionCommand );
	}

	@Override
	public void setFont(final Font font) {
		super.setFont( font );
		// init calls this before createButtons, so the guard skips the buttons then; later calls
		// push the font to each button, and the edit button only when it exists.
		if ( addButton == null )
			return;
		addButton.setFont( font );
		if ( editButton != null )
			editButton.setFont( font );
		removeButton.setFont( font );
		upButton.setFont( font );
		downButton.setFont( font );
	}

}
