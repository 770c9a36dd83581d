/*
 * Panel pairing a "Custom Search" radio button with an editable combo box. The owner switches the
 * combo on or off with setComponentsEnabled or setComboEnabled and replaces its entries with
 * setItems. It selects an entry through setComboBoxItem, which hands the selection to
 * ComboBoxItemTask, and customCombo is package-visible so that task can reach it.
 */
package CVS.news.search.temporary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.EditableComboBox;
import CVS.tabs.KeyRadioButton;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.text.JTextComponent;

class SearchCustomPanel extends ComponentPanel {

	private KeyRadioButton customRadio;

	EditableComboBox customCombo;
	
	SearchCustomPanel() {
		
		try {
			createComponents();
			layoutComponents();
		} catch( final Throwable ex ) {

			ErrorReporter.report( ex, getClass(), "SearchCustomSearchPanel.SearchCustomSearchPanel() - " );
		}
	}
	
	private void createComponents() {
		
		final DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
		customCombo = new EditableComboBox( "Custom Search", comboModel ); //$NON-NLS-1$
		customRadio = new KeyRadioButton( "Custom Search" ); //$NON-NLS-1$
		// The combo starts disabled and read-only until the owner turns it on.
		customCombo.setEnabled( false );
		customCombo.setEditable( false );
	}
	
	private void layoutComponents() {
		
		setLayout( new GridBagLayout() );
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;
		gbc.gridx = 0;
		add( customRadio, gbc );		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add( customCombo, gbc );
	}
	
	EditableComboBox getCustomCombo() {

		return customCombo;
	}

	KeyRadioButton getCustomRadio() {
	
		return customRadio;
	}

	void setComponentsEnabled( final boolean p_enabled ) {

		if( customCombo != null ) {
			
			customCombo.setEnabled( p_enabled );
			customCombo.setEditable( p_enabled );
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#setFont(java.awt.Font)
	 */
	public void setFont( final Font p_font ) {

		super.setFont( p_font );
		// customRadio is created after customCombo, so a non-null radio means both exist.
		// Otherwise only the panel's own font is set.
		if( customRadio == null ) return;
		try {
			customCombo.setFont( p_font );
			customRadio.setFont( p_font );
		} catch( final Throwable ex ) {

			ErrorReporter.report( ex, getClass(), "SearchCustomSearchPanel.setFont() - " );
		}
	}

	void setCustomIndex( final int p_idx ) {

		if( customCombo != null ) customCombo.setFixedHeight( p_idx );
	}

	void setComboBoxItem( final String p_item ) {

		try {

			// The selection is passed to SwingUtils.invokeNowOrLater as a task instead of being
			// applied here directly.
			SwingUtils.invokeNowOrLater( new ComboBoxItemTask( SearchCustomPanel.this, p_item ) );
		} catch( final Throwable ex ) {

			ErrorReporter.report( ex, getClass(), "SearchCustomSearchPanel.setComboBoxItem() - " );
		}
	}

	void setComboEnabled( final boolean p_enabled ) {

		// Unlike setComponentsEnabled, there is no null check here, so the combo must already
		// exist.
		customCombo.setEnabled( p_enabled );
		customCombo.setEditable( p_enabled );
		// Disabling also empties the editor text; this assumes the editor component is a
		// JTextComponent.
		if( !p_enabled ) ( (JTextComponent)customCombo.getEditor().getEditorComponent() ).setText( "" ); //$NON-NLS-1$
	}

	void setItems( final Set p_items ) {

		// Items are sorted by natural order, so they must be mutually Comparable, or the sort
		// throws.
		final List textList = new ArrayList( p_items );
		Collections.sort( textList );
		// A LinkedHashSet keeps the sorted order for the loop below, e.g. a set of "oil" and
		// "gold" yields "gold" then "oil".
		final Set ts = new LinkedHashSet( textList );
		customCombo.removeAllItems();
		for( final Iterator i = ts.iterator(); i.hasNext(); ) {

			// Inserting at the current item count appends, so the combo lists the items in sorted
			// order.
			final int idx = customCombo.getItemCount();
			customCombo.insertItemAt( i.next(), idx );
		}
	}
}
