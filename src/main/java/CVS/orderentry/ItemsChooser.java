/*
 * Builds a popup that lists items from an ObjectListView as check boxes or radio buttons and
 * records whether the user pressed Ok or Cancel. The constructor wraps each non-null item in a
 * ChooserItem, lays out the title, scrolling list, status panel and buttons, then fixes the size.
 * onCommand stores the outcome in accepted before hiding the popup. Callers then read isAccepted
 * and getSelectedItem or getSelectedItems, which return only entries that are both selected and
 * enabled.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.order.cxlr.StatusMessagePanel;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class ItemsChooser extends PopupContent {
	protected ObjectList items;
	private JLabel titleLabel;
	private ComponentPanel itemsPanel;
	JScrollPane scrollPane;
	private ButtonGroup buttonGroup;
	private boolean multiSelect;
	private boolean accepted;
	protected OkCancelPane buttonPanel;
	protected StatusMessagePanel statusMessagePanel;
	private Font boldFont;
	private FontMetrics fontMetrics;

	public ItemsChooser(String title, ObjectListView p, boolean multiSelect) {
		// onInit runs before any field below is assigned, so an override must not rely on items,
		// fonts or panels.
		onInit();

		boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		fontMetrics = FallbackFont.getMetrics(boldFont);
		accepted = false;
		titleLabel = new JLabel(title);
		titleLabel.setFont(boldFont);
		this.multiSelect = multiSelect;
		items = new ObjectList();
		for (int i = 0; i < p.size(); i++) {
			Object t = p.get(i);
			if (t != null) {
				items.add(new ChooserItem(this, t, multiSelect));
			}
		}
		buildContentPane();
		setTitle(Messages.getMessage("OrderEntry", "Chooser"));
		updateHeight();
		refreshLayout();
	}

	protected void onInit() {

	}

	/**
	 * Requests focus only while canClose() returns false; otherwise it returns without doing
	 * anything.
	 */
	public void activate() {
		if (canClose()) {
			return;
		}
		requestFocusInWindow();
	}

	private void buildContentPane() {
		try {
			ComponentPanel titlePanel = new ComponentPanel();
			titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			titlePanel.setLayout(new GridLayout(1, 1, 0, 0));
			titlePanel.add(titleLabel);
			// Height is the bold font's line height plus 10, matching the 5-pixel top and bottom
			// border.
			titlePanel.setHeight2(fontMetrics.getHeight() + 10);

			itemsPanel = new ComponentPanel();

			scrollPane = new JScrollPane(itemsPanel);

			itemsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			itemsPanel.setLayout(new BoxLayout(itemsPanel, BoxLayout.Y_AXIS));

			buttonGroup = new ButtonGroup();

			for (int i = 0; i < items.size(); i++) {
				ChooserItem item = (ChooserItem) items.get(i);

				// Radio buttons share one ButtonGroup, so selecting one clears the others; check
				// boxes stay independent.
				if (item.getRadioButton() != null) {
					buttonGroup.add(item.getRadioButton());
				}
				itemsPanel.add(item.getComponent());
				// Selecting the first entry gives single select a default choice; a check box is
				// already checked.
				if (i == 0) {
					item.setSelected(true);
				}
			}

			scrollPane.addMouseWheelListener(new ScrollWheelListener(this,
					OrderEntrySettings.getInstance().getFont().getSize()));
			// One unit step is the font size and a block is seven of them: with a 12-point font,
			// 12 and 84 pixels.
			scrollPane.getVerticalScrollBar().setUnitIncrement(OrderEntrySettings.getInstance().getFont().getSize());
			scrollPane.getVerticalScrollBar().setBlockIncrement(OrderEntrySettings.getInstance().getFont().getSize() * 7);
			buttonPanel = new OkCancelPane(BoxLayout.X_AXIS, SwingConstants.CENTER, "Ok", "Cancel", IconLoader.loadIcon("ok"),
					IconLoader.loadIcon("cancel"));
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			buttonPanel.addListener(this.getActionListener());

			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(Box.createVerticalStrut(5));
			add(titlePanel);
			add(Box.createVerticalStrut(5));
			add(scrollPane);
			statusMessagePanel = new StatusMessagePanel(null);
			statusMessagePanel.setHeight2(50);
			add(statusMessagePanel);
			add(Box.createVerticalStrut(7));
			add(buttonPanel);
			add(Box.createVerticalStrut(6));

			// Width is the title's pixel width but at least 600, so a 450-pixel title still gets
			// 600.
			int w = 0;
			if (titleLabel != null) {
				w = fontMetrics.stringWidth(titleLabel.getText());
			}
			setWidth2(Math.max(600, w));
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, this.getClass(), "CVSItemsChooser - buildContentPane");
		}
	}

	/**
	 * Height is fixed at 300 whatever the number of items; the list scrolls inside it.
	 */
	private void updateHeight() {
		int h = 300;
		setHeight2(h);
	}

	public void addSectionLabel(String text) {
		JLabel l = new JLabel(text);
		l.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		itemsPanel.add(l);
		updateHeight();
	}

	/**
	 * Appends after the existing entries; the first entry is selected only if the chooser held
	 * none before this call.
	 */
	public void addItems(ObjectListView p) {
		boolean empty = items.size() == 0;
		for (int i = 0; i < p.size(); i++) {
			ChooserItem item = new ChooserItem(this, p.get(i), multiSelect);
			items.add(item);
			if (item.getRadioButton() != null) {
				buttonGroup.add(item.getRadioButton());
			}
			itemsPanel.add(item.getComponent());
		}
		if (empty) {
			((ChooserItem) items.first()).setSelected(true);
		}
		updateHeight();
		refreshLayout();
	}

	protected String labelFor(Object item) {

		return item.toString();
	}

	@Override
	protected void onCommand(String s) {
		// Ok and Cancel both hide the popup and differ only in accepted; any other command goes to
		// the superclass.
		if (s.equals("Ok")) {
			accepted = true;
			hidePopup();
		}
		else if (s.equals("Cancel")) {
			accepted = false;
			hidePopup();
		}
		else {
			super.onCommand(s);
		}
	}

	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Returns the first item in list order that is selected and enabled, or null when there is
	 * none.
	 */
	public Object getSelectedItem() {
		for (int i = 0; i < items.size(); i++) {
			ChooserItem item = (ChooserItem) items.get(i);
			if (item.isSelected() && item.isEnabled()) {
				return item.getItem();
			}
		}

		return null;
	}

	public ObjectListView getSelectedItems() {
		ObjectList awol = new ObjectList();
		for (int i = 0; i < items.size(); i++) {
			ChooserItem item = (ChooserItem) items.get(i);
			if (item.isSelected() && item.isEnabled()) {
				awol.add(item.getItem());
			}
		}

		return awol.getView();
	}

	protected void refreshLayout() {
	}
}
