/*
 * Shows a toolbar of 29 math-operator buttons, a separator and a help button in a left-to-right
 * flow layout, and resizes its own height so the buttons wrap into rows that fit the parent's
 * width. Clicks arrive through handleClick, which runs a two-state help mode: a click on help
 * switches both cursors, and the next button click shows a context popup near that button instead
 * of marking an action pending. Callers read that pending flag through isPendingFor. Listeners are
 * added in createButtons and removed again in dispose.
 */
package CVS.autocomplete;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.toolbar.ToolbarSeparator;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class SymbolToolbar extends ComponentPanel {

	private OperatorButton helpButton;
	private boolean helpMode = false;
	private ContextHelpWindow popup;
	/**
	 * Holds only the operator buttons, in creation order; the help button is kept separately in
	 * helpButton.
	 */
	private Vector buttons = new Vector();
	
	/**
	 * Both cursors are built once for every toolbar in the static block, with their hotspot at (1,
	 * 1).
	 */
	private static Cursor defaultCursor;
	private static Cursor helpCursor;
	static {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// default cursor
		defaultCursor = toolkit.createCustomCursor(
				CVS.IconLoader.loadIcon("default cursor").getImage(), new Point(
						1, 1), "default");
		// help cursor
		helpCursor = toolkit.createCustomCursor(
				CVS.IconLoader.loadIcon("help cursor").getImage(), new Point(1,
						1), "help");
	}

	private ChartTheme mouseHandler;
	
	// Listeners
	private StyleListener actionListener;

	/**
	 * Set true by a non-help click outside help mode, and cleared whenever help mode is entered or
	 * left; it is one flag shared by all buttons.
	 */
	private boolean pendingAction;

	/**
	 * Width a single row would need for every component, which wrapButtons uses to work out how
	 * many rows are needed.
	 */
	private double totalWidth;
	private int rowHeight;
	private int hGap;
	private int vGap;
	
	public SymbolToolbar() {
		popup = new ContextHelpWindow(getGraphicsConfiguration());
		mouseHandler = new ChartTheme(this);
		actionListener = new StyleListener(this);
		setCursor(defaultCursor);
		// Must run before createButtonList below, which reads the buttons vector, and before
		// helpButton is added to the component list.
		createButtons();
		vGap = 5;
		hGap = 5;
		final int width = 25;
		final int height = 20;
		setLayout(new FlowLayout(FlowLayout.LEADING, hGap, vGap));
		ObjectList components = createButtonList();
		components.add(new ToolbarSeparator());
		components.add(helpButton);
		// Counts the 29 operator buttons, the separator and the help button: 31 * (25 + 5) + 5 =
		// 935 pixels.
		totalWidth = (components.size() * (width + hGap)) + hGap;
		rowHeight = height + vGap;
		Dimension size = new Dimension(width, height);
		// Every component gets 25 by 20 here, so this overrides the 13 by 13 size createButtons
		// gave the help button.
		for (Iterator it = components.iterator(); it.hasNext();) {
			Component bb = ((Component)(it.next()));
			bb.setPreferredSize(size);
			bb.setMaximumSize(size);
			bb.setMinimumSize(size);
			add(bb);
		}
		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	}
	
	@Override
	protected void onRightClick() {
		onAction();
		// to invalidate scrollane's
		revalidateAncestors(getParent());
		super.onRightClick();
	}
	
	@Override
	protected void onFirstPaint() {
		onAction();
		// to invalidate scrollane's
		revalidateAncestors(getParent());
		super.onFirstPaint();
	}
	
	/**
	 * Climbs the parent chain up to the top-level container, repainting and validating each
	 * ancestor.
	 */
	private void revalidateAncestors(final Component o) {
		if (o == null)
			return;
		o.repaint();
		o.validate();
		revalidateAncestors(o.getParent());
	}

	@Override
	public void onAction() {
		if (getParent() == null)
			return;
		int parentWidth = getParent().getWidth();
		wrapButtons(totalWidth, parentWidth, rowHeight);
	}
		
	/**
	 * Worked example with totalWidth 935: a parent 400 wide gives divide 2 and dw 2.34, so divide
	 * becomes 3 and the height is 25 * 3 + 5 = 80. A parent 1000 wide gives divide 0, raised to 1,
	 * so the height is 30. A parent 200 wide gives divide 4, and the size is left unchanged.
	 */
	private void wrapButtons(final double totalWidth, final int parentWidth,
			final int rowHeight) {
		try {
			// Dividing by a zero width here yields Infinity rather than an exception; the integer
			// division on the next line is what throws.
			double dw = totalWidth / ((double) parentWidth);
			int divide = ((int) totalWidth) / parentWidth;
			if (divide > 3)
				return;
			if (divide < 1)
				divide = 1;
			if (dw > 1.0d) {
				divide++;
				setHeight2(rowHeight * divide + vGap);
				setWidth2(parentWidth);
				revalidate();
				repaint();
			} else {
				setHeight2(rowHeight * divide + vGap);
				setWidth2(parentWidth);
				revalidate();
				repaint();
			}
		} catch (ArithmeticException e) {
			// parent width is zero
		}
	}
	
	/**
	 * Enables or disables buttons.
	 * 
	 * @param state
	 *            Button state.
	 */
	public void setButtonsEnabled(boolean state) {
		// The help button is enabled or disabled along with the operator buttons.
		Enumeration en = buttons.elements();
		while (en.hasMoreElements()) {
			OperatorButton button = (OperatorButton) en.nextElement();
			button.setEnabled(state);
		}
		helpButton.setEnabled(state);
	}

	/**
	 * Only the help button's action listener is removed, because it was never given the mouse
	 * handler.
	 */
	@Override
	public void dispose() {
		for (int i = 0; i < buttons.size(); i++) {
			OperatorButton item = (OperatorButton) buttons.elementAt(i);
			item.removeActionListener4(actionListener);
			item.removeMouseListener(mouseHandler);
		}
		helpButton.removeActionListener4(actionListener);
		buttons.clear();
	}
	
	// Creates buttons.
	private void createButtons() {
		// operators
		buttons.addElement(new OperatorButton(MathSymbol.PLUS));
		buttons.addElement(new OperatorButton(MathSymbol.MINUS));
		buttons.addElement(new OperatorButton(MathSymbol.MULT));
		buttons.addElement(new OperatorButton(MathSymbol.DIV));
		buttons.addElement(new OperatorButton(MathSymbol.MOD));
		// brackets
		buttons.addElement(new OperatorButton(MathSymbol.ROUND_BRACKETS));
		buttons.addElement(new OperatorButton(MathSymbol.SQUARE_BRACKETS));
		buttons.addElement(new OperatorButton(MathSymbol.ABSOLUTE));
		buttons.addElement(new OperatorButton(MathSymbol.FRACTION));
		buttons.addElement(new OperatorButton(MathSymbol.SQRT));
		buttons.addElement(new OperatorButton(MathSymbol.SUM));
		buttons.addElement(new OperatorButton(MathSymbol.PROD));
		buttons.addElement(new OperatorButton(MathSymbol.ASSERT));
		buttons.addElement(new OperatorButton(MathSymbol.LESS));
		buttons.addElement(new OperatorButton(MathSymbol.MORE));
		buttons.addElement(new OperatorButton(MathSymbol.ATMOST));
		buttons.addElement(new OperatorButton(MathSymbol.ATLEAST));
		buttons.addElement(new OperatorButton(MathSymbol.SAME));
		buttons.addElement(new OperatorButton(MathSymbol.DIFFERENT));
		buttons.addElement(new OperatorButton(MathSymbol.INDEX));
		buttons.addElement(new OperatorButton(MathSymbol.POWER));
		buttons.addElement(new OperatorButton(MathSymbol.BRANCHES));
		buttons.addElement(new OperatorButton(MathSymbol.NOT));
		buttons.addElement(new OperatorButton(MathSymbol.AND));
		buttons.addElement(new OperatorButton(MathSymbol.OR));
		buttons.addElement(new OperatorButton(MathSymbol.TRUE));
		buttons.addElement(new OperatorButton(MathSymbol.FALSE));
		buttons.addElement(new OperatorButton(MathSymbol.NOT_A_NUMBER));
		buttons.addElement(new OperatorButton(MathSymbol.PI));

		// register listeners
		for (int i = 0; i < buttons.size(); i++) {
			OperatorButton item = (OperatorButton) buttons.elementAt(i);
			item.addActionListener(actionListener);
			item.addMouseListener(mouseHandler);
		}

		// help button
		helpButton = new OperatorButton("help", CVS.IconLoader
				.loadIcon("math_help"));
		helpButton
				.setToolTipText(Messages.getMessage("IndicatorBuilder",/*I18N: tooltip*/"id_popup_help_what_is_this"));
		Dimension helpButtonSize = new Dimension(13, 13);
		helpButton.setMinimumSize(helpButtonSize);
		helpButton.setMaximumSize(helpButtonSize);
		helpButton.setPreferredSize(helpButtonSize);
		helpButton.addActionListener(actionListener);
		helpButton.setFocusable(false);
	}

	/**
	 * Returns the button with specified action command.
	 */
	private OperatorButton findButton(String cmd) {
		if (cmd != null) {
			for (Iterator it = getButtons().iterator(); it.hasNext();) {
				OperatorButton src = (OperatorButton) it.next();
				if (src.getActionCommand2().equals(cmd))
					return src;
			}
		}
		return null;
	}

	/**
	 * Any open popup is hidden first, so at most one help popup is visible at a time.
	 */
	final void handleClick(String cmd) {
		if (popup.isVisible()) {
			hidePopup();
		}
		if (helpMode) {

			// In help mode, clicking help a second time only leaves help mode; any other command
			// shows its popup.
			if (!cmd.equals("help")) {
				popup.showNear(findButton(cmd));
				popup.setAlwaysOnTop(true);
			}

			helpMode = false;
			pendingAction = false;
			setCursor(defaultCursor);
			setParentCursor(defaultCursor);
		} else {
			if (cmd.equals("help")) {
				helpMode = true;
				pendingAction = false;
				setCursor(helpCursor);
				setParentCursor(helpCursor);

				// Each operator button updates its label size on entering help mode.
				for (int i = 0; i < buttons.size(); i++) {
					OperatorButton b = (OperatorButton) buttons.elementAt(i);
					b.updateLabelSize();
				}
			} else {
				pendingAction = true;
			}
		}
	}
 
	private void setParentCursor(Cursor c) {
		helpButton.getParent().setCursor(c);
	}
	
	void onMousePressed(MouseEvent e) {
		if (popup != null && popup.isVisible()) {
			hidePopup();
		}
	}

	/**
	 * Hiding the popup also resets every operator button's borders.
	 */
	private void hidePopup() {
		popup.setVisible(false);
		for (int i = 0; i < buttons.size(); i++) {
			((OperatorButton) buttons.elementAt(i)).initBorders();
		}
	}

	/**
	 * Add action listener.
	 */
	public void addButtonListener(StringActionListener l) {
		for (int i = 0; i < buttons.size(); i++)
			((OperatorButton) buttons.elementAt(i)).addActionListener(l);
	}

	/**
	 * Remove action listener.
	 */
	public void removeButtonListener(StringActionListener l) {
		for (int i = 0; i < buttons.size(); i++)
			((OperatorButton) buttons.elementAt(i)).removeActionListener4(l);
	}

	/**
	 * Return all buttons.
	 */
	public Vector getButtons() {
		return buttons;
	}
	
	/**
	 * Return all buttons as list.
	 */
	public ObjectList createButtonList() {
		ObjectList l = new ObjectList();
		for (Iterator ite = getButtons().iterator(); ite.hasNext();) {
			OperatorButton item = (OperatorButton) ite.next();
			l.add(item);
		}
		return l;
	}

	/**
	 * Returns the shared pendingAction flag when cmd matches any operator keyword, and false
	 * otherwise.
	 */
	public boolean isPendingFor(String cmd) {
		for (Iterator ite = getButtons().iterator(); ite.hasNext();) {
			OperatorButton item = (OperatorButton) ite.next();
			if (cmd.equals(item.getOperator().getKeyword())) {
				return pendingAction;
			}
		}
		return false;
	}
	
	/**
	 * Sets the specified font.
	 * 
	 * @param font
	 *            font
	 */
	public void setButtonFont(Font font) {
		// Only the help popup's font changes; the buttons keep their own fonts.
		if (popup != null) {
			popup.setHelpFont(font);
		}
	}


}
