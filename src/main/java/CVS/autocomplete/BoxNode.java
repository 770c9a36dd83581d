package CVS.autocomplete;

import CVS.collections.ObjectList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

/**
 * A row of math nodes ("math item") with a caret and a selected range of children. An empty box
 * shows its caption as a placeholder. Composite nodes hold their operands in boxes.
 */
class BoxNode extends MathNode {

	/** First selected child index */
	private int start;

	/** Index after the last selected child */
	private int end;

	/** Caret position, between children: 0 is before the first child */
	private int caret;

	/** Placeholder text drawn while the box is empty */
	private String caption;

	/** Space left and right of the children */
	private int horizontalGap = 2;

	/** Space above and below the children */
	private int verticalGap = 2;

	public BoxNode(MathContext resources, FontMetricsProvider context, HighlightBox listener) {
		super(resources, context, listener);
	}

	/** Boxes can be selected and show the caret */
	@Override
	public boolean isVisible() {
		return true;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = clamp(start);
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = clamp(end);
	}

	public int getCaret() {
		return caret;
	}

	/** Moves the caret, kept within 0 and size() */
	public void setCaret(int caret) {
		this.caret = clamp(caret);
	}

	public boolean isCaretAtStart() {
		return caret == 0;
	}

	public boolean isCaretAtEnd() {
		return caret == size();
	}

	public void placeCaretAtStart() {
		setCaret(0);
	}

	public void placeCaretAtEnd() {
		setCaret(size());
	}

	/** Selects this box with the caret before its first child */
	public void activateStart() {
		collapse();
		placeCaretAtStart();
		setSelected(true);
	}

	/** Selects this box with the caret after its last child */
	public void activateEnd() {
		collapse();
		placeCaretAtEnd();
		setSelected(true);
	}

	public boolean hasSelection() {
		return start != end;
	}

	/** Drops the selected range, keeping the caret */
	public void collapse() {
		start = caret;
		end = caret;
	}

	/** Drops the selected range and the selection of the box */
	public void deselectAll() {
		collapse();
		setSelected(false);
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/** Space around the children */
	public int getPadding() {
		return 2;
	}

	public int getHorizontalGap() {
		return horizontalGap;
	}

	public int getVerticalGap() {
		return verticalGap;
	}

	/** Sets the space left and right, and above and below the children */
	public void setInsets(int horizontalGap, int verticalGap) {
		this.horizontalGap = horizontalGap;
		this.verticalGap = verticalGap;
	}

	/** Space between two children */
	public int getGap() {
		return 1;
	}

	/** Removes count children from index, moving the caret and the range with them */
	public void deleteRange(int index, int count) {
		if (index < 0) {
			count += index;
			index = 0;
		}
		count = Math.min(count, size() - index);
		if (count <= 0) {
			return;
		}
		removeRange(index, count);
		caret = shift(caret, index, count);
		start = shift(start, index, count);
		end = shift(end, index, count);
	}

	/** Removes the selected children and puts the caret where they were */
	public void deleteSelectionInternal() {
		int from = Math.min(start, end);
		int to = Math.max(start, end);
		deleteRange(from, to - from);
		caret = from;
		collapse();
	}

	/** Returns the caret rectangle of the selected box in this tree, or null when none is */
	public Rectangle getCaretBounds() {
		if (isSelected()) {
			int x;
			if (size() == 0) {
				x = getX() + getHorizontalGap();
			}
			else if (caret >= size()) {
				MathNode last = (MathNode) getChild(size() - 1);
				x = last.getX() + last.getWidth();
			}
			else {
				x = ((MathNode) getChild(caret)).getX() - 1;
			}
			return new Rectangle(x, getY(), 2, getHeight());
		}
		for (int i = 0; i < size(); i++) {
			MathNode child = (MathNode) getChild(i);
			if (child instanceof BoxNode) {
				Rectangle bounds = ((BoxNode) child).getCaretBounds();
				if (bounds != null) {
					return bounds;
				}
			}
			else {
				MathNode selected = child.findSelectedDeep(true);
				if (selected instanceof BoxNode) {
					return ((BoxNode) selected).getCaretBounds();
				}
			}
		}
		return null;
	}

	@Override
	public void layout(Graphics graphics) {
		layoutChildren(graphics);
		if (size() == 0) {
			int width = getDefaultSize().width;
			int height = getDefaultSize().height;
			if (caption != null && getContext() != null && getFont() != null) {
				FontMetrics metrics = getContext().measure(getFont());
				width = Math.max(width, metrics.stringWidth(caption));
				height = Math.max(height, metrics.getHeight());
			}
			setSize(width + 2 * getHorizontalGap(), height + 2 * getVerticalGap());
			return;
		}
		// Children are aligned on their baselines: the box spans the largest ascent and descent.
		int width = 0;
		int ascent = 0;
		int descent = 0;
		for (int i = 0; i < size(); i++) {
			MathNode child = (MathNode) getChild(i);
			width += child.getWidth();
			if (i > 0) {
				width += getGap();
			}
			ascent = Math.max(ascent, child.getBaseline());
			descent = Math.max(descent, child.getHeight() - child.getBaseline());
		}
		setSize(width + 2 * getHorizontalGap(), ascent + descent + 2 * getVerticalGap());
	}

	@Override
	public void position(Graphics graphics) {
		int baseline = getBaseline();
		int x = getX() + getHorizontalGap();
		for (int i = 0; i < size(); i++) {
			MathNode child = (MathNode) getChild(i);
			child.setLocation(x, getY() + baseline - child.getBaseline());
			x += child.getWidth() + getGap();
		}
		positionChildren(graphics);
	}

	@Override
	public int getBaseline() {
		if (size() == 0) {
			return super.getBaseline();
		}
		int ascent = 0;
		for (int i = 0; i < size(); i++) {
			ascent = Math.max(ascent, ((MathNode) getChild(i)).getBaseline());
		}
		return ascent + getVerticalGap();
	}

	@Override
	public void paint(Graphics g) {
		ColorScheme style = getStyle();
		if (isSelected() && hasSelection()) {
			int from = Math.min(start, end);
			int to = Math.max(start, end) - 1;
			if (from < size() && to >= from) {
				MathNode first = (MathNode) getChild(from);
				MathNode last = (MathNode) getChild(Math.min(to, size() - 1));
				g.setColor(style.getSelection());
				g.fillRect(first.getX(), getY(), last.getX() + last.getWidth() - first.getX(), getHeight());
			}
		}
		super.paint(g);
		if (size() == 0) {
			if (caption != null) {
				g.setColor(style.getShadowColor() != null ? style.getShadowColor() : Color.GRAY);
				g.setFont(getFont());
				int ascent = g.getFontMetrics().getAscent();
				g.drawString(caption, getX() + getHorizontalGap(), getY() + getVerticalGap() + ascent);
			}
			else {
				fillBox(g, getColor());
			}
		}
		if (isSelected()) {
			Rectangle bounds = getCaretBounds();
			if (bounds != null) {
				g.setColor(style.getCursor() != null ? style.getCursor() : getColor());
				g.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height);
			}
		}
	}

