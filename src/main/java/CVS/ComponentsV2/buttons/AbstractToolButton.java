/*
 * Draws a toolbar button made of a scaled icon and an optional text label, whose look follows the
 * state kept in ButtonStateHelper. Hovered adds a glow and a raised border, pressed can shift the
 * content and sinks the border, and disabled shows a grey copy of the icon. ToolButtonMouseHandler
 * changes that state and calls clickAction, while listeners registered here receive the action
 * command through fireAction and fireClick. Icon scaling and greying run in updateIcon and
 * updateDisabledIcon. When either is called on the event thread, it posts itself to the
 * "ToolButton" context instead of doing the work there, and it shares icon fields with painting
 * under lock.
 */
package CVS.ComponentsV2.buttons;

import CVS.ComponentsV2.ComponentBevelBorder;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.tooltip.TitledToolTip;
import CVS.ComponentsV2.actions.ToolbarSettings;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.ComponentsV2.effects.GlowEffect;
import CVS.ComponentsV2.effects.HighlightEffect;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.image.ColorTheme;
import CVS.image.ThemeManager;
import CVS.tabs.CommandListener;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.border.Border;

public abstract class AbstractToolButton extends JComponent implements ActionSource{
	
	/**
	 * Set once by dispose so that later dispose calls return at once.
	 */
	private boolean disposed = false;
	String actionCommand;
	/**
	 * Unscaled source icon; every rescale starts from it rather than from a previous scaled
	 * result.
	 */
	private ImageIcon originalIcon;
	/**
	 * Source icon scaled to the target size minus padding; this is what paintComponent draws while
	 * enabled.
	 */
	protected ImageIcon icon;
	/**
	 * Grey copy of icon, kept only while the button is disabled and null otherwise.
	 */
	protected ImageIcon disabledIcon;
	
	private String label;
	/**
	 * Label width and ascent-minus-descent height in the current font, or null when there is no
	 * label.
	 */
	private Dimension labelSize;
	private Color lightColor = Color.WHITE;
	/**
	 * Paired with lightColor; the raised and sunken borders take the two colors in opposite order.
	 */
	private Color darkColor = new Color(139,137,122);
	private Border emptyBorder;
	private ComponentBevelBorder raisedBorder;
	private ComponentBevelBorder sunkenBorder;

	private boolean bordered = true;
	
	CommandListener context;

	/**
	 * Gates fireAction only; fireClick ignores it.
	 */
	private AtomicBoolean active;
	private ObjectList actionListeners;
	private ObjectList clickListeners;
	/**
	 * Target size for icon scaling, set by the setButtonSize family and separate from the
	 * component's Swing bounds.
	 */
	private Rectangle bounds;
	/**
	 * When true, the pressed state paints its content shifted by one pixel right and down.
	 */
	private boolean offsetContent = false;
	/**
	 * Guards icon, originalIcon, disabledIcon and bounds between setters and the scaling code,
	 * which may run on another thread.
	 */
	private Object lock;
	/**
	 * When true, scaling leaves 4 pixels out of each dimension that is at least 5.
	 */
	private boolean padded;
	
	/**
	 * Selects alternateGlowEffect, a highlight over the whole button, instead of glowEffect, a
	 * glow around the icon.
	 */
	protected boolean alternateGlow;
	protected GlowEffect glowEffect;
	protected HighlightEffect alternateGlowEffect;
	
	/**
	 * When false, the mouse handler still changes state and repaints but never touches the glow
	 * effects.
	 */
	boolean interactive;
	ActionCommandListener clickAction;
	private ToolButtonMouseHandler mouseHandler;
	
	protected ButtonStateHelper buttonState;
	
	public AbstractToolButton(String actionCommand, ImageIcon icon){
		this(actionCommand, icon, null);
				
	}
	
	public AbstractToolButton(String actionCommand, ImageIcon icon, String label){
				
		// A 12-point plain font; label metrics are measured with whatever font is set.
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).deriveFont((float)12.0);
		this.setFont(font);
		
