/*
 * Implements an editable, multi-row math sheet: a vertical stack of BoxNode rows, each one line of
 * math, drawn beside a gutter of 1-based line numbers. layout sizes the rows and the gutter,
 * position stacks the rows right of the gutter, and paintLines draws the rows and then the
 * numbers, so layout has to run before position and paint. A selection lives on two levels that
 * the key, mouse and delete code keep in step: the sheet's start and end row indices, and each
 * row's own start and end element range plus its caret. pointerAt stores the press point that
 * extendSelection later uses as the fixed anchor of a drag. Content moves in and out as plain text
 * lines (setText, getText), LaTeX (parseText, encode) or lists of rows (pasteDocument,
 * cutSelection, copySelection).
 */
package CVS.autocomplete;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.StringTokenizer;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.ComponentsV2.display.RenderingHintsCache;

/**
 * Every child is treated as a row: the code below casts children to MathNode and BoxNode, so only
 * rows such as those from createLine, LatexConverter.parseLines or pasted BoxNodes may be added.
 */
class MathSheet extends SplittableLayout {

	/**
	 * Pixel width of the line-number gutter, set in layout and read by position (row x offset) and
	 * paintLines (filled band), so it is stale until layout has run.
	 */
	private int gutterWidth;
	/**
	 * Point of the last pointerAt call; extendSelection treats it as the anchor of a drag
	 * selection, so a drag needs a pointerAt first.
	 */
	private int mouseX;
	private int mouseY;
	
	/**
	 * The sheet starts with one empty row, so a fresh sheet has a row for the caret and for
	 * setActive, which reads child 0.
	 */
	public MathSheet(MathContext resources, FontMetricsProvider context, HighlightBox listener)
//	------------------------------------------------------------------------------------------------------
	{
		super(resources, context, listener);
		addChild(createLine());
	}
	
	/**
	 * Rows added by the constructor, setText, Enter-on-first-row, pasting and deletion all come
	 * from here, so they share the same display-style flag.
	 */
	public BoxNode createLine()
//	------------------------------------------------------------------------------------------------------
	{
		BoxNode row = new BoxNode(getResources(), getContext(), getListener());
		row.setDisplayStyle(true);
		return row;
	}
	
	@Override
	public String getOperatorName()
//	------------------------------------------------------------------------------------------------------
	{
		return "math sheet";
	}
	
	@Override
	public void layout(Graphics graphics)
//	------------------------------------------------------------------------------------------------------
	{
		// Children are measured first so the heights and widths read below are current.
		layoutChildren(graphics);

		// Height starts with one spacing above the first row and each row adds its height plus one
		// spacing; with spacing 0 this is just the sum, e.g. rows of 20 and 30 give 50.
		int total = getSpacing();
		int maxWidth = 0;
		
		for (int idx = 0; idx < size(); ++idx)
		{
			MathNode child = (MathNode)getChild(idx);
			total += child.getHeight() + getSpacing();
			if (maxWidth < child.getWidth())
				maxWidth = child.getWidth();
		}

		// The gutter is sized for the row count, the largest number paintLines draws, plus 2
		// pixels; with 12 rows "12" is measured in the sheet font.
		String countText = String.valueOf(size());
		gutterWidth = getContext().measure(getFont()).stringWidth(countText) + 2;

		// Width is margin, widest row, margin and gutter; e.g. widest row 100 and gutter 16 give 5
		// + 100 + 5 + 16 = 126.
		setSize(getMarginX() + maxWidth + getMarginX() + gutterWidth, total);
	}
	
	@Override
	public void position(Graphics graphics)
//	------------------------------------------------------------------------------------------------------
	{
		// Rows are placed top to bottom with the same spacing as layout; x is margin plus gutter,
		// e.g. 5 + 16 = 21, and the rows get their locations before positionChildren lets them
		// place their own contents.
		int y = getY() + getSpacing();
		
		for (int idx = 0; idx < size(); ++idx)
		{
			MathNode child = (MathNode)getChild(idx);
			child.setLocation(getMarginX() + gutterWidth, y);
			y += child.getHeight() + getSpacing();
		}
		positionChildren(graphics);
	}
	
	/**
	 * Only true has an effect, marking the first row selected; false leaves every row as it is.
	 */
	public void setActive(boolean active)
//	------------------------------------------------------------------------------------------------------
	{
		if (active)
			((MathNode)getChild(0)).setSelected(active);
	}
	
	/** Rows are the parts of the sheet, so selectNext and selectPrevious move between them */
	@Override
	public boolean isComposite()
//	------------------------------------------------------------------------------------------------------
	{
		return true;
	}

	/**
	 * Horizontal margin in pixels, used on both sides of the rows in layout and on the left in
	 * position.
	 */
	public int getMarginX()
//	------------------------------------------------------------------------------------------------------
	{
		return 5;
	}

	/**
	 * Vertical gap between rows; layout and position both read it, so changing it here keeps
	 * measuring and placing in step.
	 */
	public int getSpacing()
//	------------------------------------------------------------------------------------------------------
	{
		return 0;
	}

	public boolean isEditable()
//	------------------------------------------------------------------------------------------------------
	{
		return true;
	}
	
