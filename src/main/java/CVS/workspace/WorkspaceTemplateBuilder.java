/*
 * Captures the current layout of a workspace desktop as a WorkspaceTemplate. The constructor picks
 * a workspace type from the desktop's class and shows a save dialog. Only when the dialog is
 * confirmed does it build the template, using the type and name chosen there; otherwise
 * getTemplate returns null. Frame bounds become percentages of the desktop size, and divider lines
 * come from each frame edge that is not on the desktop border.
 */
package CVS.workspace;

import CVS.LifecycleObject;
import CVS.chart.NamedItem;
import CVS.chart.SpreadDescriptor;
import CVS.util.ErrorReporter;
import load.descriptors.Descriptor;
import load.descriptors.TargetDescriptor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Iterator;

class WorkspaceTemplateBuilder extends LifecycleObject
{
	private WorkspaceTemplate template;
	
	public WorkspaceTemplateBuilder(WorkspaceDesktop workspace)
	{
		// ChartLinkedDesktopPane is tested before Workspace, so a class matching both is treated
		// as chart-link.
		WorkspaceType workspaceType = WorkspaceType.REGULAR;
		if (workspace instanceof ChartLinkedDesktopPane) workspaceType = WorkspaceType.CHART_LINK;
		else if( workspace instanceof Workspace) workspaceType = WorkspaceType.TRADING;
		
		SaveTemplateDialog saveTemplate = new SaveTemplateDialog(this, workspaceType, workspace.getWorkspaceName());
		// isConfirmed is read right after this call, and the dialog is destroyed whether or not it
		// was confirmed.
		saveTemplate.showPopupOnTop(workspace, true);
		if (saveTemplate.isConfirmed())
		{
			template = buildTemplate(workspace, saveTemplate.getTemplateType(), saveTemplate.getTemplateName());
		}
		saveTemplate.destroy();
	}

	@Override
	public void release()
	{
		if (isReleased2()) return;
		
		super.release();
	}

