/*
 * Singleton shared by the undo classes to find a chart pane by frame name and apply restore
 * actions to it. findChart scans the workspace content panes for the first one whose frame name
 * equals the id, and returns its chart pane only if that pane is a ChartFrame. The other methods
 * either resolve the pane through findChart or take it directly. They then call the chart's
 * mutator, repaint, and report exceptions from those calls instead of throwing. Null ids or a
 * missing chart turn each action into a no-op.
 */
package chart.undo;

import CVS.CVSApplication;
import CVS.chart.ChartContainer2;
import CVS.chart.ChartFrame;
import CVS.chart.SeriesDescriptor;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.undo3.UndoManager;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.xml.XmlNode;

import java.io.File;

public class ChartUndoHelper {
	private static ChartUndoHelper instance= null;
	private static final String undoDirectory = CVSApplication.getWorkingFolder() + "settings" + File.separator + "undo" + File.separator;
	private int depth= 0;

	private ChartUndoHelper() {}
	
	public static ChartUndoHelper getInstance() {
		// Created lazily on first use; the lock on UndoManager.class guards creation.
		if (instance == null) {
			synchronized (UndoManager.class) {
				if (instance == null) {
					instance = new ChartUndoHelper();
				}
			}
		}
		return instance;
	}
	
	public ChartContainer2 findChart(String frameId) {
		try {
			if (frameId != null) {
				ObjectListView tools= CVSModulesFactory.getInstance().getWorkspaceInfo();
				boolean found= false;
				// The search ends at the first name match. If that pane is not a ChartFrame, null
				// is returned and later panes with the same name are never checked.
				for (int i= 0, count= tools.size(); i < count && !found; i++) {
					AbstractContentPane slc= (AbstractContentPane) tools.get(i);
					// A pane with a null frame name throws here; the exception is caught and
					// reported, and the method returns null.
					if (slc.getFrameName().equals(frameId)) {
						found = true;
						if (slc instanceof ChartFrame) {
							ChartFrame cf = (ChartFrame)slc;
							return cf.getChartPane();
						}
					}
				}
			}
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass());
		}
		return null;
	}

	public void loadChart(String frameId, XmlNode chartDescriptor) {
		// Parsed before frameId is checked; a null descriptor makes the call do nothing.
		SeriesDescriptor dataSource = SeriesDescriptor.fromXml(chartDescriptor);
		if (dataSource != null && frameId != null) {
			try {
				ChartContainer2 pane = findChart(frameId);
				if (pane != null) {
					pane.loadDescriptor(dataSource.getChartDescriptor(), dataSource.getDataSource(), true);
				}
			} catch (Exception ex) {
				ErrorReporter.report(ex, getClass(), "UNDO - load chart");
			}
		}
	}

	public void selectPrimitive(String frameId, String primitiveId) {
		if (primitiveId != null && frameId != null) {
			try {
				ChartContainer2 pane = findChart(frameId);
				if (pane != null) {
					// Selection works by setting the id as the pane key and then repainting.
					pane.setKey(primitiveId);
					pane.repaint();
				}
			} catch (Exception ex) {
				ErrorReporter.report(ex, getClass(), "UNDO - Select primitive");
			}
		}
	}
	
	public void deselectAndRemoveOverlay(String frameId, String overlayId) {
		if (overlayId != null && frameId != null) {
			ChartContainer2 pane = findChart(frameId);
			removeOverlayFromChart(pane, overlayId);
		}
	}
	
	public void removeOverlayFromChart(ChartContainer2 pane, String overlayId) {
		if (overlayId != null && pane != null) {
			try {
				// Sets the overlay id as the pane key, then refreshes the overlay list and
				// repaints.
				pane.setKey(overlayId);
				pane.refreshOverlayList();
				pane.repaint();
			} catch (Exception ex) {
				ErrorReporter.report(ex, getClass(), "UNDO - Select and remove overlay");
			}
		}
	}
	
	public void addOverlay(String frameId, XmlNode overlayProps, XmlNode overlayStyle) {
		if (frameId != null) {
			ChartContainer2 pane = findChart(frameId);
			addOverlayToChart(pane, overlayProps, overlayStyle);
		}
	}
	
	public void addOverlayToChart(ChartContainer2 pane, XmlNode overlayProps, XmlNode overlayStyle) {
		if (pane != null && overlayProps != null && overlayStyle != null) {
			try {
				// Both XML nodes are required; a null in either one skips the call.
				pane.setModels(overlayProps, overlayStyle);
				pane.repaint();
			} catch (Exception ex) {
				ErrorReporter.report(ex, getClass(), "UNDO - Add overlay");
			}
		}
	}
}
