/*
 * Builds a row of radio buttons for choosing small or large toolbar icons, plus one extra choice
 * that depends on the owning toolbar's host key: a "Default" button for "Quick Entry Bar" or an
 * adaptive button for "Main". Every button joins one ButtonGroup, so at most one is selected at a
 * time. ToolbarCustomizer reads the choice through isLarge, isDefaultSelected and isAdaptive and
 * restores it through the matching setters. The owner's m_Host must already be set when this panel
 * is constructed, because the constructor reads its key.
 */
package CVS.ComponentsV2.toolbar;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class IconSizePanel extends JPanel 
{
	private ButtonGroup m_IconSize;
	private JRadioButton m_SmallIcons;
	private JRadioButton m_LargeIcons;
	private JRadioButton m_DefaultIcons;
	private JRadioButton m_Adaptive;
	private JCheckBox m_Checker;
	/**
	 * Each method branches on this flag, so it must match the widgets the constructor built; with
	 * false, only the radio buttons exist and m_Checker stays null.
	 */
	private boolean m_IsCheckBox = false;
	private boolean m_IsQuickEntry;
	private boolean m_IsMainScreen;
	final ToolbarCustomizer owner;

	public IconSizePanel( ToolbarCustomizer p_Owner ) 
	{
		super( );
		owner = p_Owner;
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		if ( ! m_IsCheckBox )
		{
			m_IconSize = new ButtonGroup( );
			
			m_SmallIcons = new JRadioButton( Messages.getMessage( "Properties", "Small" ) );
			m_SmallIcons.setToolTipText( Messages.getMessage( "General","id_use_small_icons_tooltip") );
			m_SmallIcons.setFont( font );
			
			m_LargeIcons = new JRadioButton( Messages.getMessage( "Properties", "Large" ) );
			m_LargeIcons.setToolTipText( Messages.getMessage( "General","id_use_large_icons_tooltip") );
			m_LargeIcons.setFont( font );
			
			m_IconSize.add( m_SmallIcons );
			m_IconSize.add( m_LargeIcons );
			
			setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
			add( Box.createHorizontalGlue( ) );
			// The two keys are compared exactly, so at most one flag is true, and only the
			// matching extra button is created; the other extra-button field stays null.
			m_IsMainScreen = owner.m_Host.getKey().equals(  "Main" );
			m_IsQuickEntry = owner.m_Host.getKey().equals(  "Quick Entry Bar" );
			// The extra button is added before Small and Large, so after the leading glue it sits
			// leftmost in the row.
			if ( m_IsQuickEntry )
			{
				m_DefaultIcons = new JRadioButton( Messages.getMessage( "General", "Default" ) );
				m_DefaultIcons.setToolTipText( Messages.getMessage( "General","id_use_main_toolsbar_icon_size_tooltip") );
				m_DefaultIcons.setFont( font );
				m_IconSize.add( m_DefaultIcons );
				add( m_DefaultIcons );
			}
			else if ( m_IsMainScreen )
			{
				m_Adaptive = new JRadioButton( Messages.getMessage( "General", "id_adaptive" ) );
				m_Adaptive.setToolTipText( Messages.getMessage( "General","id_use_adaptive_icons_size_tooltip") );
				m_Adaptive.setFont( font );
				m_IconSize.add( m_Adaptive );
				add( m_Adaptive );
			}
			add( m_SmallIcons );
			add( m_LargeIcons );
		}
		else
		{
			m_Checker = new JCheckBox( "large size" );
			add( m_Checker );
		}
	}
	
	public boolean isLarge()
	{
		if ( ! m_IsCheckBox )
		{
			return m_LargeIcons.isSelected();
		}
		else
		{
			return m_Checker.isSelected();
		}

	}
	
	public void setLarge( boolean p_Large )
	{
		if ( ! m_IsCheckBox )
		{
			// Setting both buttons moves the group's selection off Default or Adaptive, e.g.
			// setLarge(false) ends with Small selected.
			m_LargeIcons.setSelected( p_Large );
			m_SmallIcons.setSelected( !p_Large );
		}
		else
		{
			m_Checker.setSelected( p_Large );
		}
	}
	
	@Override
	public void setEnabled( boolean p_Enabled )
	{
		super.setEnabled( p_Enabled );
		if ( ! m_IsCheckBox )
		{
			m_SmallIcons.setEnabled( p_Enabled );
			m_LargeIcons.setEnabled( p_Enabled );
			if ( m_IsQuickEntry )
			{
				m_DefaultIcons.setEnabled( p_Enabled );
			}
			else if ( m_IsMainScreen )
			{
				m_Adaptive.setEnabled( p_Enabled );
			}
		}
		else
		{
			m_Checker.setEnabled( p_Enabled );
		}
	}
	
	/**
	 * Precondition: only call this for the quick entry bar, since m_DefaultIcons is created only
	 * there.
	 */
	public boolean isDefaultSelected()
	{
		return m_DefaultIcons.isSelected();
	}
	
	/**
	 * With true, Default takes the group's selection; with false, Large is reselected only if it
	 * was already the answer of isLarge, so Small stays as it was.
	 */
	public void setDefault( boolean p_Default )
	{
		m_DefaultIcons.setSelected( p_Default );
		if ( ! p_Default )
		{
			if ( isLarge() )
				setLarge( !p_Default );
		}
		else
		{
			m_SmallIcons.setSelected( !p_Default );
			m_LargeIcons.setSelected( !p_Default );
		}
	}
	
	public boolean isAdaptive()
	{
		// The m_IsMainScreen check avoids touching m_Adaptive, which is null on every other bar.
		return m_IsMainScreen  ? m_Adaptive.isSelected() : false;
	}
	
	/**
	 * Precondition: only valid on the main bar, where m_Adaptive exists; the false branch mirrors
	 * setDefault.
	 */
	public void setAdaptive( boolean p_Adaptive )
	{
		m_Adaptive.setSelected( p_Adaptive );
		if ( ! p_Adaptive )
		{
			if ( isLarge() )
				setLarge( !p_Adaptive );
		}
		else
		{
			m_SmallIcons.setSelected( !p_Adaptive );
			m_LargeIcons.setSelected( !p_Adaptive );
		}
	}
}