	/**
	 * Keys are handled in a fixed order: plain navigation collapses a selection, symbol names are
	 * inserted, typed keys delete the selection, plain arrows move between rows, Shift+arrows,
	 * Home and End grow or shrink the two-level selection, Enter, Delete and Backspace edit, and
	 * anything not consumed goes to SplittableLayout.
	 */
	@Override
	public boolean handleKey(KeyEvent event)
//	------------------------------------------------------------------------------------------------------
	{
		int keyCode = event.getKeyCode();
		int modifiers = event.getModifiers();		
		// True only when Shift is the sole modifier, so Shift+Ctrl combinations do not count as
		// selecting keys here.
		boolean shiftDown = (modifiers == KeyEvent.SHIFT_MASK);
		
        // A plain navigation key over a selection collapses it first, so the key moves the caret
        // instead of extending the range.
        if (modifiers == 0)
			if (KeyboardManager.isNavigationKey(event, false))
				if (hasSelection())
					collapse();

		MathNode current = findSelected();
		// Row index of the caret row; the arrow guards below compare it with 0 and size() - 1 to
		// stop at the first and last rows.
		int index = getChildren().indexOf(current);

		if (current != null)
		{
			// When the key maps to a name MathSymbols knows, the name is inserted whole through
			// insertText, which first drops a multi-row selection, and the key is consumed.
			String text = KeyboardManager.keyToSymbol(event);
			if (MathSymbols.isKnownName(text))
			{
				insertText(text);
				return true;
			}
		}
		
		// A typed key replaces the selection: the selected content is removed before the key
		// reaches the row.
		if (KeyboardManager.isInsertable(event))
			if (hasSelection())
				deleteSelectionInternal();
		
		// Move Down
        if (event.getKeyCode() == KeyEvent.VK_DOWN &&
            event.getModifiers() == 0 &&
            index != size() - 1)
        {
			// The caret column is carried to the row below: it keeps the same index when that row
			// has more elements than the column, otherwise it goes to the row end, e.g. caret 4
			// over a row of 3 elements ends at 3.
			collapse();
			if (current != null)
			{
				int caret = ((BoxNode)current).getCaret();
				BoxNode row = (BoxNode)getChild(getChildren().indexOf(current) + 1);
				if (row == null) return false;
				
				if (row.size() > caret)
					row.setCaret(caret);
				else
					row.placeCaretAtEnd();
			}
			// With isComposite true, selectNext moves the selected state to the following row,
			// whose caret was set just above.
			selectNext();
			return true;
		}

        // Move Up
        else if (event.getKeyCode() == KeyEvent.VK_UP &&
                 event.getModifiers() == 0 &&
				 index != 0)
        {
			// Same column rule as moving down, applied to the row above.
			collapse();
			if (current != null)
			{
				int caret = ((BoxNode)current).getCaret();
				BoxNode row = (BoxNode)getChild(getChildren().indexOf(current) - 1);
				if (row == null) return false;
				
				if (row.size() > caret)
					row.setCaret(caret);
				else
					row.placeCaretAtEnd();
			}
			selectPrevious();
			return true;
		}
		
		// move Left
        else if (event.getKeyCode() == KeyEvent.VK_LEFT &&
                 event.getModifiers() == 0)
		{
			// Plain Left and Right only drop the selection here; nothing returns, so the caret
			// move itself is left to super.handleKey at the end.
			collapse();
		}
		
		// move Right
        else if (event.getKeyCode() == KeyEvent.VK_RIGHT &&
                 event.getModifiers() == 0)
		{
			collapse();
		}

		if (current != null)
		{
		
			// Shift+Up extends or shrinks the selection by one row, in one of three cases when a
			// selection exists, or starts one from the caret when none does; the first row is
			// excluded by the index guard.
			if ((shiftDown && keyCode == KeyEvent.VK_UP) && (index != 0))
			{
				if (hasSelection())
				{
					boolean found = false;

					// Case 1 (UP) <- Start, End ------------------------------------------------
					if ((current == getChild(getStart())) &&
							(current == getChild(getEnd())))
					{
						// Case 1, the selection lies within the caret row: the end the caret is
						// not on is the anchor, so the row becomes 0 to the anchor, e.g. range
						// 2..5 with caret 5 becomes 0..2, and the row above is selected from the
						// caret column to its end.
						int caret = ((BoxNode)current).getCaret();
						BoxNode startChild = (BoxNode)getChild(getStart());
						
						int start = startChild.getStart();	
						int end = startChild.getEnd();		
						int previousIndex = getChildren().indexOf(startChild) - 1;
						BoxNode previous = (BoxNode)getChild(previousIndex);

						if (caret == end)
							startChild.setEnd(start);
						else if (caret == start)
							startChild.setEnd(end);
						
						startChild.setStart(0);
						// The caret is unchanged at this point, so this clamps the column to the
						// row above: caret 5 over a row of 4 starts that row's range at 4.
						if (startChild.getCaret() > previous.size())
						{
							previous.setCaret(previous.size());
							previous.setStart(previous.size());
						}
						else
						{
							previous.setCaret(caret);
							previous.setStart(caret);
						}
						previous.setEnd(previous.size());
						
						// The sheet range now covers the row above down to the caret row.
						setStart(previousIndex);
						setEnd(getChildren().indexOf(startChild));

						// found stops cases 2 and 3 from running on the row this case just made
						// current, since current and the sheet range were changed above.
						found = true;
						current = previous;
					}
										
					// Case 2 (UP) Current == start of selection
					if (current == getChild(getStart()) && !found)
					{
						// Case 2, the caret row is the top of a multi-row selection: that row
						// becomes fully selected from 0 to its size, the row above is selected
						// from the clamped caret column to its end, and the sheet start moves up
						// one row while the end stays.
						int caret = ((BoxNode)current).getCaret();
						BoxNode start = (BoxNode)getChild(getStart());
						
						int end = getEnd();	
						start.setStart(0);
						int previousIndex = getChildren().indexOf(start) - 1;
						BoxNode previous = (BoxNode)getChild(previousIndex);

						if (getEnd() - getStart() == 0)
							start.setEnd(caret);
						else
							start.setEnd(start.size());
						
						if (start.getCaret() > previous.size())
						{
							previous.setCaret(previous.size());
							previous.setStart(previous.size());
						}
						else
						{
							previous.setCaret(caret);
							previous.setStart(caret);
						}
						previous.setEnd(previous.size());
						
						setStart(previousIndex);
						setEnd(end);

						found = true;
						current = previous;
					}

					// Case 3 (UP) Current == end of selection
					else if (current == getChild(getEnd()) && !found)
					{
						// Case 3, the caret row is the bottom of the selection: it is deselected
						// and the sheet end moves up one row, so the selection shrinks; the column
						// used on the row above is this row's range end.
						BoxNode end = (BoxNode)getChild(getEnd());
						
						int start = getStart();		
						int endIndex = end.getEnd();
						int previousIndex = getChildren().indexOf(end) - 1;
						
						end.deselectAll();

						BoxNode previous = (BoxNode)getChild(previousIndex);

						int previousStart = previous.getStart();
						// A column past the row above keeps that row's start and selects to its
						// end.
						if (end.getCaret() > previous.size())
						{
							previous.setCaret(previous.size());
							previous.setEnd(previous.size());
							previous.setStart(previousStart);
						}
						else if ( (previous == getChild(getStart())) && (end.getCaret() < previous.getStart()) )
						{
							// The row above is also the top row and the column lies before its
							// start, so the anchor flips: with that row at 6..10 and column 3 the
							// range becomes 3..6 with the caret at 3.
							int tmp = previous.getStart();
							previous.setCaret(endIndex);
							previous.setEnd(tmp);
							previous.setStart(endIndex);
						}
						else
						{
							previous.setCaret(endIndex);
							previous.setEnd(endIndex);
							previous.setStart(previousStart);
						}
						
						current = previous;
						setStart(start);
						setEnd(previousIndex);
					}
				}
				else
				{
					// No selection yet: the caret row is selected from 0 to the caret and the row
					// above from the clamped caret column to its end, e.g. caret 4 over a row of 2
					// gives the empty range 2..2 there.
					int caret = ((BoxNode)current).getCaret();
					BoxNode child = (BoxNode)getChild(index);
					child.setStart(0);
					child.setEnd(caret);
					int previousIndex = getChildren().indexOf(child) - 1;
					BoxNode previous = (BoxNode)getChild(previousIndex);
					
					if (child.getCaret() > previous.size())
					{
						previous.setCaret(previous.size());
						previous.setStart(previous.size());
					}
					else
					{
						previous.setCaret(caret);
						previous.setStart(caret);
					}
					previous.setEnd(previous.size());

					setStart(previousIndex);
					setEnd(getChildren().indexOf(child));
					current = previous;					
				}
				// The selected state moves up to the row whose caret was just set; its result is
				// the method's result.
				return selectPrevious();
			}
			
			// Shift+Down mirrors Shift+Up with the top and bottom roles exchanged; the last row is
			// excluded by the index guard.
			if ((shiftDown && keyCode == KeyEvent.VK_DOWN) && (index != size() - 1))
			{
				if (hasSelection())
				{
					boolean found = false;

					// Case 1 (DOWN) <- Start, End ------------------------------------------------
					if ((current == getChild(getStart())) &&
							(current == getChild(getEnd())))
					{
						// Case 1, the selection lies within the caret row: the anchor is the end
						// the caret is not on and the row runs from it to the row end, e.g. range
						// 2..5 with caret 2 becomes 5..size, while the next row is selected from 0
						// to the clamped caret column.
						int caret = ((BoxNode)current).getCaret();
						BoxNode startChild = (BoxNode)getChild(getStart());
						
						int start = startChild.getStart();	
						int end = startChild.getEnd();		
						int nextIndex = getChildren().indexOf(startChild) + 1;
						BoxNode next = (BoxNode)getChild(nextIndex);

						if (caret == end)
							startChild.setStart(start);
						else if (caret == start)
							startChild.setStart(end);
						
						startChild.setEnd(startChild.size());
						if (startChild.getCaret() > next.size())
						{
							next.setCaret(next.size());
							next.setEnd(next.size());
						}
						else
						{
							next.setCaret(caret);
							next.setEnd(caret);
						}
						next.setStart(0);
						
						setStart(getChildren().indexOf(startChild));
						setEnd(nextIndex);

						found = true;
						current = next;
					}
										
					// Case 2 (Down) Current == End
					if (current == getChild(getEnd()) && !found)
					{
						// Case 2, the caret row is the bottom of the selection: it is selected to
						// its end, from 0 when the selection already spans rows, and the next row
						// gets 0 to the clamped column while the sheet end moves down one row.
						int caret = ((BoxNode)current).getCaret();
						int start = getStart();		
						
						BoxNode endChild = (BoxNode)getChild(getEnd());
						endChild.setEnd(endChild.size());

						int endIndex = getChildren().indexOf(endChild) + 1;
						BoxNode next = (BoxNode)getChild(endIndex);

						if (getEnd() - getStart() > 0)
							endChild.setStart(0);
						else
							endChild.setStart(caret);

						if (endChild.getCaret() > next.size())
						{
							next.setCaret(next.size());
							next.setEnd(next.size());
						}
						else
						{
							next.setCaret(caret);
							next.setEnd(caret);
						}
						next.setStart(0);
						
						setStart(start);
						setEnd(endIndex);

						found = true;
						current = next;
					}

					// Case 3 (Down) Current == start of selection
					else if (current == getChild(getStart()) && !found)
					{
						// Case 3, the caret row is the top of a multi-row selection: it is
						// deselected and the sheet start moves down one row, so the selection
						// shrinks; the column used on the next row is this row's range start.
						BoxNode start = (BoxNode)getChild(getStart());
						
						int end = getEnd();		
						int startIndex = start.getStart();
						int nextIndex = getChildren().indexOf(start) + 1;
						
						start.deselectAll();

						BoxNode next = (BoxNode)getChild(nextIndex);

						int nextEnd = next.getEnd();
						if (start.getCaret() > next.size())
						{
							next.setCaret(next.size());
							next.setStart(next.size());
							next.setEnd(nextEnd);
						}
						else if ( (next == getChild(getEnd())) && (start.getCaret() > next.getEnd()) )
						{
							// The next row is also the bottom row and the column lies past its
							// end, so the anchor flips: a range of 0..3 with column 6 becomes 3..6
							// with the caret at 6.
							int tmp = next.getEnd();
							next.setCaret(startIndex);
							next.setStart(tmp);
							next.setEnd(startIndex);
						}
						else
						{
							next.setCaret(startIndex);
							next.setStart(startIndex);
							next.setEnd(nextEnd);
						}
						
						current = next;
						setStart(nextIndex);
						setEnd(end);
					}
				}
				else
				{
					// No selection yet: the caret row is selected from the caret to its end and
					// the next row from 0 to the clamped caret column, and the sheet range covers
					// both rows.
					int caret = ((BoxNode)current).getCaret();
					BoxNode child = (BoxNode)getChild(index);
					child.setStart(caret);
					child.setEnd(child.size());
					
					int nextIndex = getChildren().indexOf(child) + 1;
					BoxNode next = (BoxNode)getChild(nextIndex);

					if (child.getCaret() > next.size())
					{
						next.setCaret(next.size());
						next.setEnd(next.size());
					}
					else
					{
						next.setCaret(caret);
						next.setEnd(caret);
					}
					next.setStart(0);
					
					setStart(getChildren().indexOf(child));
					setEnd(nextIndex);
					current = next;					
				}
				// The selected state moves down to the row whose caret was just set; its result is
				// the method's result.
				return selectNext();
			}
			
			// Home
			if ((shiftDown && keyCode == KeyEvent.VK_HOME))
			{
				// Shift+Home moves the caret to the row start and keeps the selection anchored;
				// each branch that changes ranges returns true.
				if (hasSelection())
				{
					if (getEnd() - getStart() > 0)
					{
						BoxNode child = (BoxNode)findSelected();
						int childIndex = selectedIndex();
						// In a multi-row selection the bottom row keeps only the empty range 0..0,
						// while the top row becomes fully selected, 0 to its size.
						if (childIndex == getEnd())
						{
							child.placeCaretAtStart();
							child.setStart(0);
							child.setEnd(0);
							return true;
						}
						else if (childIndex == getStart())
						{
							child.placeCaretAtStart();
							child.setStart(0);
							child.setEnd(child.size());
							return true;						
						}
					}
					else if (getEnd() - getStart() == 0)
					{
						BoxNode child = (BoxNode)findSelected();
						int caret = child.getCaret();
						int selectionEnd = child.getEnd();
						int selectionStart = child.getStart();
						
						// Within one row the anchor is the end the caret is not on, and the range
						// becomes 0 to the anchor, e.g. 3..7 with caret 7 becomes 0..3.
						if (caret == selectionStart)
						{
							child.placeCaretAtStart();
							child.setStart(0);
							child.setEnd(selectionEnd);
							return true;
						}
						else if (caret == selectionEnd)
						{
							child.placeCaretAtStart();
							child.setStart(0);
							child.setEnd(selectionStart);
							return true;
						}
					}
				}
				else if (!hasSelection())
				{
					// No selection: the row is selected from 0 to the old caret and the sheet
					// range is set to this row alone.
					BoxNode child = (BoxNode)findSelected();
					int caretPosition = selectedIndex();
					int caret = child.getCaret();

					child.placeCaretAtStart();
					child.setStart(0);
					child.setEnd(caret);
						
					setStart(caretPosition);
					setEnd(caretPosition);

					return true;
				}
			}

			// End
			else if ((shiftDown && keyCode == KeyEvent.VK_END))
			{
				// Shift+End mirrors Shift+Home, moving the caret to the row end.
				if (hasSelection())
				{
					if (getEnd() - getStart() > 0)
					{
						BoxNode child = (BoxNode)findSelected();
						int childIndex = selectedIndex();
						// In a multi-row selection the bottom row becomes fully selected, while
						// the top row keeps only the empty range at its end.
						if (childIndex == getEnd())
						{
							child.placeCaretAtEnd();
							child.setStart(0);
							child.setEnd(child.size());
							return true;
						}
						else if (childIndex == getStart())
						{
							child.placeCaretAtEnd();
							child.setStart(child.size());
							child.setEnd(child.size());
							return true;						
						}
					}
					else if (getEnd() - getStart() == 0)
					{
						BoxNode child = (BoxNode)findSelected();
						int caret = child.getCaret();
						int selectionEnd = child.getEnd();
						int selectionStart = child.getStart();
						
						// Within one row the range runs from the anchor to the row end, e.g. 3..7
						// with caret 3 becomes 7..size.
						if (caret == selectionStart)
						{
							child.placeCaretAtEnd();
							child.setStart(selectionEnd);
							child.setEnd(child.size());
							return true;
						}
						else if (caret == selectionEnd)
						{
							child.placeCaretAtEnd();
							child.setStart(selectionStart);
							child.setEnd(child.size());
							return true;
						}
					}
				}
				else if (!hasSelection())
				{
					// No selection: the row is selected from the old caret to its end and the
					// sheet range is set to this row alone.
					BoxNode child = (BoxNode)findSelected();
					int caretPosition = selectedIndex();
					int caret = child.getCaret();

					child.placeCaretAtEnd();
					child.setStart(caret);
					child.setEnd(child.size());
					child.setSelected(true);
					
					setStart(caretPosition);
					setEnd(caretPosition);

					return true;
				}
			}

			// shift + >
			if ((shiftDown) && (event.getKeyCode() == KeyEvent.VK_RIGHT))
			{
				// Shift+Right moves one element right, crossing into the next row at a row end;
				// in-row steps do not return, so the event still reaches super.handleKey at the
				// end.
				BoxNode child = (BoxNode)findSelected();
				int childIndex = selectedIndex();
				
				if (hasSelection())
				{
					if (child.getCaret() == child.size())
					{
						// At the row end on the bottom row of the selection, the selection grows
						// into the next row with an empty range 0..0 and the caret there; with no
						// next row the caret stays at the end and the range is kept.
						if (child == getChild(getEnd()))
						{
							child = (BoxNode)findSelected();
							int selectionStart = getStart();		
							int nextIndex = getChildren().indexOf(child) + 1;
							BoxNode next = (BoxNode)getChild(nextIndex);							
							
							int start = child.getStart();
							if (next != null)
							{
								child.setEnd(child.size());
								child.setStart(start);
								next.placeCaretAtStart();
								next.setStart(0);
								next.setEnd(0);
								
								setStart(selectionStart);
								setEnd(nextIndex);

								current = (MathNode)getChild(nextIndex);
								return selectNext();
							}
							else
							{
								child.placeCaretAtEnd();
								child.setEnd(child.size());
								child.setStart(start);

								setStart(selectionStart);
								setEnd(getChildren().indexOf(child));
								current = child;
								return true;
							}
						}
						else if (child == getChild(getStart()))
						{
							// At the row end on the top row of a multi-row selection, this row
							// leaves the selection: it is deselected and the sheet start moves
							// down to the next row, whose caret goes to 0.
							child = (BoxNode)getChild(getStart());
							int selectionEnd = getEnd();		
							int nextIndex = getChildren().indexOf(child) + 1;
							child.deselectAll();
							BoxNode next = (BoxNode)getChild(nextIndex);
							int end = next.getEnd();
							next.setStart(0);
							next.placeCaretAtStart();
							next.setEnd(end);					

							setStart(nextIndex);
							setEnd(selectionEnd);
						
							current = (MathNode)getChild(nextIndex);
							return selectNext();
						}
					}
					else if (child.getCaret() <= child.size())
					{
						int caret = child.getCaret();
						// Inside a row, the selection edge the caret sits on moves one step: the
						// bottom row's end grows, the top row's start shrinks.
						if (childIndex == getEnd() && getEnd() - getStart() > 0)
						{
							int selectionStart = getStart();		
							child = (BoxNode)findSelected();
							int start = child.getStart();
							child.setCaret(caret + 1);
							child.setEnd(caret + 1);
							child.setStart(start);

							setStart(selectionStart);
							setEnd(getChildren().indexOf(child));
							
							current = child;
						}
						else if (childIndex == getStart() && getEnd() - getStart() > 0)
						{
							int selectionEnd = getEnd();		
							child = (BoxNode)findSelected();
							int end = child.getEnd();
							child.setCaret(caret + 1);
							child.setStart(caret + 1);
							child.setEnd(end);

							setStart(getChildren().indexOf(child));
							setEnd(selectionEnd);
							
							current = child;
						}
						else if (getEnd() - getStart() == 0)
						{
							child = (BoxNode)findSelected();
							int selectionStart	= child.getStart();
							int selectionEnd  	= child.getEnd();
								
							// Single-row selection: the edge under the caret moves right, e.g.
							// range 2..5 with caret 5 becomes 2..6, and with caret 2 it becomes
							// 3..5.
							if (caret == selectionEnd)
							{
								child.setCaret(caret + 1);
								child.setEnd(caret + 1);
								child.setStart(selectionStart);
							}
							else if (caret == selectionStart)
							{
								child.setCaret(caret + 1);
								child.setStart(caret + 1);
								child.setEnd(selectionEnd);
							}
							setStart(getChildren().indexOf(child));
							setEnd(getChildren().indexOf(child));
							
							current = child;
						}
					}
				}
				else if (!hasSelection())
				{
					// No selection: at the row end both rows get empty ranges at the boundary and
					// the caret moves to the start of the next row; inside the row, caret 3 gives
					// the range 3..4 with the caret at 4.
					child = (BoxNode)findSelected();
					int caretPosition = child.getCaret();
					int caret = caretPosition;
					if (child.getCaret() == child.size())
					{
							int nextIndex = getChildren().indexOf(child) + 1;
							BoxNode row = (BoxNode)getChild(nextIndex);
							if (row != null)
							{
								child.setStart(child.size());
								child.setEnd(child.size());
								row.setCaret(0);
								row.setStart(0);
								row.setEnd(0);
								setStart(getChildren().indexOf(child));
								setEnd(nextIndex);
								current = (MathNode)getChild(nextIndex);
								return selectNext();
							}
							else return true;
					}
					else if (child.getCaret() < child.size())
					{
						caret++;
						child.setCaret(caret);
						child.setStart(caretPosition);
						child.setEnd(caret);

						setStart(getChildren().indexOf(child));
						setEnd(getChildren().indexOf(child));
						
						current = child;
					}
				}	
			}
			
			// shift + <
			if ((shiftDown) && (event.getKeyCode() == KeyEvent.VK_LEFT))
			{
				// Shift+Left mirrors Shift+Right, crossing into the previous row at a row start.
				BoxNode child = (BoxNode)findSelected();
				int childIndex = selectedIndex();
				
				if (hasSelection())
				{
					if (child.getCaret() == 0)
					{
						// At column 0 on the top row, the selection grows into the previous row
						// with an empty range at its end; with no previous row the caret stays at
						// 0.
						if (child == getChild(getStart()))
						{
							int selectionEnd = getEnd();		
							child = (BoxNode)findSelected();
							int previousIndex = childIndex - 1;
							BoxNode previous = (BoxNode)getChild(previousIndex);
							int end = child.getEnd();

							if (previous != null)
							{
								child.setStart(0);
								child.setEnd(end);

								previous.placeCaretAtEnd();
								previous.setStart(previous.size());
								previous.setEnd(previous.size());
								
								setStart(previousIndex);
								setEnd(selectionEnd);

								current = (MathNode)getChild(previousIndex);
								return selectPrevious();
							}
							else
							{
								child.placeCaretAtStart();
								child.setStart(0);
								child.setEnd(end);

								setStart(getChildren().indexOf(child));
								setEnd(selectionEnd);
								current = child;
								return true;
							}
						}
						else if (child == getChild(getEnd()))
						{
							int selectionStart = getStart();		
							// At column 0 on the bottom row of a multi-row selection, this row
							// leaves the selection and the sheet end moves up, with the previous
							// row selected from its start to its end.
							child = (BoxNode)getChild(getEnd());
							int previousIndex = getChildren().indexOf(child) - 1;
							child.deselectAll();
							BoxNode previous = (BoxNode)getChild(previousIndex);
							int start = previous.getStart();
							
							previous.placeCaretAtEnd();
							previous.setEnd(previous.size());					
							previous.setStart(start);

							setStart(selectionStart);
							setEnd(previousIndex);
						
							current = (MathNode)getChild(previousIndex);
							return selectPrevious();
						}
					}
					else if (child.getCaret() <= child.size())
					{
						int caret = child.getCaret();
						// Inside a row, the top row's start grows one step left, or the bottom
						// row's end shrinks one step.
						if (child == getChild(getStart()) && getEnd() - getStart() > 0)
						{
							int selectionEnd = getEnd();		
							child = (BoxNode)getChild(index);
							int end = child.getEnd();
							child.setCaret(caret - 1);
							child.setStart(caret-1);
							child.setEnd(end);

							setStart(getChildren().indexOf(child));
							setEnd(selectionEnd);
							
							current = child;
						}
						else if (child == getChild(getEnd()) && getEnd() - getStart() > 0)
						{
							int selectionStart = getStart();		
							child = (BoxNode)getChild(index);
							int start = child.getStart();
							child.setCaret(caret - 1);
							child.setEnd(caret - 1);
							child.setStart(start);

							setStart(selectionStart);
							setEnd(getChildren().indexOf(child));
							
							current = child;
						}
						else if (getEnd() - getStart() == 0)
						{
							child = (BoxNode)getChild(index);
							int selectionStart	= child.getStart();
							int selectionEnd  	= child.getEnd();
								
							// Single-row selection: the edge under the caret moves left, e.g.
							// range 2..5 with caret 5 becomes 2..4, and with caret 2 it becomes
							// 1..5.
							if (caret == selectionEnd)
							{
								child.setCaret(caret - 1);
								child.setEnd(caret - 1);
								child.setStart(selectionStart);
							}
							else if (caret == selectionStart)
							{
								child.setStart(caret-1);
								child.setCaret(caret - 1);
								child.setEnd(selectionEnd);
							}
							setStart(getChildren().indexOf(child));
							setEnd(getChildren().indexOf(child));
							
							current = child;
						}
					}
				}
				else if (!hasSelection())
				{
					// No selection: at column 0 the caret moves to the end of the previous row
					// with empty ranges on both; inside the row, caret 3 gives the range 2..3 with
					// the caret at 2.
					child = (BoxNode)findSelected();
					int caretPosition = child.getCaret();
					int caret = caretPosition;
					if (child.getCaret() == 0)
					{
						int previousIndex = getChildren().indexOf(child) - 1;
						BoxNode row = (BoxNode)getChild(previousIndex);
						if (row != null)
						{
							child.setStart(0);
							child.setEnd(0);
							row.setCaret(row.size());
							row.setStart(row.size());
							row.setEnd(row.size());
							setStart(previousIndex);
							setEnd(getChildren().indexOf(child));
							current = (MathNode)getChild(previousIndex);
							return selectPrevious();
						}
						else return true;
					}
					else if (child.getCaret() > 0)
					{
						caret--;
						child.setCaret(caret);
						child.setStart(caret);
						child.setEnd(caretPosition);

						setStart(getChildren().indexOf(child));
						setEnd(getChildren().indexOf(child));
						
						current = child;
					}
				}	
			}
		
			// Enter splits the row at the caret through insertNewLine.
			if (event.getKeyCode() == KeyEvent.VK_ENTER &&
                event.getModifiers() == 0)
			{
				insertNewLine();
				return true;
			}
			else if (event.getKeyCode() == KeyEvent.VK_DELETE &&
					 size() > 1 &&
					 event.getModifiers() == 0)
			{
				// Delete and Backspace are handled here only when the sheet has more than one row;
				// with a single row they fall through to super.handleKey.
				if (hasSelection())
				{
					deleteSelectionInternal();
					return true;
				}
					
				BoxNode row = (BoxNode)findSelected();
				int caret = row.getCaret();
				// Deleting forward removes the element after the caret, or, at the row end,
				// merge(index, 2) works on the caret row and the one after it.
				if (caret < row.size())
				{
					MathNode child = (MathNode)row.getChild(caret);
					if (caret < row.size() - 1)
					{
						// Delete forward on digit groups
						if (( child instanceof TextNode ) &&
								(((TextNode)child).toString().equals(".")) )
						{
							// A "." followed by a ComponentNode is removed as one digit group, two
							// elements at once.
							if ((MathNode)row.getChild(caret + 1) instanceof ComponentNode)
								row.removeRange(caret, 2);
							else
								row.removeRange(caret, 1);	
						}
						else
							row.removeRange(caret, 1);	
					}
					else
						row.removeRange(caret, 1);
				}
				else if (caret == row.size())
					merge(index, 2);
		
				// The caret stays at the same column after the element after it is removed.
				row.setCaret(caret);
				return true;
			}
			else if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE &&
					 size() > 1 &&
					 event.getModifiers() == 0)
			{
				if (hasSelection())
				{
					deleteSelectionInternal();
					return true;
				}

				BoxNode row = (BoxNode)findSelected();
				int rowIndex = selectedIndex();
				
				int caret = row.getCaret();
				// Backspace removes the element before the caret; a ComponentNode preceded by "."
				// goes as a pair, e.g. caret 5 with "." at 3 and the component at 4 removes 3..4
				// and leaves the caret at 3.
				if (caret > 0)
				{
					// Delete back on digit groups
					if (((MathNode)row.getChild(caret - 1) instanceof ComponentNode)
							&& caret > 1)
					{
						MathNode prev = (MathNode)row.getChild(caret - 2);
						if (( prev instanceof TextNode ) &&	(((TextNode)prev).toString().equals(".")) )
						{
							row.removeRange(caret - 2, 2);
							row.setCaret(caret - 2);
						}
						else
						{
							row.removeRange(caret - 1, 1);
							row.setCaret(caret - 1);
						}
					}
					else
					{
						row.removeRange(caret - 1, 1);
						row.setCaret(caret - 1);
					}
				}
				else if (caret == 0 && rowIndex != 0)
				{
					// At column 0 on a row other than the first, merge(index - 1, 2) works on the
					// row above and the caret row.
					merge(index - 1, 2);
					row.setCaret(caret - 1);
				}
				return true;
			}
		}
		
