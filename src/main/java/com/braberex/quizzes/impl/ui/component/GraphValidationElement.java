/*
 * Pairs a labelled check box, whose helper text is rendered as math, with a numeric dropdown field
 * that shows a percent suffix, followed by a divider. The check box starts selected while the
 * field starts hidden, so the field appears only after a check box action or an explicit
 * setFieldVisible call. The element listens to both inputs. A check box toggle recomputes the
 * field's visibility. Every action, including the field's editValue change, is then handed to
 * performAction.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.std.Array;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.CheckBox;
import com.braberex.util.ui.component.Divider;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.InputComponent;
import com.braberex.util.ui.component.NumberDropdownTextField;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

import java.util.Iterator;

public class GraphValidationElement extends FlowPanel implements ActionListener {

    private static final String CLASS_GRAPH_VALIDATION_ELEMENT = "graphValidationElement";
    private static final String CLASS_COMPONENT_CONTENT = "componentContent";
    private static final String TEXT_FIELD_SUFFIX = " %";
    private static final String ID_CHECKBOX = "checkBoxId";

    private CheckBox checkBox;
    private NumberDropdownTextField textField;

    public GraphValidationElement(String label, String text, Array<String> options) {
        super(2);

        addClass(CLASS_GRAPH_VALIDATION_ELEMENT);

        FlowPanel content = new FlowPanel(0);
        content.addClass(CLASS_COMPONENT_CONTENT);
        content.getStyle().setMargin(0, 10, 0, 10);

        textField = NumberDropdownTextField.newWithPlaceholder("0");
        textField.getStyle().setWidth(100);
        textField.setSuffix(TEXT_FIELD_SUFFIX);
        textField.setVisible(false);
        textField.setChangeAction(new Action("editValue", null));
        textField.addActionListener(this);

        // Each option is registered as its raw string paired with that string plus a percent sign,
        // e.g. "5" with "5%".
        Iterator<String> iterator = options.iterator();
        while (iterator.hasNext()) {
            String option = iterator.next();
            textField.addOption(option, option + "%");
        }

        MathLabel helper = MathLabel.newWithText(text);
        helper.getStyle().setBorderSize(0, 0, 0, 0);

        // This element is the check box's listener, which is how actionPerformed learns of
        // activateCheckbox toggles.
        checkBox = CheckBox.newWithHelperText(label, "", ID_CHECKBOX, new Action("activateCheckbox", null), this);
        checkBox.getHelperTextPanel().addComponent(helper);
        // Selected by default, yet the field set up above stays hidden until actionPerformed or
        // setFieldVisible changes it.
        checkBox.setSelected(true);

        Divider divider = new Divider(false);

        content.addComponent(checkBox);
        content.addComponent(textField);

        addComponent(content);
        addComponent(divider);
    }

    /**
     * The value is set only after the constructor has filled the dropdown options.
     */
    public static GraphValidationElement newWithValue(String label, String text, Array<String> options, String value) {
        GraphValidationElement element = new GraphValidationElement(label, text, options);

        element.setValue(value);

        return element;
    }

    public CheckBox getCheckbox() {
        return checkBox;
    }

    public void setActive(boolean enable) {
        checkBox.setSelected(enable);
    }

    public boolean isActive() {
        return checkBox.isSelected();
    }

    public void setFieldVisible(boolean visible) {
        textField.setVisible(visible);
    }

    /**
     * Only switches the field between the error status and the indeterminate status; the value
     * itself is not checked here.
     */
    public void setInvalid(boolean invalid) {
        textField.setStatus(
            invalid
                ? InputComponent.STATUS_ERROR
                : InputComponent.STATUS_INDETERMINATE
        );
    }

    public String getValue() {
        return textField.getValue();
    }

    public void setValue(String value) {
        textField.setValue(value);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        Action command = evt.getAction();
        if (command.getId().equals("activateCheckbox")) {
            // The field shows only when the element is enabled and the box is selected, so a
            // disabled element hides the field even while checked.
            setFieldVisible(isEnabled() && isActive());
        }

        // Runs for every action, not only the check box toggle, so field edits are passed on as
        // well.
        performAction(command);
    }

}
