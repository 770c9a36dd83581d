/*
 * Models one pie chart setup: a property container for title, chart type label and bar sorting
 * label, and an ordered list of slices, each a balance field with a color. toChartModel converts
 * it into a PieChart2 view model for display. In XML the property node itself is the root with a
 * slices child, and loading keeps only slices whose field AccountTagRegistry lists, releasing the
 * rest. equals compares type, title, sorting and slices position by position.
 */
package CVS.accountsummary.model;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.chart.view.ChartType;
import CVS.order.AccountField;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Objects;
import java.util.Vector;

/**
 * Model representing the settings for the pie chart .
 */
public class PieChart extends LifecycleObject implements Cloneable {

	private PropertyContainer settings;
	private ObjectList slices;

	public PieChart()
	{
		// A chart created this way starts with the literal title Title until it is set or loaded.
		this("Title");
	}

	public PieChart(XmlNode xml) {
		// Defaults are built first so that loadFromXml can overwrite values in an existing
		// container.
		this();
		loadFromXml(xml);
	}

	public PieChart(String title)
	{
		settings = createSettings(title);
		slices = new ObjectList(1);
	}

	@Override
	protected void release()
	{
		if (isReleased2()) {
			return;
		}

		super.release();

		settings = null;

		if (slices != null) {
			for (Slice slice : (Iterable<Slice>) slices) {
				slice.release();
			}
			slices.release();
			slices = null;
		}
	}

	private PropertyContainer createSettings(String title) {
		PropertyGroup pg = new PropertyGroup();
		PropertyVisitor props = pg.getChangeListener();
		PropertyFactory fact = PropertyFactory.getInstance();

		// These property names are the keys every getter and setter uses; type and sorting are
		// stored as labels and mapped back through fromLabel.
		props.visit(fact.stringProperty("Title", title));
		props.visit(fact.stringProperty("Chart Type", ChartType.DONUT.getLabel()));
		props.visit(fact.stringProperty("Bar Chart Sorting", SortOrder2.OFF.getLabel()));

		PropertyContainer propTree = pg.getModel();
		return propTree;
	}

	public String getTitle() {
		Property titleProp = settings.getProperty("Title");
		String title = (String)titleProp.getValue();
		return title;
	}

	public void setTitle(String title) {
		Property titleProp = settings.getProperty("Title");
		titleProp.setValue(title);
	}

	public ChartType getChartType() {
		Property typeProp = settings.getProperty("Chart Type");
		return ChartType.fromLabel((String)typeProp.getValue());
	}

	public void setChartType(ChartType type) {
		// A null type or sort order leaves the stored label unchanged.
		if (type == null) return;
		settings.getProperty("Chart Type").setValue(type.getLabel());
	}

	public SortOrder2 getBarChartSorting() {
		Property sortOrderProp = settings.getProperty("Bar Chart Sorting");
		return SortOrder2.fromLabel((String)sortOrderProp.getValue());
	}

	public void setBarChartSorting(SortOrder2 sortOrder) {
		if (sortOrder == null) return;

		settings.getProperty("Bar Chart Sorting").setValue(sortOrder.getLabel());
	}

	public void addSlice(AccountField field, Color color) {
		Slice slice = new Slice(field, color);
		slices.add(slice);
	}

	public void addSliceWithStyle(AccountField field, Color color, BalanceRule style) {
		Slice slice = new Slice(field, color);
		slice.setRule(style);
		slices.add(slice);
	}

	public ObjectListView getSliceList() {
		return slices.getView();
	}

	public void setSlices(ObjectList slicesList) {
		slices.clear();
		slices.addAll(slicesList.getView());
	}

	public CVS.ComponentsV2.chart.PieChart2 toChartModel() {
		// transform the slices into the slice items (view model)
		ObjectList items = new ObjectList();
		for (Slice s : (Iterable<Slice>) slices) {
			items.add(s.toSliceItem());
		}

		CVS.ComponentsV2.chart.PieChart2 piechart = new CVS.ComponentsV2.chart.PieChart2();
		piechart.setModel(items);
		piechart.setSliceType(getChartType());
		// The bar sorting value is passed to PieChart2 as its label format.
		piechart.setLabelFormat(getBarChartSorting());
		piechart.setTitle(getTitle());

		return piechart;
	}

	/* ---------- PERSISTENCE ---------- */

	public XmlNode toXml()
	{
		// the settings node, with the slices node added as a child
		XmlNode root = settings.getPropertyKind();
		// The slices element becomes a child of the property node, which is why loadFromXml hands
		// the same node to both setPropertyKind and loadSlices.
		root.addChild(buildSlicesXml());

		return root;
	}

	public void loadFromXml(XmlNode node) {
		if (node != null) {
			settings.setPropertyKind(node); // load the properties model
			loadSlices(node); // load the slices
		}
	}

	public void copyFrom(PieChart other)
	{
		// A failure while copying is reported, and may leave this chart with only part of the
		// other's values.
		try {
			settings.copyFrom(other.settings);

			slices.clear();
			for (Slice slice : (Iterable<Slice>) other.slices) {
				slices.add(slice.copy());
			}
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass());
		}
	}

	public PieChart copy()
	{
		// Starts from a default chart and replaces its properties and slices with copies of this
		// one's.
		PieChart chart = new PieChart();
		chart.copyFrom(this);
		return chart;
	}

	@Override
	public String toString() {
		return getTitle();
	}

	private XmlNode buildSlicesXml()
	{
		XmlNode slicesList = new XmlNode("slices");

		for(Slice slice : (Iterable<Slice>) slices) {
			XmlNode sliceNode = slice.toXml();
			slicesList.addChild(sliceNode);
		}

		return slicesList;
	}

	private void loadSlices(XmlNode node) {

		XmlNode slicesList = node.getChild("slices");
		// Without a slices element the current slices are kept; with one, even an empty one, the
		// list is cleared first.
		if (slicesList == null) return;

		AccountTagRegistry reg = AccountTagRegistry.getInstance();

		Slice slice;
		slices.clear();

		for (XmlNode sliceNode : (Vector<XmlNode>) slicesList.getChildren()) {

			slice = new Slice();
			slice.fromXml(sliceNode);

			// Slices whose field is not in the registry are released instead of kept, so saved
			// fields removed from the registry disappear on load.
			if (reg.containsTag(slice.getBalanceField())) {
				slices.add(slice);
			} else {
				slice.release();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// self check
		if (this == obj) {
			return true;
		}

		// null check
		if (obj == null) {
			return false;
		}

		// type check and cast
		if (!(obj instanceof PieChart)) {
			return false;
		}

		PieChart other = (PieChart) obj;

		// Type and sorting are enum values from fromLabel, so identity comparison is used.
		if (getChartType() != other.getChartType()) {
			return false;
		}

		if (!getTitle().equals(other.getTitle())) {
			return false;
		}

		if (getBarChartSorting() != other.getBarChartSorting()) {
			return false;
		}

		if (slices.size() != other.slices.size()) {
			return false;
		}

		for (int n = 0; n < slices.size(); n++) {
			if (!((Slice)slices.get(n)).equals(other.slices.get(n))) {
				return false;
			}
		}

		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result + Objects.hashCode(slices);
		result = prime * result + Objects.hashCode(getChartType());
		result = prime * result + Objects.hashCode(getTitle());
		result = prime * result + Objects.hashCode(getBarChartSorting());

		return result;
	}


	@Override
	public Object clone() {
		return this.copy();
	}

}
