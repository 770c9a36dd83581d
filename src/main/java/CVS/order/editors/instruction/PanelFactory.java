package CVS.order.editors.instruction;

import CVS.order.OrderFeature;

/**
 * A factory to create an editor panel for an {@link OrderFeature}.
 */
public class PanelFactory {

	/**
	 * Creates the appropriate editor panel for a given {@link OrderFeature}.
	 * 
	 * @param listener Listener which will be notified of changes to the actual execution instruction parameters.
	 * @param feature  Type of {@link OrderFeature} to create the editor.
	 * @return The editor panel for the specified {@link OrderFeature}, or <code>null</code> if none exists.
	 */
	public static ExecutionInstructionEditor createPanel(EditorUpdateListener listener, OrderFeature feature) {
		// Each OrderFeature maps to exactly one panel type. ADV_ICEBERG gets its own editor rather
		// than sharing IcebergPanel.
		if (feature == OrderFeature.ICEBERG) {
			return new IcebergPanel(listener);
		} else if (feature == OrderFeature.ADV_ICEBERG) {
			return new AdvancedIcebergEditor(listener);
		} else if(feature == OrderFeature.TRAILING) {
			return new ChasePanel(listener);
		} else if(feature == OrderFeature.TIMED) {
			return new DateTimePanel(listener);
		} else if(feature == OrderFeature.QTS) {
			return new QtsPanel(listener);
		} else if(feature == OrderFeature.VTI) {
			return new VolumePanel(listener);
		} 
		
		// Features with no editor, including a null feature, return null, so callers must check
		// the result before using it.
		return null;
	}
}
