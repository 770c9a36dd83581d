/*
 * Pops up an editor in which the user moves toolbar actions between an "Available Items" bar and a
 * "Displayed Items" bar, reorders the displayed ones, and picks icon size and glow colour. Each
 * constructor sets m_Host, builds the IconSizePanel (which reads m_Host), both ShortcutsBar views
 * and their listeners, then calls buildLayout and loadDefaults. Two CategoryMap stores hold the
 * working lists; every move edits a store first and then calls refreshBar so the bar is redrawn
 * from it. onCommand routes the arrow buttons to the move methods; "Ok" writes the displayed store
 * back into the host's ActionSource through applyChanges, while "Cancel" leaves the model
 * untouched.
 */
package CVS.ComponentsV2.toolbar;

import CVS.ComponentsV2.listener.TextListener;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ShortcutsBar;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ActionSource;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.ComponentsV2.actions.ToolbarSettings;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.shortcuts.ShortcutCategory;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.image.ColorTheme;
import CVS.image.ThemeManager;
import CVS.orderentry.toolbar.OrderEntryToolbar;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;
import CVS.workspace.OrderEntry;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class ToolbarCustomizer extends PopupContent
{
	/**
	 * Created in buildLayout; dispose removes this window's listener from it and disposes it.
	 */
	private OkCancelPane m_ButtonPanel;
	
	protected ShortcutsBar m_AvailableBar;
	
	protected ShortcutsBar m_DisplayedBar;

	/**
	 * Working list of entries for the Displayed bar, grouped by category name; loadDefaults
	 * creates a single "default" group in it.
	 */
	private CategoryMap m_DisplayedStore;
	
	/**
	 * Working list for the Available bar, with the same "default" group as m_DisplayedStore so
	 * entries can move between them by group name.
	 */
	private CategoryMap m_AvailableStore;

	/**
	 * May be null, in which case no glow colour control is built and Ok writes no colour.
	 */
	private Property m_GlowColorChooser;

	/**
	 * Taken from the host's registry; applyChanges and loadDefaults cast it to ActionManager, so
	 * it must be one.
	 */
	private ActionSource m_ToolbarModel;
	
	private IconSizePanel m_IconSizePanel;
	
	/**
	 * Package-private so IconSizePanel can read its key; dispose sets it to null, so refreshBar
	 * and applyChanges must not run afterwards.
	 */
	ToolsBar m_Host;

	private ColorSwatch m_GlowColorButton;

	/**
	 * Becomes true only after the Ok command; Cancel resets it to false.
	 */
	private boolean m_IsAccepted = false;
	
	/**
	 * One shared listener on both bars, so activating an item on either side calls moveSelected.
	 */
	private Account m_Listener;
	
	private PreviousOrdersContingency m_AvailableListener;
	
	private PreviousOrdersContingency m_DisplayedListener;


	/**
	 * Get the saved status of the customization window.
	 */
	public boolean isAccepted()
	{
		return m_IsAccepted;
	}

	/**
	 * Constructor
	 */
	public ToolbarCustomizer( ToolsBar toolsBar )
	{
		super();
		m_Host = toolsBar;
		m_IsAccepted = false;
		
		// The panel must be built after m_Host is set, because its constructor reads m_Host's key
		// to choose its extra button.
		m_IconSizePanel = new IconSizePanel( this );
		m_IconSizePanel.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
		HashMap<String, String> pMap = new HashMap<String, String>( 1 );
		pMap.put( "moduleName", Messages.getMessage( "MenuItems", m_Host.getName( ) ) );
		setTitle( Messages.getMessage( "General", "customize_toolbar_message", pMap ) );

		m_DisplayedBar= new ShortcutsBar( );
		m_DisplayedBar.setBarEnabled( false );
		PropertyContainer pc = m_DisplayedBar.getSettings();
		// Both bars get a width of 150, the same value buildLayout passes to setWidth2.
		pc.getProperty("Bar Width").setValue(new Integer(150));
		m_DisplayedBar.setSettings(pc);

		m_AvailableBar = new ShortcutsBar( );
		m_AvailableBar.setBarEnabled( false );
		pc = m_AvailableBar.getSettings();
		pc.getProperty("Bar Width").setValue( new Integer( 150 ) );
		m_AvailableBar.setSettings( pc );
		
		// Paired with the selectNext calls made in onCommand and dispose.
		m_AvailableBar.selectPrevious( );
		m_DisplayedBar.selectPrevious( );

		m_AvailableListener = new PreviousOrdersContingency( this, m_AvailableBar );
		m_AvailableBar.addShortcutListener(m_AvailableListener);
		m_DisplayedListener = new PreviousOrdersContingency( this, m_DisplayedBar );
		m_DisplayedBar.addShortcutListener(m_DisplayedListener);
		

		m_Listener = new Account( this );
		m_AvailableBar.addShortcutListener( m_Listener );
		m_DisplayedBar.addShortcutListener( m_Listener );

		m_DisplayedStore = new CategoryMap( );
		m_AvailableStore = new CategoryMap( );

		m_ToolbarModel = m_Host.getRegistry();
		// Icon-size controls apply when the registry is named "Main" or the host key is "Quick
		// Entry Bar"; this flag adds the icon row in buildLayout and enables the panel in
		// loadDefaults.
		boolean m_HasAssignShortcuts = m_ToolbarModel.getName().equals("Main") || m_Host.getKey().equals( "Quick Entry Bar" );
		buildLayout( m_HasAssignShortcuts );
		loadDefaults( m_HasAssignShortcuts );
	}

	/**
	 * Constructor
	 */
	public ToolbarCustomizer( ToolsBar keyBar, ToolsBar host )
	{
		// Same steps as the single-bar constructor, except the quick entry check reads keyBar's
		// key while the registry, title and IconSizePanel all follow host.
		super( );

		m_Host = host;
		m_IsAccepted = false;
		
		m_IconSizePanel = new IconSizePanel( this );
		m_IconSizePanel.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
		HashMap<String, String> pMap = new HashMap<String, String>( 1 );
		pMap.put( "moduleName", Messages.getMessage( "MenuItems", host.getName() ) );
		setTitle( Messages.getMessage( "General", "customize_toolbar_message", pMap ) );

		m_DisplayedBar= new ShortcutsBar( );
		m_DisplayedBar.setBarEnabled( false );
		PropertyContainer pc = m_DisplayedBar.getSettings();
		pc.getProperty("Bar Width").setValue(new Integer(150));
		m_DisplayedBar.setSettings(pc);

		m_AvailableBar = new ShortcutsBar( );
		m_AvailableBar.setBarEnabled( false );
		pc = m_AvailableBar.getSettings();
		pc.getProperty("Bar Width").setValue(new Integer(150));
		m_AvailableBar.setSettings(pc);
		
		m_AvailableBar.selectPrevious( );
		m_DisplayedBar.selectPrevious( );

		m_AvailableListener = new PreviousOrdersContingency( this, m_AvailableBar );
		m_AvailableBar.addShortcutListener(m_AvailableListener);
		
		m_DisplayedListener = new PreviousOrdersContingency( this, m_DisplayedBar );
		m_DisplayedBar.addShortcutListener(m_DisplayedListener);
		

		m_Listener = new Account( this );
		m_AvailableBar.addShortcutListener( m_Listener );
		m_DisplayedBar.addShortcutListener( m_Listener );

		m_DisplayedStore = new CategoryMap( );
		m_AvailableStore = new CategoryMap( );

		m_ToolbarModel = host.getRegistry( );
		// Because IconSizePanel reads m_Host and not keyBar, its Default button follows host's key
		// even when this flag comes from keyBar.
		boolean m_HasAssignShortcuts = m_ToolbarModel.getName().equals("Main") || keyBar.getKey().equals( "Quick Entry Bar" );
		buildLayout( m_HasAssignShortcuts );
		loadDefaults( m_HasAssignShortcuts );

	}
	
	@Override
	public void dispose() 
	{
		// Teardown happens only when canClose() returns false; when it returns true, this returns
		// at once and nothing is released.
		if (canClose()) 
		{
			return;
		}

		m_AvailableBar.selectNext();
		m_DisplayedBar.selectNext();
		
		// Only the shared Account listener is removed here.
		m_AvailableBar.removeShortcutListener( m_Listener );
		m_DisplayedBar.removeShortcutListener( m_Listener );
		m_ButtonPanel.removeListener( getActionListener() );
		
		m_ButtonPanel.dispose();
		m_Host = null;
		super.dispose();
	}


	/**
	 * Build the visual apperance.
	 */
	private void buildLayout( boolean p_HasshortcutAssignment )
	{
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		ComponentPanel left, right;
		ComponentPanel spl, left7;
		left = new ComponentPanel();
		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));

		left.add(Box.createVerticalGlue());
		// These button labels are the same strings onCommand tests for, so a label and its branch
		// there must change together.
		left.add( createToolbarButton("db right", IconLoader.loadIcon(">>")) );
		left.add(Box.createVerticalGlue());
		left.add( createToolbarButton("right", IconLoader.loadIcon(">")) );
		left.add(Box.createVerticalGlue());
		left.add( createToolbarButton("left", IconLoader.loadIcon("<")) );
		left.add(Box.createVerticalGlue());
		left.add( createToolbarButton("db left", IconLoader.loadIcon("<<")) );
		left.add(Box.createVerticalGlue());
		
		
		
		spl = new ComponentPanel();
		spl.setLayout(new BoxLayout(spl, BoxLayout.X_AXIS));
		TitledBorder availableBorder = new TitledBorder( Messages.getMessage("General","Available Items") );
		availableBorder.setTitleFont( font );
		spl.setBorder( availableBorder );
		spl.add(m_AvailableBar);
		m_AvailableBar.setWidth2(150);
		spl.add(Box.createHorizontalStrut(10));
		spl.add(Box.createHorizontalGlue());
		spl.add(left);
		
		right = new ComponentPanel();
		right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));
		right.add(Box.createVerticalGlue());
		right.add( createToolbarButton("db top", IconLoader.loadIcon("m")) );
		right.add(Box.createVerticalGlue());
		right.add( createToolbarButton("top", IconLoader.loadIcon("^")) );
		right.add(Box.createVerticalGlue());
		right.add( createToolbarButton("bottom", IconLoader.loadIcon("v")) );		
		right.add(Box.createVerticalGlue());
		right.add( createToolbarButton("db bottom", IconLoader.loadIcon("w")) );
		right.add(Box.createVerticalGlue());
		
		left7 = new ComponentPanel();
		left7.setLayout(new BoxLayout(left7, BoxLayout.X_AXIS));
		TitledBorder displayedBorder = new TitledBorder( Messages.getMessage("General","Displayed Items") );
		displayedBorder.setTitleFont( font );
		left7.setBorder( displayedBorder );
		left7.add(m_DisplayedBar);
		m_DisplayedBar.setWidth2(150);
		left7.add(Box.createHorizontalStrut(10));
		left7.add(Box.createHorizontalGlue());
		left7.add(right);
		
		
		
		
		ComponentPanel rowComp = new ComponentPanel();
		rowComp.setLayout(new BoxLayout(rowComp, BoxLayout.X_AXIS));
		rowComp.add(Box.createHorizontalStrut(10));
		rowComp.add(spl);
		rowComp.add(Box.createHorizontalStrut(10));
		rowComp.add(left7);
		rowComp.add(Box.createHorizontalStrut(10));
		// The row holding both bars is fixed at a height of 300.
		rowComp.setHeight2(300);
		

		m_ButtonPanel = new OkCancelPane( BoxLayout.X_AXIS, 5 );
		m_ButtonPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

		// Ok and Cancel get the font's line height plus 10, e.g. a 15-pixel line gives 25-pixel
		// buttons.
		int btnHeight = FallbackFont.getMetrics( font ).getHeight() + 10;
		m_ButtonPanel.setControlHeight( "Ok", btnHeight ); 
		m_ButtonPanel.setControlHeight( "Cancel", btnHeight );
		m_ButtonPanel.addListener( getActionListener() );
		

		ComponentPanel barsPanel = new ComponentPanel( );
		if ( p_HasshortcutAssignment )
		{
			barsPanel.setLayout(new BoxLayout(barsPanel, BoxLayout.Y_AXIS));
			TitledBorder barBorder = new TitledBorder( Messages.getMessage("General","Bar") );
			barBorder.setTitleFont( font );
			barsPanel.setBorder( barBorder );
			
			ComponentPanel iconSizePanel = new ComponentPanel();
			iconSizePanel.setLayout(new BoxLayout(iconSizePanel,BoxLayout.X_AXIS));
			JLabel iconSizeLabel = new JLabel( Messages.getMessage("General", "Icon Size") );
			iconSizeLabel.setFont( font );
			iconSizePanel.add( Box.createHorizontalStrut( 10 ) );
			iconSizePanel.add( iconSizeLabel );
			iconSizePanel.add( Box.createHorizontalGlue( ) );
			iconSizePanel.add( m_IconSizePanel );
			iconSizePanel.add( Box.createHorizontalStrut( 10 ) );
			barsPanel.add( iconSizePanel );
		}
		else
		{
			// With no icon-size row, a 1x1 grid lets the glow panel, if any, fill the area on its
			// own.
			barsPanel.setLayout( new GridLayout( 1, 1 ) );
		}
		

		m_GlowColorChooser = ToolbarSettings.getInstance().getTopBarGlowProperty();
		if ( m_GlowColorChooser != null ) 
		{
			ComponentPanel glowColorPanel = new ComponentPanel();
			glowColorPanel.setLayout(new BoxLayout(glowColorPanel, BoxLayout.X_AXIS));

			// The cast assumes the glow property's component is a ColorSwatch; any other type
			// throws ClassCastException here.
			m_GlowColorButton = (ColorSwatch) m_GlowColorChooser.getOrCreateComponent();
			FontMetrics metrics = FallbackFont.getMetrics( font );
			// Width is six 'W' widths plus 30 and height is the line height plus 6, e.g. a
			// 10-pixel W and a 15-pixel line give 90 by 21.
			int width = metrics.charWidth('W') * 6 + 30;
			int height = metrics.getHeight() + 6;
			m_GlowColorButton.setSize2( new Dimension( width, height ) );
			glowColorPanel.add( m_GlowColorButton );
			
			JLabel colorLabel = new JLabel( Messages.getMessage( "MenuItems", "Glow Color For Title Bar Icons" ) );
			colorLabel.setFont( font );
			glowColorPanel.add(Box.createHorizontalStrut(10));
			glowColorPanel.add( colorLabel );
			glowColorPanel.add(Box.createHorizontalGlue( ));
			// A Swing component has one parent, so adding the swatch again moves it from the front
			// of the panel to this spot after the label.
			glowColorPanel.add( m_GlowColorButton );
			glowColorPanel.add(Box.createHorizontalStrut(10));
			boolean addGlowColorChooser = true;
			ColorTheme glowTheme = ThemeManager.getInstance().getActiveTheme().getGlowTheme();
			// With a 2024-version glow theme the row is not shown, but m_GlowColorChooser stays
			// set, so Ok still writes its value.
			if ( glowTheme != null && glowTheme.isVersion2024() )
		    {
		    	addGlowColorChooser = false;
		    }
		    	if ( addGlowColorChooser )
				barsPanel.add(glowColorPanel );
		}

		ComponentPanel buttonsPanel = new ComponentPanel();
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
		buttonsPanel.add(Box.createHorizontalStrut(10));
		buttonsPanel.add(barsPanel);
		buttonsPanel.add(Box.createHorizontalStrut(10));

		ComponentPanel bottom = new ComponentPanel();
		bottom.setLayout(new BoxLayout(bottom, BoxLayout.Y_AXIS));
		bottom.add(buttonsPanel);
		bottom.add(Box.createVerticalStrut(5));
		bottom.add(m_ButtonPanel);
		bottom.setBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 0 ) );

		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
        add( rowComp );		
        add( bottom );
	}

	/**
	 * Generates a BevelButton for the window interface using the specified text
	 * and image icons provided.
	 */
	private BevelButton createToolbarButton( String p_Text, ImageIcon p_Icon ) 
	{
		// Each button fires into the shared action listener, which leads to onCommand; all of them
		// share a fixed 60 by 25 size.
		BevelButton theReturnValue = new BevelButton( p_Text );
		theReturnValue.setIcon( p_Icon );
		theReturnValue.addFireListener( getActionListener() );
		theReturnValue.setFixedSize(60, 25);
		return theReturnValue;
	} 


	/**
	 * Insert the selected item from the available bar in the displayed
	 * bar.
	 */
	private void moveToDisplayed( )
	{
		// The selected category's label identifies the chosen entry; with no label, or no entry
		// with that label in the store, nothing moves.
		String iPoint = m_AvailableBar.getSelectedCategoryName( );
		String temp = m_AvailableBar.getCategoryLabel( iPoint );

		if ( temp == null )
		{
			return;
		}

		try
		{
			ToolEntry tooltemp = m_AvailableStore.findItem( iPoint, temp);

			if ( tooltemp == null )
			{
				return;
			}

			// Removing the entry from the Available store before adding it to the Displayed store
			// keeps it from appearing on both bars.
			m_AvailableStore.removeItem( iPoint, tooltemp );
			refreshBar( m_AvailableBar, m_AvailableStore );

			m_DisplayedStore.addItem( iPoint, tooltemp );
			refreshBar( m_DisplayedBar, m_DisplayedStore );
			// Reselects the moved entry on its new bar, so a second click can move it back.
			m_DisplayedBar.setSelectedCategoryText( tooltemp.getName( ) );
		}
		catch ( Throwable t )
		{
			ErrorReporter.report( t, getClass() );
		}
	}

	/**
	 * Remove the selected item from the displayed bar and
	 * displayed it in the available bar.
	 */
	private void moveToAvailable( )
	{
		// Mirror of moveToDisplayed: the same entry object leaves the Displayed store and joins
		// the Available group of the same name.
		String iPoint = m_DisplayedBar.getSelectedCategoryName( );
		String temp = m_DisplayedBar.getCategoryLabel( iPoint );
		if ( temp == null )
		{
			return;
		}

		try
		{
			ToolEntry tooltemp = m_DisplayedStore.findItem( iPoint, temp );

			if ( tooltemp == null )
			{
				return;
			}

			m_DisplayedStore.removeItem( iPoint, tooltemp );

			refreshBar( m_DisplayedBar, m_DisplayedStore );
			m_AvailableStore.addItem( iPoint, tooltemp );
			refreshBar( m_AvailableBar, m_AvailableStore );
			m_AvailableBar.setSelectedCategoryText( tooltemp.getName() );
		}
		catch ( Throwable t )
		{
			 ErrorReporter.report( t, getClass() );
		}
	}

	/**
	 * Run when the two right arrows are selected to move all of the possible
	 * toolbar items displayed in the available bar and place them in the 
	 * displayed bar.
	 */
	private void moveAllToDisplayed( )
	{
		// Works on the selected category only; the source group is cleared only after every entry
		// has been copied, and an empty group just redraws both bars.
		String iPoint = m_AvailableBar.getSelectedCategoryName( );
		try 
		{
			Enumeration eNum = m_AvailableStore.getItems( iPoint );

			while ( eNum.hasMoreElements() )
			{
				ToolEntry tooltemp = (ToolEntry) eNum.nextElement( );
				m_DisplayedStore.addItem( iPoint, tooltemp );
			}			

			refreshBar( m_DisplayedBar, m_DisplayedStore );
			m_AvailableStore.clearItems( iPoint );
			refreshBar( m_AvailableBar, m_AvailableStore );
		}
		catch ( Throwable t )
		{
			ErrorReporter.report( t, getClass() );
		}
	}

	/**
	 * Run when the two left arrows are selected to move all of the toolbar
	 * items displayed in the displayed bar and place them in the available
	 * bar.
	 */
	private void moveAllToAvailable( )
	{
		// Mirror of moveAllToDisplayed, appending the Displayed entries after those already in the
		// Available group.
		String iPoint = m_DisplayedBar.getSelectedCategoryName( );
		try
		{
			Enumeration eNum = m_DisplayedStore.getItems( iPoint );

			while ( eNum.hasMoreElements( ) )
			{
				ToolEntry tooltemp = (ToolEntry) eNum.nextElement( );
				m_AvailableStore.addItem( iPoint, tooltemp );
			}
			refreshBar( m_AvailableBar, m_AvailableStore );
			m_DisplayedStore.clearItems( iPoint );
			refreshBar( m_DisplayedBar, m_DisplayedStore );
		}
		catch ( Throwable t )
		{
			ErrorReporter.report( t, getClass() );
		}
	}

	/**
	 * If the selected toolbar item is not the first item in the list 
	 * it will be moved up one spot in the list.
	 */
	private void moveUp( )		
	{
		// x < 1 covers both the first item (0) and an entry not in the list (-1); e.g. [A,B,C]
		// with B selected gives x = 1 and becomes [B,A,C].
		String iPoint = m_DisplayedBar.getSelectedCategoryName( );
		String temp = m_DisplayedBar.getCategoryLabel( iPoint );

		if ( temp == null )
		{
			return;
		}

		try
		{
			ToolEntry selected = m_DisplayedStore.findItem( iPoint, temp );

			if ( selected == null )
			{
				return;
			}
			Vector items = toVector( m_DisplayedStore.getItems( iPoint ) );

			int x = items.indexOf( selected );

			if ( x < 1 )
			{
				return;
			}

			items.removeElementAt( x );
			items.insertElementAt( selected, x - 1 );
			// The store offers no reordering, so the group is cleared and refilled in the new
			// order.
			m_DisplayedStore.clearItems( iPoint );

			for ( int i = 0; i < items.size(); i++ ) 
			{
				ToolEntry item = (ToolEntry)items.elementAt(i);
				m_DisplayedStore.addItem( iPoint, item );
			}
			refreshBar( m_DisplayedBar, m_DisplayedStore );

		}
		catch ( Throwable t )
		{
			ErrorReporter.report( t, getClass() );
		}
	}

	/**
	 * If the item is not already in the top position of the list it
	 * will be put here.
	 */
	private void moveToTop()
	{
		// Like moveUp, except the entry goes to index 0, e.g. [A,B,C] with C selected becomes
		// [C,A,B].
		String iPoint = m_DisplayedBar.getSelectedCategoryName( );
		String temp = m_DisplayedBar.getCategoryLabel( iPoint );

		if ( temp == null )
		{
			return;
		}

		try 
		{
			ToolEntry selected = m_DisplayedStore.findItem( iPoint, temp );

			if ( selected == null)
			{
				return;
			}

			Vector items = toVector( m_DisplayedStore.getItems( iPoint ) );
			int x = items.indexOf(selected);

			if (x<1)
			{
				return;
			}
			items.removeElementAt( x );
			items.insertElementAt( selected, 0);
			m_DisplayedStore.clearItems( iPoint );

			for ( int i = 0; i < items.size(); i++ ) 
			{
				ToolEntry item = (ToolEntry)items.elementAt(i);
				m_DisplayedStore.addItem( iPoint, item );
			}
			refreshBar( m_DisplayedBar, m_DisplayedStore );
		}
		catch ( Throwable t )
		{
			ErrorReporter.report( t, getClass() );
		}
	}

	/**
	 * If this item is not currently in the last position of the list, then
	 * it will be moved down one spot.
	 */
	private void moveDown( )
	{
		// Stops at the last item; otherwise swaps with the next one, e.g. [A,B,C] with A selected
		// becomes [B,A,C].
		String iPoint = m_DisplayedBar.getSelectedCategoryName( );
		String temp = m_DisplayedBar.getCategoryLabel( iPoint );
		if ( temp == null )
		{
			return;
		}

		try
		{
			ToolEntry selected = m_DisplayedStore.findItem( iPoint, temp );

			if ( selected == null )
			{
				return;
			}

			Vector items = toVector( m_DisplayedStore.getItems( iPoint ) );

			int x = items.indexOf( selected );

			if( x == items.size() - 1 )
			{
				return;
			}

			items.removeElementAt( x );
			items.insertElementAt( selected, x + 1 );

			m_DisplayedStore.clearItems( iPoint );

			for ( int i = 0; i < items.size(); i++ ) 
			{
				ToolEntry item = (ToolEntry)items.elementAt(i);
				m_DisplayedStore.addItem( iPoint, item );
			}
			refreshBar( m_DisplayedBar, m_DisplayedStore );
		}
		catch ( Throwable t )
		{
			 ErrorReporter.report( t, getClass() );
		}
	}

	/**
	 * If this item is not already in the last position of the list, it
	 * will be put there.
	 */
	private void moveToBottom( )		
	{
		// Like moveDown, except the entry is appended at the end, e.g. [A,B,C] with A selected
		// becomes [B,C,A].
		String iPoint = m_DisplayedBar.getSelectedCategoryName( );
		String temp = m_DisplayedBar.getCategoryLabel( iPoint );

		if ( temp == null )
		{
			return;
		}

		try
		{
			ToolEntry selected = m_DisplayedStore.findItem( iPoint, temp);

			if ( selected == null )
			{
				return;
			}

			Vector items = toVector(m_DisplayedStore.getItems( iPoint ) );
			int x = items.indexOf( selected );
			if ( x == items.size() - 1 )
			{
				return;
			}
			items.removeElementAt( x );
			items.addElement( selected );
			m_DisplayedStore.clearItems( iPoint );
			for ( int i = 0; i < items.size(); i++ ) 
			{
				ToolEntry item = (ToolEntry)items.elementAt(i);
				m_DisplayedStore.addItem( iPoint, item );
			}
			refreshBar( m_DisplayedBar, m_DisplayedStore );
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass());
		}
	}

	/**
	 * Move the currently selected item from one side to the other.
	 */
	private void moveSelected( String p_Flag )
	{
		// When the Available bar's selected key equals the activated key, the item sits on that
		// side and goes to Displayed; any other case, including a null key, moves the Displayed
		// selection back.
		if ( m_AvailableBar.getSelectedCategoryKey( ) != null )
		{
			if ( m_AvailableBar.getSelectedCategoryKey( ).equals( p_Flag ) )
			{
				moveToDisplayed();
			}
			else
			{
				moveToAvailable();
			}
		}
		else
		{
			moveToAvailable();
		}
	}

	private void placeholder( ShortcutsBar p_Shortcutsbar, String p_Key, String p_Item )
	{

	}

	/**
	 * Update the specified bar by reloading the data in the store.
	 */
	private void refreshBar( ShortcutsBar p_Shortcutsbar, CategoryMap p_CategoryMap )
	{
		// Remembers the selected category and its label so they can be restored after every group
		// is reloaded or added.
		String x = p_Shortcutsbar.getSelectedCategoryName( );
		String y = p_Shortcutsbar.getCategoryLabel( x );
		Enumeration gKeys = p_CategoryMap.getGroupKeys();

		while ( gKeys.hasMoreElements() )
		{
			CategoryKey key = (CategoryKey) gKeys.nextElement();

			if ( hasBar( key.getName(), p_Shortcutsbar) == true )
			{
				p_Shortcutsbar.reloadCategory( key.getName() );
			}
			else
			{
				// New categories are titled with the host's localized module name, so this needs
				// m_Host and fails after dispose.
				String moduleTitle = Messages.getMessage( "MenuItems", m_Host.getName( ) );
				p_Shortcutsbar.addCategory( key.getName(), key.getIcon(), moduleTitle, moduleTitle, true );
			}

			Enumeration tGroup = p_CategoryMap.getItems( key.getName() );

			while ( tGroup.hasMoreElements() )
			{
				ToolEntry entry = (ToolEntry) tGroup.nextElement( );
				// Both icons go through applyIconSize, so theme tinting is applied each time a bar
				// is redrawn.
				p_Shortcutsbar.updateCategory( entry.getName(), key.getName(),
					applyIconSize( entry.getIcon() ), applyIconSize( entry.getLargeIcon() ), entry.getLabel(), entry.getTooltip() );
			}
		}

		p_Shortcutsbar.setCategoryLabel( x, y );
		p_Shortcutsbar.showCategory( x );

		ObjectListView list = p_Shortcutsbar.getCategoryModel( );

		// Every category is then forced expanded with its label hidden, so the bar shows a flat
		// list of entries.
		for ( int z = 0; z < list.size(); z++ )
		{
			ShortcutCategory objCategory = (ShortcutCategory) list.get( z );
			objCategory.setLabelVisible( false );
			objCategory.setExpanded( true );
		}
	}

	private ImageIcon applyIconSize( ImageIcon p_Icon )
	{
		// Only a 2024-version icon theme tints the icon; otherwise the icon passed in is returned
		// unchanged.
		ColorTheme theme = ThemeManager.getInstance().getActiveTheme().getIconTheme();
		ImageIcon icon = p_Icon;
		if ( theme != null && theme.isVersion2024() )
			icon = theme.tint( p_Icon );
		
		return icon;
	}

	/**
	 * Checks whether a category with the matching name was already added to the bar.
	 */
	private boolean hasBar( String p_BarName, ShortcutsBar p_Bar )
	{
		ObjectListView tempStore = p_Bar.getCategoryModel();

		for ( int i = 0; i < tempStore.size(); i++ )
		{
			// Names are compared with ==, so this matches only when the category's name is the
			// very String instance passed in.
			if ( ((ShortcutCategory) tempStore.get( i ) ).getName() == p_BarName )
			{
				return true;
			}
		}

		return false;
	}

	private Vector toVector( Enumeration e )
	{

		// Copies the items into a Vector so the reorder methods can use indexOf and insert; a
		// non-ToolEntry element throws ClassCastException, which those callers catch.
		Vector v=new Vector();

		while (e.hasMoreElements())
		{
			v.addElement((ToolEntry)e.nextElement());
		}

		return v;
	}

	/**
	 * Applies any settings to the toolbar model and tells host form that changes have been
	 * made.
	 */
	private void applyChanges( )
	{
		// Rebuilds the toolbar item list in store order, group by group, looking each action up by
		// the entry's name.
		Enumeration categoryEnum = m_DisplayedStore.getGroupKeys();
		Vector items = new Vector( 0 );

		while ( categoryEnum.hasMoreElements( ) )
		{
			CategoryKey catKey = (CategoryKey) categoryEnum.nextElement();			
			Enumeration entryEnum = m_DisplayedStore.getItems( catKey.getName() );

			while ( entryEnum.hasMoreElements( ) )
			{
				ToolEntry tEntry = (ToolEntry) entryEnum.nextElement( );
				items.add( (( ActionManager ) m_ToolbarModel).getActionById( tEntry.getName( )) );
			}
		}	

		// The item list is saved before the icon settings below are changed.
		m_ToolbarModel.setToolbarItems( items );
		m_ToolbarModel.saveState( );
		
		if ( m_Host.getKey().equals( "Main" ) )
		{
			ActionManager tModel = (ActionManager)m_ToolbarModel;
			// Adaptive and large are written separately, so both flags can be stored at once.
			tModel.setDetached( m_IconSizePanel.isAdaptive() );
			tModel.setLargeIcons( m_IconSizePanel.isLarge() );
			if( FeatureGate.hasActiveAccount( ) )
			{
				ActionManager quickEntryManager = OrderEntry.getInstance().findAction("Quick Entry Bar");
				// This compares against the value just set above, so the quick entry bar is
				// changed only when it is customized and its size now differs from the main bar's.
				if ( quickEntryManager != null && quickEntryManager.isCustomized() && quickEntryManager.isLargeIcons() != tModel.isLargeIcons() )
				{
					quickEntryManager.setLargeIcons( m_IconSizePanel.isLarge() );
					OrderEntryToolbar orderEntryToolbar = OrderEntryToolbar.getExisting();
					if ( orderEntryToolbar != null )
					orderEntryToolbar.refresh( );
				}
			}
		}
		if ( m_Host.getKey().equals( "Quick Entry Bar" ) )
		{
			boolean largeIcons;
			// Choosing Default copies the main bar's current large-icon setting instead of the
			// panel's Small or Large choice.
			if ( m_IconSizePanel.isDefaultSelected() )
				largeIcons = OrderEntry.createAction( "Main" ).isLargeIcons( );
			else
				largeIcons = m_IconSizePanel.isLarge();
																							
			( (ActionManager)m_ToolbarModel ).setCompact( m_IconSizePanel.isDefaultSelected() );
			( (ActionManager)m_ToolbarModel ).setLargeIcons( largeIcons );
		}

		m_Host.requireUpdate( );
	}

	/**
	 * Action listener for when the user has selected a combo box or button.
	 *
	 * @param p_Command		The action command generating the event.
	 */
	@Override
	protected void onCommand( String  p_Command )
	{
		// Ok stores the glow colour, applies the changes and marks the window accepted before
		// asking it to close.
		if ( p_Command.equals( "Ok" ) )
		{
			m_AvailableBar.selectNext();
			m_DisplayedBar.selectNext();
			if ( m_GlowColorChooser != null )
				ToolbarSettings.getInstance().setTopBarGlowColor( (Color)m_GlowColorChooser.getValue() );
			applyChanges( );
			m_IsAccepted = true;
			requestClose();
		}	
		else if ( p_Command.equals( "Cancel" ) )
		{
			// Cancel closes without touching the model, so edits exist only in the two stores and
			// are lost.
			m_AvailableBar.selectNext();
			m_DisplayedBar.selectNext();
			m_IsAccepted = false;
			requestClose();
		}
		else if ( p_Command.equals( "left" ) )
		{
			moveToAvailable();
		}	
		else if ( p_Command.equals( "right" ) )
		{
			moveToDisplayed();
		}
		else if ( p_Command.equals( "db left" ) )
		{
			moveAllToAvailable();
		}
		else if ( p_Command.equals( "db right" ) )
		{
			moveAllToDisplayed();
		}
		else if ( p_Command.equals( "bottom" ) )
		{
			moveDown();
		}
		else if ( p_Command.equals( "db bottom" ) )
		{
			moveToBottom();
		}
		else if ( p_Command.equals( "top" ) )
		{
			moveUp();
		}
		else if ( p_Command.equals( "db top" ) )
		{
			moveToTop();
		}
		else 
		{
			// Commands not handled here go to the superclass.
			super.onCommand( p_Command );
		}
	}

	private void loadDefaults( boolean p_HasShortcutAssignment )
	{
		CategoryKey key;
		ToolEntry entry;
		Vector vtemp;

		// With no model, both stores and bars stay empty and the icon-size panel keeps its initial
		// state.
		if ( m_ToolbarModel == null ) 
		{
			return;
		}

		// Both stores share one "default" group titled with the model's name; every entry in the
		// two lists goes into it.
		key = new CategoryKey( "default", IconLoader.loadIcon("w"), m_ToolbarModel.getName(), m_ToolbarModel.getName() );
		m_AvailableStore.addGroup( key );
		m_DisplayedStore.addGroup( key );

		vtemp = m_ToolbarModel.getAvailableActions( );
		for ( int i = 0; i < vtemp.size(); i++ )
		{
			ToolbarAction temp = (ToolbarAction) vtemp.get( i );
			// Available entries load their small icon at 16 by 16 pixels, while the Displayed
			// entries below load it at its own size.
			entry = new ToolEntry( temp.key, IconLoader.loadIconPixels(temp.smallIcon, 16, 16), IconLoader.loadIcon(temp.largeIcon),temp.label,temp.tooltip);
			m_AvailableStore.addItem("default", entry);
		}

		vtemp = m_ToolbarModel.getToolbarItems( );
		for ( int i = 0; i < vtemp.size(); i++ )
		{
			ToolbarAction temp  = (ToolbarAction) vtemp.get( i );
			entry = new ToolEntry( temp.key, IconLoader.loadIcon(temp.smallIcon), IconLoader.loadIcon( temp.largeIcon ),temp.label, temp.tooltip );
			m_DisplayedStore.addItem( "default", entry );
		}

		refreshBar( m_AvailableBar, m_AvailableStore );
		refreshBar( m_DisplayedBar, m_DisplayedStore );

		if ( m_Host.getKey().equals( "Main" ) )
		{
			// On the main bar adaptive takes priority; the stored large-icon flag is shown only
			// when adaptive is off.
			boolean adaptive = ((ActionManager)m_ToolbarModel).isDetached();
			if(adaptive)
				m_IconSizePanel.setAdaptive( adaptive );
			else
				m_IconSizePanel.setLarge( m_ToolbarModel.isLargeIcons() );
		}
		else if ( m_Host.getKey().equals( "Quick Entry Bar" ) )
		{
			// A customized quick entry bar shows the main bar's size under the Default choice;
			// otherwise its own large-icon flag is shown.
			boolean isCustomized = ((ActionManager)m_ToolbarModel).isCustomized();
			if ( isCustomized )
			{
				ActionSource mainActionSource = OrderEntry.createAction( "Main" );
				m_IconSizePanel.setLarge( mainActionSource.isLargeIcons( ) );
				m_IconSizePanel.setDefault( isCustomized );
			}
			else
				m_IconSizePanel.setLarge( m_ToolbarModel.isLargeIcons( ) );
		}
		else
		{
			m_IconSizePanel.setLarge( m_ToolbarModel.isLargeIcons( ) );
		}
		// The panel is disabled whenever the constructor's flag is false, so its values can't be
		// changed there.
		m_IconSizePanel.setEnabled( p_HasShortcutAssignment );
	}

	private void restoreSelection( ShortcutsBar p_Shortcutsbar, String p_String ) 
	{
		try 
		{
			// Shows the given category on each bar that doesn't already show it; any Throwable,
			// such as a null selected name, is ignored.
			if ( ! m_AvailableBar.getSelectedCategoryName().equals( p_String ) ) 
			{
				m_AvailableBar.showCategory( p_String );
			}

			if ( ! m_DisplayedBar.getSelectedCategoryName().equals( p_String ) ) 
			{
				m_DisplayedBar.showCategory( p_String );
			}

		} 
		catch ( Throwable e ) 
		{}
	}

	@Override
	protected void beforeShow() 
	{
		// Asks for keyboard focus for this content just before it is displayed.
		this.requestFocusInWindow();		
	}

	/**
	 * Shared by both bars: activating an item moves it to the other side.
	 */
	private static class Account implements TextListener
	{
		private final ToolbarCustomizer m_Owner;

		Account( ToolbarCustomizer p_Owner )
		{
			m_Owner = p_Owner;
		}

		public void onText( String p_Text )
		{
		}

		public void onPair( String p_Key, String p_Category, boolean p_TextVisible )
		{
			// The activated key decides the direction of the move in moveSelected.
			m_Owner.moveSelected( p_Key );
		}

		public void onDone()
		{
		}
	}

	/**
	 * One per bar: a category shown on that bar is shown on the other bar too.
	 */
	private static class PreviousOrdersContingency implements TextListener
	{
		private final ToolbarCustomizer m_Owner;
		private final ShortcutsBar m_Bar;

		PreviousOrdersContingency( ToolbarCustomizer p_Owner, ShortcutsBar p_Bar )
		{
			m_Owner = p_Owner;
			m_Bar = p_Bar;
		}

		public void onText( String p_Category )
		{
			// A null category leaves both bars as they are.
			if ( p_Category != null )
				m_Owner.restoreSelection( m_Bar, p_Category );
		}

		public void onPair( String p_Key, String p_Category, boolean p_TextVisible )
		{
			m_Owner.placeholder( m_Bar, p_Key, p_Category );
		}

		public void onDone()
		{
		}
	}
}
