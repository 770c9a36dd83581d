/*
 * Creates and reads the email scheduling settings held in a property container. The constructor
 * builds each setting with PropertyFactory, passes it to the group's change listener, and then
 * takes the group's model. Every getter and setter looks settings up in that model by name, so
 * these names must match the ones used by SendEmailSettingsPanel and its listeners. Times are
 * stored as decimal strings of milliseconds and returned as strings for the caller to parse, and
 * the send mode is stored as the string value of a SendEmailTimeMode. patchSettings carries an
 * older saved flag over into this model.
 */
package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.editors.TimeFormat2;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.properties.StringConstraints;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * Model object for email settings
 * 
 */
public class EmailProperties extends LifecycleObject {

    // ======================== Model properties ================================================
    private final PropertyContainer modelProperties;
    private final TimeEditor startTime;
    private final TimeEditor endTime;

    public EmailProperties(PropertyGroup modelPropertyGroup) {
        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyVisitor visitor = modelPropertyGroup.getChangeListener();

        Property enableTradOnlyProp;
        enableTradOnlyProp = factory.boolProperty("Enable_Send_Email_For_Trading_Contracts", false);
        visitor.visit(enableTradOnlyProp);

        Property enableSendEmailForTimeIntervalProp;
        enableSendEmailForTimeIntervalProp = factory.boolProperty("Enable_Time_Editor_For_Send_Email", false);
        visitor.visit(enableSendEmailForTimeIntervalProp);


        // The at time defaults to the current clock time, in milliseconds.
        String atTimeStampString = String.valueOf(System.currentTimeMillis());
        Property atTime = factory.stringProperty("At_Timestamp", atTimeStampString);
        visitor.visit(atTime);

        // These editors only supply the default start and end times from their initial value, and
        // release destroys them.
        startTime = new TimeEditor("startTime", TimeFormat2.TIME_HH_MM);
        endTime = new TimeEditor("endTime", TimeFormat2.TIME_HH_MM);
        long startTimeValue = startTime.getTime().getMillis();
        long endTimeValue = endTime.getTime().getMillis();
        Property startTimeProp;
        startTimeProp = factory.stringProperty("Start_Timestamp_For_Sending_Mail", String.valueOf(startTimeValue));
        visitor.visit(startTimeProp);

        Property endTimeProp;
        endTimeProp = factory.stringProperty("End_Timestamp_For_Sending_Mail", String.valueOf(endTimeValue));
        visitor.visit(endTimeProp);

        Property intervalProperty;
        // The interval property is created disabled; the panel enables and disables its editor
        // component separately through updateEnabledState.
        intervalProperty = factory.intProperty("Interval_Minutes", 60, 10, 60 * 24);
        intervalProperty.setDisabled(true);
        visitor.visit(intervalProperty);

        // The radio property offers exactly the two modes AT and BETWEEN, as their stored strings,
        // and starts in AT.
        StringConstraints constraints = new StringConstraints();
        constraints.options = new Vector<>(2);
        constraints.options.add(SendEmailTimeMode.AT.getValue());
        constraints.options.add(SendEmailTimeMode.BETWEEN.getValue());

        Property timeIntervalRadioButton;
        timeIntervalRadioButton = factory.radioProperty("Send_Email_Time", SendEmailTimeMode.AT.getValue(), constraints);
        visitor.visit(timeIntervalRadioButton);
        modelProperties = modelPropertyGroup.getModel();
    }

    @Override
    protected void release() {
        if(isReleased2()) {
            return;     // already was released
        }
        startTime.destroy();
        endTime.destroy();
        super.release();
    }

    public void setSendEmailTime(SendEmailTimeMode timeMode) {
        modelProperties.getProperty("Send_Email_Time").setValue(timeMode.getValue());
    }

