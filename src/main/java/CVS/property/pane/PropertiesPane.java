/*
 * Builds a titled panel that lays out labelled property editors in a single-column grid. Rows are
 * collected with addRow and become components only when rebuild runs. rebuild also draws the
 * title, either as a plain titled border or, when a BoolProperty is bound, as a check box in the
 * border. Clicking that check box flips the bound value and enables or disables every row editor
 * to match. rebuild and setFont hand their work to a task when called off the event thread.
 */
package CVS.property.pane;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.shapes.CheckBoxBorder;
import CVS.collections.ObjectList;
import CVS.properties.BoolProperty;
import CVS.properties.Property;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class PropertiesPane extends ComponentPanel
{
	private String title;
	private BoolProperty valueBinding;
	private Border titleBorder;
	private ClickListener clickListener;

	private ObjectList rows;

	public PropertiesPane(String title)
	{
		this.title = title;
		rows = new ObjectList(2);
	}

	/**
	 * The check box text is set to the pane name, and a click listener is added so clicks on the
	 * border can toggle it.
	 */
	public PropertiesPane(String name, BoolProperty bp)
	{
		this(name);
		this.valueBinding = bp;

		try
		{
			((CVSCheckBox)valueBinding.getOrCreateComponent()).setText(name);
			clickListener = new ClickListener(this);
			addMouseListener(clickListener);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
				"Properties - create the named properties pane");
		}
	}

	@Override
	public void release()
	{
		// Returns early without releasing anything when canClose() answers true.
		if (canClose()) return;

		try
		{
			if (valueBinding != null) removeMouseListener(clickListener);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
				"Properties - release the named properties pane");
		}

		rows.release();
		valueBinding = null;
		super.release();
	}

	/**
	 * Rows are only recorded here; they appear after the next rebuild.
	 */
	public void addRow(String label, Property editor)
	{
		PropertyRow row = new PropertyRow(this);
		row.label = new AutoSizeLabel(label);
		row.editor = editor;
		rows.add(row);
	}

	private Dimension computeCellSize()
	{
		FontMetrics fm = getFontMetrics(getFont());
		int w = fm.charWidth('W');
		// Each editor cell is six 'W' widths plus 30 wide and the font height plus 6 tall; a 'W'
		// of 8 and a height of 15 give 78 by 21.
		int cw = 6*w + 30;
		int ch = fm.getHeight() + 6;

		return new Dimension(cw, ch);
	}

	private ComponentPanel createRow(PropertyRow row, Dimension cellSize)
	{
		ComponentPanel cp = new ComponentPanel();

		try
		{
            cp.setLayout(new BoxLayout(cp, BoxLayout.X_AXIS));

			cp.add(row.label);
            cp.add(Box.createHorizontalStrut(10));
            cp.add(Box.createHorizontalGlue());

			JComponent c1 = row.editor.getOrCreateComponent();

			// A row whose editor has no component shows only its label.
			if (c1 != null)
			{
				c1.setMinimumSize(cellSize);
				c1.setPreferredSize(cellSize);
				c1.setMaximumSize(cellSize);
                cp.add(c1);
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
				"Properties - create a row in the named properties pane");
		}

		return cp;
	}

	public void rebuild()
	{
		if (!SwingUtils.isOnEventThread())
		{
			SwingUtils.runLargeOperation(new RebuildTask(this));
			return;
		}

		try
		{
			removeAll();

			Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			FontMetrics fm = FallbackFont.getMetrics(f);
			// The title check box is at least 20 pixels tall and as wide as the title text plus
			// 30.
			int h = Math.max(fm.getHeight() + 3, 20);
			int w = fm.stringWidth(title) + 30;

			if (valueBinding == null)
				titleBorder = BorderFactory.createTitledBorder(title);
			else
			{
				CVSCheckBox b = (CVSCheckBox)valueBinding.getOrCreateComponent();
				b.setFixedSize(w, h);
                b.setPreferredSize(new Dimension(w, h));
				titleBorder = new CheckBoxBorder(b);
			}

			setBorder(titleBorder);

			Dimension cellSize = computeCellSize();
            // One row per grid line, with gaps of 3 and 6 pixels.
            setLayout(new GridLayout(rows.size(), 1, 3, 6));

			for (int i = 0; i < rows.size(); ++i)
				add(createRow((PropertyRow)rows.get(i), cellSize));

			// Runs after building so new rows start enabled or disabled to match the check box.
			updateRowStates();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
				"Properties - build the named properties pane");
		}
	}

	@Override
	public void setFont(Font f)
	{
		// The font is set on the panel at once; the task then calls this method again on the event
		// thread to update borders and rows.
		super.setFont(f);

		if (!SwingUtils.isOnEventThread())
		{
			SwingUtils.runLargeOperation(new FontTask(this, f));
			return;
		}

		try
		{
			if (titleBorder != null && titleBorder instanceof TitledBorder)
				((TitledBorder)titleBorder).setTitleFont(f);

			if (valueBinding != null)
				((CVSCheckBox)valueBinding.getOrCreateComponent()).setFont(f);

			// rows is null if this runs before this class's constructor assigns it.
			if (rows != null)
			{
				Dimension cellSize = computeCellSize();

				for (int i = 0; i < rows.size(); ++i)
				{
					PropertyRow row = (PropertyRow)rows.get(i);
					row.label.setFont(f);
					JComponent c = row.editor.getOrCreateComponent();
					c.setMinimumSize(cellSize);
					c.setMaximumSize(cellSize);
					c.setPreferredSize(cellSize);
					c.setFont(f);
				}
			}

			invalidate();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
				"Properties - set font in the named properties pane");
		}
	}

	void handleClick(int x, int y)
	{
		try
		{
			BoolProperty bp = valueBinding;
			if (bp == null) return;

			CVSCheckBox b = (CVSCheckBox)bp.getOrCreateComponent();
			// Only clicks inside the check box bounds toggle the value.
			if (!b.getBounds().contains(x, y)) return;

			Boolean v = (Boolean)bp.getValue();

			// Anything but TRUE, including null, becomes TRUE.
			if (v == Boolean.TRUE) v = Boolean.FALSE;
			else v = Boolean.TRUE;

			bp.setValue(v);

			repaint();
			updateRowStates();
		}

		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
				"Properties - mouse clicked on the named properties pane border");
		}
	}

	private void updateRowStates()
	{
		try
		{
			BoolProperty bp = valueBinding;
			if (bp == null) return;

			CVSCheckBox b = (CVSCheckBox)bp.getOrCreateComponent();
			// Row editors are disabled whenever the check box is cleared; without a bound property
			// they are left as they are.
			boolean disabled = !b.isSelected();
			for (int i = 0; i < rows.size(); ++i)
			{
				PropertyRow row = (PropertyRow)rows.get(i);
				row.editor.setDisabled(disabled);
			}
		}

		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
				"Properties - update with title property");
		}
	}

}
