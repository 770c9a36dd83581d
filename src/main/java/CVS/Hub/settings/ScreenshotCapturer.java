/*
 * Singleton that renders a workspace or a single frame into an image and saves it as a PNG with a
 * timestamped name in the working folder's temp directory. captureWorkspace paints the whole
 * workspace component, then blurs the areas of internal frames whose id prefix names a
 * HubItemType, taking their positions from the workspace XML. captureFrame paints either the
 * active frame or the first external frame, chosen from the frame node's attributes. Every method
 * catches its errors and reports them through ErrorReporter, so a capture never throws to its
 * caller.
 */
package CVS.Hub.settings;

import CVS.CVSApplication;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.util.Timestamps;
import CVS.workspace.ContentFrame;
import CVS.workspace.ExternalFrame2;
import CVS.workspace.WorkspaceKey;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;

public class ScreenshotCapturer {
	
	private volatile static ScreenshotCapturer INSTANCE = null;
	private String folder;
	private String imageFormat = "png";
	
	public static ScreenshotCapturer getInstance() {
		if (INSTANCE == null) {
			synchronized (ScreenshotCapturer.class) {
				if (INSTANCE == null) {
					INSTANCE = new ScreenshotCapturer();
				}
			}
		}
		return INSTANCE;
	}
	
	private ScreenshotCapturer() {
		folder = CVSApplication.getWorkingFolder() + "temp" + File.separator;
	}
	