		// Keys not consumed above, including plain Left and Right and in-row Shift+arrows, reach
		// SplittableLayout.
		if (super.handleKey(event))
			return true;
		else
			return false;
	}
	
	public boolean forwardKey(KeyEvent event)
	{
		if (super.forwardKey(event))
			return true;
		
		else
			return false;
	}
	
	/**
	 * Only a selection spanning several rows is removed here; a selection inside one row is left
	 * for super.insertText.
	 */
	@Override
	public boolean insertText(String text)
//	------------------------------------------------------------------------------------------------------
	{
		if (hasSelection())
			if (getEnd() - getStart() > 0)
				deleteSelectionInternal();
		return super.insertText(text);
	}

	/**
	 * Same rule as insertText: a multi-row selection is deleted before super.pasteText runs.
	 */
	public boolean pasteText(String text)
//	------------------------------------------------------------------------------------------------------
	{
		if (hasSelection())
			if (getEnd() - getStart() > 0)
				deleteSelectionInternal();
		return super.pasteText(text);
	}

	/**
	 * Returns the first row whose bottom edge lies below y; since rows are stacked downwards, y
	 * above the first row gives 0 and y below the last row gives -1, e.g. bottoms 20 and 50 with y
	 * 30 give 1.
	 */
	public int lineIndexAt(int y)
