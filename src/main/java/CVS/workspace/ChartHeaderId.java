package CVS.workspace;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Mouse and motion handler of the template canvas: a press selects the area under the mouse, or
 * takes the line under it, which a drag then moves together with the areas along it. The move is
 * recorded for undo when the mouse is released.
 */
class ChartHeaderId extends MouseAdapter {

	final TemplateEditor editor;

	/**
	 * The dragged line, or null.
	 */
	private Line2D dragged;

	/**
	 * The lines across the dragged one that end on it, and the positions of all moved lines at the
	 * press.
	 */
	private List<Line2D> attached = new ArrayList<Line2D>();
	private Map<Line2D, Line2D> startLines = new IdentityHashMap<Line2D, Line2D>();

	/**
	 * The bounds of the areas at the press.
	 */
	private Map<FrameTemplate, Rectangle2D.Double> startBounds = new IdentityHashMap<FrameTemplate, Rectangle2D.Double>();

	ChartHeaderId(TemplateEditor editor) {
		this.editor = Objects.requireNonNull( editor );
	}

	@Override
	public void mousePressed(MouseEvent e) {
		TemplateCanvas canvas = editor.canvas;
		dragged = canvas.lineAt( e.getX(), e.getY() );
		startLines.clear();
		startBounds.clear();
		if ( dragged == null ) {
			canvas.selectAt( e.getX(), e.getY() );
			return;
		}
		attached = canvas.linesEndingOn( dragged );
		startLines.put( dragged, TemplateCanvas.copyLine( dragged ) );
		for ( Line2D line : attached )
			startLines.put( line, TemplateCanvas.copyLine( line ) );
		for ( FrameTemplate frame : canvas.frames )
			startBounds.put( frame, frame.toRectangle() );
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if ( dragged == null )
			return;
		TemplateCanvas canvas = editor.canvas;
		boolean horizontal = canvas.isHorizontal( dragged );
		double old = horizontal ? dragged.getY1() : dragged.getX1();
		double pos = horizontal ? canvas.toY( e.getY() ) : canvas.toX( e.getX() );

		// the areas on both sides keep their smallest size
		double min = 0, max = 100;
		for ( FrameTemplate frame : canvas.frames ) {
			if ( !alongLine( frame, horizontal ) )
				continue;
			double start = horizontal ? frame.getY() : frame.getX();
			double end = start + ( horizontal ? frame.getHeight() : frame.getWidth() );
			if ( TemplateEditor.compareRounded( end, old ) == 0 )
				min = Math.max( min, start + TemplateCanvas.MIN_SIZE );
			else if ( TemplateEditor.compareRounded( start, old ) == 0 )
				max = Math.min( max, end - TemplateCanvas.MIN_SIZE );
		}
		pos = Math.max( min, Math.min( max, pos ) );
		if ( TemplateEditor.compareRounded( pos, old ) == 0 )
			return;

		for ( FrameTemplate frame : canvas.frames ) {
			if ( horizontal )
				frame.resizeTop( dragged, pos );
			else
				frame.resizeLeft( dragged, pos );
		}
		for ( Line2D line : attached ) {
			if ( horizontal ) {
				if ( TemplateEditor.compareRounded( line.getY1(), old ) == 0 )
					line.setLine( line.getX1(), pos, line.getX2(), line.getY2() );
				else
					line.setLine( line.getX1(), line.getY1(), line.getX2(), pos );
			} else {
				if ( TemplateEditor.compareRounded( line.getX1(), old ) == 0 )
					line.setLine( pos, line.getY1(), line.getX2(), line.getY2() );
				else
					line.setLine( line.getX1(), line.getY1(), pos, line.getY2() );
			}
		}
		if ( horizontal )
			dragged.setLine( dragged.getX1(), pos, dragged.getX2(), pos );
		else
			dragged.setLine( pos, dragged.getY1(), pos, dragged.getY2() );
		canvas.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if ( dragged == null )
			return;
		UndoStack group = new UndoStack( editor );
		for ( Map.Entry<Line2D, Line2D> entry : startLines.entrySet() ) {
			if ( !entry.getKey().getP1().equals( entry.getValue().getP1() )
				|| !entry.getKey().getP2().equals( entry.getValue().getP2() ) )
				group.changes.add( new LineMoveAction( editor, entry.getKey(), entry.getValue() ) );
		}
		for ( Map.Entry<FrameTemplate, Rectangle2D.Double> entry : startBounds.entrySet() ) {
			Rectangle2D.Double now = entry.getKey().toRectangle();
			if ( !now.equals( entry.getValue() ) )
				group.changes.add( new ResizeShapeAction( editor, entry.getKey(), now, entry.getValue() ) );
		}
		dragged = null;
		startLines.clear();
		startBounds.clear();
		editor.canvas.pushUndo( group );
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		TemplateCanvas canvas = editor.canvas;
		Line2D line = canvas.lineAt( e.getX(), e.getY() );
		if ( line == null )
			canvas.setCursor( Cursor.getDefaultCursor() );
		else if ( canvas.isHorizontal( line ) )
			canvas.setCursor( Cursor.getPredefinedCursor( Cursor.N_RESIZE_CURSOR ) );
		else
			canvas.setCursor( Cursor.getPredefinedCursor( Cursor.E_RESIZE_CURSOR ) );
	}

	/**
	 * Returns true when the area lies within the extent of the dragged line.
	 */
	private boolean alongLine(FrameTemplate frame, boolean horizontal) {
		double start = horizontal ? Math.min( dragged.getX1(), dragged.getX2() ) : Math.min(
			dragged.getY1(), dragged.getY2() );
		double end = horizontal ? Math.max( dragged.getX1(), dragged.getX2() ) : Math.max(
			dragged.getY1(), dragged.getY2() );
		double fStart = horizontal ? frame.getX() : frame.getY();
		double fEnd = fStart + ( horizontal ? frame.getWidth() : frame.getHeight() );
		return TemplateEditor.compareRounded( fStart, start ) >= 0
			&& TemplateEditor.compareRounded( fEnd, end ) <= 0;
	}
}