	private String nextFileName() {
		String ret = "screenshot_";
		try {
			// The name joins the prefix, a timestamp of the current time and the format extension;
			// if the timestamp throws, the bare prefix is returned without an extension.
			ret += Timestamps.timestampFor(System.currentTimeMillis()) + "." + imageFormat;
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "Get File Name");
		}
		return ret;
	}
	
	public void captureWorkspace(XmlNode aInternalWorkspaceNode) {
		try {
			String workspaceId = aInternalWorkspaceNode.getAttribute("id");
			String workspaceName = aInternalWorkspaceNode.getAttribute("title");
			if (workspaceName == null)
				workspaceName = "Workspace";
	  		WorkspaceKey key  =  new WorkspaceKey(workspaceName, workspaceId);
	  		Component screen = CVSApplication.getInstance().getWorkspacesFrame().getWorkspaceComponent(key);
	  		// A component not yet laid out reports a zero size, so 10 pixels is used instead to
	  		// give the image a positive size.
	  		int width = screen.getWidth() > 0? screen.getWidth() : 10;
	  		int height = screen.getHeight() > 0? screen.getHeight() : 10;
	  		BufferedImage image = 
	  				GraphicsEnvironment.getLocalGraphicsEnvironment().
	  				getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(width, height);
	  		Graphics g = image.createGraphics();
			// paintAll draws the component together with all its children into the image.
			screen.paintAll(g);
			g.dispose();
			// In a 20 by 20 kernel with every weight 1/400, each output pixel is the average of
			// its neighbourhood (a box blur); EDGE_NO_OP leaves border pixels that the kernel
			// cannot cover unchanged.
			float[] blur = new float[400];
			for (int i = 0; i < 400; i++)
			    blur[i] = 1f/400;
			Vector<XmlNode> windows = aInternalWorkspaceNode.getChild("internalFrames").getChildren();
			ConvolveOp operator = new ConvolveOp( new Kernel(20, 20, blur), ConvolveOp.EDGE_NO_OP, null);
			// Blur the area of every window whose type is a known hub item
			for (XmlNode window : windows) {
				String id = window.getAttribute("id");
				// The id text before the first underscore is matched against HubItemType labels;
				// for example, the id "Account Risk Monitor_3" selects ACCOUNT_RISK_MONITOR.
				String[] subjectType = id.split("_");
				HubItemType type = HubItemType.fromLabel(subjectType[0]);
				if (type!=null) {
					int x = Integer.parseInt(window.getAttribute("x"));
					int y = Integer.parseInt(window.getAttribute("y"));
					int w = Integer.parseInt(window.getAttribute("width"));
					int h = Integer.parseInt(window.getAttribute("height"));
					boolean maximum = Boolean.parseBoolean(window.getAttribute("maximum"));
					// A maximized window covers the whole workspace, so its saved bounds are
					// replaced by the component's full area.
					if (maximum) {
						x = 0;
						y = 0;
						w = screen.getWidth();
						h = screen.getHeight();
					}
					// The subimage shares pixels with image, so filtering into it blurs the
					// screenshot in place; the region starts 10 pixels below y and is 10 pixels
					// shorter.
					BufferedImage wImage = image.getSubimage(x, y + 10, w, h - 10);
					ColorModel cm = wImage.getColorModel();
					// The source is first copied into a separate raster because ConvolveOp rejects
					// the same image as both source and destination.
					WritableRaster raster = wImage.copyData(wImage.getRaster().createCompatibleWritableRaster());
					operator.filter(new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null).getSubimage(0, 0, wImage.getWidth(), wImage.getHeight()), wImage);
				}
			}
			saveImage(image);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "Capture Workspace");
		}
	}
	
	public void captureFrame(XmlNode aInternalFrameNode) {
		try {
			String internalandExternalFrameSubject = aInternalFrameNode.getAttribute("internal");
			// An explicit internal attribute decides directly; without it, the answer is whether
			// the active content frame's content id contains the node's subject_type.
			boolean isFromSubjectType = Boolean.parseBoolean(internalandExternalFrameSubject);
			if(internalandExternalFrameSubject == null && getActiveFrame() instanceof ContentFrame)
				isFromSubjectType = TextUtils.containsIgnoreCase(((ContentFrame)getActiveFrame()).getContentId(), aInternalFrameNode.getAttribute("subject_type"));
						
			if (isFromSubjectType) {
				Component frame = getActiveFrame();
				BufferedImage image = 
		  				GraphicsEnvironment.getLocalGraphicsEnvironment().
		  				getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(frame.getWidth(), frame.getHeight());
		  		Graphics g = image.createGraphics();
		  		frame.paintAll(g);
		  		g.dispose();
		  		saveImage(image);
		  		return;
			}

			// Only the first external frame is checked; it is captured when its title equals the
			// unescaped node title or contains the subject type.
			Iterator<ExternalFrame2> externalFrames = CVSApplication.getInstance().getWorkspacesFrame().getExternalFrames();
			if (!externalFrames.hasNext())
				return;

			ExternalFrame2 externalFrame = externalFrames.next();
			String frameName = DoubleStrings.unescapeUnicode(aInternalFrameNode.getAttribute("title"));
			String subjectType = aInternalFrameNode.getAttribute("subject_type");
			boolean containsSubjectType = TextUtils.containsIgnoreCase(externalFrame.getTitle(), subjectType);
			if(externalFrame.getTitle().equals(frameName) || containsSubjectType) {
				BufferedImage image = 
		  				GraphicsEnvironment.getLocalGraphicsEnvironment().
		  				getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(externalFrame.getWidth(), externalFrame.getHeight());
				Graphics g = image.createGraphics();
				externalFrame.paintAll(g);
				g.dispose();
				saveImage(image);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "Capture Frame");
		}
	}
	
	private Component getActiveFrame() {
		Component activeFrame = null;
		try {
			// Falls back to the application's active window when the workspace has no selected
			// frame; any exception yields null.
			activeFrame = CVSApplication.getInstance().getWorkspacesFrame().getActiveWorkspace().getSelectedFrame();
			if (activeFrame == null) {
				activeFrame = CVSApplication.getInstance().getActiveWindow2();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "Get active frame");
		}
		return activeFrame;
	}

	private void saveImage(BufferedImage aImage) {
		try {
			String filename = nextFileName();
			String path = folder + filename;
			java.io.File file = new java.io.File(path);
			String dirPath = file.getParent();
			// Creates the temp folder when it does not exist yet, so the first save has a place to
			// write.
			if(dirPath!=null) {
				java.io.File dir = new java.io.File(dirPath);
				if (!dir.exists())
					dir.mkdirs();
			}
			if (aImage != null)
				ImageIO.write(aImage, imageFormat, file);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "Save image to file");
		}
	}

}
