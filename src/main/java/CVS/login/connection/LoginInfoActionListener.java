package CVS.login.connection;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Hands the commands of the editor's radios and accounts button to the editor.
 */
class LoginInfoActionListener implements StringActionListener {
	final LoginInfoEditor2 editor;

	LoginInfoActionListener(LoginInfoEditor2 editor) {
		Objects.requireNonNull(editor);
		this.editor = editor;
	}

	@Override
	public void actionPerformed(String command) {
		editor.handleAction(command);
	}
}
