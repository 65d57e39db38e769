/*
 * Builds the Quizzes Studio panel where an author chooses how a CAS output variable is formatted,
 * and refreshes that panel from a question's options. The constructor creates a precision
 * dropdown, a precision-type dropdown and five toggle-button groups (notation, decimal separator,
 * thousands separator, imaginary unit, times operator). The controller is a listener on all of
 * them and receives each change as an Action whose id is one of the ID constants. This component
 * also listens to the two dropdowns, but only to retitle the precision dropdown when the precision
 * type changes. Until setCasOutputOptions is called with a question and a slot, the buttons keep
 * their constructor defaults and each helper label shows only the translated helper prefix. That
 * call picks the notation, enables the separators the slot's syntax allows, and rebuilds each
 * example text through the five get...HelperText methods.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.assertion.SyntaxParameterName;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Std;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.Divider;
import com.braberex.util.ui.component.Dropdown;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.component.ToggleButtonsPanel;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

/**
 * Output variable options component of the Quizzes Studio, grouping the number format
 * and expression format settings of a CAS output variable.
 */

public class OutputVariableOptionsComponent extends FlowPanel implements ActionListener {

    /**
     * Id given to this panel itself through setId in the constructor; unlike the other ID
     * constants it is never used as an Action id.
     */
    private static String OUTPUT_VARIABLE_OPTIONS_FIELD_ID = "outputVariableOptions";
    /**
     * Every LABEL constant here and below is a translation key and is always passed through
     * controller.t before display. The ID constants serve as Action ids, as toggle-button ids, or
     * as dropdown values.
     */
    private static String OUTPUT_VARIABLE_OPTIONS_FIELD_LABEL = "quizzes_studio_variables_options_cas_output_variable_options_label";
    /**
     * Translated and used as the initial text of each of the five helper labels, and also
     * prepended to every example string that the get...HelperText methods build.
     */
    private static String OUTPUT_VARIABLE_OPTIONS_HELPER_TEXT = "quizzes_studio_variables_options_cas_output_variable_options_helper_text";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_NUMBER_FORMAT = "quizzes_studio_variables_options_cas_output_variable_options_number_format_label";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_EXPRESSION_FORMAT = "quizzes_studio_variables_options_cas_output_variable_options_expression_format_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_PRECISION = "outputOptionsPrecision";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_PRECISION = "quizzes_studio_variables_options_cas_output_variable_options_precision_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_PRECISION_TYPE = "outputOptionsPrecisionType";
    /**
     * This constant and the decimal-places one below are the two values of precisionTypeDropdown
     * rather than Action ids; actionPerformed compares the selected value against them.
     */
    private static String OUTPUT_VARIABLE_OPTIONS_ID_PRECISION_TYPE_SIGNIFICANT_FIGURES = "outputOptionsPrecisionSignificantFigures";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_PRECISION_TYPE_SIGNIFICANT_FIGURES = "quizzes_studio_variables_options_cas_output_variable_options_precision_dropdown_significant_figures_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_PRECISION_TYPE_DECIMAL_PLACES = "outputOptionsPrecisionDecimalPlaces";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_PRECISION_TYPE_DECIMAL_PLACES = "quizzes_studio_variables_options_cas_output_variable_options_precision_dropdown_decimal_places_label";
    
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_NOTATION = "quizzes_studio_variables_options_cas_output_variable_options_notation_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_DECIMAL = "outputOptionsNotationDecimal";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_NOTATION_DECIMAL = "quizzes_studio_variables_options_cas_output_variable_options_notation_decimal_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_SCIENTIFIC = "outputOptionsNotationScientific";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_NOTATION_SCIENTIFIC = "quizzes_studio_variables_options_cas_output_variable_options_notation_scientific_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_AUTO = "outputOptionsNotationAuto";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_NOTATION_AUTO = "quizzes_studio_variables_options_cas_output_variable_options_notation_auto_label";

    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_DECIMAL = "quizzes_studio_variables_options_cas_output_variable_options_decimal_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_DECIMAL_COMMA = "outputOptionsDecimalComma";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_DECIMAL_COMMA = "quizzes_studio_variables_options_cas_output_variable_options_decimal_comma_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_DECIMAL_POINT = "outputOptionsDecimalPoint";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_DECIMAL_POINT = "quizzes_studio_variables_options_cas_output_variable_options_decimal_point_label";

    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_THOUSANDS = "quizzes_studio_variables_options_cas_output_variable_options_thousands_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_NONE = "outputOptionsThousandsNone";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_THOUSANDS_NONE = "quizzes_studio_variables_options_cas_output_variable_options_thousands_none_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_SPACE = "outputOptionsThousandsSpace";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_THOUSANDS_SPACE = "quizzes_studio_variables_options_cas_output_variable_options_thousands_space_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_COMMA = "outputOptionsThousandsComma";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_THOUSANDS_COMMA = "quizzes_studio_variables_options_cas_output_variable_options_thousands_comma_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_POINT = "outputOptionsThousandsPoint";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_THOUSANDS_POINT = "quizzes_studio_variables_options_cas_output_variable_options_thousands_point_label";

    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_IMAGINARY_UNIT = "quizzes_studio_variables_options_cas_output_variable_options_imaginary_unit_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_IMAGINARY_UNIT_I = "imaginaryUnitI";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_IMAGINARY_UNIT_I = "quizzes_studio_variables_options_cas_output_variable_options_imaginary_unit_i_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_IMAGINARY_UNIT_J = "imaginaryUnitJ";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_IMAGINARY_UNIT_J = "quizzes_studio_variables_options_cas_output_variable_options_imaginary_unit_j_label";

    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_TIMES_OPERATOR = "quizzes_studio_variables_options_cas_output_variable_options_times_operator_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_TIMES_OPERATOR_DOT = "timesOperatorDot";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_TIMES_OPERATOR_DOT = "quizzes_studio_variables_options_cas_output_variable_options_times_operator_dot_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_TIMES_OPERATOR_CROSS = "timesOperatorCross";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_TIMES_OPERATOR_CROSS = "quizzes_studio_variables_options_cas_output_variable_options_times_operator_cross_label";
    private static String OUTPUT_VARIABLE_OPTIONS_ID_INVISIBLE_TIMES_OPERATOR = "invisibleTimesOperator";
    private static String OUTPUT_VARIABLE_OPTIONS_LABEL_INVISIBLE_TIMES_OPERATOR = "quizzes_studio_variables_options_cas_output_variable_options_times_operator_invisible_label";
    
