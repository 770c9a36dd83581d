package CVS.account.risk.monitor;

import java.util.Objects;

import CVS.ComponentsV2.listener.ValueListener;

/**
 * This class is responsible for listening for any changes on the
 * parent formula panel and notifying all interested listeners that
 * data has changed.
 * 
 */
class FormulaEditorListener implements ValueListener {
	
	final FormulaEditor editor;
	
	FormulaEditorListener(FormulaEditor editor) {
		// Fails at construction on a null editor instead of on the first change event.
		Objects.requireNonNull(editor);
		this.editor = editor;
	}
	
	/**
	 * @see CVS.ComponentsV2.listener.ValueListener#putBoolean(java.lang.String, boolean)
	 */
	@Override
	public void putBoolean(String propName, boolean value) {}
	
	/**
	 * @see CVS.ComponentsV2.listener.ValueListener#putObject(java.lang.String, java.lang.Object)
	 */
	@Override
	public void putObject(String propName, Object value) {
		// Only object updates notify the editor; boolean and string updates are ignored.
		editor.fireChanged();
	}
	
	/**
	 * @see CVS.ComponentsV2.listener.ValueListener#putString(java.lang.String, java.lang.String)
	 */
	@Override
	public void putString(String propName, String value) {}
}
