/*
 * Builds the alert-rule editing panel: a NotificationSettingsPanel at the top, a separator, a
 * caption, a column of AlertsFilterPanel rows with one per saved rule, and an add row. The add
 * button's command reaches actionPerformed, which appends a blank row only after every existing
 * row passes validation. A row reports through onFilterChanged and is then removed and released.
 * getRules reads the conditions back from the rows, and release detaches this panel from the
 * button and the rows before releasing them.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.ComponentButton;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;

class AlertsEditor extends CVS.ComponentsV2.ComponentPanel implements CVS.ComponentsV2.listener.StringActionListener, AlertsFilterPanelListener {


	private NotificationSettingsPanel rulesList;
	private ComponentButton addButton;
	private CVS.ComponentsV2.ComponentPanel addPanel;
	private CVS.ComponentsV2.ComponentPanel rulesPanel;
	
	private CVS.collections.ObjectList ruleEditors;
	
	private AlertsSettings settings;
	private AccountColumnModel context;
	private FormulaColumns options;
	private Font font;
	
	/**
	 * Any error is reported and swallowed, so a failure partway through leaves a partly built
	 * panel instead of throwing.
	 */
	AlertsEditor(AlertsSettings settings, AccountColumnModel context, FormulaColumns options)
	{
		try {
			this.settings = settings;
			this.context = context;
			this.options = options;
			
			ruleEditors = new CVS.collections.ObjectList();
			
			// This BoxLayout is replaced by the GridBagLayout further down before any child is
			// added to this panel.
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	
			rulesPanel = new CVS.ComponentsV2.ComponentPanel();
			rulesPanel.setLayout(new BoxLayout(rulesPanel, BoxLayout.Y_AXIS));
	
			font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
			
			// Width for the add row: 630 by 35 when there are no rules, otherwise the preferred
			// size of the last rule row built.
			Dimension size = new Dimension(630, 35);
	
			if(settings != null)
			{
				CVS.collections.ObjectListView rules = settings.getRules();
				if(rules != null && rules.size() > 0)
				{
					AlertsFilterPanel panel;
					for(Iterator it = rules.iterator(); it.hasNext(); )
					{
						AlertRule rule = (AlertRule)it.next();
						// Null entries in the saved rules produce no row.
						if(rule == null) continue;
						
						panel = new AlertsFilterPanel(context, options, font);
						panel.setCondition(rule);
						panel.setListener(this);
						rulesPanel.add(panel);
						ruleEditors.add(panel);
	
						size = panel.getPreferredSize();
					}
				}
			}
			
			addButton = new ComponentButton("add_alerts_rule");
			addButton.setActionCommand("add_alerts_rule");
			addButton.setIcon(CVS.IconLoader.loadIcon("Add"));
			addButton.addFireListener(this);
			// The button height follows the font: the line height from its metrics plus 10 pixels.
			addButton.setFixedHeight(CVS.ComponentsV2.FallbackFont.getMetrics(font).getHeight() + 10);
			
			CVS.ComponentsV2.AutoSizeLabel label = new CVS.ComponentsV2.AutoSizeLabel(Messages.getMessage("Properties", "id_add_new_rule")); //$NON-NLS-1$
			label.setFont(font);
			
			addPanel = new CVS.ComponentsV2.ComponentPanel();
			addPanel.setLayout(new BoxLayout(addPanel, BoxLayout.X_AXIS));
			addPanel.add(addButton);
			addPanel.add(Box.createHorizontalStrut(5));
			addPanel.add(label);
			addPanel.add(Box.createHorizontalGlue());
			addPanel.setSize2(size);
			
			rulesList = new NotificationSettingsPanel(this.settings, context);
			
			CVS.ComponentsV2.AutoSizeLabel ruleLabel = new CVS.ComponentsV2.AutoSizeLabel(Messages.getMessage("Properties", "id_define_alert_rules")); //$NON-NLS-1$
			ruleLabel.setFont(font);
	
			this.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			
			// With gridx fixed at 0 and gridy left relative, each add places the component in the
			// next row of a single column.
			gbc.gridx = 0;
			gbc.weightx = 1;
			
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTH;
			this.add(rulesList, gbc);
			this.add(new CVS.ComponentsV2.ToolsBarSeparator(), gbc);
			
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets.top = 5;
			this.add(ruleLabel, gbc);
			
			gbc.insets.top = 0;
			gbc.insets.left = 30;
			gbc.insets.right = 30;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			this.add(this.rulesPanel, gbc);
			
			// Only the last row gets vertical weight, so spare height collects below it and the
			// rule rows stay at the top.
			gbc.weighty = 1d;
			this.add(this.addPanel, gbc);
		} catch(Throwable e)
		{
			CVS.util.ErrorReporter.report(e, getClass(), "ARM - AlertsEditor.constructor()");
		}
	}
	
	
	public void release()
	{
		// Cleanup runs only when canClose() is false; once it runs, super.release() is called even
		// if a step throws.
		if(canClose()) return;
		
		try {
			this.settings = null;
			this.context = null;
			this.options = null;
			
			removeAll();
			
			if(addButton != null)
			{
				addButton.removeFireListener(this);
			}
			
			if(ruleEditors != null)
			{
				AlertsFilterPanel panel;
				for(Iterator it = ruleEditors.iterator(); it.hasNext(); )
				{
					panel = (AlertsFilterPanel)it.next();
					panel.clearListener(this);
					panel.release();
				}
				
				ruleEditors.release();
			}
				
			if(this.rulesList != null) this.rulesList.release();
		} catch(Throwable e)
		{
			CVS.util.ErrorReporter.report(e, getClass(), "ARM - AlertsEditor.release()");
		}
		
		super.release();
	}
	
	
	
	@Override
	public void actionPerformed(String command) {

		if("add_alerts_rule".equals(command))
		{
			// A new row is added only when every existing row validates; otherwise an error dialog
			// is shown and nothing changes.
			if(!validateRules())
			{
				JOptionPane.showMessageDialog(this, Messages.getMessage("Properties", "id_correct_errors"), Messages.getMessage("Properties", "Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				return;
			}
				
			AlertsFilterPanel panel = new AlertsFilterPanel(context, options, font);
			panel.setListener(this);
			// Rows added here get a 10-pixel gap above them, while rows built in the constructor
			// have none.
			this.rulesPanel.add(Box.createVerticalStrut(10));
			this.rulesPanel.add(panel);
			ruleEditors.add(panel);

			Dimension size = panel.getPreferredSize();
			Dimension panelSize = this.addPanel.getSize();
			// The add row is only widened to fit a wider rule row, never narrowed.
			if(size.width > panelSize.width)
				this.addPanel.setSize2(size);
			validate();
		}
	}
	
	
	@Override
	public void onFilterChanged(AlertsFilterPanel panel) {
		
		if(panel == null) return;
		
		// Removal is by reference, so only this exact panel object is dropped from the list.
		ruleEditors.removeIdentity(panel);
		rulesPanel.remove(panel);
		panel.release();
		
		validate();
	}
	
	
	CVS.collections.ObjectList getRules()
	{
		AlertsFilterPanel panel;
		AlertRule condition;
		try {
			
			// The validation result is not used; rows are read regardless, and any row whose
			// getCondition is null is skipped and logged.
			validateRules();
		
			if(ruleEditors != null && ruleEditors.size() > 0)
			{
				CVS.collections.ObjectList rules = new CVS.collections.ObjectList(ruleEditors.size());
				
				for(Iterator it = ruleEditors.iterator(); it.hasNext(); )
				{
					panel = (AlertsFilterPanel)it.next();
					condition = panel.getCondition();
					if(condition != null)
						rules.add(condition);
					else
						CVS.util.EventReporter.report("ARM Settings - AlertsEditor", getClass(), "Ignoring rule " + condition + " error=" + panel.getError());
				}
				
				if(rules.size() > 0)
					return rules;
			}
			
		} catch(Throwable e)
		{
			CVS.util.ErrorReporter.report(e, getClass(), "ARM AlertsEditor - getRules()");
		}
		
		// Callers always get a list: it is empty when there are no rows, no usable conditions or
		// an error.
		return new CVS.collections.ObjectList(0);
	}
	
	
	boolean validateRules()
	{
		AlertsFilterPanel panel;
		try {
			boolean valid = true;
			
			if(ruleEditors != null && ruleEditors.size() > 0)
			{
				for(Iterator it = ruleEditors.iterator(); it.hasNext(); )
				{
					panel = (AlertsFilterPanel)it.next();
					// Calling isInputValid before the && check means every row is validated even
					// after an earlier row has failed.
					valid = panel.isInputValid() && valid;
				}
			}
			
			return valid;
		} catch(Throwable e)
		{
			CVS.util.ErrorReporter.report(e, getClass(), "ARM AlertsEditor - validateRules()");
		}
		
		// When validation itself throws, the error is reported and the rules count as valid.
		return true;
	}
	
	
	public String getTitle()
	{
		return rulesList.getSubject();
	}
}
