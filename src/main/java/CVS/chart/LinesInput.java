/*
 * Extends a series input with a second property container, the lines type, which StudyDefinition
 * searches for the Applied To property when an input is removed.
 */
package CVS.chart;

import CVS.properties.PropertyContainer;

public class LinesInput extends SeriesInput
{
    private PropertyContainer linesType;
    public LinesInput(StudyDefinition owner, String name, PropertyContainer sourceType, PropertyContainer linesType)
    {
        super(owner,name,sourceType);
        this.linesType = linesType;
    }
    public PropertyContainer getLinesType()
    {
        return linesType;
    }
}
