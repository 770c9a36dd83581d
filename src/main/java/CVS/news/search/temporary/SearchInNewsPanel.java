/*
 * Panel titled with the localized "Search in" message that chooses where to search and how far
 * back. Headline and body check boxes form the first row. A time-limit check box, a day-count
 * editor and a "day(s)" label form the second. All three boxes start checked and the editor starts
 * enabled. updateDaysWidth sizes the rows from a height and the font metrics.
 */
package CVS.news.search.temporary;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

class SearchInNewsPanel extends ComponentPanel {

	private TitledBorder border;
	
	private CVSCheckBox headlineCheck, bodyCheck, timeLimitCheck;
	
	private IntegerEditor daysSpinner;
	
	private JLabel daysLabel;
	
	SearchInNewsPanel() {
		
		try {
			createComponents();
			layoutComponents();
		} catch( final Throwable ex ) {
			
			ErrorReporter.report( ex, getClass(), "SearchInNewsPanel.SearchInNewsPanel() - " );
		}
	}
	
	private void createComponents() {
		
		headlineCheck = new CVSCheckBox( "Headline", Messages.getMessage( "News", "Headlines" ) );		 //$NON-NLS-1$		
		headlineCheck.setSelected( true );		
		bodyCheck = new CVSCheckBox( "Body", Messages.getMessage( "News", "Body" ) );		 //$NON-NLS-1$	
		bodyCheck.setSelected( true );
		timeLimitCheck = new CVSCheckBox( "Time Limit", Messages.getMessage( "News", "Search last" ) ); //$NON-NLS-1$
		timeLimitCheck.setSelected( true );
		daysSpinner = new IntegerEditor( "", 1, 0, 10 ); //$NON-NLS-1$
		daysSpinner.setEnabled( true );
		border = BorderFactory.createTitledBorder( Messages.getMessage( "News", "Search in" ) ); //$NON-NLS-1$
		daysLabel = new JLabel( Messages.getMessage( "News", "day(s)" ) ); //$NON-NLS-1$
	}
	
	private void layoutComponents() {
		
		setLayout( new GridBagLayout() );
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Row 0 holds the headline box, then the body box spanning two cells. This gives row 0 the
		// same three columns that the three row-1 components fill.
		gbc.gridy = 0;		
		add( headlineCheck, gbc );
		gbc.gridwidth = 2;
		add( bodyCheck, gbc );
		gbc.gridwidth = 1;
		gbc.gridy = 1;
		add( timeLimitCheck, gbc );
		// CENTER anchoring applies only to the editor and its label; the time-limit box was added
		// with NORTHWEST.
		gbc.anchor = GridBagConstraints.CENTER;	
		add( daysSpinner, gbc );
		add( daysLabel, gbc );
		setBorder( border );
	}
	
	void setComponentsEnabled( final boolean p_enabled ) {
	
		bodyCheck.setEnabled( p_enabled );
		headlineCheck.setEnabled( p_enabled );		
		daysLabel.setEnabled( p_enabled );
		timeLimitCheck.setEnabled( p_enabled );		
		// The editor is enabled only when p_enabled is true and the time-limit box is checked. For
		// example, enabling the panel with the box unchecked still leaves the editor disabled.
		if( !timeLimitCheck.isSelected() || !p_enabled ) daysSpinner.setEnabled( false );
		else daysSpinner.setEnabled( true );		
		if( p_enabled ) border.setTitleColor( Color.BLACK );
		else border.setTitleColor( Color.GRAY );	
	}
	
	/* (non-Javadoc)
	 * @see java.awt.Component#setFont(java.awt.Font)
	 */
	public void setFont( final Font p_font ) {

		super.setFont( p_font );		
		// A null bodyCheck means creation did not finish, so only the panel font is set.
		if( bodyCheck == null ) return;
		try {
			border.setTitleFont( p_font );
			bodyCheck.setFont( p_font );
			headlineCheck.setFont( p_font );
			daysSpinner.setFont( p_font );
			timeLimitCheck.setFont( p_font );
			daysLabel.setFont( p_font );
		} catch( final Throwable ex ) {

			ErrorReporter.report( ex, getClass(), "SearchInNewsPanel.setFont() - " );
		}		
	}

	void updateDaysWidth( final int p_idx, final FontMetrics p_fm ) {

		daysSpinner.setPreferredHeight( p_idx );
		bodyCheck.setFixedHeight( p_idx );
		headlineCheck.setFixedHeight( p_idx );
		final int left = timeLimitCheck.getInsets().left;
		final int right = timeLimitCheck.getInsets().right;
		// The width is the label text width plus the left and right insets plus 25 pixels. For
		// example, text 60 wide with insets of 2 and 2 gives 89.
		final int width = p_fm.stringWidth( timeLimitCheck.getText() ) + left + right + 25;
		// p_idx also serves as the height of the editor and of all three check boxes.
		timeLimitCheck.setFixedSize( width, p_idx );
	}

	CVSCheckBox getHeadlineCheck() {

		return headlineCheck;
	}

	CVSCheckBox getBodyCheck() {

		return bodyCheck;
	}

	IntegerEditor getDaysSpinner() {

		return daysSpinner;
	}

	CVSCheckBox getTimeLimitCheck() {

		return timeLimitCheck;
	}
}
