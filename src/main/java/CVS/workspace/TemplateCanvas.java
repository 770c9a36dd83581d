package CVS.workspace;

import CVS.ComponentsV2.ComponentPanel;
import CVS.i18n.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * The editing area of the TemplateEditor. Areas (FrameTemplate) and their dividing lines are kept
 * in template coordinates, percents of the canvas size. Horizontal lines are the primary lines,
 * vertical lines the secondary ones. Every edit is recorded as a group of undo actions.
 */
class TemplateCanvas extends ComponentPanel {

	/**
	 * The smallest width or height, in percent, an area may get by splitting or dragging.
	 */
	static final double MIN_SIZE = 5;

	/**
	 * The type of an area that has no content yet.
	 */
	static final String EMPTY = "Empty";

	final TemplateEditor editor;

	/**
	 * The horizontal lines.
	 */
	final List<Line2D> primaryLines = new ArrayList<Line2D>();

	/**
	 * The vertical lines.
	 */
	final List<Line2D> secondaryLines = new ArrayList<Line2D>();

	/**
	 * The areas of the template; the undo actions name the same list both ways.
	 */
	final List<FrameTemplate> frames = new ArrayList<FrameTemplate>();
	final List<FrameTemplate> shapes = frames;

	/**
	 * The selected area, or null.
	 */
	FrameTemplate selected;

	/**
	 * Set when the editor refused to accept areas without type; they are then painted marked.
	 */
	private boolean showUnassigned;

	private final Vector<UndoStack> undoList = new Vector<UndoStack>();
	private final Vector<UndoStack> redoList = new Vector<UndoStack>();

	TemplateCanvas(TemplateEditor editor) {
		super();
		this.editor = Objects.requireNonNull( editor );
		int width = editor.font.getSize() * 400 / 12;
		int height = editor.font.getSize() * 300 / 12;
		Dimension size = new Dimension( width, height );
		setPreferredSize( size );
		setMinimumSize( size );
		setBackground( Color.white );
		setOpaque( true );
		frames.add( new FrameTemplate( EMPTY, 0, 0, 100, 100 ) );
		selected = frames.get( 0 );
	}

	// --- template in and out

	/**
	 * Replaces the content with copies of the template's areas and lines, and forgets the undo
	 * history.
	 */
	void loadTemplate(WorkspaceTemplate template) {
		frames.clear();
		primaryLines.clear();
		secondaryLines.clear();
		for ( Object o : template.getFrames() ) {
			FrameTemplate frame = (FrameTemplate) o;
			FrameTemplate copy = (FrameTemplate) frame.clone();
			copy.setId( frame.getId() );
			frames.add( copy );
		}
		for ( Object o : template.getHorizontalLines() )
			primaryLines.add( copyLine( (Line2D) o ) );
		for ( Object o : template.getVerticalLines() )
			secondaryLines.add( copyLine( (Line2D) o ) );
		if ( frames.isEmpty() )
			frames.add( new FrameTemplate( EMPTY, 0, 0, 100, 100 ) );
		selected = frames.get( 0 );
		undoList.clear();
		redoList.clear();
		updateButtons();
		repaint();
	}

	ArrayList getFrames() {
		return new ArrayList( frames );
	}

	ArrayList getHorizontalLines() {
		return new ArrayList( primaryLines );
	}

	ArrayList getVerticalLines() {
		return new ArrayList( secondaryLines );
	}

	/**
	 * Returns true when an area has no frame type yet; the areas are then marked on the canvas.
	 */
	boolean hasUnassignedAreas() {
		for ( FrameTemplate frame : frames ) {
			if ( isUnassigned( frame ) ) {
				showUnassigned = true;
				repaint();
				return true;
			}
		}
		return false;
	}

	private static boolean isUnassigned(FrameTemplate frame) {
		return frame.getType() == null || frame.getType().equals( EMPTY );
	}

	// --- editing commands

