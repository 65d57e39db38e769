package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Std;
import com.braberex.util.geometry.GeometryElementSummary;
import com.braberex.util.type.Arrays;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.CheckBox;
import com.braberex.util.ui.component.Divider;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.MouseEvent;
import com.braberex.util.ui.interaction.MouseListener;

/**
 * The element rows are GraphValidationElement components that report back through actionPerformed
 * and the mouse callbacks; this panel re-emits them as its own actions.
 */
@SuppressWarnings({ "rawtypes", "deprecation" })
public class GraphValidationSelector extends FlowPanel implements ActionListener, MouseListener {

    private static final String SELECT_ALL = "quizzes_studio_graph_validation_options_selector_select_all";
    private static final String DISTRIBUTE_GRADES = "quizzes_studio_graph_validation_options_selector_distribute_grades";

    public static final String ACTION_GRAPH_VALIDATION_CHANGED = "graphValidationChanged";
    public static final String ACTION_DISTRIBUTE_GRADE = "distributeGrade";
    public static final String ACTION_CHECKBOX = "activateCheckbox";
    public static final String ACTION_ACTIVATE_ALL_CHECKBOX = "activateAll";
    public static final String ACTION_EDIT_VALUE = "editValue";
    public static final String ACTION_FOCUS_GRAPH_ELEMENT = "focusGraphElement";
    public static final String ACTION_UNFOCUS_GRAPH_ELEMENT = "unfocusGraphElement";

    private static final String CLASS_UNDETERMINED = "undetermined";
    private static final String CLASS_SELECTOR_HEADER = "selectorHeader";
    private static final String CLASS_ELEMENTS_PANEL = "elementsPanel";

    private static final String ID_CHECKBOX_HEADER = "checkboxHeader";
    private static final String ID_GRADE_DISTRIBUTION = "gradeDistribution";

    // Upper bound for a single field and for the grade total.
    private final double MAX_VALUE = 100;
    // Lower bound of the tolerance band for the total. Sums in [99.89, 100) count as 100, so that
    // three truncated thirds (33.3 + 33.3 + 33.3 = 99.9) still validate.
    private final double ROUND_VALUE = 99.890;

    private CheckBox checkBoxHeader;
    private CheckBox gradeDistribution;
    private FlowPanel elementsPanel;
    private QuizzesStudioController controller;

    // Raised while updateHeaderCheckboxState changes the header programmatically. If setSelected
    // fires the header's action, that action is then ignored, so the elements are not all switched
    // on or off.
    private boolean lockCheckbox = false;
    // Kept in the same order as the rows in elementsPanel. clean must reset both together.
    private Array<GraphValidationElement> elements;

    /**
     * GraphValidationSelector constructor
     * 
     * @param controller - QuizzesStudioController
     */
    public GraphValidationSelector(QuizzesStudioController controller) {
        super(2);
        addClass("panelCard");
        this.controller = controller;
        elements = new Array<GraphValidationElement>();

        Action activateAll = new Action(ACTION_ACTIVATE_ALL_CHECKBOX, null);
        Action distributeGrades = new Action(ACTION_DISTRIBUTE_GRADE, null);

        FlowPanel header = new FlowPanel(0);
        header.addClass(CLASS_SELECTOR_HEADER);

        // Starts selected; setGraphAnswers corrects it to match the active elements.
        this.checkBoxHeader = CheckBox.newCheckBox(controller.t(SELECT_ALL), GraphValidationSelector.ID_CHECKBOX_HEADER,
                activateAll, this);
        checkBoxHeader.setSelected(true);
        checkBoxHeader.getStyle().setWidthWithUnit(50, "%");

        this.gradeDistribution = CheckBox.newCheckBox(controller.t(DISTRIBUTE_GRADES),
                GraphValidationSelector.ID_GRADE_DISTRIBUTION, distributeGrades, this);
        gradeDistribution.setSelected(false);
        gradeDistribution.getStyle().setWidthWithUnit(50, "%");

        this.elementsPanel = new FlowPanel(2);
        elementsPanel.getStyle().setVerticalAlignment(0);
        elementsPanel.addClass(CLASS_ELEMENTS_PANEL);

        header.addComponent(checkBoxHeader);
        header.addComponent(gradeDistribution);

        this.addComponent(header);
        this.addComponent(new Divider(false));
        this.addComponent(elementsPanel);
    }

