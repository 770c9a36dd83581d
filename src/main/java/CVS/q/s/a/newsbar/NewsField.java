/*
 * Provides a compact, centered text field for a news category or search term, limited to 30
 * characters. Enter calls submit, which trims the text, ignores it below 3 characters, classifies
 * it as a category (upper-cased) or a search, builds a CardDescriptor, and either warns that the
 * enclosing NewsCard already has it or passes it to every validator. Escape or losing focus calls
 * handleEscape, which hands the enclosing NewsCard to the escape listeners. dispose removes the
 * key and focus handlers and clears both listener lists.
 */
package CVS.q.s.a.newsbar;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.news.ui.NewsGroup;
import CVS.news.print.Colors;
import CVS.news.print.NewsUtils;
import CVS.news2.CardSearchListener;
import CVS.news2.NewsCard;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.a.cards.CardDescriptorBuilder;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public final class NewsField extends JTextField {
	/**
	 * Makes a second dispose call do nothing.
	 */
	private boolean disposed = false;
	private final NewsFieldKeyAdapter keyHandler = new NewsFieldKeyAdapter(this);
	/**
	 * CardSearchListener objects: the first one answers the duplicate check, and each one receives
	 * the filter when the text is accepted.
	 */
	private final ObjectList validators;
	private final ObjectList escapeListeners;
	private NewsFieldFocusAdapter focusHandler;

	public NewsField() {
		super("");
		addKeyListener(keyHandler);
		escapeListeners = new ObjectList();
		validators = new ObjectList();
		// The document refuses any insertion that would take the text past 30 characters.
		setDocument(new NewsFieldTextLimit(this, 30));
		setBackground(Colors.NAVY);
		setBorder(BorderFactory.createEmptyBorder());
		setHorizontalAlignment(SwingConstants.CENTER);
		setCaretColor(Color.WHITE);
		setForeground(Color.WHITE);
		// With opacity off, Swing's standard text UI does not fill the background color, so the
		// parent shows through.
		setOpaque(false);
		focusHandler = new NewsFieldFocusAdapter(this);
		addFocusListener(focusHandler);
	}

	public void dispose() {
		if (disposed) {
			return;
		}
		escapeListeners.clear();
		validators.clear();
		removeKeyListener(keyHandler);
		removeFocusListener(focusHandler);
		disposed = true;
	}

	final void submit() {
		String text = getText().trim();
		try {
			// Example: "ab " trims to "ab", of length 2, so nothing happens.
			if (text.length() < 3) {
				return;
			}
			NewsGroup type = NewsUtils.isCategoryType(text) ?NewsGroup.Category : NewsGroup.Search;
			if (type == NewsGroup.Category) {
				text = text.toUpperCase();
			}
			CardDescriptorBuilder builder = new CardDescriptorBuilder(text, type);
			CardDescriptor descriptor = builder.build();
			// Null when the field is not inside a NewsCard; the value is passed on as found.
			NewsCard card = (NewsCard) SwingUtilities.getAncestorOfClass(NewsCard.class, this);
			if (isDuplicate(descriptor, card)) {
				MessageWindow w = new MessageWindow(
						Messages.getMessage("News", "This category already exists in the current tab."), true, getFont());
				w.setTitle(Messages.getMessage("General", "Warning"));
				w.showPopupOnTop(this, true);
			} else {
				notifyValidators(card, descriptor);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "TextFieldKeyAdapter.adapter_keyReleased() " + " for text: " + text);
		}
	}

	public void setColors(Color backgroundColor, Color textColor) {
		setCaretColor(textColor);
		setForeground(textColor);
		setBackground(backgroundColor);
	}

	public void addValidator(CardSearchListener lstr) {
		validators.add(lstr);
	}

	/**
	 * Only the first registered validator decides whether the descriptor already exists in the
	 * card.
	 */
	private boolean isDuplicate(CardDescriptor descriptor, NewsCard card) {
		CardSearchListener validator = (CardSearchListener) validators.first();
		return validator.matches(descriptor, card);
	}

	public void addEscapeListener(NewsFieldListener listener) {
		escapeListeners.add(listener);
	}

	private void notifyValidators(NewsCard card, CardDescriptor descriptor) {
		for (CardSearchListener validator : (Iterable<CardSearchListener>) validators) {
			validator.applyFilter(card, descriptor);
		}
	}

	private void notifyEscape(NewsCard card) {
		try {
			for (NewsFieldListener newsFieldListener : (Iterable<NewsFieldListener>) escapeListeners) {
				newsFieldListener.onEscape(card);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "NewsField.notifyListenersEscapePressed() - " + card);
		}
	}

	/**
	 * Runs on focus loss as well, so listeners get the same call whether the user pressed Escape
	 * or clicked away.
	 */
	final void handleEscape() {
		try {
			NewsCard card = (NewsCard) SwingUtilities.getAncestorOfClass(NewsCard.class, this);
			notifyEscape(card);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "NewsField.handleEscapePressed() - ");
		}
	}
}