	/**
	 * Clears the layout back to one empty area and drops the marks of unassigned areas.
	 */
	void dismissWarning() {
		showUnassigned = false;
		UndoStack group = new UndoStack( editor );
		for ( FrameTemplate frame : new ArrayList<FrameTemplate>( frames ) )
			perform( group, new RemoveFrameChange( editor, frame ) );
		for ( Line2D line : new ArrayList<Line2D>( primaryLines ) )
			perform( group, new RemoveLineChange( editor, line, true ) );
		for ( Line2D line : new ArrayList<Line2D>( secondaryLines ) )
			perform( group, new RemoveLineChange( editor, line, false ) );
		FrameTemplate whole = new FrameTemplate( EMPTY, 0, 0, 100, 100 );
		perform( group, new AddShapeAction( editor, whole ) );
		selected = whole;
		pushUndo( group );
	}

	/**
	 * Splits the selected area in two halves, one above the other.
	 */
	void addHorizontalLine() {
		FrameTemplate frame = getTarget();
		if ( frame == null || frame.getHeight() < 2 * MIN_SIZE )
			return;
		Rectangle2D.Double old = frame.toRectangle();
		double half = old.height / 2;
		UndoStack group = new UndoStack( editor );
		perform( group, new ResizeShapeAction( editor, frame, old, new Rectangle2D.Double( old.x,
			old.y, old.width, half ) ) );
		perform( group, new AddShapeAction( editor, new FrameTemplate( EMPTY, old.x, old.y
			+ half, old.width, old.height - half ) ) );
		perform( group, new AddLineAction( editor, new Line2D.Double( old.x, old.y + half, old.x
			+ old.width, old.y + half ), true ) );
		pushUndo( group );
	}

	/**
	 * Splits the selected area in two halves, side by side.
	 */
	void addVerticalLine() {
		FrameTemplate frame = getTarget();
		if ( frame == null || frame.getWidth() < 2 * MIN_SIZE )
			return;
		Rectangle2D.Double old = frame.toRectangle();
		double half = old.width / 2;
		UndoStack group = new UndoStack( editor );
		perform( group, new ResizeShapeAction( editor, frame, old, new Rectangle2D.Double( old.x,
			old.y, half, old.height ) ) );
		perform( group, new AddShapeAction( editor, new FrameTemplate( EMPTY, old.x + half,
			old.y, old.width - half, old.height ) ) );
		perform( group, new AddLineAction( editor, new Line2D.Double( old.x + half, old.y, old.x
			+ half, old.y + old.height ), false ) );
		pushUndo( group );
	}

	/**
	 * Removes the selected area: the areas along one of its sides that cover that side exactly
	 * grow over it, the lines on that side go and the lines ending there are drawn through.
	 */
	void removeSelectedRectangle() {
		FrameTemplate frame = selected;
		if ( frame == null || frames.size() < 2 )
			return;
		// right, left, below, above
		for ( int side = 0; side < 4; side++ ) {
			UndoStack group = mergeSide( frame, side );
			if ( group != null ) {
				selected = null;
				pushUndo( group );
				return;
			}
		}
	}

