/*
 * Caches a scroll bar's visibility, height, value and range, and tells one ScrollObserver only
 * about real changes. Events arrive through a ScrollBarListener2 registered in the constructor.
 * Each handler compares the new state with the cache, updates it, then calls the observer. release
 * removes the listener and clears the bar and observer, after which handlers return early or have
 * no one to call.
 */
package CVS.q.v.table;

import CVS.LifecycleObject;

import javax.swing.JScrollBar;

/**
 * This is a generic scroll bar monitor
 * that provides simple notifications
 * about adjustments, value changes, 
 * visibility and such.
 */
class ScrollBarMonitor
extends LifecycleObject
{
	private boolean visible;
	private int height;
	private int value;
	private int minimum;
	private int maximum;
	
	private JScrollBar scrollBar;
	private ScrollBarListener2 listener;
	private ScrollObserver observer;
	
public ScrollBarMonitor(JScrollBar scrollBar,ScrollObserver observer) {
	this.scrollBar=scrollBar;
	this.observer=observer;
	// Initial snapshot that later handlers compare against.
	this.visible=scrollBar.isVisible();
	this.height=scrollBar.getHeight();
	this.value=scrollBar.getValue();
	this.minimum=scrollBar.getMinimum();
	this.maximum=scrollBar.getMaximum();
	
	this.listener=new ScrollBarListener2(this);
	scrollBar.addComponentListener(listener);
	scrollBar.addAdjustmentListener(listener);
}

@Override
public void release() {

	if(isReleased2())
		return;
	
	if(this.scrollBar!=null)
	{
		this.scrollBar.removeAdjustmentListener(this.listener);
		this.scrollBar.removeComponentListener(this.listener);
		this.scrollBar=null;
	}
	this.observer=null;
	super.release();
	
}
public boolean isVisible()
{
	return this.visible;
}

public int getValue()
{
	return this.value;
}

public int getHeight()
{
	return this.height;
}

final void onShown()
{
	// Repeated show events while already visible are ignored; the same holds for hide.
	if(this.visible)
		return;
	this.visible=true;
	if(this.observer!=null)
		this.observer.onShown();
}
final void onHidden()
{
	if(!this.visible)
		return;
	this.visible=false;
	if(this.observer!=null)
		this.observer.onHidden();
}
final void onResized()
{
	JScrollBar scrollBar = this.scrollBar;
	if (scrollBar==null)
		return;
	
	int height=scrollBar.getHeight();
	if (height==this.height)
		return;
	
	this.height=height;
	
	// A height change on a visible bar is passed on as another onShown call.
	if (this.visible && this.observer!=null)
		this.observer.onShown();
	
}
final void onAdjusted()
{
	JScrollBar scrollBar= this.scrollBar;
	if (scrollBar==null)
		return;
	
	int value=scrollBar.getValue();
	int minimum=scrollBar.getMinimum();
	int maximum=scrollBar.getMaximum();
	
	if(value==this.value && minimum==this.minimum && maximum==this.maximum)
		return;
	this.value=value;
	this.minimum =minimum;
	this.maximum=maximum;
	
	// The cache updates even while the bar is hidden, so getValue stays current, but the observer
	// hears only about changes while visible.
	if(this.visible && observer!=null)
		this.observer.onScrollChanged(value,minimum,maximum);
}
}
