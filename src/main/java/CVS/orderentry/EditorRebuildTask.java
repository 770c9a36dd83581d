/*
 * Task that rebuilds the given OrderEditorPanel; setOrder schedules it after storing the new
 * order.
 */
package CVS.orderentry;

import CVS.util.RunnableTask;

class EditorRebuildTask extends RunnableTask
{
		final OrderEditorPanel editor;
		EditorRebuildTask (OrderEditorPanel editor)
			{ if (editor == null) throw new NullPointerException(); this.editor = editor; }
		@Override
		protected void execute ()
				{ editor.rebuildEditor(); }
}