//	------------------------------------------------------------------------------------------------------
	{
		MathNode child = null;
		for (int idx = 0; idx < size(); ++idx)
		{
			child = (MathNode)getChild(idx);
			
			if (y < child.getY() + child.getHeight())
				return idx;
		}
		return -1;
	}

	/**
	 * Extends a drag selection from the anchor stored by pointerAt to (x, y), ordering the two
	 * points so startLine and extensionPoint are the top-left end, then writing the sheet range
	 * and every row's range.
	 */
	public void extendSelection(int x, int y)
//	------------------------------------------------------------------------------------------------------
	{		
		int extensionPoint = 0; 	// this is the starting point
        int mouseHitPoint = 0;		// this is the end point of the selection
		
		// A point below the last row gives -1 from lineIndexAt and is clamped to the last row.
		int startLine = lineIndexAt(mouseY);
		int endLine = lineIndexAt(y);
		
		if (startLine < 0) startLine = size() - 1;
		if (endLine < 0) endLine = size() - 1;
		
		BoxNode startRow = (BoxNode)getChild(startLine);
		BoxNode endRow = (BoxNode)getChild(endLine);
		BoxNode startChild = (BoxNode)findSelected();
		
		if (startChild != null)
		{
			if (startRow == null || endRow == null)
				return;
			
			// positionAt turns a pixel x into an element index in that row.
			extensionPoint = startRow.positionAt(mouseX);
			mouseHitPoint = endRow.positionAt(x);

			boolean reverse = false;
			// The drag is reversed when it goes upwards, or leftwards on the same row; the caret
			// then goes on the start row, so it follows the moving point either way.
			if (startLine > endLine)
				reverse = true;
			else if (startLine == endLine)
				if (extensionPoint > mouseHitPoint)
					reverse = true;

			if (reverse)
			{
				// swap indices
				int tmp = endLine;
				endLine = startLine;
				startLine = tmp;

				// swap caret positions
				tmp = mouseHitPoint;
				mouseHitPoint = extensionPoint;
				extensionPoint = tmp;

				startRow = (BoxNode)getChild(startLine);
				endRow = (BoxNode)getChild(endLine);
			}
			
			// In a reversed drag the start point moves left past any run of IndexTerm and
			// PowerTerm elements, so the selection does not begin inside a scripted term.
			if (reverse)
			{
				// Check for index and power terms the first element when selecting with mouse
				if ((startRow.getChild(extensionPoint) instanceof IndexTerm ||
						 startRow.getChild(extensionPoint) instanceof PowerTerm)
					   && extensionPoint > 0)
					while ((startRow.getChild(extensionPoint - 1) instanceof IndexTerm ||
						   startRow.getChild(extensionPoint - 1) instanceof PowerTerm)
						   && extensionPoint > 0)
						extensionPoint--;
				
				// A start point on a ComponentNode right after "." moves one step left, so the
				// digit group is taken whole.
				if (startRow.getChild(extensionPoint) instanceof ComponentNode && extensionPoint > 0)
				{
					MathNode prev = (MathNode)startRow.getChild(extensionPoint - 1);
					if (( prev instanceof TextNode ) && (((TextNode)prev).toString().equals(".")) )
						extensionPoint--;
				}
			
				startRow.setCaret(extensionPoint);

				endRow.setSelected(false);
				startRow.setSelected(true);
			}
			else if (!reverse)
			{
				// Check for index and power terms the last element when selecting with mouse
				if ((endRow.getChild(mouseHitPoint - 1) instanceof IndexTerm ||
						 endRow.getChild(mouseHitPoint - 1) instanceof PowerTerm)
					   && mouseHitPoint < endRow.size())
					while ((endRow.getChild(mouseHitPoint) instanceof IndexTerm ||
							 endRow.getChild(mouseHitPoint) instanceof PowerTerm)
						   && mouseHitPoint < endRow.size())
						mouseHitPoint++;

				// In a forward drag the end point has already moved right past IndexTerm and
				// PowerTerm elements; an end point just after "." with a ComponentNode next moves
				// one step right to include that component.
				if (endRow.getChild(mouseHitPoint - 1) instanceof TextNode &&
						mouseHitPoint < endRow.size()
						&&
						((TextNode)endRow.getChild(mouseHitPoint - 1)).toString().equals(".") &&
						endRow.getChild(mouseHitPoint) instanceof ComponentNode
						)
					mouseHitPoint++;
				
				endRow.setCaret(mouseHitPoint);

				startRow.setSelected(false);
				endRow.setSelected(true);
			}

			// Store state of the flags
			setStart(startLine);
			// The sheet range is written before the row loop so it covers startLine..endLine after
			// the swap.
			setEnd(endLine);

			// Update the selection range of each row
			for(int idx = 0; idx <= size() - 1; ++idx)
			{
				// Rows between the ends are fully selected, the start row runs from the start
				// point to its end, the end row from 0 to the end point, a single row from one
				// point to the other, and other rows are cleared; e.g. from row 1 column 4 to row
				// 3 column 2 gives 4..size, 0..size and 0..2.
				BoxNode row = (BoxNode)getChild(idx);

				if (idx > startLine && idx < endLine)
				{
					row.setStart(0);
					row.setEnd(row.size());
					row.setSelected(false);	
				}

				else if (idx == startLine && idx == endLine)
				{	
					row.setStart(extensionPoint);
					row.setEnd(mouseHitPoint);
				}

				else if (idx == startLine)
				{
					row.setStart(extensionPoint);
					row.setEnd(row.size());
				}

				else if (idx == endLine)
				{
					row.setStart(0);
					row.setEnd(mouseHitPoint);
				}

				else if (idx < startLine || idx > endLine)
				{
					row.deselectAll();
					row.setSelected(false);
				}
			}
		}

		else
		{
			super.extendSelection(x, y);
		}
	}
	
	/**
	 * Records the press point as the drag anchor and forwards it to every row; when the point is
	 * inside no visible row, a row is chosen by position and given the caret.
	 */
	public void pointerAt(int x, int y)
