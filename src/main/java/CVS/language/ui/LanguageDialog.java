/*
 * Popup content where the user moves languages between an available list and an enabled list, then
 * closes with Apply or Close. setLanguages fills both lists on the event thread and records a
 * baseline snapshot of the enabled list. On Close, a fresh snapshot is compared with that
 * baseline, and a Yes/No/Cancel prompt appears when they differ. The decision ends up in applied,
 * which callers read through isApplied after the popup closes. setControlsEnabled locks the whole
 * dialog while languages are still loading.
 */
package CVS.language.ui;

import CVS.Language;
import CVS.ProductConfig;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.DualListPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.YesNoCancelWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.WindowConstants;

class LanguageDialog extends PopupContent  {
	
	/**
	 * Shared zero-capacity vector so the list panel starts empty; entries arrive later through
	 * setLanguages.
	 */
	private static final Vector EMPTY_LIST = new Vector(0);
	
	/**
	 * Enabled list as of the last setLanguages call; while it is still null,
	 * LanguageSnapshot.equals returns false, so Close always prompts.
	 */
	private LanguageSnapshot savedSnapshot;
	private ControlPane buttons;
	private DualListPanel languageList;
	private LanguageCellRenderer renderer;
	/**
	 * True only after Apply or a Yes answer; read through isApplied once the popup has closed.
	 */
	private boolean applied;

	public LanguageDialog() {
		setWindowType(WindowConstants.HIDE_ON_CLOSE);
		buttons = new OkCancelPane(BoxLayout.X_AXIS);
		buttons.addListener(getActionListener());
		// Change first ControlButton to Apply 
		buttons.renameControl("Ok", Messages.getMessage("General", "Apply"));
		// Only the labels change; the buttons are still addressed as "Ok" and "Cancel" in
		// onCommand and setControlsEnabled.
		buttons.renameControl("Cancel", Messages.getMessage("General", "Close")); 
				
		renderer = new LanguageCellRenderer();
		initLayout();
	}
	
	private void initLayout() {
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		int size = font.getSize();
		// Both dimensions are computed from the default plain font size, so the panel size follows
		// that font.
		int defaultWidth = (int) SwingUtils2.linearScale(135, 275, size);
		int defaultHeight = (int) SwingUtils2.linearScale(240, 330, size);
		languageList = new DualListPanel(EMPTY_LIST, EMPTY_LIST, defaultWidth, defaultHeight);
		languageList.setDisplayedTitle(Messages.getMessage("General", "Enabled"));
		languageList.setFont(font);
		// One renderer instance serves both lists, so flags and per-language fonts look the same
		// on either side.
		languageList.setAvailableRenderer(renderer);
		languageList.setDisplayedRenderer(renderer);
		buttons.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

		setLayout(new BorderLayout(10, 10));
		
		ComponentPanel langPanel = new ComponentPanel();
		langPanel.setLayout(new BoxLayout(langPanel, BoxLayout.X_AXIS));
		langPanel.add(languageList);
		langPanel.add(Box.createHorizontalStrut(5));
		
		add(langPanel, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Adds entries to both lists, locks the current and English entries so they cannot be removed,
	 * then saves the baseline snapshot.
	 */
	void setLanguages(Vector available, Vector enabled) {
		// Swing components may only be changed on the event thread, so other callers re-post this
		// call; the vectors are read later, when it runs.
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(() -> {
				setLanguages(available, enabled);
			});
			return;
		}
		// Complete all available list
		available.forEach((entry)->{
			languageList.addAvailable((LanguageEntry)entry);
		});
		enabled.forEach((entry) -> {
			languageList.addDisplayed((LanguageEntry)entry);
		});
		// Block current language
		Iterator it = enabled.iterator();
		while (it.hasNext()) {
			LanguageEntry entry = (LanguageEntry) it.next();
			if (entry.getLanguage() == ProductConfig.getLanguage()) {
				languageList.lockItem(entry);
				break;
			}
		}
		// Verify if EN is in the enabled list
		it = enabled.iterator();
		// English is always locked: either the enabled entry or, if it is missing, a new entry
		// that equals any English entry because equality compares only the language.
		boolean found = false;
		while (!found && it.hasNext()) {
			LanguageEntry entry = (LanguageEntry) it.next();
			if (entry.getLanguage() == Language.LANGUAGE_EN) {
				languageList.lockItem(entry);
				found = true;
				break;
			}
		}
		if (!found) {
			LanguageEntry entry = new LanguageEntry(Language.LANGUAGE_EN, "English"); 
			languageList.lockItem(entry);
		}
		// Create first snapshot
		updateSnapshot();
	}
	
	Vector getEnabledLanguages() {
		return languageList.getDisplayedItems();
	}
	
	@Override
	protected void beforeShow() {
		requestFocusInWindow();
	}
	
	/**
	 * "Ok" (labelled Apply) closes and marks the change as applied; "Cancel" (labelled Close)
	 * closes at once unless the enabled list changed.
	 */
	@Override
	protected void onCommand(String cmd) {
		if (cmd.equals("Ok")) {	//$NON-NLS-1$
			applied = true;
			requestClose();
		} else {	
			// "Cancel" selected: verify if list changed and confirm saving the new settings  
			LanguageSnapshot tSnapshot = createSnapshot();
			// Snapshots compare entries position by position, so a mere reordering also counts as
			// a change.
			if (tSnapshot.equals(savedSnapshot)) {
				applied = false;
				requestClose();
			} else {
				// Show list changed window: Yes/No/Cancel
				String title = Messages.getMessage("General", "Status Changed");
				String message = Messages.getMessage("General", "The enabled languages set has been changed.\nWould you like to apply these settings?");		
				YesNoCancelWindow w = new YesNoCancelWindow(message, true);
				w.showPopupTitled(this, title, true);
				boolean cancelled = w.isCancelled();
				boolean yes = w.isYes();
				w.dispose();
				// Cancel returns without closing and leaves applied false; Yes and No both close,
				// and only Yes marks the change as applied.
				if (cancelled) {
					applied = false;
					return;
				} else if (yes) {
					applied = true;
				} else {	// No button selected: keep available and selected list
					applied = false;
				}
				requestClose();
			}
		}
		
	}
	
	private void updateSnapshot() {
		savedSnapshot = createSnapshot();
	}

	/**
	 * The snapshot copies the displayed items, so later edits to the list do not alter it.
	 */
	private LanguageSnapshot createSnapshot() {
		return new LanguageSnapshot(languageList.getDisplayedItems());
	}
		
	protected boolean isApplied() {
		return applied;
	}
	
	/**
	 * Re-posted to the event thread; the list and both buttons always switch together.
	 */
	void setControlsEnabled(boolean enable) {
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(() -> {
				setControlsEnabled(enable);
			});
			return;
		}			
		languageList.setEnabled(enable);	
		if(!enable) {
			buttons.disableControl("Ok");
			buttons.disableControl("Cancel");
		}else {
			buttons.enableControl("Ok");
			buttons.enableControl("Cancel");
		}
		this.requestFocus();
		// Set window type depending on the enabled state
		int semantic_type = 2;
		if (!enable) {
			semantic_type = 0;
		}				
		setWindowType(semantic_type);
	}
}
