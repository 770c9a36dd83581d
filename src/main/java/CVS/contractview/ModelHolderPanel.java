/*
 * Disposable panel that holds a ViewContext and returns it to callers until disposal clears it.
 */
package CVS.contractview;

import CVS.ComponentsV2.DisposablePanel;

class ModelHolderPanel extends DisposablePanel {

	private ViewContext model;

	/**
	 * Constructor.
	 * 
	 * @param model
	 */
	public ModelHolderPanel(ViewContext model) {
		super();
		this.model = model;
	}

	@Override
	public void dispose() {

		// If canClose() returns true, disposal stops here: the model stays set and the superclass
		// dispose is skipped.
		if (canClose()) {
			return;
		}

		model = null;

		super.dispose();
	}

	/**
	 * Returns the model
	 * 
	 * @return the ViewContext
	 */
	public ViewContext getModel() {
		return model;
	}

	public void refresh() {
	}

}
