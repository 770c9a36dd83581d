/*
 * Combines a range slider with two text fields, left for the lower end and right for the upper
 * end, all sharing one RangeController. Text committed by Enter or loss of focus, wheel steps over
 * the fields and slider drags change the controller's indices; the resulting model notifications
 * come back here as selection events and rewrite both fields through the text converter. The panel
 * also forwards listener registration and value access to the controller.
 */
package CVS.ComponentsV2.matching;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.SwingUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseWheelListener;
import java.util.List;
import java.util.function.Function;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class RangeTextPanel extends TransparentPanel implements StringActionListener,
							       SelectionListener,
							       FocusListener{

    private MouseWheelListener wheelListener;
    private RangeSlider slider;
    EditorField leftField;
    EditorField rightField;
    RangeController controller;
    /**
     * Turns a value into field text; its result is cast to String, so it must return one.
     */
    private Function textConverter;

    public RangeTextPanel(List values, ValueAdapter converter){
	initController(new RangeModel(values), converter);
	layoutFields();
    }

    /**
     * Returns at once when canClose() is true; otherwise undoes each registration made in
     * initController before releasing the fields and controller.
     */
    @Override public void dispose(){
	if(canClose()){
	    return;
	}
	controller.removeSelectionListener(this);
	leftField.removeFocusListener(this);
	rightField.removeFocusListener(this);
	slider.removeMouseWheelListener(wheelListener);
	leftField.removeMouseWheelListener(wheelListener);
	rightField.removeMouseWheelListener(wheelListener);
	leftField.removeEnterListener(this);
	rightField.removeEnterListener(this);

	leftField.dispose();
	rightField.dispose();
	controller.release();

	super.dispose();
    }

    private void initController(RangeModel model, ValueAdapter converter){
	// The controller must exist before the slider, whose constructor requires it.
	controller = new RangeController(model, converter);

	slider = new RangeSlider(controller);
	// These names are the event names that actionPerformed matches.
	leftField = new EditorField("left field");
	rightField = new EditorField("right field");
	rightField.setHorizontalAlignment(SwingConstants.RIGHT);

	// Done after the fields exist, since it writes the current values into them.
	setTextConverter(createTextConverter());

	// Model changes then rewrite the field text.
	controller.addSelectionListener(this);
	leftField.addFocusListener(this);
	rightField.addFocusListener(this);
	wheelListener = new WheelAdapter(this);
	slider.addMouseWheelListener(wheelListener);
	leftField.addMouseWheelListener(wheelListener);
	rightField.addMouseWheelListener(wheelListener);
	leftField.addEnterListener(this);
	rightField.addEnterListener(this);
    }

    /**
     * The slider spans both columns in row 0; the two fields share row 1 equally.
     */
    private void layoutFields(){
	setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridwidth = 2;
	gbc.weightx = 1;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(0, 0, 3, 0);

	add(slider, gbc);

	gbc.insets = new Insets(0, 0, 0, 2);
	gbc.gridwidth = 1;
	gbc.gridy = 1;

	add(leftField, gbc);

	gbc.gridx = 1;

	add(rightField, gbc);
    }

    @Override public void onLowerSelected(Object value){
	leftField.setText((String)textConverter.apply(value));
    }

    @Override public void onUpperSelected(Object value){
	rightField.setText((String)textConverter.apply(value));
    }

    @Override public void setEnabled(boolean val){
	super.setEnabled(val);
	slider.setEnabled(val);
	leftField.setEnabled(val);
	rightField.setEnabled(val);
    }

    /**
     * Selecting all text lets a new entry replace the old one on typing.
     */
    @Override public void focusGained(FocusEvent e){
	if(e.getComponent() instanceof JTextField){
	    ((JTextField)e.getComponent()).selectAll();
	}
    }

    /**
     * Leaving a field commits its text, as Enter does.
     */
    @Override public void focusLost(FocusEvent e){
	if(e.getComponent() instanceof JTextField){
	    JTextField textField = (JTextField)e.getComponent();
	    boolean left = leftField == textField;

	    if(left){
		setLowerText(textField.getText());
	    }else{
		setUpperText(textField.getText());
	    }
	}
    }

    public Object getUpperValue(){
	return controller.getUpperValue();
    }

    public Object getLowerValue(){
	return controller.getOffset();
    }

    public void addSelectionListener(SelectionListener lsnr){
	controller.addSelectionListener(lsnr);
    }

    public void removeSelectionListener(SelectionListener lsnr){
	controller.removeSelectionListener(lsnr);
    }

    private void setLowerText(String lastNonSelectedText){
	controller.setLowerText(lastNonSelectedText);
    }

    private void setUpperText(String lastNonSelectedString){
	controller.setUpperText(lastNonSelectedString);
    }

    @Override public void actionPerformed(String eventName){
	// Matches the names given to the EditorField constructors.
	if(eventName == "right field"){
	    setUpperText(rightField.getText());
	}else if(eventName == "left field"){
	    setLowerText(leftField.getText());
	}
    }

    @Override public void setFont(Font font){
	super.setFont(font);

	// The field height is scaled from the font size.
	int height = (int)SwingUtils.linearScale(20.0, 45.0, font.getSize());

	// The fields and slider are null if this runs before initController.
	if(leftField != null){
	    leftField.setFont(font);
	    leftField.setHeight(height);
	}

	if(rightField != null){
	    rightField.setFont(font);
	    rightField.setHeight(height);
	}

	if(slider != null){
	    slider.setFont(font);
	}
    }

    private Function createTextConverter(){
	return new StringifyFunction(this);
    }

    /**
     * Rewrites both fields with the current values so the new converter takes effect at once.
     */
    public void setTextConverter(Function textConverter){
	this.textConverter = textConverter;

	// Lets the converter be stored before the controller exists.
	if(controller == null){
	    return;
	}

	Object offset = controller.getOffset();
	Object upperValue = controller.getUpperValue();

	leftField.setText((String)textConverter.apply(offset));
	rightField.setText((String)textConverter.apply(upperValue));
    }

    public void setLowerValue(Object ret){
	controller.setLowerValue(ret);
    }

    public void setUpperValue(Object item){
	controller.setUpperValue(item);
    }

    public EditorField getLeftField(){
	return leftField;
    }

    public EditorField getRightField(){
	return rightField;
    }

    /**
     * Returns the selected entries from lower to upper index inclusive.
     */
    public List getItems(){
	return controller.getSelectedItems();
    }

    public Object getFirstValue(){
	return controller.getModel().getFirstValue();
    }

    public Object getLastValue(){
	return controller.getModel().getLastValue();
    }
}
