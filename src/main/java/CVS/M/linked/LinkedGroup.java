/*
 * Operations a linked frame group exposes: its name and color, one master frame, a set of slave
 * frames, and release.
 */
package CVS.M.linked;

import CVS.collections.ObjectListView;
import CVS.workspace.WorkspaceFrame;

import java.awt.Color;

public interface LinkedGroup {
	
	String getName();
	
	Color getColor();
	
	void setColor(Color color);
	
	WorkspaceFrame getMasterFrame();
	
	void setMasterFrame(WorkspaceFrame masterFrame);
	
	boolean containsSlave(WorkspaceFrame frame);
	
	ObjectListView getSlaves();

	boolean hasSlaves();
	
	void addSlave(WorkspaceFrame frame);
	
	void removeSlave(WorkspaceFrame frame);
	

	void release();

	}