	/**
	 * Builds and performs the merge of the frame into its neighbours on one side, or returns null
	 * when the neighbours there do not cover the side exactly.
	 */
	private UndoStack mergeSide(FrameTemplate frame, int side) {
		boolean vertical = side < 2;
		double x = frame.getX(), y = frame.getY(), w = frame.getWidth(), h = frame.getHeight();
		// the edge the neighbours share, and the far edge they grow to
		double edge = side == 0 ? x + w : side == 1 ? x : side == 2 ? y + h : y;
		double far = side == 0 ? x : side == 1 ? x + w : side == 2 ? y : y + h;
		double from = vertical ? y : x;
		double to = vertical ? y + h : x + w;

		List<FrameTemplate> neighbours = new ArrayList<FrameTemplate>();
		double covered = 0;
		for ( FrameTemplate other : frames ) {
			if ( other == frame )
				continue;
			double near = vertical ? ( side == 0 ? other.getX() : other.getX() + other.getWidth() )
				: ( side == 2 ? other.getY() : other.getY() + other.getHeight() );
			if ( TemplateEditor.compareRounded( near, edge ) != 0 )
				continue;
			double start = vertical ? other.getY() : other.getX();
			double end = start + ( vertical ? other.getHeight() : other.getWidth() );
			if ( TemplateEditor.compareRounded( end, from ) <= 0
				|| TemplateEditor.compareRounded( start, to ) >= 0 )
				continue;
			if ( TemplateEditor.compareRounded( start, from ) < 0
				|| TemplateEditor.compareRounded( end, to ) > 0 )
				return null;
			neighbours.add( other );
			covered += end - start;
		}
		if ( neighbours.isEmpty() || TemplateEditor.compareRounded( covered, to - from ) != 0 )
			return null;

		// the lines on the shared edge must lie within the side
		List<Line2D> edgeLines = vertical ? secondaryLines : primaryLines;
		List<Line2D> toRemove = new ArrayList<Line2D>();
		for ( Line2D line : edgeLines ) {
			double pos = vertical ? line.getX1() : line.getY1();
			if ( TemplateEditor.compareRounded( pos, edge ) != 0 )
				continue;
			double start = vertical ? Math.min( line.getY1(), line.getY2() ) : Math.min( line
				.getX1(), line.getX2() );
			double end = vertical ? Math.max( line.getY1(), line.getY2() ) : Math.max( line
				.getX1(), line.getX2() );
			if ( TemplateEditor.compareRounded( end, from ) <= 0
				|| TemplateEditor.compareRounded( start, to ) >= 0 )
				continue;
			if ( TemplateEditor.compareRounded( start, from ) < 0
				|| TemplateEditor.compareRounded( end, to ) > 0 )
				return null;
			toRemove.add( line );
		}

		UndoStack group = new UndoStack( editor );
		perform( group, new RemoveFrameChange( editor, frame ) );
		for ( FrameTemplate other : neighbours ) {
			Rectangle2D.Double old = other.toRectangle();
			Rectangle2D.Double grown = (Rectangle2D.Double) old.clone();
			if ( side == 0 ) {
				grown.width += grown.x - far;
				grown.x = far;
			} else if ( side == 1 )
				grown.width = far - grown.x;
			else if ( side == 2 ) {
				grown.height += grown.y - far;
				grown.y = far;
			} else
				grown.height = far - grown.y;
			perform( group, new ResizeShapeAction( editor, other, old, grown ) );
		}
		for ( Line2D line : toRemove )
			perform( group, new RemoveLineChange( editor, line, !vertical ) );
		// lines between the neighbours that end on the shared edge are drawn through to the far edge
		for ( Line2D line : vertical ? primaryLines : secondaryLines ) {
			double pos = vertical ? line.getY1() : line.getX1();
			if ( TemplateEditor.compareRounded( pos, from ) <= 0
				|| TemplateEditor.compareRounded( pos, to ) >= 0 )
				continue;
			Line2D moved = copyLine( line );
			if ( vertical ) {
				if ( TemplateEditor.compareRounded( line.getX1(), edge ) == 0 )
					moved.setLine( far, line.getY1(), line.getX2(), line.getY2() );
				else if ( TemplateEditor.compareRounded( line.getX2(), edge ) == 0 )
					moved.setLine( line.getX1(), line.getY1(), far, line.getY2() );
				else
					continue;
			} else {
				if ( TemplateEditor.compareRounded( line.getY1(), edge ) == 0 )
					moved.setLine( line.getX1(), far, line.getX2(), line.getY2() );
				else if ( TemplateEditor.compareRounded( line.getY2(), edge ) == 0 )
					moved.setLine( line.getX1(), line.getY1(), line.getX2(), far );
				else
					continue;
			}
			perform( group, new LineMoveAction( editor, line, moved ) );
		}
		return group;
	}

