/*
 * Queued task that shows a message in a modal, plain-font text window of the given size, titled
 * with the localized Error text, over the application's active window, and destroys the window
 * once show returns. The editor is only checked for null and is not kept.
 */
package CVS.chart.alarm;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.TextWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class ErrorDialogTask extends RunnableTask {
	final String message;
	final int width;
	final int height;
	
	ErrorDialogTask(ConditionEditor editor, String message, int width, int height) {
		super();
		this.message = message;
		this.width = width;
		this.height = height;
		Objects.requireNonNull(editor);
	}


	@Override
	protected void execute() {
		TextWindow error = new TextWindow(message, 
				false, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), width, height, null);
		error.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("General", "Error"), true);
		error.destroy();
	}
	
	
	
}