    /**
     * Add a new GraphValidationElement with Selector
     * 
     * @param summary            - The graphical summary of the element
     * @param placeHolder        - Initial value of the field
     * @param comboBoxCollection - Options for the Selector
     * @return GraphValidationElement - Element added
     */
    public GraphValidationElement addElement(GeometryElementSummary summary, String placeHolder,
            Array<String> comboBoxCollection) {
        GraphValidationElement newElement = GraphValidationElement.newWithValue(
                controller.graphT("type_" + summary.getType()) + " " + summary.getId(), summary.getDefinition(),
                comboBoxCollection, placeHolder);
        // The element id is the geometry id. getGraphicalElements keys its result by it and the
        // focus actions carry it.
        newElement.setId(summary.getId());
        newElement.getCheckbox().setId(summary.getId() + "_cb");
        elements.push(newElement);
        elementsPanel.addComponent(newElement);
        return newElement;
    }

    /**
     * Removes all the existing elements of the selector
     */
    public void clean() {
        elementsPanel.removeAllComponents();
        elements = new Array<GraphValidationElement>();
    }

    /**
     * Sets the values for the grade distribution and the initial state of the
     * checkbox
     * 
     * @param elements         - Graphical elements
     * @param values           - Values of the fields
     * @param activeElements   - Elements that are initially active
     * @param distributeValues - Initial state of the distribution checkbox
     */
    @SuppressWarnings("unchecked")
    public void setGraphAnswers(Array<GeometryElementSummary> elements, Array<String> values,
            Array<String> activeElements, boolean distributeValues) {
        boolean invalidValues = false;

        // The stored values are checked once, against the same band as getTotalValue. An empty
        // values array is never marked invalid.
        if (values.length() > 0) {
            double total = 0.0;
            for (String value : values) {
                total += Std.parseFloat(value);
            }
            if (total < ROUND_VALUE || total > MAX_VALUE) {
                invalidValues = true;
            }
        }

        // With zero or one element no rows are built; only the header checkbox is refreshed.
        if (elements.length() > 1) {
            // Default share per element, truncated rather than rounded to one decimal. For 3
            // elements the step is 33.333…, so firstStep is "33.3": four characters when the step
            // is above 10, three otherwise.
            double step = 1.0 / elements.length() * 100;
            String firstStep = step + "";
            firstStep = firstStep.substring(0, step > 10 ? 4 : 3);

            // The last element takes the remainder so the defaults add up to 100. For 3 elements
            // this is 100 - 2 × 33.3 = 33.4, giving "33.4". For 4 elements both steps are "25.0".
            double lastStep = 100 - (elements.length() - 1) * Std.parseFloat(firstStep);
            String secondStep = lastStep + "";
            secondStep = secondStep.substring(0, lastStep > 10 ? 4 : 3);

            for (GeometryElementSummary element : elements) {
                Array<String> comboBoxCollection = new Array<String>();
                // The computed share is offered at the start of the list when it is below 10, or
                // after "10" for 6 to 9 elements. The fixed options follow.
                if (elements.length() > 10) {
                    comboBoxCollection.push(firstStep);
                }

                comboBoxCollection.push("10");
                if (elements.length() > 5 && elements.length() < 10) {
                    comboBoxCollection.push(firstStep);
                }
                comboBoxCollection.push("25");
                comboBoxCollection.push("33.3");
                comboBoxCollection.push("50");
                comboBoxCollection.push("100");

                boolean isFieldActive = false;
                String placeHolder;

                // An element listed in activeElements takes the stored value at the same index, so
                // values and activeElements must be parallel arrays. Any other element gets the
                // default share, and the last element in the list gets the remainder.
                if (activeElements.length() > 0) {
                    int elementIndex = Arrays.indexOfElement(activeElements, element.getId());
                    isFieldActive = elementIndex >= 0;
                    if (isFieldActive) {
                        placeHolder = values.$(elementIndex);
                    } else {
                        // Position is found by searching, so duplicate summaries would resolve to
                        // the first match.
                        if (Arrays.indexOfElement(elements, element) == elements.length() - 1) {
                            placeHolder = secondStep;
                        } else {
                            placeHolder = firstStep;
                        }
                    }
                } else {
                    if (Arrays.indexOfElement(elements, element) == elements.length() - 1) {
                        placeHolder = secondStep;
                    } else {
                        placeHolder = firstStep;
                    }
                }

                GraphValidationElement newElement = this.addElement(element, placeHolder, comboBoxCollection);
                newElement.setActive(isFieldActive);
                newElement.setEnabled(distributeValues);
                // A field is shown only when its element is active and distribution is on;
                // setFieldVisible keeps the same rule.
                newElement.setFieldVisible(isFieldActive && distributeValues);
                newElement.setInvalid(invalidValues);
                newElement.addActionListener(this);
                newElement.addMouseListener(this);
            }
        }

        // Called after all rows exist, because the header state depends on how many are active.
        updateHeaderCheckboxState();
        gradeDistribution.setSelected(distributeValues);
    }

