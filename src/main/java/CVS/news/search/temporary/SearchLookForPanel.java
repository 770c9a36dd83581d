/*
 * Panel titled with the localized "Look for" message holding four mutually exclusive match modes,
 * laid out two per row, with "all words" selected at start. The owner reads three of them through
 * getters and enables or greys the whole group. It can also disable just the whole-word option, in
 * which case "all words" takes over if whole word was selected.
 */
package CVS.news.search.temporary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.i18n.Messages;
import CVS.tabs.KeyRadioButton;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.border.TitledBorder;

class SearchLookForPanel extends ComponentPanel {

	private KeyRadioButton allWordsRadio, anyWordsRadio, exactRadio, wholeWordRadio;
	
	private TitledBorder border;
	
	SearchLookForPanel() {
		
		try {
			createComponents();
			layoutComponents();
		} catch( final Throwable ex ) {
			
			ErrorReporter.report( ex, getClass(), "SearchLookForPanel.SearchLookForPanel() - " );
		}		
	}
	
	private void createComponents() {
		
		allWordsRadio = new KeyRadioButton( Messages.getMessage( "News", "ALL words" ) ); //$NON-NLS-1$
		anyWordsRadio = new KeyRadioButton( Messages.getMessage( "News", "ANY words" ) ); //$NON-NLS-1$
		wholeWordRadio = new KeyRadioButton( Messages.getMessage( "News", "Whole word" ) ); //$NON-NLS-1$
		exactRadio = new KeyRadioButton( Messages.getMessage( "News", "Exact expression" ) ); //$NON-NLS-1$
		allWordsRadio.setSelected( true );
		border = BorderFactory.createTitledBorder( Messages.getMessage( "News", "Look for" ) ); //$NON-NLS-1$
	}
	
	private void layoutComponents() {
		
		setLayout( new GridBagLayout() );
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;		
		gbc.insets = new Insets( 0, 5, 2, 5 );
		// Only this group makes the four radios exclusive; the order in which they are added to
		// the layout is independent of it.
		final ButtonGroup bg = new ButtonGroup();
		bg.add( allWordsRadio );
		bg.add( anyWordsRadio );
		bg.add( exactRadio );
		bg.add( wholeWordRadio );
		add( allWordsRadio, gbc );
		add( anyWordsRadio, gbc );
		// Up to here, relative placement puts "all words" and "any words" side by side on row 0.
		// "Exact" and "whole word" go on row 1.
		gbc.gridy = 1;
		add( exactRadio, gbc );
		add( wholeWordRadio, gbc );
		setBorder( border );
	}
	
	void setComponentsEnabled( final boolean p_enabled ) {
		
		try {
			allWordsRadio.setEnabled( p_enabled );
			anyWordsRadio.setEnabled( p_enabled );
			exactRadio.setEnabled( p_enabled );
			wholeWordRadio.setEnabled( p_enabled );
			// The border title is recoloured by hand to match the enabled state of the radios.
			if( p_enabled ) border.setTitleColor( Color.BLACK );
			else border.setTitleColor( Color.GRAY );
		} catch( final Throwable ex ) {
			
			ErrorReporter.report( ex, getClass(), "SearchLookForPanel.setComponentsEnabled() - " );
		}		
	}
	
	/* (non-Javadoc)
	 * @see java.awt.Component#setFont(java.awt.Font)
	 */
	public void setFont( final Font p_font ) {

		super.setFont( p_font );		
		if( allWordsRadio == null ) return;
		try {
			allWordsRadio.setFont( p_font );
			anyWordsRadio.setFont( p_font );
			exactRadio.setFont( p_font );
			wholeWordRadio.setFont( p_font );
			border.setTitleFont( p_font );
		} catch( final Throwable ex ) {

			ErrorReporter.report( ex, getClass(), "SearchLookForPanel.setFont() - " );
		}		
	}

	void setWholeWordEnabled( final boolean p_enabled ) {

		try {
			wholeWordRadio.setEnabled( p_enabled );
			// Disabling the whole-word option while it is selected moves the selection to "all
			// words", so the chosen mode is never a disabled one. Enabling it leaves the selection
			// unchanged.
			if( wholeWordRadio.isSelected() && !wholeWordRadio.isEnabled() ) allWordsRadio.setSelected( true );
		} catch( final Throwable ex ) {

			ErrorReporter.report( ex, getClass(), "SearchLookForPanel.setWholeRadioStatus() - " );
		}		
	}

	KeyRadioButton getAllWordsRadio() {

		return allWordsRadio;
	}

	KeyRadioButton getAnyWordsRadio() {

		return anyWordsRadio;
	}

	KeyRadioButton getExactRadio() {

		return exactRadio;
	}
}