	/** Replaces the children by the nodes parsed from the expression */
	@Override
	public void parseText(String expr) {
		removeAll();
		ObjectList nodes = MathParser.parse(expr, getResources(), getContext(), getListener());
		addChildren(nodes.getView());
		caret = size();
		collapse();
	}

	@Override
	public String toExpressionString() {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < size(); i++) {
			out.append(((MathNode) getChild(i)).toExpressionString());
		}
		return out.toString();
	}

	@Override
	public String getOperatorName() {
		return "math item";
	}

	/** Inserts the parsed text at the caret of this box when it is selected */
	@Override
	public boolean insertText(String expr) {
		if (!isSelected()) {
			return super.insertText(expr);
		}
		if (hasSelection()) {
			deleteSelectionInternal();
		}
		// A known symbol name becomes that one symbol, other text is parsed
		ObjectList nodes;
		if (MathSymbols.isKnownName(expr)) {
			nodes = new ObjectList();
			nodes.add(MathParser.create(expr, getResources(), getContext(), getListener()));
		}
		else {
			nodes = MathParser.parse(expr, getResources(), getContext(), getListener());
		}
		insertChildren(nodes.getView(), caret);
		caret += nodes.size();
		collapse();
		// The caret goes on into the first box of a symbol's structure, such as a bracket typed
		MathNode inner = MathSymbols.isKnownName(expr) ? (MathNode) ((MathNode) nodes.get(0)).getChild(0) : null;
		if (inner instanceof BoxNode) {
			setSelected(false);
			((BoxNode) inner).activateStart();
		}
		return true;
	}

	/** A click that selects this box puts the caret before the child under the pointer */
	@Override
	public void handleMouse(int x, int y) {
		super.handleMouse(x, y);
		if (isSelected()) {
			int index = 0;
			while (index < size()) {
				MathNode child = (MathNode) getChild(index);
				if (x < child.getX() + child.getWidth() / 2) {
					break;
				}
				index++;
			}
			setCaret(index);
			collapse();
		}
	}

	/** Moves the caret and deletes children while this box is selected */
	@Override
	public boolean handleKey(KeyEvent e) {
		if (!isSelected()) {
			return super.handleKey(e);
		}
		boolean shift = (e.getModifiers() & KeyEvent.SHIFT_MASK) != 0;
		int anchor = hasSelection() ? (caret == start ? end : start) : caret;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_LEFT:
			if (caret == 0) {
				return false;
			}
			setCaret(caret - 1);
			break;
		case KeyEvent.VK_RIGHT:
			if (caret == size()) {
				return false;
			}
			setCaret(caret + 1);
			break;
		case KeyEvent.VK_HOME:
			placeCaretAtStart();
			break;
		case KeyEvent.VK_END:
			placeCaretAtEnd();
			break;
		case KeyEvent.VK_BACK_SPACE:
			if (hasSelection()) {
				deleteSelectionInternal();
			}
			else if (caret > 0) {
				deleteRange(caret - 1, 1);
			}
			return true;
		case KeyEvent.VK_DELETE:
			if (hasSelection()) {
				deleteSelectionInternal();
			}
			else if (caret < size()) {
				deleteRange(caret, 1);
			}
			return true;
		default:
			// A typed character goes in at the caret, as the sheet leaves it to its rows
			String symbol = KeyboardManager.keyToSymbol(e);
			return KeyboardManager.isInsertable(e) && symbol != null && insertText(symbol);
		}
		if (shift) {
			start = Math.min(anchor, caret);
			end = Math.max(anchor, caret);
		}
		else {
			collapse();
		}
		return true;
	}

	/** Passes a typed or released key on to the nodes, as handleKeyRelease does */
	public boolean forwardKey(KeyEvent e) {
		return handleKeyRelease(e);
	}

	/** Inserts the text at the caret of the selected box; a known symbol name becomes that symbol */
	public boolean pasteText(String text) {
		return insertText(text);
	}

	/** Caret position nearest to x: the number of children whose middle lies left of x */
	public int positionAt(int x) {
		int index = 0;
		while (index < size()) {
			MathNode child = (MathNode) getChild(index);
			if (x < child.getX() + child.getWidth() / 2) {
				break;
			}
			index++;
		}
		return index;
	}

	/** The selected box of this tree: this box, or the first selected box below it */
	private BoxNode activeBox() {
		if (isSelected()) {
			return this;
		}
		MathNode selected = findSelectedDeep(true);
		return selected instanceof BoxNode ? (BoxNode) selected : null;
	}

	/** Extends the selected range of the active box from its anchor to the child under x */
	public void extendSelection(int x, int y) {
		BoxNode box = activeBox();
		if (box == null) {
			return;
		}
		if (box != this) {
			box.extendSelection(x, y);
			return;
		}
		int anchor = hasSelection() ? (caret == start ? end : start) : caret;
		int position = positionAt(x);
		start = Math.min(anchor, position);
		end = Math.max(anchor, position);
		caret = position;
	}

	/** Inserts the children of the pasted lines (boxes) at the caret of the active box */
	public void pasteDocument(ObjectList lines) {
		BoxNode box = activeBox();
		if (box == null) {
			return;
		}
		if (box.hasSelection()) {
			box.deleteSelectionInternal();
		}
		for (int i = 0; i < lines.size(); i++) {
			BoxNode line = (BoxNode) lines.get(i);
			while (line.size() > 0) {
				MathNode child = (MathNode) line.getChild(0);
				line.removeRange(0, 1);
				box.insertChild(child, box.caret);
				box.caret++;
			}
		}
		box.collapse();
	}

	/** The LaTeX text of the selected children of the active box, as a one-entry list */
	public ObjectList copySelection() {
		ObjectList selection = new ObjectList();
		BoxNode box = activeBox();
		if (box == null || !box.hasSelection()) {
			return selection;
		}
		BoxNode copy = new BoxNode(getResources(), getContext(), getListener());
		for (int i = Math.min(box.start, box.end); i < Math.max(box.start, box.end); i++) {
			copy.addChild(((MathNode) box.getChild(i)).copy());
		}
		selection.add(LatexConverter.toLatex(copy));
		return selection;
	}

	/** Copies the selected children of the active box, then deletes them */
	public ObjectList cutSelection() {
		ObjectList selection = copySelection();
		BoxNode box = activeBox();
		if (box != null && box.hasSelection()) {
			box.deleteSelectionInternal();
		}
		return selection;
	}

	/** True when the active box has selected children */
	public boolean canCopy() {
		BoxNode box = activeBox();
		return box != null && box.hasSelection();
	}

	private int clamp(int index) {
		return Math.max(0, Math.min(index, size()));
	}

	/** Position of an index after count children from index on were removed */
	private static int shift(int position, int index, int count) {
		if (position <= index) {
			return position;
		}
		return Math.max(index, position - count);
	}
}