	private WorkspaceTemplate buildTemplate(WorkspaceDesktop workspace, WorkspaceType workspaceType, String name)
	{
		ContentFrame[] contentFrames = workspace.getFramesArray();
		ArrayList frameTemplates = contentFrames == null ? new ArrayList(0) : new ArrayList(contentFrames.length);
		if (contentFrames != null)
		{
			Rectangle bounds;
			Dimension deskSize = workspace.getSize();
			
			for (int i = 0; i < contentFrames.length; i++)
			{
				ContentFrame contentFrame = contentFrames[i];
				// A maximized frame is stored by its normal bounds rather than its full-desktop
				// bounds.
				bounds = contentFrame.isMaximum() ? contentFrame.getNormalBounds() : contentFrame.getBounds();

				IconLabelPair extraInfo = null;
				String type = "Empty";
				// Regular templates store every frame as Empty; other types keep the content's
				// frame type.
				if (workspaceType != WorkspaceType.REGULAR)
				{
					type = contentFrame.getContent().getFrameType();
					if (type.equals("Charts") || type.equals("Spread Charts"))
					{
						try{
							NamedItem namedItem = null;
							// The item is preferred over the group as the source of the chart
							// period.
							Descriptor desc = contentFrame.getContent().createDefaultAction();
							if(desc instanceof TargetDescriptor){
								TargetDescriptor tDesc = (TargetDescriptor)desc;
								NamedItem item = tDesc.getItem();
								NamedItem group = tDesc.getGroup();
								if( item != null ){
									namedItem = item;
								}
								else if( group != null ){
									namedItem = group;
								}
							}
							
							if(namedItem != null){
								extraInfo = new IconLabelPair();
								
								// The period string selects the label. Example: intraday with
								// range 15 gives Intraday 15 min, and a range other than 1, 5, 15,
								// 30 or 60 falls back to 1 min. An unknown period leaves the label
								// unset.
								String period = namedItem.getType();

								if(period.equals("day")){
									extraInfo.label = "Charts [ Daily ]";
								}else if(period.equals("week")){
									extraInfo.label = "Charts [ Weekly ]";
								}
								else if(period.equals("month")){
									extraInfo.label = "Charts [ Monthly ]";
								}
								else if(period.equals("quarterly")){
									extraInfo.label = "Charts [ Quarterly ]";
								}
								if(period.equals("yearly")){
									extraInfo.label = "Charts [ Yearly ]";
								}
								else if(period.equals("intraday")){
									int min = namedItem.getRange();
									if(min == 1){
										extraInfo.label = "Charts [ Intraday 1 min ]";
									}
									else if(min == 5){
										extraInfo.label = "Charts [ Intraday 5 min ]";
									}
									else if(min == 15){
										extraInfo.label = "Charts [ Intraday 15 min ]";
									}
									else if(min == 30){
										extraInfo.label = "Charts [ Intraday 30 min ]";
									}
									else if(min == 60){
										extraInfo.label = "Charts [ Intraday 60 min ]";
									}else{
										extraInfo.label = "Charts [ Intraday 1 min ]";
									}
								}
								else if(period.equals("tick")){
									extraInfo.label = "Charts [ Tick ]";
								}
								else if(period.equals("volume")){
									extraInfo.label = "Charts [ Volume ]";
								}
								else if(period.equals("pchange")){
									extraInfo.label = "Charts [ Price ]";
								}
								if(period.equals("prange")){
									extraInfo.label = "Charts [ Price Range ]";
								}

							}
						}
						catch(Throwable ex){
							// Failures here are reported and skipped, so the frame is still saved
							// without the period label.
							ErrorReporter.report(ex, getClass(), "resolution to be loaded");
						}
						
						if (type.equals("Spread Charts"))
						{
							try
							{
								Descriptor desc = contentFrame.getContent().createDefaultAction();
								if (desc instanceof TargetDescriptor)
								{
									TargetDescriptor tDesc = (TargetDescriptor)desc;
									SpreadDescriptor spread = tDesc.getGroup();
									// Only single-leg spreads are tagged: a leg label of the form
									// -( ... ) marks Reverse, and any other label marks Spread.
									if (spread != null && spread.getLegCount() == 1)
									{
										String label = spread.getLegLabel();
										if (label.startsWith("-(") && label.endsWith(")"))
										{
											extraInfo.value = "Reverse";
										}
										else
										{
											extraInfo.value = "Spread";
										}
									}
								}
							}
							catch(Throwable ex)
							{
								ErrorReporter.report(ex, getClass(), "spread type to be loaded");
							}
						}
					}
				}

				// Bounds become percentages of the desktop. Example: x 400 and width 400 on an
				// 800-wide desktop give x 50 and width 50. A zero desktop dimension gives infinite
				// or NaN values.
				frameTemplates.add(new FrameTemplate(type,
													 (bounds.x * 100.0) / deskSize.width,
													 (bounds.y * 100.0) / deskSize.height,
													 (bounds.width * 100.0) / deskSize.width,
													 (bounds.height * 100.0) / deskSize.height,
													 extraInfo));
			}
		}
		
		// Each frame adds up to two lines, its top and bottom edges, as fractions (percent divided
		// by 100). Edges at 0 or 100 are skipped. Example: y 50 and height 50 give only a top line
		// at 0.5, from x/100 to (x+width)/100.
		ArrayList horizontalLines = new ArrayList(frameTemplates.size() << 1);
		for(Iterator it = frameTemplates.iterator();it.hasNext();)
		{
			FrameTemplate frameTemplate = (FrameTemplate)it.next();
			
			// The comparison is exact, with no tolerance for rounding in the percentage
			// arithmetic.
			if (Double.compare(frameTemplate.getY(), 0.0) != 0)
			{
				horizontalLines.add(new Line2D.Double(frameTemplate.getX() / 100.0,
													  frameTemplate.getY() / 100.0,
													  (frameTemplate.getX() + frameTemplate.getWidth()) / 100.0,
													  frameTemplate.getY() / 100.0));
			}
			if (Double.compare(frameTemplate.getY() + frameTemplate.getHeight(), 100.0) != 0)
			{
				horizontalLines.add(new Line2D.Double(frameTemplate.getX() / 100.0,
													  (frameTemplate.getY() + frameTemplate.getHeight()) / 100.0,
													  (frameTemplate.getX() + frameTemplate.getWidth()) / 100.0,
													  (frameTemplate.getY() + frameTemplate.getHeight()) / 100.0));
			}
		}
		
		// Left and right edges are handled the same way. An edge shared by two neighbours is added
		// once from each side.
		ArrayList verticalLines = new ArrayList();
		for(Iterator it = frameTemplates.iterator();it.hasNext();)
		{
			FrameTemplate frameTemplate = (FrameTemplate)it.next();
			
			if (Double.compare(frameTemplate.getX(), 0.0) != 0)
			{
				verticalLines.add(new Line2D.Double(frameTemplate.getX() / 100.0,
													frameTemplate.getY() / 100.0,
													frameTemplate.getX() / 100.0,
													(frameTemplate.getY() + frameTemplate.getHeight()) / 100.0));
			}
			if (Double.compare(frameTemplate.getX() + frameTemplate.getWidth(), 100.0) != 0)
			{
				verticalLines.add(new Line2D.Double((frameTemplate.getX() + frameTemplate.getWidth()) / 100.0,
													frameTemplate.getY() / 100.0,
													(frameTemplate.getX() + frameTemplate.getWidth()) / 100.0,
													(frameTemplate.getY() + frameTemplate.getHeight()) / 100.0));
			}
		}
		
		WorkspaceTemplate template = new WorkspaceTemplate(workspaceType , name, frameTemplates, horizontalLines, verticalLines);
		// Always tagged user here, so loadFrom's name-based inference never applies to these
		// templates.
		template.setCreatedBy("user");
		
		return template;
	}

	public WorkspaceTemplate getTemplate()
	{
		return template;
	}
}
