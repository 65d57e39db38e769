/*
 * Builds the graph validation screen. It holds a view-only graph with a selector for its elements,
 * and a criteria card with a tolerance slider and three check boxes: no superfluous elements,
 * color match and line style match. Each input reports its action to the controller, while this
 * panel listens to the graph view to learn the drawing size once its component is set.
 * updateContent loads an author answer into these widgets, rebuilds the selector from the
 * context's graphical elements, then pushes tolerances to the plotter behind the graph. The
 * tolerance range follows the graph size: onSetComponent sets the slider maximum to a quarter of
 * the larger dimension, and updateGraphicalMaxTolerance rescales range and value when the size
 * changes.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.kernel.plotter.QuizzesValidationPlotter;
import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.assertion.ComparisonParameterName;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.api.assertion.Validation;
import com.braberex.quizzes.api.assertion.ValidationName;
import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.util.geometry.GeometryElementSummary;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.ActivityPanel;
import com.braberex.util.ui.component.CheckBox;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.InputComponent;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.component.Slider;
import com.braberex.util.ui.interaction.InputComponentListener;

class GraphValidationOptionsActivity extends ActivityPanel implements InputComponentListener {

    private static final String ELEMENTS_TITLE = "quizzes_studio_graph_validation_options_elements_title";
    private static final String ELEMENTS_SUBTITLE = "quizzes_studio_graph_validation_options_elements_subtitle";
    private static final String CRITERIA_TITLE = "quizzes_studio_graph_validation_options_criteria_title";
    private static final String TOLERANCE_TITLE = "quizzes_studio_graph_validation_options_tolerance_title";
    private static final String TOLERANCE_HELPER = "quizzes_studio_graph_validation_options_tolerance_helper";
    private static final String SUPERFLUOUS_TEXT = "quizzes_studio_graph_validation_options_superfluous_text";
    private static final String SUPERFLUOUS_HELPER = "quizzes_studio_graph_validation_options_superfluous_helper";
    private static final String MATCH_COLOR_TEXT = "quizzes_studio_graph_validation_options_color_text";
    private static final String MATCH_LINE_TYPE_TEXT = "quizzes_studio_graph_validation_options_line_type_text";
    private static final String MATCH_COLOR_HELPER = "quizzes_studio_graph_validation_options_color_helper";
    private static final String MATCH_LINE_TYPE_HELPER = "quizzes_studio_graph_validation_options_line_type_helper";

    private static final String CLASS_GRAPH_VALIDATION_OPTIONS = "graphValidationOptions";
    private static final String CLASS_ACTIVITY_WRAPPER = "activityWrapper";
    private static final String CLASS_ELEMENTS_CONTAINER = "elementsContainer";
    private static final String CLASS_ELEMENT_SELECTOR = "elementSelector";
    private static final String CLASS_GRAPH_VIEW = "graphView";
    private static final String CLASS_CRITERIA_CONTAINER = "criteriaContainer";
    private static final String CLASS_TOLERANCE_TITLE = "toleranceTitle";
    private static final String CLASS_TOLERANCE_INPUT = "toleranceInput";

    private static final String ACTION_TOLERANCE = "tolerance";
    private static final String ACTION_SUPERFLUOUS = "superfluous";
    private static final String ACTION_MATCH_COLOR = "matchColor";
    private static final String ACTION_MATCH_LINETYPE = "matchLineType";

    /**
     * These ids equal the action ids above, so each string names both a check box element and its
     * action.
     */
    private static final String GRAPH_VALIDATION_ID_MATCH_COLOR = "matchColor";
    private static final String GRAPH_VALIDATION_ID_MATCH_LINE_TYPE = "matchLineType";
    private static final String GRAPH_VALIDATION_ID_CHECK_NO_SUPERFLUOUS = "checkNoSuperfluous";

    /**
     * Parsed into the slider's starting value; the slider's first range of 0 to 1 only lasts until
     * onSetComponent sets a maximum from the graph size.
     */
    private static final String TOLERANCE_DEFAULT_VALUE = "0.00";

    private GraphInputComponent graphView;
    private GraphValidationSelector elementSelector;
    private CheckBox superfluousCheckBox;
    private CheckBox matchColorCheckBox;
    private CheckBox matchLineStyleCheckBox;
    private Slider toleranceSlider;
    /**
     * Larger of the graph's width and height, recorded by onSetComponent and replaced by
     * updateGraphicalMaxTolerance; it is the base against which tolerance rescaling is measured.
     */
    private double graphSize;

    public GraphValidationOptionsActivity(QuizzesStudioController controller) {
        addClass("panelSolid")
            .addClass(CLASS_GRAPH_VALIDATION_OPTIONS);
        getStyle()
            .setWidthWithUnit(100, "%")
            .setHeightWithUnit(100, "%");

        FlowPanel flow = new FlowPanel(2);

        flow.getStyle()
            .setWidthWithUnit(100, "%")
            .setHeightWithUnit(100, "%")
            .setVerticalAlignment(0);

        flow.addClass("quizzesFullSizePanel");

        Label elementsTitle = Label.newImportantWithText(controller.t(ELEMENTS_TITLE));
        Label elementsSubtitle = Label.newWithText(controller.t(ELEMENTS_SUBTITLE));
        elementsSubtitle.getStyle().setMargin(0, 0, 8, 24);

        // Elements panel (graph and graph selector)
        // ------------------------------------------
        FlowPanel elementsContainer = new FlowPanel(0);
        elementsContainer.addClass(CLASS_ELEMENTS_CONTAINER);
        elementsContainer.getStyle().setVerticalAlignment(0);

        // Element selector
        elementSelector = new GraphValidationSelector(controller);
        elementSelector.addActionListener(controller);
        elementSelector.getStyle().setVerticalAlignment(0);
        elementSelector.addClass(CLASS_ELEMENT_SELECTOR);

        Hash<String> options = new Hash<String>();
        options.set("viewOnly", "true");

        graphView = new GraphInputComponent(options);
        graphView.addClass(CLASS_GRAPH_VIEW);
        graphView.getStyle().setWidth(450).setHeight(450);
        // Graph changes fire graphValidationChanged to the controller. This panel registers only
        // as an input component listener, so that onSetComponent can read the graph size.
        graphView.setChangeAction(new Action("graphValidationChanged", null));
        graphView.addActionListener(controller);
        graphView.addInputComponentListener(this);

        // Criteria panel & components
        // -----------------------------------
        Label criteriaTitle = Label.newImportantWithText(controller.t(CRITERIA_TITLE));

        FlowPanel criteriaContainer = new FlowPanel(2);
        criteriaContainer.getStyle().setVerticalAlignment(0);
        criteriaContainer.addClass(CLASS_CRITERIA_CONTAINER).addClass("panelCard");

        // Criterion tolerance
        toleranceSlider = Slider.newWithValueAndRange(
            controller.t(TOLERANCE_TITLE),
            false,
            Std.parseFloat(TOLERANCE_DEFAULT_VALUE),
            0.0,
            1.0,
            new Action(ACTION_TOLERANCE, ACTION_TOLERANCE),
            controller
        );
        toleranceSlider.getStyle().setWidthWithUnit(100, "%");

        // Tolerance helper text
        Label toleranceHelperText = Label.newTinyWithText(controller.t(TOLERANCE_HELPER));
        toleranceHelperText.getStyle().setMargin(10, 0, 0, 0);

        // No superfluous
        superfluousCheckBox = CheckBox.newWithHelperText(
            controller.t(SUPERFLUOUS_TEXT),
            controller.t(SUPERFLUOUS_HELPER),
            GRAPH_VALIDATION_ID_CHECK_NO_SUPERFLUOUS,
            new Action(ACTION_SUPERFLUOUS, ACTION_SUPERFLUOUS),
            controller
        );
        superfluousCheckBox.getStyle().setMargin(16, 0, 8, 0);
        superfluousCheckBox.setId(GRAPH_VALIDATION_ID_CHECK_NO_SUPERFLUOUS);

        // Match color
        matchColorCheckBox = CheckBox.newWithHelperText(
            controller.t(MATCH_COLOR_TEXT),
            controller.t(MATCH_COLOR_HELPER),
            GRAPH_VALIDATION_ID_MATCH_COLOR,
            new Action(ACTION_MATCH_COLOR, ACTION_MATCH_COLOR),
            controller
        );
        matchColorCheckBox.setId(GRAPH_VALIDATION_ID_MATCH_COLOR);

        // Match line style
        matchLineStyleCheckBox = CheckBox.newWithHelperText(
            controller.t(MATCH_LINE_TYPE_TEXT),
            controller.t(MATCH_LINE_TYPE_HELPER),
            GRAPH_VALIDATION_ID_MATCH_LINE_TYPE,
            new Action(ACTION_MATCH_LINETYPE, ACTION_MATCH_LINETYPE),
            controller
        );
        matchLineStyleCheckBox.setId(GRAPH_VALIDATION_ID_MATCH_LINE_TYPE);

        criteriaContainer.addComponent(toleranceSlider);
        criteriaContainer.addComponent(toleranceHelperText);
        criteriaContainer.addComponent(superfluousCheckBox);
        criteriaContainer.addComponent(matchColorCheckBox);
        criteriaContainer.addComponent(matchLineStyleCheckBox);

        FlowPanel fullSize = new FlowPanel(2);
        fullSize.addClass("quizzesFullSizePanel");

        // The graph goes before the selector in the elements container; the criteria title and
        // card sit in a separate full-size panel placed after the elements.
        elementsContainer.addComponent(graphView);
        elementsContainer.addComponent(elementSelector);

        fullSize.addComponent(criteriaTitle);
        fullSize.addComponent(criteriaContainer);

        flow.addComponent(elementsTitle);
        flow.addComponent(elementsSubtitle);
        flow.addComponent(elementsContainer);
        flow.addComponent(fullSize);

        addComponent(flow);
    }

    /**
     * Needs a context with an author answer and a slot. The criteria widgets are refreshed only
     * for graphic syntax, so for any other syntax they keep what they showed before.
     */
    public void updateContent(QuizzesStudioContext context) {
        AuthorAnswer answer = context.getAuthorAnswer();

        // Load the graph configuration
        graphView.setValue(answer.getValue());

        // Validation criteria only apply to graphic syntax
        if (context.getSlot().getSyntax().getName() == SyntaxName.GRAPHIC) {
            // Each flag stays false unless a matching validation is found; a duplicate only sets
            // the same flag again, and other validation names are ignored.
            boolean checkNoSuperfluous = false;
            boolean matchColor = false;
            boolean matchLineStyle = false;

            for (Validation validation : answer.getValidations()) {
                if (validation.getName() == ValidationName.CHECK_NO_SUPERFLUOUS) {
                    checkNoSuperfluous = true;
                } else if (validation.getName() == ValidationName.CHECK_LINE_STYLE) {
                    matchLineStyle = true;
                } else if (validation.getName() == ValidationName.CHECK_COLOR) {
                    matchColor = true;
                }
            }

            // Each box shows whether its validation exists. The tolerance slider is then given the
            // answer's raw comparison parameter string, without rescaling to the graph size.
            superfluousCheckBox.setSelected(checkNoSuperfluous);
            matchLineStyleCheckBox.setSelected(matchLineStyle);
            matchColorCheckBox.setSelected(matchColor);

            // Tolerance
            toleranceSlider.setValue(answer.getComparison().getParameter(ComparisonParameterName.TOLERANCE));
        }

        // Reset element selector
        elementSelector.clean();

        // Holds one summary per graphical element id, taken from the plotter in the order the
        // context's keys iterate.
        Array<GeometryElementSummary> elementsMetadata = new Array<GeometryElementSummary>();
        Iterator elementIds = context.getGraphicalElements().keys();
        while (elementIds.hasNext()) {
            String elementId = (String) elementIds.next();
            elementsMetadata.push(getPlotter().getElementSummary(elementId));
        }

        // Ratios count as equal only when the compound grade property equals "distribute"; any
        // other value gives false.
        boolean equalRatio = context.getSlot().getProperty(PropertyName.COMPOUND_ANSWER_GRADE)
                .equals("distribute");
        elementSelector.setGraphAnswers(
                elementsMetadata,
                context.getGraphicalRatios(),
                context.getGraphicalElementsActive(),
                equalRatio);

        // Tolerances are pushed to the plotter after the widgets are refreshed, using the answer's
        // comparison parameter rather than the slider's value.
        updateGraphElementTolerances(context);
    }

    /**
     * Rescales the tolerance slider range and value to a new graph size.
     *
     * @return the tolerance before rescaling
     */
    public double updateGraphicalMaxTolerance(double graphSize) {
        // The current value is read before any rescaling, because it is what this method returns.
        double tolerance = Std.parseFloat(toleranceSlider.getValue());
        double max = toleranceSlider.getMax();

        // Example: with a stored size of 400 and a new size of 800, the ratio is 2, so a maximum
        // of 100 becomes 200 and a tolerance of 10 becomes 20, while 10 is returned.
        double ratio = graphSize / this.graphSize;

        max *= ratio;
        double scaledTolerance = tolerance * ratio;

        // Stored so that the next call measures its ratio against this size.
        this.graphSize = graphSize;
        toleranceSlider
            .setRange(0.0, max)
            .setValue(scaledTolerance + "");

        return tolerance;
    }

    /**
     * Applies the answer's tolerance to the active graphical elements; the
     * rest keep a tolerance of 0.
     *
     * @param context
     */
    public void updateGraphElementTolerances(QuizzesStudioContext context) {
        String toleranceParam = context.getAuthorAnswer().getComparison()
                .getParameter(ComparisonParameterName.TOLERANCE);
        // A missing tolerance parameter counts as 0, leaving even active elements at 0.
        double tolerance = toleranceParam != null ? Std.parseFloat(toleranceParam) : 0;

        // All elements are reset to 0 first, so an element that is no longer active loses a
        // tolerance set by an earlier call.
        getPlotter().setElementTolerances(0.0);

        Iterator elementIds = context.getGraphicalElements().keys();
        while (elementIds.hasNext()) {
            String elementId = (String) elementIds.next();
            if (context.isGraphicalElementActive(elementId)) {
                getPlotter().setElementTolerance(elementId, tolerance);
            }
        }
    }

    /**
     * Focus and unfocus go to the plotter by element id.
     */
    public void focusGraphElement(String id) {
        getPlotter().focusElement(id);
    }

    public void unfocusGraphElement(String id) {
        getPlotter().unfocusElement(id);
    }

    /**
     * Casts the graph's display to the validation plotter, so the graph view must be set up with
     * that display type.
     */
    private QuizzesValidationPlotter getPlotter() {
        return (QuizzesValidationPlotter) graphView.getGraph()
                .getGraphModel()
                .getDisplay();
    }

    @Override
    public void onSetComponent(InputComponent component) {
        // Only a graph input component updates the size; any other component set on this panel is
        // ignored.
        if (component instanceof GraphInputComponent) {
            Hash<Object> graphOptions = ((GraphInputComponent) component)
                .getGraph()
                .getGraphModel()
                .getDisplay()
                .getOptionDictionary();
            
            this.graphSize = Math.max(
                Std.parseFloat(graphOptions.get("width") + ""),
                Std.parseFloat(graphOptions.get("height") + "")
            );

            toleranceSlider.setMax(this.graphSize / 4.0);
        }
    }
}
