/*
 * Lays out a list of named components as a grid of rows and keeps each row's label and field by
 * title for later changes. buildRows runs once from the constructor, giving each row a
 * placement-aware label, a matte border panel and a handle panel that holds the field. setFont
 * then applies the font to every row, gives each label the same size and sets each field's height.
 * setRowEnabled and setFieldSize act on the stored rows.
 */
package CVS.ComponentsV2.form;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.q.BubblePanel;
import CVS.ComponentsV2.shapes2.Placement;
import CVS.ComponentsV2.shapes2.ShapeFactory;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.border.MatteBorder;

public class FormPanel extends BubblePanel {

	/**
	 * Keyed by each item's title; a repeated title replaces the earlier entry, so only the last
	 * row with that title is changed by setFont, setFieldSize or setRowEnabled, though all rows
	 * stay on screen.
	 */
	private final Map<String,FormRow> rows = new HashMap<>(); 
	/**
	 * Line color shared by every row's matte border.
	 */
	static final Color BORDER_COLOR = new Color(180, 182, 187);
	public FormPanel(NamedComponentList rows) {
		buildRows(rows);
	}

	@Override
	public void dispose() {
		// Returns early when canClose() is true; only otherwise are the rows cleared and the panel
		// disposed.
		if (canClose()) {
			return;
		}
		
		rows.clear();
		super.dispose();
	}
	
	private void buildRows(NamedComponentList list) {
		this.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		ListIterator<NamedComponent> li = list.getItems().listIterator();
		while (li.hasNext()) {
			Placement labelAlignment = Placement.LEFT;
			Placement handleAlignment = Placement.RIGHT;
			MatteBorder border = new MatteBorder(0, 1, 0, 0, BORDER_COLOR);
			// The first row is checked before next() and the last row after it, so for a one-item
			// list the bottom placement and border replace the top ones; middle rows draw only a
			// left line.
			if (!li.hasPrevious()) {
				labelAlignment = Placement.TOP_LEFT;
				handleAlignment = Placement.TOP_RIGHT;
				border = new MatteBorder(1, 1, 0, 0, BORDER_COLOR);
			}
			NamedComponent row = li.next();
			if (!li.hasNext()) {
				labelAlignment = Placement.BOTTOM_LEFT;
				handleAlignment = Placement.BOTTOM_RIGHT;
				border = new MatteBorder(0, 1, 1, 0, BORDER_COLOR);
			}
					
			TransparentPanel borderPanel = new TransparentPanel();
			borderPanel.setBorder(border);
			
			HeaderLabel label = new HeaderLabel(row.getName(), labelAlignment);
			
			
			TransparentPanel handlePanel = new TransparentPanel();
			handlePanel.setLayout(new GridBagLayout());
			GridBagConstraints handlePanelC = new GridBagConstraints();
			handlePanelC.weightx = 1;
			// Check boxes keep their natural size at the east edge, while other fields stretch to
			// fill the handle panel.
			handlePanelC.fill = row.getComponent() instanceof JCheckBox ? GridBagConstraints.NONE : GridBagConstraints.BOTH;
			handlePanelC.anchor = GridBagConstraints.EAST;
			handlePanel.add(row.getComponent(), handlePanelC);
			handlePanel.setBorder(ShapeFactory.createHandle(handleAlignment, 3, 3));

			// The same constraints object is reused, so weighty stays 1 and, after the border
			// panel, fill stays BOTH for the handle panel; the three cells share one gridy and go
			// left to right.
			c.fill = GridBagConstraints.VERTICAL;
			c.weighty = 1;
			add(label, c);

			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1;
			add(borderPanel, c);
			
			c.weightx = 0;
			add(handlePanel, c);

			
			// goto next row
			c.gridy++;
			
			// The label starts enabled only if its field is enabled.
			this.rows.put(row.getTitle(), new FormRow(label, row.getComponent()));
			label.setEnabled(row.getComponent().isEnabled());
		}
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// may be called during super construction, before rows is initialized
		if (this.rows == null) {
			return;
		}
		rows.values()
			.forEach(row -> {
				row.getField().setFont(font);
				row.getLabel().setFont(font);
			});
		
		FontMetrics metrics = getFontMetrics(font);
		Integer maxWidth = rows.values()
			.stream()
			.map(row -> metrics.stringWidth(row.getLabel().getText()))
			.max(Integer::compare)
			.orElse(150);	
		int rowHeight = (int) SwingUtils2.linearScale(20, 40, font.getSize());
		// Labels get the widest label text width under the new font plus 10, at the computed row
		// height; for example widths 60 and 95 give 105 wide, and an empty form gives 160.
		Dimension labelSize = new Dimension(maxWidth.intValue() + 10,rowHeight);

		// align label widths
		rows.values()
			.forEach(row -> {

				Dimension panelSize = row.getField().getPreferredSize();
				row.getField().setPreferredSize(new Dimension(panelSize.width, rowHeight));
			
				row.getLabel().setMinimumSize(labelSize);
				row.getLabel().setMaximumSize(labelSize);
				row.getLabel().setPreferredSize(labelSize);
				row.getLabel().setSize(labelSize);
			});
	}
	
	public int getLabelWidth() {
		return rows.values()
				.stream()
				.map(row -> row.getLabel().getTextWidth())
				.max(Integer::compareTo)
				.orElse(150);		
	}
	
	/**
	 * The size is applied only to each row's label; fields are not resized.
	 */
	public void setFieldSize(Dimension size) {
		this.rows.values()
		.forEach(row -> {
			row.getLabel().setMinimumSize(size);
			row.getLabel().setMaximumSize(size);
			row.getLabel().setPreferredSize(size);
			row.getLabel().setSize(size);
		});
	}

	public void setRowEnabled(String title, boolean enabled) {
		// Also sets the enabled state of the whole panel, not just the named row.
		super.setEnabled(enabled);
		
		// The title must be one stored by buildRows; an unknown title returns null here and the
		// next line throws NullPointerException.
		FormRow row = this.rows.get(title);
		row.getLabel().setEnabled(enabled);
		row.getField().setEnabled(enabled);
	}
}