//	------------------------------------------------------------------------------------------------------
	{
		this.mouseX = x;
		this.mouseY = y;
		
		boolean selected = false;
		for (int idx = 0; idx < size(); ++idx)
		{
			MathNode child = (MathNode)getChild(idx);
			child.handleMouse(x, y);
			if (child.isVisible())
			{
				// The bounds test is strict, so a point exactly on a row edge counts as outside
				// and goes through the fallback below.
				if (x > child.getX() && x < child.getX() + child.getWidth()
					&& y > child.getY() && y < child.getY() + child.getHeight())
					selected = true;
			}
		}
		
		if (!selected)
		{
			for (int idx = 0; idx <= size() - 1; ++idx)
			{
				MathNode child = (MathNode)getChild(idx);
				// Above the first row, the caret goes to its start or end depending on which half
				// of the row width x falls in.
				if (idx == 0 && y < child.getY())
				{
					child.setSelected(true);
					if (x < child.getX() + child.getWidth()/2)
						((BoxNode)child).placeCaretAtStart();
					else if (x >= child.getX() + child.getWidth()/2)
						((BoxNode)child).placeCaretAtEnd();
					return;
				}
				else
				{
					// Left of a row and within its vertical band, the caret goes to that row's
					// start.
					if (x < child.getX() && (y >= child.getY() && y <= child.getY() + child.getHeight()))
					{
						child.setSelected(true);
						((BoxNode)child).placeCaretAtStart();
						return;
					}

					else if (y < child.getY() + child.getHeight())
					{
						// Otherwise the first row whose bottom lies below y gets the caret at its
						// end, and past the last row the last row gets it.
						child.setSelected(true);
						((BoxNode)child).placeCaretAtEnd();
						return;
					}
					else if (idx == size() - 1)
					{
						child.setSelected(true);
						((BoxNode)child).placeCaretAtEnd();
					}
				}
			}
		}
	}
	
	@Override
	public void setStyle(ColorScheme theme)
