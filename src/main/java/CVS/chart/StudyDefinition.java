/*
 * Keeps a study's name, source type and an ordered list of inputs, plain SeriesInputs and
 * LinesInputs, looked up by name with the first match winning. populateProperties builds a new
 * lines input whose property group offers operation choices and an Applied To list naming the
 * existing inputs. removeInput takes a removed input's name out of every such Applied To list
 * before dropping the input, and release releases the input list once.
 */
package CVS.chart;

import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.properties.Property;
import CVS.properties.StringConstraints;

import java.util.Iterator;
import java.util.Vector;

public class StudyDefinition extends CVS.LifecycleObject {
    private String name;
    private PropertyContainer sourceType;
    /**
     * Insertion order is kept and names are not checked for duplicates, so lookups return the
     * first match.
     */
    private CVS.collections.ObjectList inputs;

    public StudyDefinition(String name, PropertyContainer sourceType) {
        this.name = name;
        this.sourceType = sourceType;
        this.inputs = new CVS.collections.ObjectList();
    }

    @Override
    public void release() {
        // Repeat calls return here, so the list is released only once.
        if (isReleased2()) {
            return;
        }
        inputs.release();
        super.release();
    }

    public String getName() {
        return name;
    }

    public PropertyContainer getSourceType() {
        return sourceType;
    }

    public void addInput(String name, PropertyContainer valueType) {
        // Plain SeriesInputs have no lines type, so hasLinesInput reports false for them and
        // removeInput never edits them.
        SeriesInput input = new SeriesInput(this, name, valueType);
        inputs.add(input);
    }

    public void removeInput(String name) {
        SeriesInput input = findInput(name);
        if (input != null) {
            // Drop the removed input from every "Applied To" choice list
            CVS.collections.ObjectListView items = getLinesInputs();
            for (int i = 0; i < items.size(); i++) {
                LinesInput lines = (LinesInput) items.get(i);
                if (lines != null) {
                    // Each lines type must hold an Applied To property with StringConstraints
                    // attributes; removeElement drops the first occurrence of the name, and
                    // setAttributes writes the edited constraints back to the property.
                    Property appliedToProperty = lines.getLinesType().getProperty("Applied To");
                    StringConstraints attributes = (StringConstraints) appliedToProperty.getAttributes();
                    attributes.options.removeElement(name);
                    appliedToProperty.setAttributes(attributes);
                }
            }
            // Only the first input with this name is removed and a duplicate stays; a name that
            // matches nothing leaves every list untouched.
            inputs.removeIdentity(input);
        }
    }

    public CVS.collections.ObjectListView getInputs() {
        return inputs.getView();
    }

    public SeriesInput findInput(String name) {
        for (int c = 0; c < inputs.size(); c++) {
            SeriesInput input = (SeriesInput) inputs.get(c);
            if ((input != null) && (input.name.equals(name))) {
                return input;
            }
        }

        return null;
    }

    public void addLinesInput(String name, PropertyContainer inputDataType, PropertyContainer linesType) {
        LinesInput input = new LinesInput(this, name, inputDataType, linesType);
        inputs.add(input);
    }

