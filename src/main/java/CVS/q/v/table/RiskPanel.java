/*
 * Panel filled by a ProductTabs built from the given settings and side. setSide and setSource
 * forward changes to it, and dispose disposes it before the panel itself.
 */
package CVS.q.v.table;

import CVS.ComponentsV2.ComponentPanel;
import CVS.look.settings2.PrmSettings;

import java.awt.BorderLayout;

public class RiskPanel 
extends ComponentPanel
{
	private ProductTabs table;
	private Side side;
	
public RiskPanel(  PrmSettings sourceModel,Side side )
{
	this.side=side;
	this.table=new ProductTabs(sourceModel,side);
	setLayout(new BorderLayout());	
	add(table,BorderLayout.CENTER);
}

@Override
public void dispose() {
	if (canClose())
		return;
	
	table.dispose();
	super.dispose();
}



public void setSide(Side side)
{
	this.side=side;
	table.setMode(side);
}

public void setSource(PrmSettings model)
{
	table.applySettings(model);
}
public void onSourceChanged(PrmSettings prmSettings)
{
	
}



}