//	------------------------------------------------------------------------------------------------------
	{
		// The theme is applied to the rows first, then refresh is called so the sheet is redrawn
		// with it.
		super.setStyle(theme);
		refresh();
	}

	@Override
	public void paint(Graphics graphics)
//	------------------------------------------------------------------------------------------------------
	{
		// With no size given, the gutter band is as tall as the sheet plus one pixel.
		paintLines(graphics, null);
	}
	
	public void paintLines(Graphics graphics, Dimension size)
//	------------------------------------------------------------------------------------------------------
	{
		// Rows are painted first; the gutter strip from x 0 to gutterWidth lies left of them,
		// since position places rows at margin plus gutter.
		super.paint(graphics);

		graphics.setColor(getStyle().getLinkColor());
		if (size != null)
			graphics.fillRect(0, 0, gutterWidth, size.height);
		else
			graphics.fillRect(0, 0, gutterWidth, getHeight() + 1);
		graphics.setColor(getStyle().getErrorColor());
		graphics.setFont(getFont());

		Graphics2D g2 = (Graphics2D)graphics;
		// The current rendering hints are saved, desktop hints are used for the numbers, and the
		// saved hints are restored afterwards so later painting keeps the caller's settings.
		RenderingHintsCache renderer = RenderingHintsCache.getInstance();
		Map current = renderer.getHints(g2);
		renderer.setHints(g2, renderer.getDesktopHints());
		
		MathNode child = null;
		for (int idx = 0; idx < size(); ++idx)
		{
			child = (MathNode)getChild(idx);
			
			int baseline = child.getY() + child.getBaseline();

			String lineNumber = String.valueOf(idx + 1);
			// Numbers are 1-based at x 1, drawn on the row baseline lowered by half the ascent;
			// e.g. row y 40, baseline 12 and ascent 10 put the text at 57.
			graphics.drawString(lineNumber, 1, baseline + (graphics.getFontMetrics().getAscent() >> 1));
		}
				
		renderer.setHints(g2, current);
	}
	
	public void selectLine(int lineNumber, boolean start) // Lines start at 1
