/*
 * Titled panel for picking a sort key from a combo box and a direction from two radio buttons.
 * Options pair each key with the label at the same index, plus one blank option, and are sorted
 * before display; selection is read and set by key, because SortOption equality compares keys
 * only. A SortOptionListener selects Ascending the first time an option is chosen and records that
 * option in lastSelected.
 */
package CVS.ComponentsV2;

import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.Sorter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

class SortOrderPanel extends DisposablePanel
{
	final JComboBox comboBox;
	final JRadioButton ascendingButton;
	private final JRadioButton descendingButton;
	private final SortOptionListener listener;
	/**
	 * Null until the combo box first fires an action; SortOptionListener sets it once and then
	 * leaves it.
	 */
	SortOption lastSelected;
	
	public SortOrderPanel(String title,ObjectListView keys,ObjectListView labels)
	{
		Vector temp = new Vector();
		// A blank option with empty key and label, so the list always contains an option whose key
		// is empty.
		temp.addElement(new SortOption("",""));
		
		// labels is read at the same index as keys, so it needs at least keys.size() entries.
		for(int i=0;i<keys.size();i++)
			temp.addElement(new SortOption((String)keys.get(i),
				(String)labels.get(i)));
		
		Sorter.sort(temp);
		
		comboBox = new JComboBox(temp);
		ascendingButton = new JRadioButton(Messages.getMessage("General","Ascending"));
		descendingButton = new JRadioButton(Messages.getMessage("General","Descending"));
		listener = new SortOptionListener(this);
		
		comboBox.addActionListener(listener);
		
		buildLayout(title,labels);
	}
	
	public void destroy()
	{
		if(canClose())
			return;
			
		comboBox.removeActionListener(listener);
		super.destroy();
	}
	
	private void buildLayout(String title,ObjectListView labels)
	{
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fm = FallbackFont.getMetrics(font);
		
		int length = 0;
		
		for(int i=0;i<labels.size();i++)
		{
			if(fm.stringWidth((String)labels.get(i)) > length)
				length = fm.stringWidth((String)labels.get(i));
		}
		
		// Combo width is the widest label plus 30; height is the font height plus 5 but at least
		// 20, so a 13-pixel font gives 20 and a 17-pixel font gives 22.
		int height = Math.max(fm.getHeight() + 5,20);
		
		comboBox.setMinimumSize(new Dimension(length + 30,height));
		comboBox.setMaximumSize(new Dimension(length + 30,height));
		comboBox.setPreferredSize(new Dimension(length + 30,height));
		comboBox.setFont(font);
		
		DisposablePanel comboPanel = new DisposablePanel();
		comboPanel.setLayout(new BoxLayout(comboPanel,BoxLayout.Y_AXIS));
		
		comboPanel.add(Box.createVerticalGlue());
		comboPanel.add(comboBox);
		comboPanel.add(Box.createVerticalGlue());
		
		ascendingButton.setFont(font);
		descendingButton.setFont(font);
		
		// The group makes the two radio buttons mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(ascendingButton);
		group.add(descendingButton);
		
		DisposablePanel radioPanel = new DisposablePanel();
		radioPanel.setLayout(new GridLayout(2,1));
		radioPanel.add(ascendingButton);
		radioPanel.add(descendingButton);
		
		TitledBorder titledBorder = BorderFactory.createTitledBorder(title);
		titledBorder.setTitleFont(font);
		setBorder(titledBorder);
		
		setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		
		add(Box.createHorizontalGlue());
			add(Box.createHorizontalStrut(5));
			add(comboPanel);
			add(Box.createHorizontalGlue());
			add(Box.createHorizontalStrut(5));
			add(radioPanel);
			add(Box.createHorizontalGlue());
			add(Box.createHorizontalStrut(5));
	}
	
	public String getValue() 
	{
		Object selected = comboBox.getSelectedItem();
		
		return (selected != null ? ((SortOption)selected).key : null);
	}
	
	public void setValue(String value) 
	{
		// The probe's empty label does not matter: JComboBox selects the item equal to it, which
		// is the option with the same key; with no match a non-editable combo box keeps its
		// current selection.
		comboBox.setSelectedItem(new SortOption(value,""));
	}
	
	public void reset()
	{
		comboBox.setSelectedIndex(0);
		ascendingButton.setSelected(true);
	}
	
	public SortOrder3 getSortOrder()
	{
		// Ascending unless Descending is selected, including when neither button is selected.
		return (descendingButton.isSelected() 
			? SortOrder3.DESCENDING : SortOrder3.ASCENDING);
	}
	
	public void setSortOrder(SortOrder3 value)
	{
		descendingButton.setSelected(value == SortOrder3.DESCENDING);
		ascendingButton.setSelected(value == SortOrder3.ASCENDING);
	}
}
