package CVS.autocomplete;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.collections.UndoHistory;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Hosts one MathSheet model and keeps snapshots of it in an undo history. Every edit path
 * refreshes the model, re-measures it, lays it out and repaints. Only edits that change content
 * push a snapshot.
 */
class FormulaPanel extends JPanel implements ActionListener, FocusListener,
		MouseListener, MouseMotionListener {

	MathSheet model;
	HighlightBox caret;
	final CompletionEditor owner;

	private UndoHistory history;

	private ColorScheme style; // actual style of panel
	private Timer caretTimer; // blink timer

	public FormulaPanel(CompletionEditor owner) {
		super(new BorderLayout());
		this.owner = owner;
		this.caret = new HighlightBox();

		history = new UndoHistory(40);

		// start timer
		caretTimer = new Timer(500, this);
		caretTimer.start();

		// set listeners
		addMouseListener(this);
		addMouseMotionListener(this);
		addFocusListener(this);

		// The model must exist before setStyle runs, because setStyle passes the scheme to
		// model.setOwner.
		model = new MathSheet(owner.context, new FontMetricsCache(), caret);
		setStyle(ColorScheme.lightTheme);
		model.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		model.setInsets(3, 3);
		caret.setHighlightColor(model.getStyle().getBackground());
		model.setActive(true);
		// This first snapshot is the base state that undo falls back to through goToFirst.
		history.add(model.copy());

		updateSize();
		layoutGraphics();
	}

	public void addNotify() {
		super.addNotify();
		caretTimer.start();
	}

	public void removeNotify() {
		caretTimer.stop();
		super.removeNotify();
	}

	/**
	 * Selects and refreshes formula.
	 */
	public void refresh() {
		model.selectAll();
		model.refresh();
		repaint();
	}

	/**
	 * Cuts formula.
	 * 
	 * @return model
	 */
	public ObjectList takeContent() {
		ObjectList content = model.cutSelection();
		model.refresh();
		history.add(model.copy());
		updateSize();
		layoutGraphics();
		repaint();
		return content;
	}

	/**
	 * Copies formula selection.
	 * 
	 * @return model
	 */
	public ObjectList takeSelection() {
		ObjectList content = model.copySelection();
		repaint();
		return content;
	}

	/**
	 * Pastes formula content.
	 * 
	 * @param model
	 */
	public void setContent(ObjectList model) {
		this.model.pasteDocument(model);
		this.model.refresh();
		history.add(this.model.copy());
		updateSize();
		layoutGraphics();
		if (this.model.getCaretBounds() != null)
			scrollRectToVisible(this.model.getCaretBounds());
		repaint();
	}

	/**
	 * Undo operation.
	 * 
	 * @return
	 */
	public boolean undo() {
		// When there is nothing left to undo, the first history entry is restored instead. False
		// is returned only when the history returns no entry at all.
		Object model = history.undo();
		if (model == null) {
			model = history.goToFirst();
			if (model == null)
				return false;
		}
		this.model = (MathSheet) model;
		// Later edits go to the result of duplicate(), not to the instance held in history.
		this.model = (MathSheet) this.model.copy();
		// The restored model is a different object, so the stored style is applied to it again.
		setStyle(style);
		this.model.refresh();

		updateSize();
		layoutGraphics();
		if (this.model.getCaretBounds() != null)
			scrollRectToVisible(this.model.getCaretBounds());
		repaint();

		return true;
	}

	/**
	 * Redo operation.
	 * 
	 * @return
	 */
	public boolean redo() {
		Object model = history.redo();
		if (model == null)
			return false;

		this.model = (MathSheet) model;
		this.model = (MathSheet) this.model.copy();
		// The style is applied again for the same reason as in undo.
		setStyle(style);
		this.model.refresh();

		updateSize();
		layoutGraphics();
		if (this.model.getCaretBounds() != null)
			scrollRectToVisible(this.model.getCaretBounds());
		repaint();

		return true;
	}

	public boolean canUndo() {
		return history.canUndo();
	}

	public boolean canRedo() {
		return history.canRedo();
	}

	/**
	 * Has content to be copied.
	 * 
	 * @return
	 */
	public boolean hasContent() {
		return model.canCopy();
	}

	/**
	 * Overriding JComponent.isFocusable() method.
	 */
	public boolean isFocusable() {
		return true;
	}

	/**
	 * This Dimension is reused by every paint call.
	 */
	private Dimension s = new Dimension();

	private boolean painting = true;
	private boolean mouseEnabled = true;
	private boolean keyEnabled = true;

	/**
	 * paint component.
	 */
	public void paintComponent(Graphics g) {
		// While editing is disabled, the panel draws only a translucent white veil (alpha 140 of
		// 255) and nothing else.
		if (!painting) {
			Color c = Color.WHITE;
			Color c2 = new Color(c.getRed(), c.getGreen(), c.getBlue(), 140);
			setOpaque(false);
			setBackground(c2);
			g.setColor(getBackground());
			g.fillRect(0, 0, getSize().width, getSize().height);
			return;
		}

		super.paintComponent(g);
		Graphics2D graphics = (Graphics2D) g;

		// The previous antialiasing hint is saved here and restored at the end, so the shared
		// Graphics is left as it was received.
		Object oldAL = graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		Font of = g.getFont();
		Color oc = g.getColor();
		g.setColor(model.getStyle().getForeground());
		g.fillRect(0, 0, getWidth(), getHeight());

		s.setSize(getWidth(), getHeight());
		model.paintLines(graphics, s);
		// The caret is drawn only when the panel has focus and the owner is editable. Its color is
		// reset to the grid color on every paint.
		if (isFocusOwner() && owner.isEditable()) {
			caret.setHighlightColor(model.getStyle().getGridColor());
			caret.paint(graphics);
		}

		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAL);

		g.setFont(of);
		g.setColor(oc);
	}

	/**
	 * Invoked when component got focus. Overrides FocusListener.focusGained
	 * 
	 * @param e
	 *            FocusEvent
	 */
	public void focusGained(FocusEvent e) {
		try {
			CompletionEditor.activeInstance = owner;
			repaint();
			owner.fireAction((byte) 10);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
	}

	/**
	 * Invoked when component lost focus Overrides FocusListener.focusLost
	 * 
	 * @param e
	 *            FocusEvent
	 */
	public void focusLost(FocusEvent e) {
		try {
			// No focus-lost action is fired while owner.suggestionRequested is set.
			if (!owner.suggestionRequested) {
				owner.fireAction((byte) 11);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
	}

	/**
	 * Invoked when the mouse enters a component. Overrides
	 * MouseListener.mouseEntered
	 * 
	 * @param event
	 *            MouseEvent
	 */
	public void mouseEntered(MouseEvent event) {
		if (!mouseEnabled)
			return;
	}

	/**
	 * Invoked when a mouse button has been pressed on a component. Overrides
	 * MouseListener.mousePressed
	 * 
	 * @param event
	 *            MouseEvent
	 */
	public void mousePressed(MouseEvent event) {
		if (!mouseEnabled)
			return;
		try {
			// Blinking stops while the button is held. mouseReleased restarts it.
			caretTimer.stop();
			// select
			if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
				model.beginSelection();
				int x = event.getX();
				int y = event.getY();
				model.pointerAt(x, y);
				model.refresh();
				requestFocus();
				repaint();
				owner.fireAction((byte) 7);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
	}

	/**
	 * Invoked when the mouse button has been clicked (pressed and released) on
	 * a component. Overrides MouseListener.mouseClicked
	 * 
	 * @param event
	 *            MouseEvent
	 */
	public void mouseClicked(MouseEvent event) {
		if (!mouseEnabled)
			return;
		try {
			if (owner.popupMenu != null) {
				if ((event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
					owner.popupMenu.show(this, event.getX(), event.getY());
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
	}

	/**
	 * Invoked when a mouse button has been released on a component. Overrides
	 * MouseListener.mouseReleased
	 * 
	 * @param event
	 *            MouseEvent
	 */
	public void mouseReleased(MouseEvent event) {
		if (!mouseEnabled)
			return;
		caretTimer.start();
	}

	/**
	 * Invoked when the mouse exits a component. Overrides
	 * MouseListener.mouseExited
	 * 
	 * @param event
	 *            MouseEvent
	 */
	public void mouseExited(MouseEvent event) {
		if (!mouseEnabled)
			return;
	}

	/**
	 * Invoked when the mouse button has been moved on a component. Overrides
	 * MouseMotionListener.mouseMoved
	 * 
	 * @param event
	 *            MouseEvent
	 */
	public void mouseMoved(MouseEvent event) {
		if (!mouseEnabled)
			return;
	}

	/**
	 * Invoked when a mouse button is pressed on a component and then dragged.
	 * Overrides MouseMotionListener.mouseDragged
	 * 
	 * @param event
	 *            MouseEvent
	 */
	public void mouseDragged(MouseEvent event) {
		if (!mouseEnabled)
			return;
		try {
			if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
				model.extendSelection(event.getX(), event.getY());
				model.refresh();
				if (model.getCaretBounds() != null)
					scrollRectToVisible(model.getCaretBounds());
				repaint();
				owner.fireAction((byte) 8);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
	}

	// Gets formula size and set it to panel

	final void updateSize() {
		model.layout(getGraphics());
		Dimension size = new Dimension(model.getWidth() + 10,
				model.getHeight() + 10);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		updateUI();
	}

	/**
	 * Sets formula font.
	 * 
	 * @param f
	 *            Font
	 */
	public void setFormulaFont(Font f) {
		model.setFont(f);
	}

	// Graphical arrangement of formula.

	final void layoutGraphics() {
		model.position(getGraphics());
	}

	final void refreshModel() {
		model.refresh();
	}

	/**
	 * Inserts mathematical text.
	 * 
	 * @param text
	 *            math text representation
	 */
	public void insertText(String text) {
		model.setText(text);
		model.refresh();
		updateSize();
		layoutGraphics();
		repaint();
		// New text replaces the document. The history is cleared so undo cannot go back past this
		// point, then it is reseeded with the new state.
		history.clear();
		history.add(model.copy());
	}

	/**
	 * Gets text of mathematical representation.
	 * 
	 * @return
	 */
	public String getText() {
		return model.encode();
	}

	/**
	 * Types mathematical text.
	 * 
	 * @param text
	 *            mathematical text.
	 */
	public void typeText(String text) {
		model.parseText(text);
		model.refresh();
		updateSize();
		layoutGraphics();
		repaint();
		// The history is cleared and reseeded for the same reason as in insertText.
		history.clear();
		history.add(model.copy());
	}

	/**
	 * Replaces the whole formula by the LaTeX text, as typeText does.
	 * 
	 * @param text
	 *            LaTeX text of the formula
	 */
	public void replaceText(String text) {
		typeText(text);
	}

	/**
	 * Inserts text at the caret. Each "\n" starts a new line; the lines are parsed as math text.
	 * 
	 * @param text
	 *            math text
	 */
	public void insertAtCaret(String text) {
		try {
			ObjectList lines = new ObjectList();
			String[] pieces = text.split("\n", -1);
			for (int i = 0; i < pieces.length; i++) {
				BoxNode line = model.createLine();
				line.parseText(pieces[i]);
				lines.add(line);
			}
			model.pasteDocument(lines);
			model.refresh();
			updateSize();
			layoutGraphics();
			if (model.getCaretBounds() != null)
				scrollRectToVisible(model.getCaretBounds());
			repaint();
			history.add(model.copy());
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "insert at caret");
		}
	}

	/**
	 * Selects the whole formula.
	 */
	public void selectAll() {
		model.selectAll();
		repaint();
	}

	/**
	 * Drops the undo steps; the current state becomes the first entry.
	 */
	public void clearHistory() {
		history.clear();
		history.add(model.copy());
	}

	/**
	 * Pastes math symbol in formula.
	 * 
	 * @param text
	 *            math symbol.
	 */
	public void insertSymbol(String text) {
		try {
			requestFocus();
			boolean changed = model.pasteText(text);
			model.refresh();
			updateSize();
			layoutGraphics();
			if (model.getCaretBounds() != null)
				scrollRectToVisible(model.getCaretBounds());
			repaint();
			// A snapshot is pushed only when pasteText reports a change, so no-op pastes add no
			// undo steps.
			if (changed)
				history.add(model.copy());
			owner.fireAction((byte) 6);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "symbol pressed");
		}

	}

	/**
	 * Handles key pressed event.
	 * 
	 * @param e
	 *            KeyEvent
	 */
	public void handleKey(KeyEvent e) {
		if (!keyEnabled)
			return;
		try {
			boolean handled = model.handleKey(e);
			if (handled)
				e.consume();
			model.refresh();
			updateSize();
			layoutGraphics();

			if (model.getCaretBounds() != null)
				scrollRectToVisible(model.getCaretBounds());
			repaint();

			String symbol = KeyboardManager.keyToSymbol(e);
			// Only handled keys that insert, delete or backspace are recorded. Caret movement and
			// other handled keys add no undo step.
			if (handled)
				if (KeyboardManager.isInsertable(e)
						|| (symbol != null && symbol.equals("delete"))
						|| (symbol != null && symbol.equals("backspace")))
					history.add(model.copy());

			owner.fireAction((byte) 5);

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "key pressed");
		}
	}

	/**
	 * Handles key typed event.
	 * 
	 * @param e
	 *            KeyEvent
	 */
	public void handleKeyTyped(KeyEvent e) {
		if (!keyEnabled)
			return;
		// Typed keys are only forwarded. There is no refresh, resize or history push here.
		model.forwardKey(e);
	}

	/**
	 * Inserts function in formula.
	 * 
	 * @param text
	 *            function name
	 */
	public void insertFunction(String text) {
		try {
			boolean changed = model.insertTextChecked(text);
			model.refresh();
			updateSize();
			layoutGraphics();
			if (model.getCaretBounds() != null)
				scrollRectToVisible(model.getCaretBounds());
			repaint();
			if (changed)
				history.add(model.copy());
			owner.fireAction((byte) 5);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "key pressed");
		}

	}

	/**
	 * Appends formula text at the end of document.
	 * 
	 * @param text
	 *            text formula to be appended
	 */
	public void appendText(String text) {
		try {
			requestFocus();
			MathSheet mm = model;
			// Only the first line is inspected. If it has no line, nothing is appended. If it
			// already has children, a new line is added before the appended text.
			BoxNode box = (BoxNode) mm.getChild(0); // always take first line

			if (box == null)
				return;

			BoxNode target = box;
			if (box.size() > 0) {
				target = mm.createLine();
				mm.addChild(target);
			}

			// StringTokenizer skips empty tokens, so "a\n\nb" yields two boxes, not three.
			StringTokenizer st = new StringTokenizer(text, "\n");
			while (st.hasMoreTokens()) {
				String rawText = st.nextToken();
				// create new Box
				ObjectList content = MathParser.parse(rawText,
						mm.getResources(), mm.getContext(),
						mm.getListener());
				// the text goes into the empty first line or the line just added
				box = target;
				box.removeAll();
				box.addChildren(content.getView());
				box.placeCaretAtEnd();
				// select new box
				for (Object node : mm.getChildren())
					((MathNode) node).setSelected(false);
				box.setSelected(true);
				// arrange new box
				box.layout(getGraphics());

				// go to next line
				if (st.hasMoreTokens()) {
					target = mm.createLine();
					mm.addChild(target);
				}
			}

			// This path pushes no undo snapshot.
			mm.refresh();
			updateSize();
			layoutGraphics();
			repaint();
			// Scrolls to the last box created. With no tokens, this is the first line.
			if (box.getCaretBounds() != null)
				scrollRectToVisible(box.getCaretBounds());

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "append text");
		}
	}

	/**
	 * Fixes invalid formula layout.
	 */
	public void refreshLayout() {
		model.insertNewLine();
	}

	/**
	 * Formula length.
	 */
	public int getLength() {
		return model.size();
	}

	/**
	 * Invoked on action event.
	 */
	public void actionPerformed(ActionEvent evt) {
		try {
			// Only the caret area is repainted on each blink.
			caret.setHighlighted(caret.isHighlighted() ? false : true);
			repaint(caret.getBounds());
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
	}

	/**
	 * Sets actual style (colors) to panel.
	 * 
	 * @param style
	 */
	public void setStyle(ColorScheme style) {
		// The style is kept so undo and redo can apply it to the models they restore.
		this.style = style;
		model.setStyle(style);
		repaint();
	}

	/**
	 * Moves caret.
	 * 
	 * @param line
	 * @param selection
	 */
	public void moveCaret(int line, boolean selection) {
		model.selectLine(line, selection);
		if (model.getCaretBounds() != null)
			scrollRectToVisible(model.getCaretBounds());
		repaint();
	}

	final void enableEditing() {
		painting = true;
		repaint();
		setKeyEnabled(true);
		setMouseEnabled(true);
	}

	/**
	 * Painting, keys and mouse are switched together. The input handlers return early while their
	 * flag is false.
	 */
	final void disableEditing() {
		painting = false;
		repaint();
		setKeyEnabled(false);
		setMouseEnabled(false);
	}

	private void setMouseEnabled(boolean s) {
		mouseEnabled = s;
	}

	private void setKeyEnabled(boolean s) {
		keyEnabled = s;
	}

	/**
	 * Returns selected element.
	 * 
	 * @return MathNode.
	 */
	public MathNode getSelectedElement() {
		return model.findSelectedDeep(true);
	}

}