    /**
     * The five moving averages are always offered, ahead of any indicator choices.
     */
    public void populateProperties(String newInputName) {
        PropertyGroup group = new PropertyGroup();
        PropertyVisitor visitor = group.getChangeListener();
        PropertyFactory factory = PropertyFactory.getInstance();
        CVS.Provisioning provisioning = CVS.Provisioning.getInstance();
        Vector operators = new Vector();
        operators.addElement("SMA");
        operators.addElement("EMA");
        operators.addElement("TMA");
        operators.addElement("SHMA");
        operators.addElement("WMA");

        // Indicator choices are added only once provisioning has loaded, in the order of the keys'
        // string forms; each listed key adds its band names and any other key adds nothing.
        if (provisioning.isLoaded()) {
            Iterator it = provisioning.getIndicatorKeys();
            CVS.collections.ObjectList keyList = new CVS.collections.LazySortedList();
            keyList.addAll(it);
            CVS.util.Sorter.sort(keyList, new CVS.util.ToStringComparator());

            for (String key : (Iterable<String>) keyList) {
                if (key.equals("BB")) {
                    operators.addElement("BB - Upper Band");
                    operators.addElement("BB - Middle Band");
                    operators.addElement("BB - Lower Band");
                    continue;
                }

                if (key.equals("DC")) {
                    operators.addElement("DC - Upper Band");
                    operators.addElement("DC - Middle Band");
                    operators.addElement("DC - Lower Band");
                    continue;
                }

                if (key.equals("DEMA")) {
                    operators.addElement("DEMA");
                    continue;
                }

                if (key.equals("EAE")) {
                    operators.addElement("EAE - Upper Band");
                    operators.addElement("EAE - Middle Band");
                    operators.addElement("EAE - Fast EMA Band");
                    operators.addElement("EAE - Lower Band");
                    continue;
                }

                if (key.equals("ENV")) {
                    operators.addElement("ENV - Upper Band");
                    operators.addElement("ENV - Lower Band");
                    continue;
                }

                if (key.equals("KAMA")) {
                    operators.addElement("KAMA");
                    continue;
                }

                if (key.equals("T3MA")) {
                    operators.addElement("T3MA");
                    continue;
                }

                if (key.equals("TEMA")) {
                    operators.addElement("TEMA");
                    continue;
                }

                if (key.equals("TSF")) {
                    operators.addElement("TSF");
                    continue;
                }

                if (key.equals("KC")) {
                    operators.addElement("KC - Upper Band");
                    operators.addElement("KC - Middle Band");
                    operators.addElement("KC - Lower Band");
                    continue;
                }

                if (key.equals("SDB")) {
                    operators.addElement("SDB - Upper Band");
                    operators.addElement("SDB - Lower Band");
                    continue;
                }

                if (key.equals("LRI")) {
                    operators.addElement("LRI");
                }
            }
        }

        // Operation defaults to SMA and offers every collected choice.
        visitor.visit(factory.stringProperty("Operation", "SMA", operators.elements()));
        visitor.visit(factory.intProperty("Length", 10, 1, 1000));
        // Applied To lists every current input by name, lines inputs included, with the first one
        // as its default.
        Vector operands = new Vector(inputs.size());

        for (int i = 0; i < inputs.size(); i++) {
            SeriesInput input = (SeriesInput) inputs.get(i);
            if (input != null) {
                operands.addElement(input.getName());
            }
        }

        // At least one input must exist, since Vector.firstElement throws NoSuchElementException
        // on an empty vector. The new input is added after this list is built, so it never names
        // itself.
        visitor.visit(factory.stringProperty("Applied To", (String) operands.firstElement(), operands.elements()));
        PropertyContainer groupToModel = group.getModel();
        String linesType = "Lines";
        // The Lines renderer's attributes become the new input's value type, and the property
        // group becomes its lines type, the container removeInput later reads Applied To from.
        PropertyContainer model = new PropertyGroup(ChartRendererFactory.createRenderer(linesType, null).getAttributes()).getModel();
        addLinesInput(newInputName, model, groupToModel);
    }

    /**
     * Used to size the list that getLinesInputs builds.
     */
    public int countLinesInputs() {
        int count = 0;

        for (int i = 0; i < inputs.size(); i++) {
            SeriesInput input = (SeriesInput) inputs.get(i);
            // An input counts when the first input under its name is a LinesInput.
            if ((input != null) && hasLinesInput(input.getName())) {
                ++count;
            }
        }

        return count;
    }

    public CVS.collections.ObjectListView getLinesInputs() {
        // A fresh list is built on each call, so the returned view does not follow later additions
        // or removals.
        CVS.collections.ObjectList linesInputs = new CVS.collections.ObjectList(countLinesInputs());

        for (int i = 0; i < inputs.size(); i++) {
            SeriesInput input = (SeriesInput) inputs.get(i);
            if ((input != null) && hasLinesInput(input.getName())) {
                linesInputs.add((LinesInput) input);
            }
        }

        return linesInputs.getView();
    }

    public boolean hasLinesInput(String name) {
        SeriesInput input = findInput(name);
        // False when no input has the name or when the first match is a plain SeriesInput.
        return ((input != null) && (input instanceof LinesInput));
    }
}
