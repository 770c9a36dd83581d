/*
 * Handles the print dialog's string actions. Cancel drops the settings and closes with ready
 * false, Ok syncs the settings and closes with ready true, and Symbol or Name sets the sort key
 * and redraws the preview.
 */
package CVS.contract;

import CVS.ComponentsV2.listener.StringActionListener;

class ActionHandler implements StringActionListener {

  final PrintPanel dialog;
  
  ActionHandler(final PrintPanel _owner) 
  {  super();
    this.dialog = _owner;
  }


  public void actionPerformed(String _clientProp)
  {
    if (_clientProp == "Cancel")
    { 
       dialog.settings =null;
       dialog.ready = false;
       dialog.closeWindow();
    } else if (_clientProp == "Ok") {
       dialog.syncSettings();
       dialog.ready = true;
       dialog.closeWindow();
    } else if (_clientProp == "Symbol" ) {
         dialog.settings.setSortKey(ItemField.id);
         dialog.previewArea.resetPreview();
    } else if (_clientProp == "Name") {
       dialog.settings.setSortKey(ItemField.name);
       dialog.previewArea.resetPreview();
	  } else if (_clientProp == "page_nr_editor") {
         // Editor pages count from 1 and the preview index from 0, so entering 3 shows index 2,
         // scrolled back to its top.
         dialog.previewArea.setPageIndex(dialog.pageNumberField.getValue() - 1);
         dialog.previewArea.getVerticalScrollBar().setValue(0);
    }
  }
}
