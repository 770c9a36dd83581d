/*
 * Treats the loss of keyboard focus on a NewsField the same as pressing Escape, by calling
 * handleEscape.
 */
package CVS.q.s.a.newsbar;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class NewsFieldFocusAdapter extends FocusAdapter {
	final NewsField field;

	NewsFieldFocusAdapter(NewsField field) {
		super();
		this.field = field;
	}

	@Override
	public void focusLost(FocusEvent e) {
		field.handleEscape();
	}
}
