package CVS.rfq.table;

import CVS.ComponentsV2.AutoSizeLabel;

import java.awt.Font;

/**
 * Owner of the "add leg" panel: holds the panel's label and the font it is shown in. Nothing in
 * this build creates it.
 */
class ContractWrapper {

	final LabelHolder labelHolder = new LabelHolder();

	/**
	 * The label that AddLegPanel builds, and its font.
	 */
	static final class LabelHolder {
		AutoSizeLabel label;
		// Nothing in this build sets it.
		Font font;
	}
}
