/*
 * On each stroke slider event, sets the step chart's line width to the slider value and repaints;
 * the passed string is unused.
 */
package CVS.orderchart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class StrokeChangeListener implements StringActionListener 
{
	final ScenarioEditor editor;
	
	StrokeChangeListener(ScenarioEditor editor)
	{
		Objects.requireNonNull(editor);
		this.editor = editor;
	}

	@Override
	public void actionPerformed(String value) 
	{
		editor.stepPanel.setLineWidth(editor.strokeSlider.getValue());
		editor.stepPanel.repaint();
	}

}
