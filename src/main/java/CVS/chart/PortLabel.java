package CVS.chart;

import CVS.collections.ObjectList;

import java.awt.Graphics;
import java.util.Objects;

/**
 * The label of one port. It shows the port's resolution in short form, and a press asks the
 * owner to show the chart of the port's symbol with that resolution, which its tooltip names.
 */
class PortLabel extends LabelOverlay {
	final Port port;
	private ChartKey model;
	private NamedItem item;
	private LabelPosition alignment;
	private ContinuationSettings decorator;

	public PortLabel(
		Port port,
		OwnerAdapter adapter,
		ChartKey model,
		NamedItem item,
		LabelPosition alignment,
		ContinuationSettings decorator
	)
		{
		super(adapter);
		Objects.requireNonNull(port);
		this.port=port;
		this.model=model;
		this.item=item;
		this.alignment=alignment;
		this.decorator=decorator;
		// The size of a slot's content; a one-column layout widens it to the header.
		setSize(44, 20);
	}

	@Override public void release() {
		if (isReleased2())
			return;
		this.model=null;
		this.item=null;
		this.decorator=null;
		super.release();
	}

	public void setAlignment(LabelPosition alignment) {
		this.alignment=alignment;
	}

	@Override protected ObjectList createLabels(Graphics graph) {
		ObjectList labels=new ObjectList(1);
		labels.add(new ChartLabel(this, intervalCode(this.item), getX()+2, getY()+2, getWidth()-4, getHeight()-4));
		return labels;
	}

	@Override protected void onPressed() {
		SeriesDescriptor symbol=PrimitiveFactory.getInstance().createPrimitive(this.model, this.item, this.decorator);
		// highlight ignores a null descriptor.
		this.port.group.owner.highlight(symbol);
	}

	@Override protected ChartTooltip2 createTooltip(String text) {
		ChartTooltip2 tooltip=super.createTooltip(text);
		tooltip.setPlacement(this.alignment);
		return tooltip;
	}

	@Override protected String createTooltipText() {
		return this.port.getRemoveText();
	}

	// Examples: day 1 gives "D", week 2 gives "2W", intraday 5 gives "5"; an unknown unit gives "".
	private static String intervalCode(NamedItem item) {
		if (item==null)
			return "";
		String unit=item.getUnit();
		int count=item.getCount();
		if (unit.equals("day"))
			return count==1 ? "D" : count+"D";
		if (unit.equals("week"))
			return count==1 ? "W" : count+"W";
		if (unit.equals("month"))
			return count==1 ? "M" : count+"M";
		if (unit.equals("quarterly"))
			return count==1 ? "Q" : count+"Q";
		if (unit.equals("yearly"))
			return count==1 ? "Y" : count+"Y";
		if (unit.equals("intraday"))
			return String.valueOf(count);
		if (unit.equals("tick"))
			return count+"T";
		if (unit.equals("volume"))
			return count+"V";
		if (unit.equals("pchange"))
			return count+"P";
		if (unit.equals("prange"))
			return count+"R";
		return "";
	}
}
