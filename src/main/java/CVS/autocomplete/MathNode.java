package CVS.autocomplete;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectListView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

/**
 * Base of the math tree. Child loops cast every getChild(i) to MathNode without a check, so only
 * MathNode children are expected. Style, font and color set on a node are pushed down its whole
 * subtree.
 */
abstract class MathNode extends ComponentGroup {

	/** Default size of the component, copied together with the node */
	private Dimension defaultSize;

	/** Flag indicating selection, used when component should not be visible */
	private boolean selected;

	/** Font used for drawing text of the component and his children */
	private Font font;

	/** Color used for drawing component and his children */
	private Color color;

	/** Font metrics provider responsible for text measurements */
	private FontMetricsProvider context;

	/** Visual resources for drawing math comonents */
	private MathContext editorContext;

	/** Model to higlight currently edited node */
	private HighlightBox editorModel;

	/** Flag indicating that math notation should displayed as in formulas */
	private boolean displayStyle;

    private ColorScheme style ;

	/**
	 * Constructor
	 * 
	 * @param editorContext
	 * @param context
	 * @param editorModel
	 */
	public MathNode(MathContext editorContext, FontMetricsProvider context,
			HighlightBox editorModel) {
		super();
		this.editorContext = editorContext;
		this.context = context;
		this.editorModel = editorModel;
		// Each node owns its own Dimension. setDefaultSize changes it in place, so callers of
		// getDefaultSize see later changes, and copyWith copies the numbers rather than the
		// object.
		this.defaultSize = new Dimension(10, 10);
		this.selected = false;
		this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		this.color = Color.BLACK;
	}

	/**
	 * Returns false, usually it is overriden by sub classes
	 */
	@Override
	public boolean isVisible() {
		// Math components for default are invisible and are controlled by their
		// parents
		return false;
	}

