/*
 * Maps key presses on a NewsField: Enter submits the typed text and Escape calls handleEscape,
 * while any other key is left to normal editing.
 */
package CVS.q.s.a.newsbar;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;

class NewsFieldKeyAdapter extends KeyListenerAdapter {
	final NewsField field;

	NewsFieldKeyAdapter(NewsField field) {
		super();
		this.field = field;
	}

	@Override
	public void handlePressed(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			field.submit();
		} else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
			field.handleEscape();
		}
	}
}