	/**
	 * Asks for the frame type of the selected area.
	 */
	void setContentType() {
		FrameTemplate frame = selected;
		if ( frame == null || !editor.allowTypeSelection )
			return;
		String type = frame.getType() == null ? EMPTY : frame.getType();
		NewFrameDialog3 dlg = new NewFrameDialog3( editor, type, frame.getToBeLoaded() );
		dlg.showPopupTitled( this, Messages.getMessage( "General", "Change Type" ), true );
		if ( dlg.isConfirmed() ) {
			UndoStack group = new UndoStack( editor );
			perform( group, new SwapFrameStateChange( editor, frame, frame.getType(), dlg
				.getFrameType(), frame.getToBeLoaded(), dlg.getSelection() ) );
			pushUndo( group );
		}
		dlg.destroy();
	}

	// --- undo and redo

	void undo() {
		if ( undoList.isEmpty() )
			return;
		UndoStack group = undoList.remove( undoList.size() - 1 );
		redoList.add( group.snapshot() );
		afterChange();
	}

	void redo() {
		if ( redoList.isEmpty() )
			return;
		UndoStack group = redoList.remove( redoList.size() - 1 );
		undoList.add( group.snapshot() );
		afterChange();
	}

	/**
	 * Records a group of actions that undo the last edit; a new edit drops what could be redone.
	 */
	void pushUndo(UndoStack group) {
		if ( group.changes.isEmpty() )
			return;
		undoList.add( group );
		redoList.clear();
		afterChange();
	}

	/**
	 * Performs the action and records its inverse, taken before the action runs.
	 */
	private static void perform(UndoStack group, UndoAction action) {
		group.changes.add( action.inverse() );
		action.apply();
	}

	private void afterChange() {
		if ( selected != null && !frames.contains( selected ) )
			selected = null;
		updateButtons();
		repaint();
	}

	private void updateButtons() {
		if ( editor.undoButton != null )
			editor.undoButton.setEnabled( !undoList.isEmpty() );
		if ( editor.redoButton != null )
			editor.redoButton.setEnabled( !redoList.isEmpty() );
	}

	// --- hit tests, used by the mouse handlers

	/**
	 * The selected area, or the only one when none is selected.
	 */
	private FrameTemplate getTarget() {
		if ( selected == null && frames.size() == 1 )
			selected = frames.get( 0 );
		return selected;
	}

	/**
	 * Selects the area under the point (in pixels); returns it, or null.
	 */
	FrameTemplate selectAt(int px, int py) {
		selected = frameAt( toX( px ), toY( py ) );
		repaint();
		return selected;
	}

	FrameTemplate frameAt(double x, double y) {
		for ( FrameTemplate frame : frames ) {
			if ( x >= frame.getX() && x <= frame.getX() + frame.getWidth() && y >= frame.getY()
				&& y <= frame.getY() + frame.getHeight() )
				return frame;
		}
		return null;
	}

	/**
	 * The line within a few pixels of the point, or null. The border of the template has no lines.
	 */
	Line2D lineAt(int px, int py) {
		for ( Line2D line : primaryLines ) {
			if ( Math.abs( toPixelY( line.getY1() ) - py ) <= 3 && px >= toPixelX( Math.min( line
				.getX1(), line.getX2() ) ) && px <= toPixelX( Math.max( line.getX1(), line.getX2() ) ) )
				return line;
		}
		for ( Line2D line : secondaryLines ) {
			if ( Math.abs( toPixelX( line.getX1() ) - px ) <= 3 && py >= toPixelY( Math.min( line
				.getY1(), line.getY2() ) ) && py <= toPixelY( Math.max( line.getY1(), line.getY2() ) ) )
				return line;
		}
		return null;
	}

