/*
 * Replays a contract drag on a quote board page: execute asks the quote board UndoManager to move
 * the contract from fromPoint to toPoint on the page found by frame id and title.
 */
package CVS.quoteboard.undo;

import CVS.workspace.Undoable;

import java.awt.Point;

public class DragAction implements Undoable
{
	/**
	 * Mode only changes the wording of toString; execute passes the points as given in both
	 * directions.
	 */
	private UndoDirection mode;
	private Point fromPoint;
	private Point toPoint;
	private String contractNumber;
	private String frameId;
	private String pageTitle;
	public DragAction(String frameId,String pageTitle,Point fromPoint,Point toPoint, String contractNumber,UndoDirection mode)
	{
		this.frameId = frameId;
		this.pageTitle = pageTitle;
		this.mode = mode;
		this.fromPoint = fromPoint;
		this.toPoint = toPoint;
		this.contractNumber = contractNumber;
	}

	@Override
	public void execute()
	{
		UndoManager.getInstance().dragContract(frameId,pageTitle, fromPoint, toPoint, contractNumber);
	}

	@Override
	public void release()
	{
		fromPoint = null;
		toPoint = null;
		mode = null;
		frameId = null;
		pageTitle = null;
		contractNumber = null;
	}

	@Override
	public String toString()
	{
		return "UNDO Quote Board Drag Action  - FrameID = "+frameId+ " Page Title = "+pageTitle+ " for contract " + contractNumber + describeMove();
	}

	/**
	 * For UNDO the text reads from fromPoint to toPoint, and for REDO the two are swapped, so from
	 * [5,2] to [1,1] becomes from [1,1] to [5,2].
	 */
	private String describeMove()
	{
		String from = formatPoint(fromPoint);
		String to = formatPoint(toPoint);
		if(mode == UndoDirection.UNDO)
		{
			return formatRange(from, to);
		}
		return formatRange(to, from);
	}

	private static String formatRange(String from, String to)
	{
		return "from " + from + " to " + to;
	}

	private String formatPoint(Point point)
	{
		return "[" + point.x + "," + point.y + "]";
	}
}