    /**
     * Supplies every translation through t and is registered as a listener on both dropdowns and
     * all five toggle panels, so it receives each user change.
     */
    private QuizzesStudioController controller;

    
    /**
     * Heading added to this panel before the card panel, so it sits outside the card.
     */
    private Label label;

    private Label numberFormatLabel;
    private Label expressionFormatLabel;


    /**
     * Offers the numbers 1 to 15. Its title switches between the significant-figures and
     * decimal-places labels to match the choice in precisionTypeDropdown.
     */
    private Dropdown precisionDropdown;
    /**
     * Holds the two precision-type ID constants as values; its changes drive the title of
     * precisionDropdown through actionPerformed.
     */
    private Dropdown precisionTypeDropdown;



    private Label notationLabel;
    /**
     * Each helper label's text is replaced by setCasOutputOptions with a worked example built from
     * the question's options.
     */
    private Label notationHelperText;
    /**
     * setCasOutputOptions picks a button here and may disable Auto and Scientific, depending on
     * float_format.
     */
    private ToggleButtonsPanel notationToggleButtonsPanel;

    private Label decimalLabel;
    private Label decimalHelperText;
    /**
     * setCasOutputOptions enables or disables the comma and point buttons according to the slot's
     * decimal-separator syntax.
     */
    private ToggleButtonsPanel decimalToggleButtonsPanel;

    private Label thousandsLabel;
    private Label thousandsHelperText;
    /**
     * setCasOutputOptions enables or disables Space, Comma and Point, but never None, according to
     * the slot's digit-group syntax.
     */
    private ToggleButtonsPanel thousandsToggleButtonsPanel;

    private Label imaginaryUnitLabel;
    private Label imaginaryUnitHelperText;
    private ToggleButtonsPanel imaginaryUnitToggleButtonsPanel;

    private Label timesOperatorLabel;
    private Label timesOperatorHelperText;
    private ToggleButtonsPanel timesOperatorToggleButtonsPanel;
    
    
    /**
     * Constructor
     * @param controller QuizzesStudioController
     */
    public OutputVariableOptionsComponent(QuizzesStudioController controller) {
        super(2);
        this.setId(OUTPUT_VARIABLE_OPTIONS_FIELD_ID).addClass("quizzesFullSizePanel");
        this.controller = controller;
        // controller must already be assigned here, because this and every later label text goes
        // through controller.t.
        this.label = Label.newImportantWithText(this.controller.t(OUTPUT_VARIABLE_OPTIONS_FIELD_LABEL));

        // Card that holds every option row; it is filled and added to this panel at the end of the
        // constructor.
        FlowPanel panel = new FlowPanel(2);
        panel.addClass("panelCard");

        // Number format

        // Number format label
        this.numberFormatLabel = Label.newImportantWithText(this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_NUMBER_FORMAT));

