/*
 * Maps each print check box to its settings flag (pit-traded, composite or electronic) and resets
 * the preview so it is laid out again. Any other client property is ignored.
 */
package CVS.contract;

import CVS.ComponentsV2.listener.CheckListener;

class PrintOptionsListener implements CheckListener {

  final PrintPanel dialog;
  
  PrintOptionsListener(final PrintPanel _owner)
  {
    super();
    this.dialog = _owner;
  }

   public void checkPerformed(String _clientProp, boolean _checked)
	 {  if (_clientProp == "Print Pit-Traded")
		{ dialog.settings.setPrintPitTraded(_checked);
      dialog.previewArea.resetPreview();
		  return;
    } 
    if (_clientProp == "Print Composite") 
		{ dialog.settings.setPrintComposite(_checked);
      dialog.previewArea.resetPreview();
		  return;
    }
    if (_clientProp == "Print Electronic")  
		{ dialog.settings.setPrintElectronic(_checked);
      dialog.previewArea.resetPreview();
		  return;
    }
  }
}