		this.lock = new Object();
		this.glowEffect = new GlowEffect(this);
		this.actionCommand = actionCommand;
		this.originalIcon = icon;
		
		this.label = label;
		updateLabelSize();
		
		// Initial scaling target until a setButtonSize call replaces it, so the first icon is
		// scaled to 96 by 96 after padding.
		this.bounds = new Rectangle(100,100);
		this.offsetContent = true;
		
		this.interactive = true;
		
		initBorders();
		
		this.clickAction = new ActionCommandListener(this);
		
		this.buttonState = new ButtonStateHelper(this);
		
		this.mouseHandler = new ToolButtonMouseHandler(this);		
		this.addMouseListener(mouseHandler);
		
		this.active = new AtomicBoolean(true);
		this.actionListeners = new ObjectList(1);
		this.clickListeners = new ObjectList(1);
		
		// padded and bounds must be set before updateIcon, which reads both to size the first
		// scaled icon.
		this.padded = true;
		updateIcon();
		
	}

	/**
	 * Installs the empty border now; making the button unfocusable is queued through
	 * SwingUtils.invokeLater rather than done during construction.
	 */
	private void initBorders() {
		this.emptyBorder = BorderFactory.createEmptyBorder();
		setBorder(emptyBorder);
		
		this.raisedBorder = new ComponentBevelBorder(true);
		this.raisedBorder.setColors(darkColor, lightColor);
		
		this.sunkenBorder = new ComponentBevelBorder(true);
		this.sunkenBorder.setColors(lightColor, darkColor);

		SwingUtils.invokeLater(new UnfocusableTask(this));

	}

	/**
	 * Re-measures the label, lays out icon and label, then draws according to the enabled flag and
	 * button state and sets the border for that state. Example with a 100 by 30 button, a 20 by 20
	 * icon and a label 40 wide and 8 high: icon at (4, 5), label at x 4+20+5=29 and baseline
	 * 8+(22>>1)=19.
	 */
	@Override
	public void paintComponent(Graphics globalGraphics){

		
		super.paintComponent(globalGraphics);
		int labelWidth = 0, labelHeight = 0, buttonWidth, buttonHeight, numericOffset = 0, labelOffset=5, availableWidth, availableHeight, imageWidth =0, imageHeight =0, numericX = 0, numericY;
		Graphics graphics = globalGraphics;
		Font currentFont;
		
		currentFont = getFont();
		if(!graphics.getFont().equals(currentFont)){
			graphics.setFont(currentFont);
		}
		
		updateLabelSize();
		
		buttonWidth = getWidth();
		buttonHeight = getHeight();
		
		labelWidth = labelSize != null? labelSize.width : 0;
		labelHeight = labelSize != null? labelSize.height : 0;
		
		// The 5-pixel gap between icon and label exists only when there is a label.
		labelOffset = labelSize != null? 5 : 0;
		
		
		imageWidth = icon != null? icon.getIconWidth() : 0;
		imageHeight = icon != null? icon.getIconHeight() : 0;
		
		// Space left beside and below the label, used to centre the label when there is no icon
		// and to place its baseline.
		availableWidth = buttonWidth - labelWidth;
		availableHeight = buttonHeight - labelHeight;
		
		
		// The disabled branch uses the grey icon's size, draws the label even when there is no
		// grey icon, and ends with the plain border.
		if(!isEnabled()){
			imageWidth = disabledIcon != null? disabledIcon.getIconWidth() : 0;
			imageHeight = disabledIcon != null? disabledIcon.getIconHeight() : 0;
			numericOffset = buttonWidth - imageWidth - (labelWidth) - labelOffset;
			// If icon and label are wider than the button, the offset is negative and the icon is
			// clamped to x 0; otherwise it is centred, e.g. a 28-wide icon in 32 gives x 2.
			numericX = numericOffset < 0 ? 0 : numericOffset >> 1;
	    	numericY = (buttonHeight -imageHeight) >> 1;
	    	
	    	// With a label, the icon is pinned 4 pixels from the left so that icon and label read
	    	// left to right instead of being centred.
	    	if (label != null) {
	    		numericX = 4;
	       }
	    	
	    	// The label follows the icon plus the gap; with no icon it is centred in
	    	// availableWidth, but never left of x 2.
	    	int numericLabelX = disabledIcon != null ? numericX + imageWidth + labelOffset :
	    		availableWidth <= 2 ? 2 : availableWidth >> 1;
	    		// Baseline is the label height plus half of the remaining height, which roughly
	    		// centres the text vertically.
	    		int numericLabelY = labelHeight + (availableHeight >> 1);
	    		
	    
	    		
		if(disabledIcon !=null){
			graphics.drawImage(disabledIcon.getImage(), numericX, numericY, null);	
		        
		}
		   
		if(label !=null){
		drawAntialiasedText(graphics, label, numericLabelX, numericLabelY);	
		}
			
        	showPlainBorder();
	    	}
	    else{
		        	imageWidth = icon != null? icon.getIconWidth() : 0;
		        	imageHeight = icon != null? icon.getIconHeight() : 0;
		        	numericOffset = buttonWidth - imageWidth - labelWidth  - labelOffset;
		        	numericX = numericOffset < 0 ? 0 : numericOffset >> 1;
		        	numericY = (buttonHeight - imageHeight) >> 1;
		        	
		        	if (label != null) {
		                 numericX = 4;
		            }
		        	

		            int numericLabelX = icon != null? numericX + imageWidth + labelOffset :
		            	availableWidth <= 2 ? 2 : availableWidth >> 1;
		            	int numericLabelY = labelHeight + (availableHeight >> 1);
		        
		        	// Hovered draws the glow first and then the icon at its scaled size, so the
		        	// icon sits on top. If none of the four state checks is true, nothing is drawn
		        	// and the border is left unchanged.
		        	if(buttonState.isHovered()){	    
		        		
		        	
		        		
		            	if(isOffsetContent()){
		            		graphics.translate(0,0);
		            	}
		            	if(icon !=null){
		        			// The default glow color comes from ToolbarSettings; only under
		        			// alternate glow can a theme that reports isVersion2024 replace it.
		        			Color color = ToolbarSettings.getInstance().getTopBarGlowColor();
		            		
		            		Image glowImage = null;
		            		if(alternateGlow){		            			
		            			  ThemeManager colorManager = ThemeManager.getInstance();
		            			  ColorTheme colorTheme = colorManager.getTheme().getColorTheme();
		            					
		            			  if(colorTheme != null && colorTheme.isVersion2024()){
		            				  color = colorTheme.getColor();
		            			  } 
		            			
		            			
		            			// The alternate highlight is sized to the whole button, not to the
		            			// icon.
		            			alternateGlowEffect.setHighlightColor(color);
		            			alternateGlowEffect.setHeight(buttonHeight);
		            			alternateGlowEffect.setWidth(buttonWidth);
		            			alternateGlowEffect.setSource(icon.getImage());
		            			
		            			glowImage = alternateGlowEffect.getHighlightImage();
		            		
		            		} else {
		            		// The standard glow is sized to the icon.
		            		glowEffect.setGlowColor(color);
		            		glowEffect.setHeight(imageHeight);
		            		glowEffect.setWidth(imageWidth);
		            		glowEffect.setSource(icon.getImage());
		            		
		            		glowImage = glowEffect.getGlowImage();
		            		}
		            		if (!alternateGlow) {
		            			if (glowImage != null) {
		            				// The glow starts 3 pixels up and left of the icon and is 14
		            				// pixels larger each way, so it spills past the icon edges; a
		            				// 28-pixel icon at (2, 2) gets a 42 by 42 glow at (-1, -1).
		            				graphics.drawImage(glowImage, numericX - 3, numericY - 3, imageWidth + 14,
		            						imageHeight + 14, null);
		            				
		            			}
		            		} else {
		            			if (glowImage != null) {
		            				// The alternate highlight is stretched over the whole button
		            				// plus one pixel each way.
		            				graphics.drawImage(glowImage, 0, 0, buttonWidth + 1, buttonHeight + 1, null);
		            				
		            				
		            			}
		            		}
		            	
		            		graphics.drawImage(icon.getImage(), numericX, numericY, imageWidth,
		            							  imageHeight, null);
		            	
		            	} 
		            	if(label != null){
		            		drawAntialiasedText(graphics, label, numericLabelX, numericLabelY);	
		            		
		            	           }
		            // Shows the raised border only if setBordered has not turned borders off.
		            showRaisedBorder();
	                } else if(buttonState.isIdle()){	    
	    		
	    		
	    	            	// Idle repeats the hovered drawing, glow included, but ends with the
	    	            	// empty idle border.
	    	            	if(isOffsetContent()){
	    	            		graphics.translate(0,0);
	    	            	}
	    	            	if(icon !=null){
	    	        			Color color = ToolbarSettings.getInstance().getTopBarGlowColor();
	    	            		
	    	            		Image glowImage = null;
	    	            		if(alternateGlow){		            			
	    	            			  ThemeManager colorManager = ThemeManager.getInstance();
	    	            			  ColorTheme colorTheme = colorManager.getTheme().getColorTheme();
	    	            					
	    	            			  if(colorTheme != null && colorTheme.isVersion2024()){
	    	            				  color = colorTheme.getColor();
	    	            			  } 
	    	            			
	    	            			
	    	            			alternateGlowEffect.setHighlightColor(color);
	    	            			alternateGlowEffect.setHeight(buttonHeight);
	    	            			alternateGlowEffect.setWidth(buttonWidth);
	    	            			alternateGlowEffect.setSource(icon.getImage());
	    	            			
	    	            			glowImage = alternateGlowEffect.getHighlightImage();
	    	            		
	    	            		} else {
	    	            		glowEffect.setGlowColor(color);
	    	            		glowEffect.setHeight(imageHeight);
	    	            		glowEffect.setWidth(imageWidth);
	    	            		glowEffect.setSource(icon.getImage());
	    	            		
	    	            		glowImage = glowEffect.getGlowImage();
	    	            		}
	    	            		if (!alternateGlow) {
	    	            			if (glowImage != null) {
	    	            				graphics.drawImage(glowImage, numericX - 3, numericY - 3, imageWidth + 14,
	    	            						imageHeight + 14, null);
	    	            				
	    	            			}
	    	            		} else {
	    	            			if (glowImage != null) {
	    	            				graphics.drawImage(glowImage, 0, 0, buttonWidth + 1, buttonHeight + 1, null);
	    	            				
	    	            				
	    	            			}
	    	            		}
	    	            	
	    	            		graphics.drawImage(icon.getImage(), numericX, numericY, imageWidth,
	    	            							  imageHeight, null);
	    	            	
	    	            	} 
	    	            	if(label != null){
	    	            		drawAntialiasedText(graphics, label, numericLabelX, numericLabelY);	
	    	            		
	    	            	           }
	    	            showIdleBorder();
	                }
	                else if(buttonState.isPressed()){
		    		
		    
	                	// Pressed draws the icon at its natural size with no glow, shifted one
	                	// pixel when offsetContent is set, and shows the sunken border.
	                	if(isOffsetContent()){
	    	            		graphics.translate(1,1);
	    	            	}
	                	if(icon !=null){
	            		graphics.drawImage(icon.getImage(), numericX, numericY, null);
	            	}
	                	if(label !=null){
	                		drawAntialiasedText(graphics, label, numericLabelX, numericLabelY);	
	                		
	                	           }
	                	// Undoes the shift so that later drawing on this Graphics is not offset.
	                	if(isOffsetContent()){
	                		graphics.translate(-1,-1);
	                	}
	                	
	                	showSunkenBorder();
	                }
	                else if(buttonState.isReleasing()){
		    		
	                	// Releasing draws icon and label without glow and uses the empty rollover
	                	// border.
	                	if(isOffsetContent()){
	    	            		graphics.translate(0,0);
	    	            	}
	                	if(icon !=null){
	            		graphics.drawImage(icon.getImage(), numericX, numericY, null);
	            	}
	                	if(label !=null){
	                		drawAntialiasedText(graphics, label, numericLabelX, numericLabelY);	
	                		
	                	           }
	                	
	                	showRolloverBorder();
	                
	        }
	    }
		
		
	
		  																	
}
	/**
	 * Saves the current rendering hints, applies the desktop hints, draws, then puts the saved
	 * hints back so later painting is unaffected. Any Throwable, including a failed cast to
	 * Graphics2D, is reported and the text is skipped.
	 */
	private void drawAntialiasedText(Graphics graphics, String label2, int x,
			int y) {

		try {
			Graphics2D g2D = (Graphics2D) graphics;
			RenderingHintsCache cache = RenderingHintsCache.getInstance();

			Map hints = cache.getHints(g2D);

			cache.setHints(g2D, cache.getDesktopHints());
			g2D.drawString(label2, x, y);
			cache.setHints(g2D, hints);

		} catch (Throwable safeguard) {
			ErrorReporter.report(safeguard, this.getClass(),
					"Tool button - Antialiased Text");
		}
	}

	public void addActionListener(StringActionListener listener){
		this.actionListeners.add(listener);
	}
	
	@Override
	public void removeActionListener4(StringActionListener listener){
		this.actionListeners.remove(listener);
	}
	
	public void activate(){
		active.set(true);
	}
	
	public void deactivate() {
		active.set(false);
	}
	
	public boolean isActive(){
		return active.get();
	}
	
	/**
	 * Does nothing while the button is deactivated. Each listener gets the action command in the
	 * order added, and an exception from one is reported without stopping the rest.
	 */
	@Override
	public void fireAction(){
		
		if(!active.get()){
			return;
		}
		
		for(int counter = 0; counter < this.actionListeners.size(); counter++){
			
			StringActionListener actionListener = (StringActionListener) this.actionListeners.get(counter);
			
				try{
				actionListener.actionPerformed(this.actionCommand);
				}catch(Exception invoke){
					ErrorReporter.report(invoke, this.getClass(), "ComponentsV2/Buttons/ACVSToolButton - actionPerformed: " + actionCommand);
				}
			}
		
	}
	
	public void addClickListener(StringActionListener listener){
		this.clickListeners.add(listener);
	}
	
	public void removeClickListener(StringActionListener listener){
		this.clickListeners.remove(listener);
	}
	
	/**
	 * Same dispatch over the click listeners, but not gated by the active flag.
	 */
	@Override
	public void fireClick() {

		for (int counter = 0; counter < this.clickListeners.size(); counter++) {

			StringActionListener actionListener = (StringActionListener) this.clickListeners
					.get(counter);

			try {
				actionListener.actionPerformed(this.actionCommand);
			} 
			catch (Exception invoke) {
				ErrorReporter
						.report(
								invoke,
								this.getClass(),
								"ComponentsV2/Buttons/ACVSToolButton - actionPerformed: "
										+ actionCommand);
			}
		}

	}
	
	/**
	 * Fixes minimum, maximum and preferred size to one value so layouts cannot stretch the button,
	 * then updates the scaling target and rescales the icon.
	 */
	public void setButtonSize(Dimension size){
		
		synchronized(lock){
		setMinimumSize(size);
		setMaximumSize(size);
		setPreferredSize(size);
		
		updateBounds(size);
		updateIcon();
		}
	}
	
	public void setButtonSize(int width, int height){
		setButtonSize(new Dimension(width, height));
	}
	
	/**
	 * Keeps the current height of each size and changes only the width.
	 */
	public void setButtonWidth(int width){
		synchronized(lock){
		setMinimumSize(new Dimension(width, getMinimumSize().height));
		setMaximumSize(new Dimension(width, getMaximumSize().height));
		setPreferredSize(new Dimension(width, getPreferredSize().height));
		
		updateBounds(new Dimension(width, getPreferredSize().height));
		updateIcon();
		}
	}
	
	/**
	 * Keeps the current width of each size and changes only the height.
	 */
	public void setButtonHeight(int height){
		
		synchronized(lock){
		setMinimumSize(new Dimension(getMinimumSize().width, height));
		setMaximumSize(new Dimension(getMaximumSize().width, height));
		setPreferredSize(new Dimension(getPreferredSize().width, height));
		
		updateBounds(new Dimension(getPreferredSize().width, height));
		updateIcon();
		}
	}
	
	private void updateBounds(Dimension size){
		bounds.setBounds(0, 0 , size.width, size.height);
	}
	
	
	 /**
	  * Clears any state border before the change. On disable, it resets whichever glow effect is
	  * in use, then lets updateDisabledIcon create or drop the grey icon.
	  */
	 @Override
	 public void setEnabled(boolean _enabled) {

		        if (emptyBorder != null) {
		            this.setBorder(emptyBorder);
		        }
		 
		        super.setEnabled(_enabled);
		 

		        
		        if (!_enabled) {
		        	
		        	if(alternateGlow){
		        		alternateGlowEffect.reset();
		        	} else {
		        		glowEffect.reset();
		        	}
		        }
		        
		        updateDisabledIcon();

		    }
	
	/**
	 * Resets only the standard glowEffect, even when alternate rendering is in use.
	 */
	public void clearGlow(){
		
		try{
			glowEffect.reset();
		}catch(Throwable safeguard) {
			ErrorReporter.report(safeguard, this.getClass(), "Tool button - clear glow effect");
		}
	}
	
	public void setBordered(boolean bordered){
		this.bordered = bordered;
	}
	
	public void setPadded(boolean padded){
		this.padded = padded;
	}
	
	/**
	 * On the event thread, posts UpdateIconTask and returns. Elsewhere, it reads the source and
	 * target under lock, scales outside the lock and stores the result under lock. It ends with
	 * updateDisabledIcon so the grey copy follows the new size.
	 */
	protected void updateIcon(){
		
		if(SwingUtils.isOnEventThread()){
			UpdateIconTask updateIconTask = new UpdateIconTask(this);
			ContextRegistry.getOrCreateInstance().getContext("ToolButton").post(updateIconTask);
			return;
		}
		
		ImageIcon theIcon;
		Dimension dimension;
		synchronized(lock){
			theIcon = this.originalIcon;
			dimension = this.bounds.getSize();
		}
		
		if(theIcon != null){
			
			int width = dimension.width;
			int height = dimension.height;
			
			// Example: a 32 by 32 target becomes 28 by 28, while a side of 4 stays 4.
			if(padded){
				if(width >= 5){
					width -=4;
				}

				if(height >= 5){
					height -=4;
				}
			}
			
			// Scaling is skipped only when both dimensions are negative.
			if(width >= 0 || height >= 0){
				ImageIcon newIcon = ImageTools.scaleIcon(theIcon, true, width, height);
				
				synchronized(lock){
					this.icon = newIcon;
				}
			}
		}
		
		updateDisabledIcon();
	}
	
	/**
	 * Uses the same posting rule as updateIcon. The grey icon is rebuilt only when it is missing
	 * or its size differs from the current icon, for example after a resize. It is dropped while
	 * enabled or when there is no icon, and a repaint is queued in every case.
	 */
	protected void updateDisabledIcon(){

		if(SwingUtils.isOnEventThread()){
			UpdateDisabledIconTask updateIconTask = new UpdateDisabledIconTask(this);
			ContextRegistry.getOrCreateInstance().getContext("ToolButton").post(updateIconTask);
			return;
		}

		
		ImageIcon theIcon, tempDisabledIcon;
		
		synchronized(lock){
			theIcon = this.icon;
			tempDisabledIcon = this.disabledIcon;
		}
		
		
		if(!isEnabled() && theIcon !=null)
		{
			if(tempDisabledIcon == null || tempDisabledIcon.getIconWidth() != theIcon.getIconWidth() || tempDisabledIcon.getIconHeight() != theIcon.getIconHeight() ){
				
				ImageIcon disabledIcon = ImageTools.toGrayIcon(theIcon);
				
				synchronized(lock){
					this.disabledIcon = disabledIcon;
				}
			}
		} else {
			
			
			ImageIcon disabledIcon = null; 
			synchronized(lock){
				this.disabledIcon = disabledIcon;
			}
		}
		
		SwingUtils.invokeLater(new RepaintTask(this));
		
	}
	
	
	/**
	 * Height is ascent minus descent, smaller than a full line height. Nothing changes when the
	 * measured size is the same, and a failure is reported with labelSize left as it was.
	 */
	private void updateLabelSize(){
		try{
		Font backupFont;
		int width, height;
		
		backupFont = getFont();
		
		if(label ==null){
			labelSize = null;
			return;
		}
		
		FontMetrics metrics = getFontMetrics(backupFont);
		width = metrics.stringWidth(label);
		height = metrics.getAscent() - metrics.getDescent();
		
		if(labelSize !=null && labelSize.width == width && labelSize.height==height){
			return;
		}
		
		labelSize = new Dimension(width, height);
		setFont(backupFont);
	}catch(Throwable safeguard){
		ErrorReporter.report(safeguard, this.getClass());
	}
	}
	
	@Override
	protected void finalize(){
		dispose();
	}
	
	public boolean isDisposed(){
		return this.disposed;
	}
	
	/**
	 * Returns early once disposed. Drops all icons, detaches the mouse handler, empties both
	 * listener lists and nulls the remaining references.
	 */
	@Override
	public void dispose(){
		
		if(isDisposed()){
			return;
		}
		
		this.icon = null;
		this.disabledIcon = null;
		this.originalIcon = null;
		this.removeMouseListener(mouseHandler);
		
		this.actionListeners.clear();
		this.clickListeners.clear();
		this.active = null;
		this.context = null;
		this.clickAction = null;
		
		
		this.disposed = true;
	}
	
	/**
	 * getIcon returns the unscaled icon at once; it is replaced when updateIcon scales
	 * originalIcon, which may happen later if the work was posted.
	 */
	public void setIcon(ImageIcon icon) {
		
		synchronized(lock){
			this.icon = icon;
			this.originalIcon = icon;
			updateIcon();
		}
	}
	
	public ImageIcon getIcon(){
		synchronized(lock){
		    return this.icon;
		}
	}
	
	/**
	 * Re-measures at once so that the next paint lays out with the new label size.
	 */
	public void setLabel(String label) {
		
		
		synchronized(lock){
			this.label = label;
			updateLabelSize();
			repaint();
		}
	}
	
	
	protected boolean isOffsetContent() {
		return offsetContent;
	}

	/**
	 * Whether pressed content shifts by a pixel; the toolbar sets it for all its buttons.
	 */
	public void setOffsetContent(boolean offsetContent) {
		this.offsetContent = offsetContent;
		repaint();
	}
	
	/**
	 * Creates a fresh effect for the chosen mode; alternateGlowEffect stays null until alternate
	 * rendering is first turned on, and glow code reads it only while alternateGlow is true.
	 */
	public void setAlternateRendering(boolean alternateRendering){
		this.alternateGlow = alternateRendering;
		
		if(alternateRendering){
			this.alternateGlowEffect = new HighlightEffect(this);
		} else {
			this.glowEffect = new GlowEffect(this);
		}
		}
	
	public void setInteractive(boolean interactive){
		this.interactive = interactive;
	}
	
	@Override
	public String getActionCommand2() {
		return this.actionCommand;
	}
	
	@Override
	public JToolTip createToolTip() {
	       TitledToolTip tip = new TitledToolTip();
	       tip.setComponent(this);
	       return tip;
	    }
	
	public void showSunkenBorder(){
		setBorder(sunkenBorder);
	}
	
	/**
	 * Hover is the only state whose border can be suppressed, through setBordered.
	 */
	public void showRaisedBorder(){
		
		if(bordered){
			setBorder(raisedBorder);
		}
	}
	
	/**
	 * Idle, rollover and plain states all use the same empty border.
	 */
	public void showIdleBorder(){
		setBorder(emptyBorder);
	}
	
	public void showRolloverBorder(){
		setBorder(emptyBorder);
	}

	public void showPlainBorder() {
		setBorder(emptyBorder);

	}

	
	 
	
}