//	------------------------------------------------------------------------------------------------------
	{
		if ((lineNumber - 1) < size() && lineNumber > 0)
		{
			clearSelection();
			BoxNode child = (BoxNode)getChild(lineNumber - 1);
			child.setSelected(true);
			if (start)
				child.placeCaretAtStart();
			else
				child.placeCaretAtEnd();
		}
	}

	public void setText(String text)
//	------------------------------------------------------------------------------------------------------
	{
		// Setting text replaces all rows; null or blank text leaves one empty, selected row.
		clearSelection();
		removeAll();
		if (text == null || text.trim().length() == 0)
		{
			addChild(createLine());
			((BoxNode)getLastChild()).setSelected(true);
			return;
		}
		
		// StringTokenizer skips empty tokens, so blank lines are dropped: "a\n\nb" gives two rows.
		StringTokenizer newLines = new StringTokenizer(text, "\n");
		while (newLines.hasMoreTokens())
		{
			BoxNode line = createLine();
			line.parseText(newLines.nextToken());
			addChild(line);
		}
		BoxNode last = (BoxNode)getLastChild();
		last.setSelected(true);
		last.placeCaretAtEnd();
		// The caret ends at the end of the last row, and setStyle applies the current style to the
		// new rows and refreshes.
		setStyle(getStyle());
	}

	public String getText()
//	------------------------------------------------------------------------------------------------------
	{
		// Rows are joined with "\n" and no trailing newline, the form setText splits apart again,
		// apart from blank lines.
		StringBuffer buffer = new StringBuffer();
	
		MathNode child = null;
		for (int idx = 0; idx < size(); ++idx)
		{
			child = (MathNode)getChild(idx);
			if (idx > 0) buffer.append("\n");
			buffer.append(child.toExpressionString());
		}
		return buffer.toString();
	}
	
	public void parseText(String text)
//	------------------------------------------------------------------------------------------------------
	{
		// Rows built by LatexConverter.parseLines replace the current ones, and the caret goes to
		// the end of the last row.
		clearSelection();
		removeAll();
		
		ObjectListView lines = LatexConverter.parseLines(
								text, 
								getResources(), 
								getContext(), 
								getListener()).getView();
		
		for (int idx = 0; idx < lines.size(); ++idx)
			addChild((BoxNode)lines.get(idx));
		
		BoxNode last = (BoxNode)lines.last();
		last.setSelected(true);
		last.placeCaretAtEnd();
		setStyle(getStyle());
	}
	
	public String encode()
//	------------------------------------------------------------------------------------------------------
	{
		return LatexConverter.toLatex(this);
	}

	// Inserts the pasted lines at the caret, deleting any
	// active selection first.
	public void pasteDocument(ObjectList pasteDocument)
//	------------------------------------------------------------------------------------------------------
	{
		if (hasSelection())
			deleteSelectionInternal();
		
		BoxNode row = (BoxNode)findSelected();
		if (row != null)
		{
			// The caret row is split: elements after the caret go to endPiece and are removed from
			// the row, pasted lines are added at the caret, then the tail is appended to the last
			// row written.
			int caretPosition = row.getCaret();
			// Number of elements after the caret, e.g. row size 3 with caret 1 gives 2.
			int end = row.size() - row.getCaret();
			BoxNode endPiece = new BoxNode(getResources(), getContext(), getListener());
			for (int idx = caretPosition; idx < row.size(); ++idx)
				endPiece.addChild(row.getChild(idx));
			row.removeRange(caretPosition, end);
			
			// insert the copy document at the selection/caret position
			for (int idx = 0; idx < pasteDocument.size(); ++idx)
			{
				// Each pasted line after the first gets a new row inserted below the current one,
				// which becomes selected; e.g. row "abc" with caret 1 and lines "x" and "yz" gives
				// "ax" and "yzbc".
				if (idx > 0)
				{
					insertChild(createLine(), selectedIndex() + 1);
					selectNext();
				}
				BoxNode current = (BoxNode)findSelected();
				int index = current.getCaret();
								
				BoxNode line = (BoxNode)pasteDocument.get(idx);
				for (int jdx = 0; jdx < line.size(); ++jdx)
				{
					MathNode child = (MathNode)line.getChild(jdx);
					current.insertChild(child, index);
					current.setCaret(index + 1);
					index++;
				}
			}
			BoxNode current = (BoxNode)findSelected();
			int index = current.getCaret();
			int pastedEnd = index;
			for (int kdx = 0; kdx < endPiece.size(); ++kdx)
			{
				MathNode child = (MathNode)endPiece.getChild(kdx);
				current.insertChild(child, index);
				current.setCaret(index + 1);
				index++;
			}
			// The caret is left between the pasted content and the restored tail, at 2 in the
			// example above.
			current.setCaret(pastedEnd);
			return;
		}
		
		super.pasteDocument(pasteDocument);
	}
	
	/**
	 * Removes the selected content across the sheet range, then leaves one row selected with the
	 * caret where the selection began.
	 */
	public void deleteSelectionInternal()
