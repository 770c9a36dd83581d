/*
 * Panel with a preselected "Predefined Category" radio button above a searchable combo box listing
 * the news categories from ExchangesData, with the first category selected. The owner reaches both
 * controls through getters. The package methods let it toggle the box, apply fonts and a fixed
 * height, and trim typed text.
 */
package CVS.news.search.temporary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.SearchableComboBox;
import CVS.collections.ObjectListView;
import CVS.contract.ExchangesData;
import CVS.tabs.KeyRadioButton;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;

class SearchCategoryPanel extends ComponentPanel {

	private SearchableComboBox categoryBox;

	private KeyRadioButton predefinedRadio;
	
	SearchCategoryPanel() {

		try {

			initCategories();
			layoutComponents();
		} catch( final Throwable ex ) {
			
			ErrorReporter.report( ex, getClass(), "SearchCategorySearchPanel.SearchCategorySearchPanel() - " );
		}
	}
	
	/* (non-Javadoc)
	 * @see CVS.ComponentsV2.ComponentPanel#dispose()
	 */
	@Override
	public void dispose() {
		
		if( canClose() ) return;

		// Once the fields are cleared, setComponentsEnabled, setFont and setCategoryIndex do
		// nothing, because each checks categoryBox for null.
		categoryBox = null;
		predefinedRadio = null;
		super.dispose();
	}
	
	private void initCategories() {

		final ObjectListView categories = ExchangesData.getInstance().getNewsCategories();
		final List categoryItems = new ArrayList();
		// Copies the category view into a list so it can be turned into the array the combo
		// model's constructor takes.
		for( final String category : (Iterable<String>)categories ) categoryItems.add( category );
		final DefaultComboBoxModel categoryModel;
		categoryModel = new DefaultComboBoxModel( categoryItems.toArray() );
		categoryBox = new SearchableComboBox( "Categories", categoryModel ); //$NON-NLS-1$
		// With no categories, get(0) throws. The constructor then reports the error, and the panel
		// is left without predefinedRadio and without laid-out components.
		categoryBox.setSelectedItem( categoryItems.get( 0 ) );
		predefinedRadio = new KeyRadioButton( "Predefined Category" ); //$NON-NLS-1$
		predefinedRadio.setSelected( true );
	}

	private void layoutComponents() {

		setLayout( new GridBagLayout() );
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;
		// Keeping gridx at 0 with the default relative gridy stacks the radio above the box in one
		// column. Only the box is stretched horizontally.
		gbc.gridx = 0;
		add( predefinedRadio, gbc );
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add( categoryBox, gbc );
	}

	SearchableComboBox getCategoryBox() {

		return categoryBox;
	}

	KeyRadioButton getPredefinedRadio() {
	
		return predefinedRadio;
	}

	void setComponentsEnabled( final boolean p_enabled ) {

		if( categoryBox != null ) {
			
			categoryBox.setEnabled( p_enabled );
			// Editability follows the enabled flag, so a disabled box also rejects typed text.
			categoryBox.setEditable( p_enabled );
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#setFont(java.awt.Font)
	 */
	public void setFont( final Font p_font ) {

		super.setFont( p_font );
		if( categoryBox == null ) return;
		try {
			categoryBox.setFont( p_font );
			predefinedRadio.setFont( p_font );
		} catch( final Throwable ex ) {

			ErrorReporter.report( ex, getClass(), "SearchCategorySearchPanel.setFont() - " );
		}
	}

	void setCategoryIndex( final int p_idx ) {

		// The index is passed straight through as the box's fixed height.
		if( categoryBox != null ) categoryBox.setFixedHeight( p_idx );
	}

	void handleCategoryTyped() {

		try {
			final JTextField tf;
			// The cast assumes the editor component is a JTextField; any other editor raises a
			// ClassCastException, which is reported. The text is trimmed in place, so " Energy "
			// becomes "Energy".
			tf = (JTextField)getCategoryBox().getEditor().getEditorComponent();
			tf.setText( tf.getText().trim() );
		} catch( final Throwable ex ) {

			ErrorReporter.report( ex, getClass(), "SearchNewsWindow.handleCategoryStringTypedIn() - " );
		}
	}
}
