/*
 * Serves the quote board undo actions as one shared instance. Each method looks up an open frame
 * by id, continues only when it is a QuoteBoardPane, and forwards the change to that pane or to
 * one of its pages found by title. It also writes page settings to numbered XML files in the undo
 * directory under the settings folder, and loads them back. Most methods catch and report
 * exceptions instead of passing them to the caller.
 */
package CVS.quoteboard.undo;

import CVS.CVSApplication;
import CVS.contentpanes.CVSModulesFactory;
import CVS.quoteboard.QuoteBoard;
import CVS.quoteboard.QuoteBoardPane;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Point;
import java.io.File;

/**
 * Undo support for the quote board.
 *
 * Links the quote board frames and their pages to the undo actions performed on them,
 * and saves and restores the settings of a page.
 *
 * Undo actions are organized into individual classes inside this package
 *
 */
public class UndoManager
{
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile UndoManager instance= null;
	/**
	 * Resolved once, when the class loads.
	 */
	private static final String undoDirectory = CVSApplication.getSettingsFolder()+"undo"+ File.separator;
	/**
	 * Numbers the saved files; it only grows, so each save in a session uses a new name.
	 */
	private int fileCounter = 0;
	private UndoManager()
	{
	}

	/**
	 * The first check skips locking once the instance exists; the second, inside the lock, stops
	 * two threads that both saw null from building two instances.
	 */
	public static UndoManager getInstance()
	{
		if(instance == null)
		{
			synchronized (UndoManager.class)
			{
				if(instance == null)
				{
					instance = new UndoManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null when the frame is not open, is not a quote board pane, or has no page with that
	 * title.
	 */
	public QuoteBoard findPage(String frameId,String pageTitle)
	{
		QuoteBoard board = null;
		QuoteBoardPane quoteBoardPane = findQuoteBoard(frameId);
		if(quoteBoardPane != null)
		{
			board = quoteBoardPane.getPageByTitle(pageTitle);
		}
		return board;
	}

	private QuoteBoardPane findQuoteBoard(String frameId)
	{
		AbstractContentPane frame = CVSModulesFactory.getInstance().findOpenFrame(frameId);
		return   (frame instanceof QuoteBoardPane)? (QuoteBoardPane)frame : null;
	}

	/**
	 * Returns the new file path, or null for a null node or a failed save. The first two calls
	 * write qb_page_state_0.xml and qb_page_state_1.xml, and each file is asked to delete on exit.
	 */
	public String saveSettingsToFile(XmlNode settingsNode)
	{
		try
		{
			String fileName = null;
			if(settingsNode != null)
			{
				fileName = undoDirectory+"qb_page_state_"+( fileCounter++)+".xml";

				XmlFile xmlFile = new XmlFile(fileName);
				xmlFile.saveWithRetry(settingsNode, true);
				xmlFile.deleteOnExit();
			}
			return fileName;
		}
		catch (Exception e)
		{
			ErrorReporter.report(e,getClass(),"UNDO - save quote page state");
			return null;
		}
	}

	public void restoreFromFile(String filePath)
	{
		try
		{
			XmlFile xmlFile = new XmlFile(filePath);
			XmlNode settingsNode = xmlFile.load();
			restoreSettings(settingsNode);
		}
		catch (Exception e)
		{
			ErrorReporter.report(e,getClass()," UNDO - Set quote page state");
		}
	}

	/**
	 * The node carries its own frame id and page title, set by QuoteBoardPageState; a node without
	 * a title is ignored.
	 */
	public void restoreSettings(XmlNode settingsNode)
	{
		if(settingsNode == null)
		{
			return;
		}

		String frameId = settingsNode.getAttribute("contentPaneId");
		String pageTitle = settingsNode.getAttribute("page_title");
		if(pageTitle != null)
		{
			QuoteBoard quoteBoard = findPage(frameId,pageTitle);
			if(quoteBoard != null)
			{
				// The second argument is true when this runs off the Swing event thread.
				quoteBoard.loadPage(settingsNode, !SwingUtils.isOnEventThread());
			}
		}
	}

	public void dragContract(String frameId,String pageTitle, Point fromPoint,Point toPoint, String contractNumber)
	{
		QuoteBoard quoteBoard = findPage(frameId,pageTitle);
		if(quoteBoard != null)
		{
			quoteBoard.dropContract(fromPoint,toPoint,contractNumber);
		}
	}

	public void addPage(String frameId,String pageTitle, int pageIndex)
	{
		QuoteBoardPane quoteBoardPane = findQuoteBoard(frameId);
		if(quoteBoardPane == null)
		{
			return;
		}
		quoteBoardPane.addPage(pageTitle,pageIndex);
	}

	/**
	 * Forwards the title to the pane's updateActionIcon.
	 */
	public void removePage(String frameId,String pageTitle)
	{
		try
		{
			QuoteBoardPane quoteBoardPane = findQuoteBoard(frameId);
			if(quoteBoardPane == null)
			{
				return;
			}
			quoteBoardPane.updateActionIcon(pageTitle);
		}
		catch (Exception e)
		{
			ErrorReporter.report(e,getClass(),"UNDO - Remove page " + pageTitle);
		}
	}

	public void renamePage(String frameId,String oldTitle, String newTitle)
	{
		try
		{
			QuoteBoardPane quoteBoardPane = findQuoteBoard(frameId);
			if(quoteBoardPane == null)
			{
				return;
			}
			quoteBoardPane.renamePage(oldTitle,newTitle);
		}
		catch (Exception e)
		{
			ErrorReporter.report(e,getClass(),"UNDO - Rename page " + oldTitle);
		}
	}

	/**
	 * Moves the page to destinationIndex through the pane's insertPage.
	 */
	public void switchPage(String frameId,String pageTitle,int destinationIndex)
	{
		try
		{
			QuoteBoardPane quoteBoardPane = findQuoteBoard(frameId);
			if(quoteBoardPane == null)
			{
				return;
			}
			quoteBoardPane.insertPage(pageTitle,destinationIndex);
		}
		catch (Exception e)
		{
			ErrorReporter.report(e,getClass(),"UNDO - Rename page " + pageTitle);
		}
	}

	public void selectPage(String frameId,String pageTitle)
	{
		try
		{
			QuoteBoardPane quoteBoardPane = findQuoteBoard(frameId);
			if(quoteBoardPane == null)
			{
				return;
			}
			quoteBoardPane.selectPage(pageTitle);
		}
		catch (Exception e)
		{
			ErrorReporter.report(e,getClass(),"UNDO - Selecting a tab");
		}
	}
}
