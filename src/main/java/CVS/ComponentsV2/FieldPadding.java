package CVS.ComponentsV2;

/**
 * Sizing of a text field: its width in characters and the padding, in pixels, around the text.
 */
public class FieldPadding
{
	private final int columns;
	private final int top;
	private final int bottom;
	private final int left;
	private final int right;

	/**
	 * The given width in characters, with 2 pixels of padding on every side.
	 */
	public FieldPadding(int columns)
	{
		this(columns, 2, 2, 2, 2);
	}

	public FieldPadding(int columns, int top, int bottom, int left, int right)
	{
		this.columns = columns;
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
	}

	public int getColumns()
	{
		return columns;
	}

	public int getTop()
	{
		return top;
	}

	public int getBottom()
	{
		return bottom;
	}

	public int getLeft()
	{
		return left;
	}

	public int getRight()
	{
		return right;
	}

	/**
	 * Other names of the getters above.
	 */
	public int getCharCount()
	{
		return columns;
	}

	public int getTopPadding()
	{
		return top;
	}

	public int getBottomPadding()
	{
		return bottom;
	}

	public int getLeftPadding()
	{
		return left;
	}

	public int getRightPadding()
	{
		return right;
	}
}
