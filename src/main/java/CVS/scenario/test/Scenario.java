/*
 * Holds an ordered list of Step objects and converts it to and from a "scenario" XML element with
 * a nested "sequence". Loading sorts the sequence children by index and fills gaps until the list
 * has stepCount entries. Saving resets stepCount to the list size and writes only steps that have
 * content or change their "ls" value. dispose disposes every step once, and canClose reports
 * whether that has happened.
 */
package CVS.scenario.test;

import CVS.util.Sorter;
import CVS.WindowLifecycle;
import CVS.xml.XmlNode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public final class Scenario implements WindowLifecycle {
	/**
	 * Set by dispose after the steps are disposed, so a second dispose does nothing; canClose
	 * returns it.
	 */
	private boolean finished = false;
	private ArrayList steps;
	private String name;
	private int stroke;
	private int stepCount;

	public Scenario() {
		this.steps = new ArrayList();
	}

	public Scenario(final String name) {
		this.steps = new ArrayList();
		this.name = name;
	}

	@Override
	public void dispose() {
		if (this.finished) {
			return;
		}
		for (final Step step : (ArrayList<Step>) this.steps) {
			step.dispose();
		}
		this.finished = true;
	}

	@Override
	public boolean canClose() {
		return this.finished;
	}

	/**
	 * Replaces the whole list with size new steps; stepCount is set first because it bounds the
	 * loop.
	 */
	public void initSteps(final int size) {
		this.setStepCount(size);
		this.steps = new ArrayList();
		for (int i = 0; i < this.stepCount; ++i) {
			this.addStep();
		}
	}

	/**
	 * Leaves stepCount unchanged, so getStepCount can differ from the list size until toXml sets
	 * it again.
	 */
	public void addStep() {
		final Step step = new Step();
		this.steps.add(step);
	}

	public int getStepCount() {
		return this.stepCount;
	}

	private void setStepCount(final int stepCount) {
		this.stepCount = stepCount;
	}

	public Step getStep(final int i) {
		return (Step) this.steps.get(i);
	}

	public String getName() {
		return this.name;
	}

	public int getStroke() {
		return this.stroke;
	}

	public void setStroke(final int stroke) {
		this.stroke = stroke;
	}

	public void loadFromXml(final XmlNode xml) {
		// The text value is the name; the "name" attribute is used only when that value is null or
		// empty.
		this.name = xml.getValue();
		if (this.name == null || this.name.isEmpty()) {
			this.name = xml.getAttribute("name");
		}
		// stroke defaults to 1 and the sequence size to 41 when their attributes are absent.
		this.stroke = (xml.getAttribute("stroke") == null) ? 1 : Integer.parseInt(xml.getAttribute("stroke"));
		final XmlNode sequence = xml.getChild("sequence");
		this.stepCount = ((sequence.getAttribute("size") == null) ? 41 : Integer.parseInt(sequence.getAttribute("size")));
		Vector children = sequence.getChildren();
		Sorter.sort(children, new IndexComparator(this));
		// Any steps already held are replaced by the loaded ones.
		this.steps.clear();
		final Hashtable stepTable = new Hashtable();
		for (final XmlNode node : (Vector<XmlNode>) children) {
			final int index = Integer.parseInt(node.getAttribute("index"));
			final Step step = new Step();
			step.loadFromXml(node);
			// When two children share an index, only the one put last stays in the table.
			stepTable.put(index, step);
		}
		// Indexes missing from the XML get a step carrying only the delta of the last stored step.
		Step lastStepModified = null;
		// Only indexes 0 to stepCount-1 are filled, so nodes outside that range are dropped.
		// Example: size 5 with nodes at 1 and 3 gives an empty step at 0, stored steps at 1 and 3,
		// and delta-only copies at 2 (from 1) and 4 (from 3).
		for (int i = 0; i < this.stepCount; ++i) {
			final Step step2 = (Step) stepTable.get(i);
			if (step2 != null) {
				lastStepModified = step2;
				this.steps.add(step2);
			}
			else if (lastStepModified != null) {
				final Step newStep = new Step();
				final XmlNode newStepXml = lastStepModified.toXml();
				newStepXml.clearChildren();
				// The cleared tree no longer holds the delta, so a second toXml call supplies a
				// fresh delta node.
				newStepXml.addChild(lastStepModified.toXml().getChild("delta"));
				newStep.loadFromXml(newStepXml);
				this.steps.add(newStep);
			}
			else {
				final Step newStep = new Step();
				this.steps.add(newStep);
			}
		}
	}

	public XmlNode toXml() {
		final XmlNode node = new XmlNode("scenario");
		node.setCdata(this.name);
		node.setAttribute("stroke", String.valueOf(this.stroke));
		final XmlNode sequence = new XmlNode("sequence");
		// Saving has the side effect of resetting stepCount to the list size.
		this.stepCount = this.steps.size();
		sequence.setAttribute("size", String.valueOf(this.stepCount));
		for (int i = 0; i < this.stepCount; ++i) {
			if (i == 0) {
				// An empty first step is left out, so its delta is not written.
				if (!((Step) this.steps.get(i)).isEmpty()) {
					final XmlNode childNode = ((Step) this.steps.get(i)).toXml();
					childNode.setAttribute("index", Integer.toString(i));
					sequence.addChild(childNode);
				}
			}
			else {
				// Later steps are written only when their "ls" value changes or they have content.
				final Step lastStep = (Step) this.steps.get(i - 1);
				final Step currentStep = (Step) this.steps.get(i);
				final XmlNode builtStepXml = currentStep.toXml();
				final int lastLS = lastStep.getLsIndex();
				final int currentLS = currentStep.getLsIndex();
				// Example: four empty steps with ls 0, 0, 2, 2 write only index 2; loading that
				// with size 4 gives empty steps at 0 and 1 and a delta copy of step 2 at 3.
				if (currentLS != lastLS || !currentStep.isEmpty()) {
					builtStepXml.setAttribute("index", Integer.toString(i));
					sequence.addChild(builtStepXml);
				}
			}
		}
		node.addChild(sequence);
		return node;
	}

	public void resetSteps() {
		for (final Step step : (ArrayList<Step>) this.steps) {
			step.reset();
		}
	}
}