	/**
	 * Returns true if component is selected
	 */
	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * Sets flag indicating that component should display his selection
	 * highlights.
	 * 
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		// The flag is only stored while isVisible() is true. Here that is always false, so
		// setSelected(true) has no effect unless a subclass reports itself visible. clearSelection
		// writes the field directly and is not limited this way.
		if (isVisible()) {
			this.selected = selected;
		}
	}

	/**
	 * Clears selection of this component and his children
	 */
	public void clearSelection() {
		this.selected = false;
		for (int i = 0; i < this.size(); i++) {
			((MathNode) getChild(i)).clearSelection();
		}
	}

	/**
	 * Returns first selected child
	 * 
	 * @return
	 */
	public MathNode findSelected() {
		return findSelectedDeep(false);
	}

	/**
	 * Returns first selected child
	 * 
	 * @param deep -
	 *            flag indicating whether search should be done through all
	 *            children
	 */
	public MathNode findSelectedDeep(boolean deep) {
		// Depth-first, children in order. A selected child is returned before its own descendants
		// are searched. Returns null when there are no children or nothing is selected.
		for (int i = 0; i < this.size(); i++) {
			MathNode child = ((MathNode) getChild(i));
			if (child.isSelected()) {
				return child;
			}
			else if (deep) {
				MathNode selected = child.findSelectedDeep(deep);
				if (selected != null) {
					return selected;
				}
			}
		}		
		return null;
	}

	/**
	 * Returns default component size
	 */
	public Dimension getDefaultSize() {
		return this.defaultSize;
	}

	/**
	 * Sets default component size
	 */
	public void setDefaultSize(int width, int height) {
		this.defaultSize.setSize(width, height);
	}

	/**
	 * Sets font
	 * 
	 * @param font
	 */
	public void setFont(Font font) {
		this.font = font;
		for (int i = 0; i < this.size(); i++) {
			((MathNode) getChild(i)).setFont(font);
		}
	}

	/**
	 * Returns font
	 */
	public Font getFont() {
		return this.font;
	}

	/** Sets component style */
	public void setStyle (ColorScheme style) {
        // Recursion stops at the first node that already holds an equal style, so its subtree is
        // assumed to hold it too.
        if (this.style!=null && this.style.equals(style))
            // already set no refresh needed
            return;
        this.style = style ;
        for (int i = 0; i < this.size(); i++) {
            ((MathNode) getChild(i)).setStyle(style);
        }
    }
	
	/** Returns style of component */
	public ColorScheme getStyle () {
        // Falls back to the light theme while no style has been assigned; the field itself stays
        // null.
        return (style!=null?style:ColorScheme.lightTheme) ;
    }
	
	/** Returns the color */
	public Color getColor() {
		return this.color;
	}

	/** Sets the color */
	public void setColor(Color color) {
		// Stops early in the same way as setStyle when the color is unchanged.
		if (this.color!=null && this.color.equals(color))
				// already set no refresh needed
				return;
				this.color = color;
		for (int i = 0; i < this.size(); i++) {
			((MathNode) getChild(i)).setColor(color);
		}
	}

	public void refresh() {
		for (int i = 0; i < this.size(); i++) {
			((MathNode) getChild(i)).refresh();
		}
	}

	/**
	 * Returns font metrics provider
	 */
	public FontMetricsProvider getContext() {
		return this.context;
	}

	/**
	 * Returns default resources for math components
	 * 
	 * @return
	 */
	public MathContext getResources() {
		return this.editorContext;
	}

	/**
	 * Display of math formula during editing
	 */
	public void layout(Graphics graphics) {
		layoutChildren(graphics);
	}

	/**
	 * Layouts children of this node
	 * 
	 * @param g
	 */
	protected void layoutChildren(Graphics graphics) {
		for (int i = 0; i < this.size(); i++) {
			((MathNode) getChild(i)).layout(graphics);
		}
	}

	public void position(Graphics g) {
		positionChildren(g);
	}

	/**
	 * Positions children of this node
	 * 
	 * @param g
	 */
	protected void positionChildren(Graphics g) {
		for (int i = 0; i < this.size(); i++) {
			((MathNode) getChild(i)).position(g);
		}
	}

	/**
	 * Handles mouse events
	 * 
	 * @param x
	 * @param y
	 */
	public void handleMouse(int x, int y) {
		// Children handle the point first. Bounds tests are strict, so a point exactly on an edge
		// counts as outside. WrapperNode children and invisible children never block selection of
		// this node.
		boolean childIsSelected = false;
		for (int i = 0; i < this.size(); i++) {
			MathNode child = (MathNode) getChild(i);
			child.handleMouse(x, y);
			if (!(child instanceof ComponentNode)) {
				if (child.isVisible()) {
					if (x > child.getX() && x < child.getX() + child.getWidth()) {
						if (y > child.getY()
								&& y < child.getY() + child.getHeight()) {
							childIsSelected = true;
							getListener().setHighlighted(true);
						}
					}
				}
			}
		}
		boolean isSelected = false;
		if (x > this.getX() && x < this.getX() + this.getWidth()) {
			if (y > this.getY() && y < this.getY() + this.getHeight()) {
				if (!childIsSelected) {
					isSelected = true;
				}
			}
		}
		// This node ends up selected only if the point is inside it and no counted child contains
		// it, so the innermost hit wins.
		setSelected(isSelected);
	}

	/**
	 * Handles keyboard input
	 */
	public boolean handleKey(KeyEvent e) {
		// A selected node neither handles nor forwards keys. Otherwise the first child that
		// returns true ends the search.
		if (!isSelected()) {
			for (int i = 0; i < this.size(); i++) {
				if (((MathNode) getChild(i)).handleKey(e)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Handles keyboard input
	 */
	public boolean handleKeyRelease(KeyEvent e) {
		if (!isSelected()) {
			for (int i = 0; i < this.size(); i++) {
				if (((MathNode) getChild(i)).handleKeyRelease(e)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Handles text insertion on this node
	 * 
	 * @param expr
	 */
	public void setInput(String expr) {
		if (!isSelected()) {
			for (int i = 0; i < this.size(); i++) {
				((MathNode) getChild(i)).setInput(expr);
			}
		}
	}

	/**
	 * Handles text insertion on this node
	 * 
	 * @param expr
	 */
	public boolean insertText(String expr) {
		boolean result = false;
		// Unlike handleKey, every child is offered the text. The result is true if any child
		// accepted it.
		if (!isSelected()) {
			for (int i = 0; i < this.size(); i++) {
				boolean added = ((MathNode) getChild(i)).insertText(expr);
				if (added) {
					result = added;
				}
			}
		}
		return result;
	}

	/**
	 * Assigns font to child
	 */
	@Override
	public void addChild(ChartComponent d) {
		// Style and font are assigned before the child is attached, so it is already styled when
		// the group receives it.
		if (d instanceof MathNode) {
			MathNode child = (MathNode) d;
			child.setStyle(getStyle());
			child.setFont(getFont());
		}
        super.addChild(d);
	}

	/**
	 * Assigns font to children
	 */
	@Override
	public void addChildren(ObjectListView c) {
		for (int i = 0; i < c.size(); i++) {
			Object item = c.get(i);
			if (item instanceof MathNode ) {
				MathNode child = (MathNode) item;
				child.setStyle(getStyle());
				child.setFont(getFont());
			}
		}
		super.addChildren(c);
	}

	/**
	 * Assigns font to child
	 */
	@Override
	public void insertChild(ChartComponent d, int index) {
		if (d instanceof MathNode ) {
            MathNode child = (MathNode) d;
			child.setStyle(getStyle());
			child.setFont(getFont());
		}
		super.insertChild(d, index);
	}

	/**
	 * Assigns font to children
	 */
	@Override
	public void insertChildren(ObjectListView c, int index) {
		for (int i = 0; i < c.size(); i++) {
			Object item = c.get(i);
			if (item instanceof MathNode) {
				MathNode child = (MathNode) item;
				child.setStyle(getStyle());
				child.setFont(getFont());
			}
		}
		super.insertChildren(c, index);
	}

	/**
	 * Fills rectanlge reperesentating component bounds
	 */
	public void fillBox(Graphics g, Color color) {
		g.setColor(color);
		GlyphPainter.drawDashedBox(g, this.getX(), this.getY(), this.getWidth(),
				this.getHeight());
	}

	/**
	 * Returns true if this node is class of expressions made of more than one
	 * sub component For default returns false, can be overriden
	 * 
	 * @return
	 */
	public boolean isComposite() {
		return false;
	}

	/**
	 * Returns true if one of the children is selected
	 * 
	 * @return
	 */
	public boolean hasSelectedChild() {
		for (int i = 0; i < this.size(); i++) {
			if (((MathNode) getChild(i)).isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns index of first selected element
	 * 
	 * @return -1 if non is selected
	 */
	public int selectedIndex() {
		for (int i = 0; i < this.size(); i++) {
			if (((MathNode) getChild(i)).isSelected()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Selects next element in this composite node or does nothing when it was
	 * last element
	 * 
	 * @return
	 */
	public boolean selectNext() {
		if (!isComposite()) {
			return false;
		}
		MathNode sibling1 = null, sibling2 = null;
		for (int i = 0; i < this.size(); i++) {
			sibling1 = (MathNode) getChild(i);
			sibling2 = sibling1.findSelectedDeep(true);
			if (sibling1.isSelected() || sibling2 != null) {
				// The null check covers moving past the last child. The selection only moves when
				// the next node differs from the current one.
				MathNode next = (MathNode) getChild(i + 1);
				if (next == null) {
					break;
				}
				else if (next != sibling1) {
					next.setSelected(true);
					sibling1.setSelected(false);
					if (sibling2 != null) {
						sibling2.setSelected(false);
					}
					return true;
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Selects previous element in this composite node or does nothing when it
	 * was first element
	 * 
	 * @return True if selected or false if already at first node
	 */
	public boolean selectPrevious() {
		if (!isComposite()) {
			return false;
		}
		MathNode sibling1 = null, sibling2 = null;
		for (int i = 0; i < this.size(); i++) {
			sibling1 = (MathNode) getChild(i);
			sibling2 = sibling1.findSelectedDeep(true);
			if (sibling1.isSelected() || sibling2 != null) {
				// Mirror of selectNext; the null check covers the first child, where i - 1 is -1.
				MathNode previous = (MathNode) getChild(i - 1);
				if (previous == null) {
					break;
				}
				else if (previous != sibling1) {
					previous.setSelected(true);
					sibling1.setSelected(false);
					if (sibling2 != null) {
						sibling2.setSelected(false);
					}
					return true;
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Parses text into component
	 * 
	 * @param expr
	 */
	abstract public void parseText(String expr);

	/**
	 * Returns string with expression represented by this node
	 * 
	 * @return
	 */
	abstract public String toExpressionString();

	/**
	 * Returns operator name
	 * 
	 * @return
	 */
	abstract public String getOperatorName();

	/**
	 * Returns offset of baseline from upper edge of component
	 * 
	 * @return
	 */
	public int getBaseline() {
		// Half the height, rounded down; for example, a height of 21 gives 10.
		return getBounds().height >> 1;
	}

	/**
	 * Returns a copy of Math Tree including modifications of items
	 */
	public MathNode copy() {
		return copyWith(getResources(), getContext(), editorModel);
	}

	/**
	 * Returns a copy of Math Tree including modifications of items
	 */
	public MathNode copyWith(MathContext resources,
			FontMetricsProvider context, HighlightBox listener) {
		// MathParser builds a fresh node from the operator name. Its default children are then
		// dropped by removeAll and replaced by recursive copies, so the copy follows this tree
		// rather than the constructor's defaults. Style and font are set first so that addChild
		// passes them on to the copied children.
		MathNode copy = MathParser.create(getOperatorName(), resources,
				context, listener);
		copy.setStyle(getStyle()) ;
		copy.setFont(getFont());
		copy.setDefaultSize(getDefaultSize().width, getDefaultSize().height);
		copy.setDisplayStyle(isDisplayStyle());
		// Selection goes through setSelected, so it is only kept where the copy's own rules allow
		// it.
		copy.setSelected(isSelected());
		copy.removeAll();
		for (int i = 0; i < this.size(); i++) {
			MathNode node = ((MathNode) getChild(i)).copyWith(resources, context,
					listener);
			copy.addChild(node);
		}
		// Both nodes come from the same operator name, so this node is cast to BoxNode as well.
		// The caret is set once the children are in, since BoxNode keeps it within size().
		if (copy instanceof BoxNode) {
			((BoxNode) copy).setCaret(((BoxNode) this).getCaret());
		}
		return copy;
	}

	/**
	 * Returns listener responsible for handling mouse input
	 */
	public HighlightBox getListener() {
		return this.editorModel;
	}

	/**
	 * Sets text drawing style for component
	 * 
	 * @param displayStyle
	 */
	public void setDisplayStyle(boolean displayStyle) {
		this.displayStyle = displayStyle;
	}


	/**
	 * Returns true if this component uses text style for drawing
	 * 
	 * @return
	 */
	public boolean isDisplayStyle() {
		return this.displayStyle;
	}

	/**
	 * Returns true if top component is drawn as a rational fraction
	 * @return
	 */
	public boolean isFraction() {
		// Only in display style, and only when the first two children are both division operators.
		if (!this.displayStyle) {
			return false;
		}
		if (this.size() > 1) {
			String left = ((MathNode) getChild(0)).getOperatorName();
			String right = ((MathNode) getChild(1)).getOperatorName();
			return (left.equals(MathSymbol.DIV.getKeyword()) && right
					.equals(MathSymbol.DIV.getKeyword()));
		}
		return false;
	}

	@Override
	public String toString() {
		return toExpressionString();
	}

}