    /**
     * Set an Information message on the selector
     * 
     * @param text - Message to display
     */
    public void setMessage(String text) {
        Label info = Label.newImportantWithText(text);
        info.getStyle().setMargin(30, 30, 30, 30);
        elementsPanel.addComponent(info);
    }

    /**
     * Return a Hash String->Double with the IDs and values of the elements
     * 
     * @return Hash String->Double
     */
    @SuppressWarnings("unchecked")
    public Hash<Double> getGraphicalElements() {
        Hash<Double> graphicalElements = new Hash<Double>();
        for (GraphValidationElement element : elements) {
            // Inactive elements are still reported, under the GRAPHICAL_ELEMENT_NOT_ACTIVE value,
            // so every element id appears in the result.
            Double value = element.isActive() ? Std.parseFloat(element.getValue())
                    : QuizzesStudioContext.GRAPHICAL_ELEMENT_NOT_ACTIVE.doubleValue();
            graphicalElements.set(element.getId(), value);
        }

        return graphicalElements;
    }

    /**
     * Returns the current state of the grade distribution checkbox
     * 
     * @return boolean - State of the distribution checkbox
     */
    public boolean areValuesDistributed() {
        return gradeDistribution.isSelected();
    }

    /**
     * Returns the total value set in the fields
     * 
     * @return double - Total value
     */
    private double getTotalValue() {
        double total = 0.0;
        for (GraphValidationElement element : elements) {
            if (element.isActive()) {
                total += Std.parseFloat(element.getValue());
            }
        }

        // Snaps totals inside the tolerance band to exactly 100, so the callers' check "!= 100"
        // accepts them. Totals above 100 are left as they are.
        if (total < MAX_VALUE && total >= ROUND_VALUE) {
            total = 100.0;
        }

        return total;
    }

    /**
     * Returns the values of the active fields
     * 
     * @return Array<String> - Active values
     */
    public Array<String> getValues() {
        // Only active elements contribute, in panel order. This matches the activeElements/values
        // pairing read back by setGraphAnswers.
        Array<String> values = new Array<String>();
        for (GraphValidationElement element : elements) {
            if (element.isActive()) {
                values.push(element.getValue());
            }
        }

        return values;
    }

    /**
     * Set the state of all the elements of the selector
     * 
     * @param active - State of the elements
     */
    private void setActive(boolean active) {
        for (GraphValidationElement element : elements) {
            element.setActive(active);
        }
    }

    /**
     * Set the enabled state of all the fields of the selector
     * 
     * @param fieldEnabled - Enabled state of the fields
     */
    private void setFieldEnabled(boolean fieldEnabled) {
        for (GraphValidationElement element : elements) {
            element.setEnabled(fieldEnabled);
        }
    }