    /**
     * Maps the stored string back to an enum: a missing property, a null value or any string other
     * than "at" or "between" yields UNDETERMINED.
     */
    public SendEmailTimeMode getSendEmailTime() {
        Property property = modelProperties.getProperty("Send_Email_Time");
        if (property == null) {
            return SendEmailTimeMode.UNDETERMINED;
        }
        Object value = property.getValue();
        if (value == null) {
            return SendEmailTimeMode.UNDETERMINED;
        }
        String modeValue = value.toString();
        if (SendEmailTimeMode.AT.getValue().equals(modeValue)) {
            return SendEmailTimeMode.AT;
        } else if (SendEmailTimeMode.BETWEEN.getValue().equals(modeValue)) {
            return SendEmailTimeMode.BETWEEN;
        }
        return SendEmailTimeMode.UNDETERMINED;
    }

    /** changes the current  start and end timestamps for sending email */
    public void setTimestampsForEmail(long startTs,long endTs) {
        // Start is written before end. If a lookup or write fails, the error is reported instead
        // of thrown, and the start may already have been replaced while the end keeps its old
        // value.
        try {
            Property fromProp =  modelProperties.getProperty("Start_Timestamp_For_Sending_Mail");
            String strValue = String.valueOf(startTs);
            fromProp.setValue(strValue);

            Property toProp =  modelProperties.getProperty("End_Timestamp_For_Sending_Mail");
            strValue = String.valueOf(endTs);
            toProp.setValue(strValue);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "EmailProperties - setTimestampsForEmail() - " + startTs + " " + endTs);
        }
    }

    /**
     * Returns the stored decimal string of milliseconds, not a parsed number; the panel converts
     * it with new Long.
     */
    public String getStartTimestamp() {
        Property property = modelProperties.getProperty("Start_Timestamp_For_Sending_Mail");
        return (String)property.getValue();
    }

    public String getEndTimestamp() {
        Property property = modelProperties.getProperty("End_Timestamp_For_Sending_Mail");
        return (String)property.getValue();
    }

    public void setAtTimestamp(long atTimestamp) {
        Property property = modelProperties.getProperty("At_Timestamp");
        property.setValue(String.valueOf(atTimestamp));
    }

    public String getAtTimestamp() {
        Property property = modelProperties.getProperty("At_Timestamp");
        return (String)property.getValue();
    }

    /**
     * The stored value is unboxed, so the property must hold a Boolean.
     */
    public boolean isTradingContractsEnabled() {
        Property property = modelProperties.getProperty("Enable_Send_Email_For_Trading_Contracts");
        return (boolean) property.getValue();
    }

    public boolean isTimeEditorEnabled() {
        Property property = modelProperties.getProperty("Enable_Time_Editor_For_Send_Email");
        return (boolean) property.getValue();
    }

    /** Returns model properties */
    public PropertyContainer getSettings() {
        return modelProperties;
    }

    /** migrates the legacy time interval setting to the current model */
    public void patchSettings(XmlNode containerNode) {
        // Scans the saved children for the one whose name attribute is the legacy key
        // Enable_Send_Email_For_Time_Interval, and returns after the first match, so later
        // duplicates are ignored. Its value is parsed with Boolean.parseBoolean, so only "true" in
        // any letter case counts, and a missing or other value leaves the model unchanged. For
        // example, value="TRUE" turns the time editor switch on and sets the mode to "between".
        // Errors are reported, not thrown.
        try {
            String attribute = "name";
            Vector children = containerNode.getChildren();
            for (int i = 0; i < children.size(); i++) {
                XmlNode child = (XmlNode)children.get(i);
                String name = child.getAttribute(attribute);
                if ("Enable_Send_Email_For_Time_Interval".equals(name)) {
                    String valueAttr = "value";
                    String emailValue = child.getAttribute(valueAttr);
                    boolean useEmailFrequency = Boolean.parseBoolean(emailValue);

                    if (useEmailFrequency) {
                        // an enabled legacy interval setting turns into the "between" mode
                        Property property = modelProperties.getProperty("Enable_Time_Editor_For_Send_Email");
                        boolean alreadyTrue = (boolean) property.getValue();
                        if (!alreadyTrue) {
                            property.setValue(true);
                        }
                        Property timeIntervalRadioButton = modelProperties.getProperty("Send_Email_Time");
                        timeIntervalRadioButton.setValue(SendEmailTimeMode.BETWEEN.getValue());

                    }
                    return;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "EmailProperties - patchSettings() - " + containerNode);
        }
    }
}