	boolean isHorizontal(Line2D line) {
		return primaryLines.contains( line );
	}

	/**
	 * The lines across the given one that end on it.
	 */
	List<Line2D> linesEndingOn(Line2D line) {
		List<Line2D> result = new ArrayList<Line2D>();
		boolean horizontal = isHorizontal( line );
		for ( Line2D other : horizontal ? secondaryLines : primaryLines ) {
			double cross = horizontal ? other.getX1() : other.getY1();
			double start = horizontal ? Math.min( line.getX1(), line.getX2() ) : Math.min( line
				.getY1(), line.getY2() );
			double end = horizontal ? Math.max( line.getX1(), line.getX2() ) : Math.max( line
				.getY1(), line.getY2() );
			if ( TemplateEditor.compareRounded( cross, start ) < 0
				|| TemplateEditor.compareRounded( cross, end ) > 0 )
				continue;
			double pos = horizontal ? line.getY1() : line.getX1();
			double a = horizontal ? other.getY1() : other.getX1();
			double b = horizontal ? other.getY2() : other.getX2();
			if ( TemplateEditor.compareRounded( a, pos ) == 0
				|| TemplateEditor.compareRounded( b, pos ) == 0 )
				result.add( other );
		}
		return result;
	}

	double toX(int px) {
		return getWidth() == 0 ? 0 : px * 100d / getWidth();
	}

	double toY(int py) {
		return getHeight() == 0 ? 0 : py * 100d / getHeight();
	}

	int toPixelX(double x) {
		return (int) Math.round( x * getWidth() / 100 );
	}

	int toPixelY(double y) {
		return (int) Math.round( y * getHeight() / 100 );
	}

	static Line2D copyLine(Line2D line) {
		return new Line2D.Double( line.getX1(), line.getY1(), line.getX2(), line.getY2() );
	}

	// --- painting

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent( g );
		Graphics2D g2 = (Graphics2D) g;
		g2.setFont( editor.font );
		FontMetrics fm = g2.getFontMetrics();
		for ( FrameTemplate frame : frames ) {
			int x = toPixelX( frame.getX() );
			int y = toPixelY( frame.getY() );
			int w = toPixelX( frame.getX() + frame.getWidth() ) - x;
			int h = toPixelY( frame.getY() + frame.getHeight() ) - y;
			if ( frame == selected )
				g2.setColor( new Color( 200, 220, 255 ) );
			else if ( showUnassigned && isUnassigned( frame ) )
				g2.setColor( new Color( 255, 210, 210 ) );
			else
				g2.setColor( new Color( 255, 255, 234 ) );
			g2.fillRect( x, y, w, h );
			g2.setColor( Color.gray );
			g2.drawRect( x, y, w - 1, h - 1 );
			String label = frame.getToBeLoaded() != null && frame.getToBeLoaded().label != null
				? frame.getToBeLoaded().label : frame.getType();
			if ( label != null && !label.equals( EMPTY ) ) {
				g2.setColor( Color.black );
				int tw = fm.stringWidth( label );
				g2.drawString( label, x + Math.max( 2, ( w - tw ) / 2 ), y + ( h + fm.getAscent() ) / 2 );
			}
		}
		g2.setColor( Color.darkGray );
		g2.setStroke( new BasicStroke( 2 ) );
		for ( Line2D line : primaryLines )
			g2.drawLine( toPixelX( line.getX1() ), toPixelY( line.getY1() ), toPixelX( line.getX2() ),
				toPixelY( line.getY2() ) );
		for ( Line2D line : secondaryLines )
			g2.drawLine( toPixelX( line.getX1() ), toPixelY( line.getY1() ), toPixelX( line.getX2() ),
				toPixelY( line.getY2() ) );
		g2.setStroke( new BasicStroke( 1 ) );
		g2.drawRect( 0, 0, getWidth() - 1, getHeight() - 1 );
	}
}