    /**
     * Set the visual state of all the fields of the selector
     * 
     * @param fieldVisible - Visual state of the fields
     */
    private void setFieldVisible(boolean fieldVisible) {
        for (GraphValidationElement element : elements) {
            // Inactive elements keep their field hidden even when distribution is switched on.
            element.setFieldVisible(fieldVisible && element.isActive());
        }
    }

    /**
     * Set the invalid state of all the elements of the selector
     * 
     * @param invalidValues - Invalid values state
     */
    private void setInvalid(boolean invalidValues) {
        for (GraphValidationElement element : elements) {
            element.setInvalid(invalidValues);
        }
    }

    /**
     * Returns the number of active elements
     * 
     * @return int - Number of active elements
     */
    public int activeElements() {
        int activeElements = 0;
        for (GraphValidationElement element : elements) {
            if (element.isActive()) {
                activeElements++;
            }
        }

        return activeElements;
    }

    /**
     * Update the state of the header checkbox depending on the number of active
     * elements of the selector
     */
    private void updateHeaderCheckboxState() {
        lockCheckbox = true;
        int activeNumber = activeElements();
        // Three states. None active shows unselected. All active shows selected. Some active shows
        // selected plus the "undetermined" class for the mixed look.
        if (activeNumber == 0) {
            checkBoxHeader.removeClass(CLASS_UNDETERMINED);
            checkBoxHeader.setSelected(false);
        } else if (activeNumber == elements.length()) {
            checkBoxHeader.removeClass(CLASS_UNDETERMINED);
            checkBoxHeader.setSelected(true);
        } else {
            checkBoxHeader.addClass(CLASS_UNDETERMINED);
            checkBoxHeader.setSelected(true);
        }
        lockCheckbox = false;
    }

    /**
     * Action performed for the different events of the selector
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String action = e.getAction().getId();
        if (action.equals(ACTION_CHECKBOX)) {
            updateHeaderCheckboxState();
            // Toggling an element changes which values count, so validity is recomputed over the
            // active ones.
            setInvalid(getTotalValue() != 100);
        } else if (action.equals(ACTION_EDIT_VALUE)) {
            for (GraphValidationElement element : elements) {
                String value = element.getValue();
                if (value.equals("")) {
                    value = "";
                }

                // The first value above 100 is reset to "100". The handler then returns without
                // revalidating or emitting ACTION_GRAPH_VALIDATION_CHANGED.
                if (Std.parseFloat(value) > MAX_VALUE) {
                    element.setValue("100");
                    return;
                }
            }
            setInvalid(getTotalValue() != 100);
        } else if (action.equals(ACTION_DISTRIBUTE_GRADE)) {
            // Turning distribution off disables and hides every field; turning it on shows fields
            // only for active elements.
            setFieldEnabled(gradeDistribution.isSelected());
            setFieldVisible(gradeDistribution.isSelected());
        } else if (action.equals(ACTION_ACTIVATE_ALL_CHECKBOX)) {
            // Skipped while the header is being synced programmatically; see lockCheckbox.
            if (!lockCheckbox)
                setActive(checkBoxHeader.isSelected());
        }

        // Every handled action, except the clamped edit above, is forwarded as one change event
        // carrying the source component's id.
        performAction(new Action(ACTION_GRAPH_VALIDATION_CHANGED, e.getSource().getId()));
    }

    /**
     * Action performed when the mouse enters on an element of the selector
     */
    @Override
    public void mouseEnter(MouseEvent e) {
        // Only element rows trigger focus; hover on other sources is ignored.
        if (e.getSource() instanceof GraphValidationElement) {
            String id = e.getSource().getId();
            performAction(new Action(ACTION_FOCUS_GRAPH_ELEMENT, id));
        }
    }

    /**
     * Action performed when the mouse exits an element of the selector
     */
    @Override
    public void mouseExit(MouseEvent e) {
        if (e.getSource() instanceof GraphValidationElement) {
            String id = e.getSource().getId();
            performAction(new Action(ACTION_UNFOCUS_GRAPH_ELEMENT, id));
        }
    }

    @Override
    public void mouseClick(MouseEvent e) {
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
    }

    @Override
    public void mousePress(MouseEvent e) {
    }

    @Override
    public void mouseRelease(MouseEvent e) {
    }
}