        // Precision dropdown
        this.precisionDropdown = new Dropdown();
        // Adds the values 1 through 15, because the loop stops before 16. Each entry uses the same
        // string as value and shown text, for example value "4" shown as "4".
        for (int i = 1; i < 16; i++) {
            this.precisionDropdown.addValue("" + i, "" + i);
        }
        // Default CAS output precision
        this.precisionDropdown.pickValue("4");
        // Starts with the significant-figures title because that is the type picked by default on
        // precisionTypeDropdown; from then on, actionPerformed keeps the two dropdowns in step.
        this.precisionDropdown.setTitle(this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_PRECISION_TYPE_SIGNIFICANT_FIGURES));
        // Set dropdown action
        this.precisionDropdown.setChangeValueAction(new Action(OUTPUT_VARIABLE_OPTIONS_ID_PRECISION,null));
        // Both the controller and this component listen to this dropdown. The controller gets the
        // change under the precision Action id, while actionPerformed here ignores that id.
        this.precisionDropdown.addActionListener(this.controller);
        this.precisionDropdown.addActionListener(this);

        // Precision type dropdown
        this.precisionTypeDropdown = new Dropdown();
        // This dropdown is titled with the general precision label, while precisionDropdown
        // carries the label for the chosen type.
        this.precisionTypeDropdown.setTitle(this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_PRECISION));
        this.precisionTypeDropdown.addValue(OUTPUT_VARIABLE_OPTIONS_ID_PRECISION_TYPE_SIGNIFICANT_FIGURES,this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_PRECISION_TYPE_SIGNIFICANT_FIGURES));
        this.precisionTypeDropdown.addValue(OUTPUT_VARIABLE_OPTIONS_ID_PRECISION_TYPE_DECIMAL_PLACES,this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_PRECISION_TYPE_DECIMAL_PLACES));
        // Default CAS output precision type
        this.precisionTypeDropdown.pickValue(OUTPUT_VARIABLE_OPTIONS_ID_PRECISION_TYPE_SIGNIFICANT_FIGURES);
        // Set dropdown action
        this.precisionTypeDropdown.setChangeValueAction(new Action(OUTPUT_VARIABLE_OPTIONS_ID_PRECISION_TYPE,null));
        this.precisionTypeDropdown.addActionListener(this.controller);
        // Needed so actionPerformed can retitle precisionDropdown when the type changes; without
        // this listener the title would stay at significant figures.
        this.precisionTypeDropdown.addActionListener(this);

        // Precision options FlowPanel
        FlowPanel precisionRow = new FlowPanel(0);
        // Each option row spans 100% of the width; the same width and horizontal-alignment call is
        // repeated for every row below.
        precisionRow.getStyle().setWidthWithUnit(100, "%")
                .setHorizontalAlignment(5);
        precisionRow.addComponent(this.precisionDropdown);
        precisionRow.addComponent(this.precisionTypeDropdown);

        // Notation options
        this.notationLabel = Label.newWithText(this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_NOTATION));
        // Starts with the translated helper prefix alone; setCasOutputOptions later replaces it
        // with a full example.
        this.notationHelperText = Label.newTinyWithText(this.controller.t(OUTPUT_VARIABLE_OPTIONS_HELPER_TEXT));
        this.notationToggleButtonsPanel = new ToggleButtonsPanel();
        // Each button's id equals its Action id, so the controller and getToggleButtonById work
        // with the same string. Only the Auto button of this group gets true as the third
        // argument, and Auto is also the button picked by the fallback branch of
        // setCasOutputOptions.
        this.notationToggleButtonsPanel.newToggleButtonWithText(
                this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_NOTATION_DECIMAL),
                OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_DECIMAL, false,
                new Action(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_DECIMAL, null),
                this.controller, true);
        this.notationToggleButtonsPanel.newToggleButtonWithText(
                this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_NOTATION_SCIENTIFIC),
                OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_SCIENTIFIC,false,
                new Action(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_SCIENTIFIC, null),
                this.controller, true);
        this.notationToggleButtonsPanel.newToggleButtonWithText(
                this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_NOTATION_AUTO),
                OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_AUTO, true,
                new Action(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_AUTO,null),
                this.controller, true);
        // Only the controller is registered on the toggle panels; this component is not, so
        // notation and all other toggle changes never reach actionPerformed.
        this.notationToggleButtonsPanel.addActionListener(this.controller);
        // Notation options FlowPanel
        FlowPanel notationLabelRow = new FlowPanel(2);
        notationLabelRow.addComponent(this.notationLabel);
        notationLabelRow.addComponent(this.notationHelperText);
        // The row pairs a column holding the label and helper text with the buttons; the same
        // two-level layout repeats for every option group below.
        FlowPanel notationRow = new FlowPanel(0);
        notationRow.getStyle().setWidthWithUnit(100, "%")
                .setHorizontalAlignment(5);
        notationRow.addComponent(notationLabelRow);
        notationRow.addComponent(this.notationToggleButtonsPanel);

        // Decimal separator options
        this.decimalLabel = Label.newWithText(this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_DECIMAL));
        this.decimalHelperText = Label.newTinyWithText(this.controller.t(OUTPUT_VARIABLE_OPTIONS_HELPER_TEXT));
        this.decimalToggleButtonsPanel = new ToggleButtonsPanel();
        // In this group the point button, not the comma button, gets true as the third argument;
        // setCasOutputOptions may later disable either one, depending on the slot syntax.
        this.decimalToggleButtonsPanel.newToggleButtonWithText(
                this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_DECIMAL_COMMA),
                OUTPUT_VARIABLE_OPTIONS_ID_DECIMAL_COMMA,false,
                new Action(OUTPUT_VARIABLE_OPTIONS_ID_DECIMAL_COMMA, null),
                this.controller, false);
        this.decimalToggleButtonsPanel.newToggleButtonWithText(
                this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_DECIMAL_POINT),
                OUTPUT_VARIABLE_OPTIONS_ID_DECIMAL_POINT, true,
                new Action(OUTPUT_VARIABLE_OPTIONS_ID_DECIMAL_POINT,null),
                this.controller, true);
        this.decimalToggleButtonsPanel.addActionListener(this.controller);
        // Decimal separator options FlowPanel
        FlowPanel decimalLabelRow = new FlowPanel(2);
        decimalLabelRow.addComponent(this.decimalLabel);
        decimalLabelRow.addComponent(this.decimalHelperText);
        FlowPanel decimalRow = new FlowPanel(0);
        decimalRow.getStyle().setWidthWithUnit(100, "%")
                .setHorizontalAlignment(5);
        decimalRow.addComponent(decimalLabelRow);
        decimalRow.addComponent(this.decimalToggleButtonsPanel);

        // Thousands separator options
        this.thousandsLabel = Label.newWithText(this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_THOUSANDS));
        this.thousandsHelperText = Label.newTinyWithText(this.controller.t(OUTPUT_VARIABLE_OPTIONS_HELPER_TEXT));
        this.thousandsToggleButtonsPanel = new ToggleButtonsPanel();
        // None gets true as the third argument. setCasOutputOptions has no case for None, so it
        // never disables it, unlike Space, Comma and Point.
        this.thousandsToggleButtonsPanel.newToggleButtonWithText(
                this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_THOUSANDS_NONE),
                OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_NONE, true,
                new Action(OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_NONE,null),
                this.controller, true);
        this.thousandsToggleButtonsPanel.newToggleButtonWithText(
                this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_THOUSANDS_SPACE),
                OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_SPACE,false,
                new Action(OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_SPACE,null),
                this.controller, false);
        this.thousandsToggleButtonsPanel.newToggleButtonWithText(
                this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_THOUSANDS_COMMA),
                OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_COMMA,
                false,
                new Action(OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_COMMA,null),
                this.controller, false);
        this.thousandsToggleButtonsPanel.newToggleButtonWithText(
                this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_THOUSANDS_POINT),
                OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_POINT, false,
                new Action(OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_POINT,null),
                this.controller, false);
        this.thousandsToggleButtonsPanel.addActionListener(this.controller);
        // Thousands separator options FlowPanel
        FlowPanel thousandsLabelRow = new FlowPanel(2);
        thousandsLabelRow.addComponent(this.thousandsLabel);
        thousandsLabelRow.addComponent(this.thousandsHelperText);
        FlowPanel thousandsRow = new FlowPanel(0);
        thousandsRow.getStyle().setWidthWithUnit(100, "%")
                .setHorizontalAlignment(5);
        thousandsRow.addComponent(thousandsLabelRow);
        thousandsRow.addComponent(this.thousandsToggleButtonsPanel);

        // Expression format

        // Expression format label
        this.expressionFormatLabel = Label.newImportantWithText(this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_EXPRESSION_FORMAT));

        // Imaginary unit options
        this.imaginaryUnitLabel = Label.newWithText(this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_IMAGINARY_UNIT));
        this.imaginaryUnitHelperText = Label.newTinyWithText(this.controller.t(OUTPUT_VARIABLE_OPTIONS_HELPER_TEXT));
        this.imaginaryUnitToggleButtonsPanel = new ToggleButtonsPanel();
        // setCasOutputOptions never enables or disables these two buttons; it only refreshes their
        // group's helper text.
        this.imaginaryUnitToggleButtonsPanel.newToggleButtonWithText(
                this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_IMAGINARY_UNIT_I),
                OUTPUT_VARIABLE_OPTIONS_ID_IMAGINARY_UNIT_I, true,
                new Action(OUTPUT_VARIABLE_OPTIONS_ID_IMAGINARY_UNIT_I, null),
                this.controller, true);
        this.imaginaryUnitToggleButtonsPanel.newToggleButtonWithText(
                this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_IMAGINARY_UNIT_J),
                OUTPUT_VARIABLE_OPTIONS_ID_IMAGINARY_UNIT_J, false,
                new Action(OUTPUT_VARIABLE_OPTIONS_ID_IMAGINARY_UNIT_J, null),
                this.controller, true);
        this.imaginaryUnitToggleButtonsPanel.addActionListener(this.controller);
        // Imaginary unit options FlowPanel
        FlowPanel imaginaryUnitLabelRow = new FlowPanel(2);
        imaginaryUnitLabelRow.addComponent(this.imaginaryUnitLabel);
        imaginaryUnitLabelRow.addComponent(this.imaginaryUnitHelperText);
        FlowPanel imaginaryUnitRow = new FlowPanel(0);
        imaginaryUnitRow.getStyle().setWidthWithUnit(100, "%")
                .setHorizontalAlignment(5);
        imaginaryUnitRow.addComponent(imaginaryUnitLabelRow);
        imaginaryUnitRow.addComponent(this.imaginaryUnitToggleButtonsPanel);

        // Times operator options
        this.timesOperatorLabel = Label.newWithText(this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_TIMES_OPERATOR));
        this.timesOperatorHelperText = Label.newTinyWithText(this.controller.t(OUTPUT_VARIABLE_OPTIONS_HELPER_TEXT));
        this.timesOperatorToggleButtonsPanel = new ToggleButtonsPanel();
        // As with the imaginary unit, setCasOutputOptions leaves these three buttons alone and
        // only refreshes their helper text; Dot gets true as the third argument.
        this.timesOperatorToggleButtonsPanel.newToggleButtonWithText(
                this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_TIMES_OPERATOR_DOT),
                OUTPUT_VARIABLE_OPTIONS_ID_TIMES_OPERATOR_DOT,true,
                new Action(OUTPUT_VARIABLE_OPTIONS_ID_TIMES_OPERATOR_DOT, null),
                this.controller, true);
        this.timesOperatorToggleButtonsPanel.newToggleButtonWithText(
                this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_TIMES_OPERATOR_CROSS),
                OUTPUT_VARIABLE_OPTIONS_ID_TIMES_OPERATOR_CROSS, false,
                new Action(OUTPUT_VARIABLE_OPTIONS_ID_TIMES_OPERATOR_CROSS, null),
                this.controller, true);
        this.timesOperatorToggleButtonsPanel.newToggleButtonWithText(
                this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_INVISIBLE_TIMES_OPERATOR),
                OUTPUT_VARIABLE_OPTIONS_ID_INVISIBLE_TIMES_OPERATOR, false,
                new Action(OUTPUT_VARIABLE_OPTIONS_ID_INVISIBLE_TIMES_OPERATOR, null),
                this.controller, true);
        this.timesOperatorToggleButtonsPanel.addActionListener(this.controller);
        // Times operator FlowPanel
        FlowPanel timesOperatorLabelRow = new FlowPanel(2);
        timesOperatorLabelRow.addComponent(this.timesOperatorLabel);
        timesOperatorLabelRow.addComponent(this.timesOperatorHelperText);
        FlowPanel timesOperatorRow = new FlowPanel(0);
        timesOperatorRow.getStyle().setWidthWithUnit(100, "%")
                .setHorizontalAlignment(5);
        timesOperatorRow.addComponent(timesOperatorLabelRow);
        timesOperatorRow.addComponent(this.timesOperatorToggleButtonsPanel);

        // The order of adding sets the order on screen: number-format heading, precision,
        // notation, decimal, thousands, a divider, then the expression-format heading with
        // imaginary unit and times operator.
        panel.addComponent(this.numberFormatLabel);
        panel.addComponent(precisionRow);
        panel.addComponent(notationRow);
        panel.addComponent(decimalRow);
        panel.addComponent(thousandsRow);
        panel.addComponent(new Divider(false));
        panel.addComponent(this.expressionFormatLabel);
        panel.addComponent(imaginaryUnitRow);
        panel.addComponent(timesOperatorRow);

        // The heading goes first and the card second, so the heading stays outside the card.
        addComponent(label);
        addComponent(panel);
    }
    
    /**
     * Reacts only to the precision-type Action. Every other id, including precision-number
     * changes, passes through here with no effect.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Component source = event.getSource();
        String id = event.getAction().getId();

        if (OUTPUT_VARIABLE_OPTIONS_ID_PRECISION_TYPE.equals(id)) {
            // The cast relies on precisionTypeDropdown being the only component in this class
            // given the precision-type Action id; that dropdown's values are the two
            // precision-type ID constants.
            String value = ((Dropdown) source).getValue();

            // If selected is decimal places, change text to decimal places
            if(value.equals(OUTPUT_VARIABLE_OPTIONS_ID_PRECISION_TYPE_DECIMAL_PLACES)){
                // For example, switching to decimal places retitles precisionDropdown with the
                // decimal-places label; this code leaves the picked number unchanged.
                this.precisionDropdown.setTitle(this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_PRECISION_TYPE_DECIMAL_PLACES));
            // If selected is significant figures, change text to significant figures
            } else if(value.equals(OUTPUT_VARIABLE_OPTIONS_ID_PRECISION_TYPE_SIGNIFICANT_FIGURES)){
                this.precisionDropdown.setTitle(this.controller.t(OUTPUT_VARIABLE_OPTIONS_LABEL_PRECISION_TYPE_SIGNIFICANT_FIGURES));
            }
        }
    }

    /**
     * Set CAS output options.
     * @param question The question whose options are shown
     * @param slot The slot whose syntax limits the available separators
     */
    public void setCasOutputOptions(QuestionImpl question, Slot slot) {
        // Number format

        // notation options
        if (question.getOption("float_format").equals("f"))  {
            // getOption("float_format") must not be null here, since equals is called on its
            // result. Format "f" forces decimal notation and disables Auto and Scientific; every
            // later branch enables them again when the format changes.
            this.notationToggleButtonsPanel.pickTogglebuttonWithId(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_DECIMAL);
            this.notationToggleButtonsPanel.getToggleButtonById(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_AUTO).setEnabled(false);
            this.notationToggleButtonsPanel.getToggleButtonById(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_SCIENTIFIC).setEnabled(false);
        } else if (question.getOption("float_format").equals("mr")) {
            // Selects decimal notation and re-enables the buttons that the "f" branch disables.
            this.notationToggleButtonsPanel.getToggleButtonById(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_AUTO).setEnabled(true);
            this.notationToggleButtonsPanel.getToggleButtonById(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_SCIENTIFIC).setEnabled(true);
            this.notationToggleButtonsPanel.pickTogglebuttonWithId(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_DECIMAL);
        } else if (question.getOption("float_format").equals("me")) {
            // Selects scientific notation and re-enables the buttons that the "f" branch disables.
            this.notationToggleButtonsPanel.getToggleButtonById(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_AUTO).setEnabled(true);
            this.notationToggleButtonsPanel.getToggleButtonById(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_SCIENTIFIC).setEnabled(true);
            this.notationToggleButtonsPanel.pickTogglebuttonWithId(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_SCIENTIFIC);
        } else {
            // This fallback branch also re-enables the buttons that the "f" branch disables.
            this.notationToggleButtonsPanel.getToggleButtonById(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_AUTO).setEnabled(true);
            this.notationToggleButtonsPanel.getToggleButtonById(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_SCIENTIFIC).setEnabled(true);
            // Any float_format other than "f", "mr" or "me" lands here and selects Auto.
            this.notationToggleButtonsPanel.pickTogglebuttonWithId(OUTPUT_VARIABLE_OPTIONS_ID_NOTATION_AUTO);
        }

        // decimal separator options
        String decimalSeparators = slot.getSyntax().getParameter(SyntaxParameterName.DECIMAL_SEPARATORS);        
        // Both syntax strings are only searched, never shown. Because indexOf is called on them, a
        // null parameter would throw a NullPointerException, so the slot's syntax must define both
        // parameters.
        String digitGroupSeparators = slot.getSyntax().getParameter(SyntaxParameterName.DIGIT_GROUP_SEPARATORS);

        // Point is enabled exactly when the decimal separators contain "."; for example, a
        // parameter of "." enables point.
        this.decimalToggleButtonsPanel.getToggleButtonById(OUTPUT_VARIABLE_OPTIONS_ID_DECIMAL_POINT)
            .setEnabled(decimalSeparators.indexOf(".") > -1);
        // The Java literal "\\," is two characters, a backslash then a comma, so the comma button
        // is enabled only when that pair appears; a parameter holding only "," leaves it disabled.
        this.decimalToggleButtonsPanel.getToggleButtonById(OUTPUT_VARIABLE_OPTIONS_ID_DECIMAL_COMMA)
            .setEnabled(decimalSeparators.indexOf("\\,") > -1);

        // thousand separator options
        this.thousandsToggleButtonsPanel.getToggleButtonById(OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_SPACE)
            .setEnabled(digitGroupSeparators.indexOf(" ") > -1);
        // Uses the same backslash-comma search as the decimal comma; Space and Point above and
        // below look for a single character.
        this.thousandsToggleButtonsPanel.getToggleButtonById(OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_COMMA)
            .setEnabled(digitGroupSeparators.indexOf("\\,") > -1);
        this.thousandsToggleButtonsPanel.getToggleButtonById(OUTPUT_VARIABLE_OPTIONS_ID_THOUSANDS_POINT)
            .setEnabled(digitGroupSeparators.indexOf(".") > -1);

        // helper texts
        this.notationHelperText.setText(getNotationHelperText(question));

        // The examples read only question options, not the slot or the state of the buttons, so
        // they reflect the stored settings even when a matching button has just been disabled.
        this.decimalHelperText.setText(getDecimalHelperText(question));

        this.thousandsHelperText.setText(getThousandsHelperText(question));

        this.imaginaryUnitHelperText.setText(getImaginaryUnitHelperText(question));

        this.timesOperatorHelperText.setText(getTimesOperatorHelperText(question));
    }

    /**
     *  Return the helper text for the "Notation" option according to the provided configuration options.
     *  @param question The question
     *  @return Example text for the notation option
     */
    public String getNotationHelperText(QuestionImpl question) {

        // Every option read here must be non-null, since the result is appended or compared with
        // equals.
        String decimalSeparator = question.getOption("decimal_separator");
        String digitGroupSeparator = question.getOption("digit_group_separator");
        // With implicit multiplication, this example still shows a middle dot; the imaginary-unit
        // and times-operator helpers use an empty string in that case.
        String times_operator = (question.getOption("implicit_times_operator").equals("true"))
            ? "·" : question.getOption("times_operator");

        StringBuilder helper_example = new StringBuilder();

        // With float_format "me", decimal separator "." and times "·", this gives the prefix
        // followed directly by "c = 2.98·10⁸", with no space inserted after the prefix.
        if (question.getOption("float_format").equals("me")) {
            helper_example.append(this.controller.t(OUTPUT_VARIABLE_OPTIONS_HELPER_TEXT))
                .append("c").append(" = ")
                .append("2").append(decimalSeparator).append("98")
                .append(times_operator)
                .append("10⁸");
        } else {
            // Any other format shows grouped digits, for example digit group separator " " gives
            // "c = 298 000 000", and an empty separator gives "c = 298000000".
            helper_example.append(this.controller.t(OUTPUT_VARIABLE_OPTIONS_HELPER_TEXT))
                .append("c").append(" = ")
                .append("298").append(digitGroupSeparator).append("000").append(digitGroupSeparator).append("000");
        }

        return helper_example.toString();
    }

    /**
     *  Return the helper text for the "Decimal separator" option according to the provided configuration options.
     *  @param question The question
     *  @return Example text for the decimal separator option
     */
    public String getDecimalHelperText(QuestionImpl question) {

        // For "f", precision counts decimal places. For any other format it counts significant
        // figures, so one digit goes to the integer 3 and the rest to the fraction. For example,
        // precision "4" gives 4 places under "f" and 3 under "mr".
        int numDecimalPlaces = (question.getOption("float_format").equals("f"))
            ? Std.parseInt(question.getOption("precision"))
            : Std.parseInt(question.getOption("precision")) - 1;
        // Rounds pi to that many places: with 3 places, Math.round(3141.59...) is 3142, and
        // dividing by 1000 gives 3.142, whose text "3.142" yields the fraction "142". With 0
        // places the value is 3.0, so the fraction is "0".
        double pi = Math.round(Math.PI * Math.pow(10, numDecimalPlaces)) / Math.pow(10, numDecimalPlaces);

        // Extract fraction from pi (remove the initial integer and decimal point, e.g. 3.141 -> 141)
        String pi_fraction_part = (("" + pi).substring(2));
        // The substring(2) above drops the first two characters of the double's text, so it
        // assumes the text starts with one digit and a point, as it does for values rounded near
        // 3.
        String decimalSeparator = question.getOption("decimal_separator");

        StringBuilder helper_example = new StringBuilder();

        // If the fraction text were empty, only "π = 3" would be shown without a separator. For
        // example, precision "4" with "mr" and separator "," gives "π = 3,142".
        helper_example.append(this.controller.t(OUTPUT_VARIABLE_OPTIONS_HELPER_TEXT))
            .append("π" + " = " + "3" + ((pi_fraction_part.length() == 0) ? "" : decimalSeparator + pi_fraction_part));

        return helper_example.toString();
    }

    /**
     *  Return the helper text for the "Thousands separator" option according to the provided configuration options.
     *  @param question The question
     *  @return Example text for the thousands separator option
     */
    public String getThousandsHelperText(QuestionImpl question) {

        String times_operator = (question.getOption("implicit_times_operator").equals("true"))
            ? "·" : question.getOption("times_operator");
        // The multiplication sign shown here follows the same implicit-multiplication rule as in
        // getNotationHelperText, so implicit multiplication still shows "·".
        String digitGroupSeparator = question.getOption("digit_group_separator");

        StringBuilder helper_example = new StringBuilder();

        // For example, times "·" and separator "," give the prefix followed by "100·100 = 10,000";
        // an empty separator gives "10000".
        helper_example.append(this.controller.t(OUTPUT_VARIABLE_OPTIONS_HELPER_TEXT))
        .append("100")
        .append(times_operator)
        .append("100" + " = " + "10").append(digitGroupSeparator).append("000");

        return helper_example.toString();
    }

    /**
     *  Return the helper text for the "Imaginary unit" option according to the provided configuration options.
     *  @param question The question
     *  @return Example text for the imaginary unit option
     */
    public String getImaginaryUnitHelperText(QuestionImpl question) {

        // Implicit multiplication yields an empty operator, so factors are joined directly in the
        // example.
        String times_operator = (question.getOption("implicit_times_operator").equals("true"))
            ? "" : question.getOption("times_operator");
        String imaginary_unit = question.getOption("imaginary_unit");

        StringBuilder helper_example = new StringBuilder();

        // For example, implicit multiplication with unit "i" gives "(x² + 4) = (x - 2i)(x + 2i)",
        // while times "×" with unit "j" gives "(x - 2×j)×(x + 2×j)".
        helper_example.append(this.controller.t(OUTPUT_VARIABLE_OPTIONS_HELPER_TEXT))
        .append("(x² + 4)" + " = " + "(x - 2").append(times_operator).append(imaginary_unit)
        .append(")")
        .append(times_operator)
        .append("(x + 2").append(times_operator).append(imaginary_unit)
        .append(")");

        return helper_example.toString();
    }

    /**
     *  Return the helper text for the "Times operator" option according to the provided configuration options.
     *  @param question The question
     *  @return Example text for the times operator option
     */
    public String getTimesOperatorHelperText(QuestionImpl question) {

        // Same rule as in getImaginaryUnitHelperText: implicit multiplication gives an empty
        // operator, otherwise the stored times_operator is used.
        String times_operator = (question.getOption("implicit_times_operator").equals("true"))
            ? "" : question.getOption("times_operator");

        StringBuilder helper_example = new StringBuilder();

        // For example, implicit multiplication gives "(a + b)² = a² + 2ab + b²", and times "·"
        // gives "(a + b)² = a² + 2·a·b + b²".
        helper_example.append(this.controller.t(OUTPUT_VARIABLE_OPTIONS_HELPER_TEXT))
            .append("(a + b)" + "² = " + "a² + 2").append(times_operator).append("a").append(times_operator).append("b + b²");

        return helper_example.toString();
    }

}
