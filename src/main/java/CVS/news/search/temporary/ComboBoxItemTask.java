/*
 * Task that selects an item in the owning panel's custom combo box and then closes the popup.
 * SearchCustomPanel.setComboBoxItem hands it to SwingUtils.invokeNowOrLater.
 */
package CVS.news.search.temporary;

import CVS.util.RunnableTask;

class ComboBoxItemTask extends RunnableTask {

	final String item;
	final SearchCustomPanel owner;
	
	ComboBoxItemTask( final SearchCustomPanel owner, final String item ) {
		
		super();
		this.item = item;
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see CVS.util.RunnableTask#execute()
	 */
	@Override
	public void execute() {

		owner.customCombo.setSelectedItem( item );
		owner.customCombo.setPopupVisible( false );
	}
}
