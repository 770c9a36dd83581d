/*
 * Snapshots a quote board page's settings as an XML node so they can be loaded back later. The
 * constructor captures the node and registers a SaveStateTask whose run moves the node into a file
 * through saveSettings. restoreState uses the node while it is still held and the file once the
 * node has been dropped. discard deletes that file.
 */
package CVS.quoteboard.undo;

import CVS.quoteboard.QuoteBoard;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.io.File;

public class QuoteBoardPageState
{
	private String frameId;
	private String pageTitle;
	private String filePath;
	private XmlNode settingsNode;

	public QuoteBoardPageState(String frameId,String pageTitle)
	{
		try
		{
			this.frameId = frameId;
			this.pageTitle = pageTitle;

			//Find the QuoteBoard
			QuoteBoard quoteBoard =UndoManager.getInstance().findPage(frameId,pageTitle);
			if(quoteBoard != null)
			{
				//Save the settings of the page
				settingsNode = quoteBoard.savePage();

				if(settingsNode != null)
				{
					// These two attributes let UndoManager.restoreSettings find the page again
					// from the node alone.
					settingsNode.setAttribute("page_title",pageTitle);
					settingsNode.setAttribute("contentPaneId",frameId);

					//Register undoable action
					CVS.workspace.UndoManager.ensureInstance().registerUndoAction(new SaveStateTask(this));
				}
			}
		}
		catch(Exception e)
		{
			ErrorReporter.report(e,getClass());
			filePath = null;
		}
	}

	public void discard()
	{
		if(filePath != null)
		{
			File settingsFile = new File(filePath);
			// Only an existing regular file is deleted; a failed delete is reported, and the path
			// is cleared either way.
			if(!settingsFile.isDirectory() && settingsFile.exists() && !settingsFile.delete())
			{
				ErrorReporter.report(new Exception("Delete QB Settings File"),
						getClass(),"File was not deleted");
			}
			filePath = null;
		}
		settingsNode = null;
	}

	public String getFilePath()
	{
		return filePath;
	}

	/**
	 * After the write the in-memory node is released, so restoreState switches to reading
	 * filePath.
	 */
	protected void saveSettings()
	{
		try
		{
			filePath = UndoManager.getInstance().saveSettingsToFile(settingsNode);
			synchronized (this)
			{
				settingsNode = null;
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e,getClass(),"Exception at saving Quote Board table data to disk.");
			filePath = null;
		}
	}

	public void restoreState()
	{
		try
		{
			// A null node means saveSettings has run or no page was found; in the second case
			// filePath is null and any exception from the load is reported inside restoreFromFile.
			if(settingsNode == null)
			{
				UndoManager.getInstance().restoreFromFile(filePath);
			}
			else
			{
				UndoManager.getInstance().restoreSettings(settingsNode);
			}
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e,getClass(),"UNDO - Restoring Quote Page state");
		}

	}

	@Override
	public String toString()
	{
		return "Quote Board Page State - FrameId=" + frameId + " Page Title="+ pageTitle + " file Path ="+filePath +
		" settings node == null is" + (settingsNode == null);
	}

}
