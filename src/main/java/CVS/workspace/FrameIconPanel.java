/*
 * A selectable tile that shows a scaled icon in a toggle button, with a localized, centered label
 * below it. A left click asks for focus, and gaining focus calls select(). select() sets the
 * toggle, restyles the borders and background, and scrolls any enclosing viewport. Every toggle
 * state change notifies SelectionListeners with the item key. Arrow keys registered on the
 * KeyboardManager reach KeyboardDirectionListeners. The preferred width is either a fixed width
 * set from outside, or the wider of the button and the widest label word measured in setFont.
 */
package CVS.workspace;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

class FrameIconPanel extends ComponentPanel implements StringActionListener, ItemListener {
	private FocusListener focusListener;
	// colors and borders
	private static final Color BORDER_COLOR = new Color(207, 207, 207);
	/**
	 * Darker shade used as the shadow side of the lowered bevel on a selected button.
	 */
	private static final Color DARK_BORDER_COLOR = ColorUtil.darken(BORDER_COLOR);
	private static final Color TEXT_COLOR = new Color(100, 100, 100);
	private static final Color SELECTED_BACKGROUND = new Color(239, 250, 255);
	private static final Border LINE_BORDER = new LineBorder(BORDER_COLOR);
	private static final Border SELECTED_BEVEL_BORDER = new BevelBorder(BevelBorder.LOWERED, BORDER_COLOR,
			DARK_BORDER_COLOR);
	/**
	 * Padding is 8 when unselected and 7 when selected, so the total button inset stays 9 pixels
	 * either way: 1 line plus 8 padding, or 2 bevel plus 7 padding. The icon therefore does not
	 * shift when toggled.
	 */
	private static final Border PADDING_BORDER = new EmptyBorder(8, 8, 8, 8);
	private static final Border SELECTED_PADDING_BORDER = new EmptyBorder(7, 7, 7, 7);
	/**
	 * A 1-pixel empty border matching LINE_BORDER's thickness, so the panel keeps the same size
	 * whether or not the selection line is drawn.
	 */
	private static final Border NO_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);
	private JToggleButton toggleButton;
	/**
	 * Pixel width of the widest label word plus a trailing space; it stays 0 until setFont runs
	 * with the label present.
	 */
	private int labelWidth;
	private ImageIcon icon;
	/**
	 * Zero means the width is computed from the button and label; any other value is used as the
	 * preferred width as is.
	 */
	private int fixedWidth;
	private MouseListenerAdapter mouseHandler;
	private JLabel label;
	private String itemKey;
	private KeyboardManager keyDispatcher;
	private ObjectList keyboardListeners;
	private ObjectList selectionListeners;

	// --- constructors
	public FrameIconPanel(String itemKey, String iconName, Dimension size) {
		super();
		Insets rb1;
		Dimension dim1;
		try {
			this.itemKey = itemKey;
			// The icon is scaled to the requested size before the button is built, so the button's
			// size below depends only on that size and the border insets.
			icon = CVSModulesFactory.getInstance().getScaledIcon(iconName, size.width, size.height);
			toggleButton = new JToggleButton(icon);
			toggleButton.setActionCommand(itemKey);
			toggleButton.addItemListener(this);
			toggleButton.setBorder(BorderFactory.createCompoundBorder(LINE_BORDER, PADDING_BORDER));
			toggleButton.setContentAreaFilled(false);
			toggleButton.setFocusPainted(false);
			rb1 = toggleButton.getBorder().getBorderInsets(toggleButton);
			// Button size is the icon size plus the compound border insets, e.g. a 32x32 icon with
			// 9-pixel insets on every side gives 50x50.
			dim1 = new Dimension(size.width + rb1.left + rb1.right, size.height + rb1.top + rb1.bottom);
			toggleButton.setMinimumSize(dim1);
			toggleButton.setPreferredSize(dim1);
			// With the button unfocusable, focus lands on the panel itself, where
			// FrameFocusHandler turns it into a selection.
			toggleButton.setFocusable(false);
			layoutComponents();
			// This must follow the button's creation, because the overridden addMouseListener also
			// attaches the handler to toggleButton.
			mouseHandler = new FrameMouseHandler(this);
			addMouseListener(mouseHandler);
			focusListener = new FrameFocusHandler(this);
			addFocusListener(focusListener);
			keyDispatcher = new KeyboardManager(this);
			// Each arrow key is mapped to a direction string that KeyboardManager hands back
			// through actionPerformed.
			keyDispatcher.registerAction(new KeyActionDescriptor("up", KeyEvent.VK_UP), KeyEvent.VK_UNDEFINED);
			keyDispatcher.registerAction(new KeyActionDescriptor("down", KeyEvent.VK_DOWN), KeyEvent.VK_UNDEFINED);
			keyDispatcher.registerAction(new KeyActionDescriptor("right", KeyEvent.VK_RIGHT), KeyEvent.VK_UNDEFINED);
			keyDispatcher.registerAction(new KeyActionDescriptor("left", KeyEvent.VK_LEFT), KeyEvent.VK_UNDEFINED);
			keyDispatcher.addActionListener(this);
			keyboardListeners = new ObjectList();
			selectionListeners = new ObjectList();
			setBackground(Color.WHITE);
		}
		catch (Throwable ex1) {
			ErrorReporter.report(ex1, getClass(), "FrameIconPanel.FrameIconPanel() - ");
		}
	}

	// close this object
	@Override
	public void dispose() {
		if (canClose())
			return;
		toggleButton.removeItemListener(this);
		removeMouseListener(mouseHandler);
		mouseHandler.release();
		keyDispatcher.removeActionListener(this);
		keyDispatcher.release();
		keyboardListeners.release();
		selectionListeners.release();
		super.dispose();
	}

	// arranges the interface elements
	private void layoutComponents() {
		String label1;

		// The label text comes from the "MenuItems" messages keyed by the item key; the HTML div
		// lets it wrap onto centered lines.
		label1 = Messages.getMessage("MenuItems", itemKey);
		label = new JLabel("<html><div style='text-align: center;'>" + label1 + "</div></html>");
		label.setForeground(TEXT_COLOR);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		setLayout(new GridBagLayout());
		GridBagConstraints bagConstraints = new GridBagConstraints();
		// Both children use gridx 0, so they stack in one column: the button above and the label
		// below, stretched horizontally by fill and weightx.
		bagConstraints.gridx = 0;
		bagConstraints.insets = new Insets(1, 2, 0, 2);
		add(toggleButton, bagConstraints);
		bagConstraints.fill = GridBagConstraints.HORIZONTAL;
		bagConstraints.weightx = 1d;
		add(label, bagConstraints);
		setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
	}

	// measures max width of label's words
	private int measureWidth(String label) {
		String words[];
		int maxWidth;
		FontMetrics fontMetrics;

		// Each space-separated word is measured with a trailing space using the label's font, e.g.
		// "Quote Monitor" yields the larger of the widths of "Quote " and "Monitor ". This gives
		// the narrowest width at which no single word has to be split.
		words = label.split(" ");
		maxWidth = 0;
		fontMetrics = getFontMetrics(this.label.getFont());
		for (String word : words)
			maxWidth = Math.max(maxWidth, fontMetrics.stringWidth(word + " "));
		return maxWidth;
	}

	// called when the toggle selection changes
	public void itemStateChanged(ItemEvent evt) {
		// Only events from the toggle button restyle the panel.
		if (!(evt.getSource() instanceof JToggleButton))
			return;
		updateSelection();
	}

	// modifies visual representation of selection
	private void updateSelection() {
		Border border1;
		Border border2;

		// Selected and unselected styles swap the bevel and line borders, their paddings, the
		// panel's outline and the light background together.
		border1 = toggleButton.isSelected() ? SELECTED_BEVEL_BORDER : LINE_BORDER;
		border2 = toggleButton.isSelected() ? SELECTED_PADDING_BORDER : PADDING_BORDER;
		toggleButton.setBorder(BorderFactory.createCompoundBorder(border1, border2));
		setBorder(toggleButton.isSelected() ? LINE_BORDER : NO_BORDER);
		setBackground(toggleButton.isSelected() ? SELECTED_BACKGROUND : Color.WHITE);
		// Listeners are told on both selection and deselection, always with this panel's item key.
		fireSelectionChanged(itemKey);
	}

	// --- overridden methods
	// returns component width by the widest: icon or label
	public Dimension getPreferredSize() {
		Dimension thisSize;
		Dimension buttonSize;
		int width1;

		// Height always comes from the layout; only the width is replaced.
		thisSize = super.getPreferredSize();
		try {
			buttonSize = toggleButton.getPreferredSize();
			width1 = fixedWidth;
			if (fixedWidth == 0)
				width1 = Math.max(buttonSize.width, labelWidth);
			return new Dimension(width1, thisSize.height);
		}
		catch (Throwable ex1) {
			ErrorReporter.report(ex1, getClass(), "FrameIconPanel.getPreferredSize() - ");
			return thisSize;
		}
	}

	// --- public methods
	public JToggleButton getToggleButton() {
		return toggleButton;
	}

	// fixes panel width
	public void setFixedWidth(int fixedWidth) {
		// Only stores the value; a new layout pass is needed before it affects the size.
		this.fixedWidth = fixedWidth;
	}

	public synchronized void addMouseListener(MouseListener l) {
		// Listeners go on both the panel and the button, so clicks on the icon reach the same
		// handler as clicks on the panel.
		super.addMouseListener(l);
		toggleButton.addMouseListener(l);
	}

	public synchronized void removeMouseListener(MouseListener l) {
		super.removeMouseListener(l);
		toggleButton.removeMouseListener(l);
	}

	public void setFont(Font font) {
		Font font1;

		// super.setFont can run during the superclass constructor, before the label exists, hence
		// the null guard below.
		super.setFont(font);
		if (label == null)
			return;
		// The label uses a font two points smaller than the panel's, and its word width is
		// remeasured with that font.
		font1 = FontFactory.deriveFontBySize(font, font.getSize() - 2);
		label.setFont(font1);
		labelWidth = measureWidth(Messages.getMessage("MenuItems", itemKey));
	}

	// called when user presses a navigation key (up, down, left, right)
	@Override
	public void actionPerformed(String direction) {
		// Called by the KeyboardManager with "up", "down", "left" or "right".
		fireKeyboardDirection(direction, this);
	}

	// notifies listeners about keyboard direction
	private void fireKeyboardDirection(String direction, FrameIconPanel fip) {
		try {
			// Listeners run in the order they were added; an exception in one is reported and
			// stops the rest.
			for (KeyboardDirectionListener kdl : (Iterable<KeyboardDirectionListener>) keyboardListeners)
				kdl.onKeyboardDirection(direction, this);
		}
		catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "FrameIconPanel.notifyKeyboardDirectionListeners() - ");
		}
	}

	public void addKeyboardDirectionListener(KeyboardDirectionListener kdl) {
		keyboardListeners.add(kdl);
	}

	public void removeKeyboardDirectionListener(KeyboardDirectionListener kdl) {
		keyboardListeners.removeIdentity(kdl);
	}

	// notifies listeners that the selection has changed
	private void fireSelectionChanged(String action) {
		try {
			// As with keyboard listeners, an exception from one listener is reported and skips the
			// remaining ones.
			for (SelectionListener sl : (Iterable<SelectionListener>) selectionListeners)
				sl.onSelectionChanged(action);
		}
		catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "FrameIconPanel.notifyListeners() - ");
		}
	}

	public void addSelectionListener(SelectionListener sl) {
		selectionListeners.add(sl);
	}

	public void removeSelectionListener(SelectionListener sl) {
		selectionListeners.removeIdentity(sl);
	}

	/*
	 * selects this panel, toggle button and scrolls viewport if necessary
	 */
	public void select() {
		Point location;
		JViewport viewport;

		// If the button was unselected, setSelected triggers itemStateChanged, and the explicit
		// updateSelection below notifies listeners a second time.
		toggleButton.setSelected(true);
		updateSelection();
		location = getLocation();
		// The nearest JViewport above the parent is used, so this works when the panel sits inside
		// a scrolled container.
		viewport = ((JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, getParent()));
		// Only the panel's top-left corner is tested. If the panel is at y 400 and the view shows
		// 0 to 300, the view scrolls to (0, 400).
		if ((viewport != null) && !viewport.getViewRect().contains(location))
			viewport.setViewPosition(new Point(0, location.y));
	}
}
