/*
 * Keeps a horizontal indent per frame type for the active frame toolbar and shifts the controller
 * toolbar by the opposite amount, so the two stay aligned. register attaches the drag handler to a
 * frame toolbar, restores or records its indent and requests a layout; while dragging, applyIndent
 * stores and applies a new indent; unregister detaches it. reset zeroes both toolbars and forgets
 * every stored indent, and the indents are saved to and loaded from XML.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.actions.ActionSource;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class ToolbarOffsetManager extends CVS.LifecycleObject
{
	private ToolbarDragHandler frameListener;
	private ToolbarStateListener stateListener;
	
	ToolsBar controller;
	ActionSource controllerState;
	boolean lastState;
	ToolsBar activeController;
	ColumnLayoutPanel refreshTarget;
	
	/**
	 * Maps a frame type, taken from ToolsBar.getKey(), to an Integer indent.
	 */
	Hashtable offsets;
	Cursor defaultCursor;
	Cursor westResizeCursor;
	
 	public ToolbarOffsetManager(ToolsBar controller,ColumnLayoutPanel refreshTarget)
 	{
 		this.controller = controller;
 		controllerState = controller.getRegistry();
 		// Large-icon flag seen last, which ToolbarStateListener compares against to detect a
 		// change.
 		lastState = controllerState.isLargeIcons();
 		this.refreshTarget = refreshTarget;
 		offsets = new Hashtable(1);
		frameListener = new ToolbarDragHandler(this);
		stateListener = new ToolbarStateListener(this);
		controller.addActionListener(stateListener);
		defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
		westResizeCursor = new Cursor(Cursor.W_RESIZE_CURSOR);
 	}
 	
 	public void release()
 	{
 		if(isReleased2())
 			return;
		
		if(controller != null)
		{
			controller.removeActionListener(stateListener);
			controller = null;
		}
		if(activeController != null)
		{
			activeController.removeListener(frameListener);
			activeController = null;
		}
		// After this the map is null; applyIndent, reset and toXmlNode check for that.
		offsets.clear();
		offsets = null;
  	}
 	
 	public void unregister(ToolsBar ref)
 	{
 		if(ref == null)
 			return;
 			
 		try
 		{
 			ref.removeListener(frameListener);
 			if(activeController == ref)
 				activeController = null;
 			Object previousFrame = null;
			// Only the controller's indent goes back to 0; the stored offset for ref's frame type
			// is kept for its next register.
			controller.setIndent(0);
 		}
 		catch (Throwable t)
 		{
 			ErrorReporter.report(t,getClass(),
 				"Unregister active frame toolsbar from the controller");
 		}
 	}
 	
	public void register(ToolsBar ref)
	{
		if(ref == null)
			return;
			
		try
		{
			ref.addListener(frameListener);
			String frameType = ref.getKey();
			int indent = 0;
			
			// get offsets
			if(offsets.containsKey(frameType))
			{
				indent = ((Integer)offsets.get(frameType)).intValue();
			}
			else
			{
				offsets.put(frameType,indent);
			}
			
			// set offsets
			ref.setIndent(indent);
			// Opposite shift: an indent of 40 moves the frame toolbar to 40 and the controller to
			// -40.
			controller.setIndent(-indent);
			activeController = ref;
			
			refreshTarget.requestLayout();
		}
		catch (Throwable t)
		{
			// Any failure is reported instead of thrown; steps done before it, such as attaching
			// the listener, stay in effect.
			ErrorReporter.report(t,getClass(),
				"Register active frame toolsbar to the controller");
		}
	}
	
	final void setActive(boolean value)
	{
		if(controller != null)
			controller.setPopupEnabled(value);
			
		if(activeController != null)
			activeController.setPopupEnabled(value);
	}
	
	/**
	 * Moves the active frame toolbar to the indent and the controller by the opposite amount, and
	 * keeps the indent for the frame type; called while the drag handle is dragged.
	 */
	final void applyIndent(int indent)
	{
		if(activeController == null || offsets == null)
			return;

		offsets.put(activeController.getKey(), indent);
		activeController.setIndent(indent);
		if(controller != null)
			controller.setIndent(-indent);

		if(refreshTarget != null)
			refreshTarget.requestLayout();
	}

	final void reset()
	{
		if(controller != null)
			controller.setIndent(0);
			
		if(activeController != null)
			activeController.setIndent(0);
			
		// Drop all stored offsets ...
		if(offsets != null)
		{
			Enumeration keys = offsets.keys();
			
			while(!offsets.isEmpty())
			{
				String key = (String)keys.nextElement();
				
				offsets.remove(key);
			}
		}
		
		if(refreshTarget != null)
			refreshTarget.requestLayout();
	}
	
	/**
	 * The same as toXmlNode and fromXmlNode.
	 */
	public XmlNode toXml()
	{
		return toXmlNode();
	}

	public void loadOffsets(XmlNode node)
	{
		fromXmlNode(node);
	}

	public XmlNode toXmlNode()
	{
		XmlNode result = new XmlNode("toolBarsOffsets");
		
		if (offsets != null)
		{	
			// Produces one toolBarOffset child per entry, so frame type chart with indent 40 gives
			// frameType="chart" and offsetVal="40"; an entry that fails is reported and skipped.
			for (String key : (Set<String>)offsets.keySet())
			{
				if (key != null)
				{
					try
					{	
						int offsetVal = ((Integer)offsets.get(key)).intValue();
						
						XmlNode node = new XmlNode("toolBarOffset");
						node.setAttribute("frameType", key);
						node.setAttribute("offsetVal", String.valueOf(offsetVal));
						result.addChild(node);
					}
					catch(Throwable t)
					{
						ErrorReporter.report(t,getClass(),
							"Get toolbars offset in XML node");
					}
				}
			}
		}
		return result;
	}
	
	public void fromXmlNode(XmlNode node)
	{
		if (node == null)
			return;
			
		// Merges into the stored offsets without clearing them, reading frameType and offsetVal
		// from every child whatever its element name.
		Vector children = node.getChildren();
		Enumeration myEnum = children.elements();
		XmlNode currentNode;
		
		while(myEnum.hasMoreElements())
		{
			currentNode = (XmlNode)myEnum.nextElement();
			
			if (currentNode != null)
			{
				try
				{
					String frameType = currentNode.getAttribute("frameType");
					String offsetValStr = currentNode.getAttribute("offsetVal");
					int offsetVal = 0;
					
					// A missing offsetVal counts as 0; text that is not an integer throws, so that
					// child is reported and skipped, as is one without frameType, which Hashtable
					// rejects as a key.
					if (offsetValStr != null)
						offsetVal = Integer.parseInt(offsetValStr);
					
					offsets.put(frameType, Integer.valueOf(offsetVal));
				}
				catch(Throwable t)
				{
					ErrorReporter.report(t,getClass(),
						"Set offsets from XML node");
				}
			}
		}
	}
}