//	------------------------------------------------------------------------------------------------------
	{
		BoxNode startChild = (BoxNode)findSelected();
		if (startChild == null)
			return;
		
		boolean mergeCaretChildren 	= true;
		boolean discardMiddle 		= false;
		
		int oldStart = getStart();
		BoxNode start 		= (BoxNode)getChild(oldStart);
		BoxNode end   		= (BoxNode)getChild(getEnd());
		// The start row's range start is kept as the caret position after deletion.
		int endRowStart 	= start.getStart();

		// determine if the two end children should be merged
		if ((start.getStart() == 0 && start.getEnd() == start.size()) ||
		    (end.getStart() == 0 && end.getEnd() == end.size()) 	||
			(start == end))
		{
			// The head of the start row and the tail of the end row are joined only when both rows
			// are partly selected and are different rows.
			mergeCaretChildren = false;
		}

		// see if the start and end rows are completely selected.
		if (start.getStart() == 0 && start.getEnd() == start.size() &&
		    end.getStart() == 0 && end.getEnd() == end.size())
		{
			// When both end rows are fully selected every row in the range is removed, so an empty
			// row is put back at oldStart to hold the caret.
			discardMiddle = true;
		}

		// Rows are visited bottom-up so removing a row does not shift the indices still to visit;
		// e.g. rows 0..2 with row 1 fully selected removes row 1 and trims rows 0 and 2, which
		// merge then joins.
		for (int idx = getEnd(); idx >= getStart(); --idx)
		{
			BoxNode line = (BoxNode)getChild(idx);
			
			// completely selected rows get removed
			if (line.getStart() == 0 && line.getEnd() == line.size())
			{
				removeRange(idx, 1);
			}
			// partially selected rows get only their selection removed
			else
			{
				line.removeRange(line.getStart(), line.getEnd() - line.getStart());
			}
		}

		// deselect the view!
		collapse();

		if (discardMiddle)
			insertChild(createLine(), oldStart);
			
		startChild = (BoxNode)getChild(oldStart);
		
		if (mergeCaretChildren)
			merge(oldStart, 2);

		startChild.setSelected(true);
		startChild.setCaret(endRowStart);
	}
	
	/**
	 * Builds the clipboard list: one LaTeX string per row in the sheet range, with "\n" items
	 * between rows, e.g. two rows give three items.
	 */
	private ObjectList extractSelection()
//	------------------------------------------------------------------------------------------------------
	{
		String eol = "\n";
		ObjectList selection = new ObjectList();
		for (int idx = getStart(); idx <= getEnd(); ++idx)
		{
			BoxNode startChild = (BoxNode)getChild(idx);
			BoxNode selectedRow = new BoxNode(getResources(), getContext(), getListener());
			
			int start = startChild.getStart();
			int cut = startChild.getEnd() - start;
			// The selected elements are added to a temporary row for toLatex, then the row's range
			// is removed and rebuilt from that temporary row, so the row holds the same elements
			// in the same order afterwards.
			for (int jdx = startChild.getStart(); jdx < startChild.getEnd(); ++jdx)
				selectedRow.addChild(startChild.getChild(jdx));
				
			selection.add(LatexConverter.toLatex(selectedRow));
			
			startChild.removeRange(start, cut);
			for (int kdx = 0; kdx < selectedRow.size(); ++kdx)
			{
				startChild.insertChild(selectedRow.getChild(kdx), start);
				start++;
			}
			
			if (idx < getEnd())
				selection.add(eol);			
		}
		return selection;
	}

	public ObjectList cutSelection()
//	------------------------------------------------------------------------------------------------------
	{
		// With a selected row the text is extracted before the range is deleted, since
		// deleteSelectionInternal clears the ranges extractSelection reads.
		BoxNode child = (BoxNode)findSelected();
		if (child != null)
		{
			ObjectList selection = extractSelection();
			deleteSelectionInternal();
			return selection;
		}
		return super.cutSelection();
	}

	public ObjectList copySelection()
//	------------------------------------------------------------------------------------------------------
	{
		BoxNode child = (BoxNode)findSelected();
		if (child != null)
			return extractSelection();
		return super.copySelection();
	}

	@Override
	public boolean hasSelection()
//	------------------------------------------------------------------------------------------------------
	{
		// A selection is either the sheet's own, from super, or a range inside the selected row.
		if (super.hasSelection())
			return true;
		BoxNode child = (BoxNode)findSelected();
		if (child != null)			
			return child.hasSelection();
		return false;
	}

	public boolean canCopy()
//	------------------------------------------------------------------------------------------------------
	{
		if (hasSelection())
			return true;
		return super.canCopy();
	}

	public void selectAll()
//	------------------------------------------------------------------------------------------------------
	{
		// All rows except the last get a full range; the last row also becomes selected with its
		// caret at the end, so with one row only that step runs.
		for (int idx = 0; idx <= size() - 2; ++idx)
		{
			BoxNode child = (BoxNode)getChild(idx);
			child.setStart(0);
			child.setEnd(child.size());
		}
		
		BoxNode child = (BoxNode)getChild(size() - 1);
		child.setSelected(true);
		child.placeCaretAtEnd();
		child.setStart(0);
		child.setEnd(child.size());
		
		setStart(0);
		setEnd(size()-1);
		
	}

	protected boolean isInsideSelection(int idx)
	//	------------------------------------------------------------------------------------------------------
	{
		// Only rows strictly between the start and end rows count, e.g. start 1 and end 4 give
		// rows 2 and 3.
		if (!hasSelection())
			return false;
		return (idx > getStart() && idx < getEnd());
	}	

	/**
	 * Starts a mouse selection: the ranges of all rows and of the sheet are dropped, so the
	 * following pointerAt sets the anchor afresh.
	 */
	public void beginSelection()
//	------------------------------------------------------------------------------------------------------
	{
		collapse();
		// collapseDeep reaches BoxNodes nested at any depth inside the rows.
		for (int idx = 0; idx < size(); ++idx)
			collapseDeep((MathNode)getChild(idx));
	}

	/**
	 * Depth-first walk that collapses every BoxNode in the subtree, the node itself included.
	 */
	private static void collapseDeep(MathNode node)
	{
		if (node instanceof BoxNode)
			((BoxNode)node).collapse();
		for (int idx = 0; idx < node.size(); ++idx)
			collapseDeep((MathNode)node.getChild(idx));
	}

	/**
	 * Inserts the text at the caret. When no row has the caret, the last row gets it at its end
	 * first. Returns true when the text was inserted.
	 */
	public boolean insertTextChecked(String text)
//	------------------------------------------------------------------------------------------------------
	{
		// Null or empty text returns false before the caret is touched.
		if (text == null || text.length() == 0)
			return false;
		if (findSelectedDeep(true) == null)
		{
			BoxNode last = (BoxNode)getLastChild();
			last.setSelected(true);
			last.placeCaretAtEnd();
		}
		return insertText(text);
	}

	/**
	 * Drops every selection and puts the caret at the start of the first row.
	 */
	public void resetCaret()
//	------------------------------------------------------------------------------------------------------
	{
		beginSelection();
		clearSelection();
		selectLine(1, true);
	}

	public void insertNewLine()
	//	------------------------------------------------------------------------------------------------------
	{
		// A selection is deleted first, so Enter replaces it with the line break.
		if (hasSelection())
			deleteSelectionInternal();
		
		try
		{
			int childIndex = selectedIndex();
			
			int caretPosition = ((BoxNode)findSelected()).getCaret();
			// At the very start of the first row a new empty row is put above it and the caret row
			// is not split.
			if (childIndex == 0 && caretPosition == 0)
			{
				insertChild(createLine(), 0);
				return;
			}
		
			// split breaks the caret row at the caret position.
			split(childIndex, caretPosition);
			return;
		}
		catch (Throwable t)
		{
			// A failure, such as no selected row leaving findSelected null for getCaret, is
			// reported through ErrorReporter instead of leaving the key handler.
			ErrorReporter.report(t, this.getClass(), "Math sheet - insert new line at the caret position");
		}
	}
	
}
