package CVS.contract;

import CVS.ComponentsV2.events.CheckListener;

class PrintOptionsListener implements CheckListener {

  final PrintPanel dialog;
  
  PrintOptionsListener(final PrintPanel _owner)
  {
    super();
    this.dialog = _owner;
  }

   /**
    * Each option updates the settings and invalidates the preview so it is laid out again. Unknown
    * client properties are ignored.
    */
   public void checkPerformed(String _clientProp, boolean _checked)
	 {  if (_clientProp == "Print Pit-Traded")
		{ dialog.settings.setPitTraded(_checked);
      dialog.previewArea.resetPreview();
		  return;
    } 
    if (_clientProp == "Print Composite") 
		{ dialog.settings.setComposite(_checked);
      dialog.previewArea.resetPreview();
		  return;
    }
    if (_clientProp == "Print Electronic")  
		{ dialog.settings.setElectronic(_checked);
      dialog.previewArea.resetPreview();
		  return;
    }
  }
}
