/*
 * Builds the input-syntax settings panel of the quiz studio and keeps its widgets in step with
 * values pushed in from the QuizzesStudioController. The constructor lays out six sections
 * (constants, functions, measure units, unit prefixes, allowed constructions and separator
 * symbols) inside one card. Chips, check boxes and dropdowns send their actions to the studio
 * controller, while the select-all and clear-all labels and the lists check box report to this
 * panel's actionPerformed. The setters select chips or pick dropdown values from the quiz's data,
 * and setConstants and setFunctions rebuild their extra chips on every call. Visibility is driven
 * by updateVisibility, showFeaturedSyntaxAssertions and showAllSyntaxAssertions, and each of them
 * overwrites what the others set.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.util.type.Arrays;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.ActionChip;
import com.braberex.util.ui.component.ActionLabel;
import com.braberex.util.ui.component.BorderPanel;
import com.braberex.util.ui.component.Button;
import com.braberex.util.ui.component.CheckBox;
import com.braberex.util.ui.component.Dropdown;
import com.braberex.util.ui.component.FilterChip;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.controller.ExpansionController;
import com.braberex.util.ui.controller.SelectionController;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

/**
 * Listens only to its own select-all and clear-all labels and to the lists check box; every other
 * widget reports to the studio controller given to the constructor.
 */
public class InputSyntaxComponent extends FlowPanel implements ActionListener {
	
	/**
	 * Element id of the whole panel, set once in the constructor.
	 */
	private static final String INPUT_SYNTAX_FIELD_ID = "inputSyntax";
	/**
	 * Translation key, resolved through controller.t, for the title label shown above the card.
	 */
	private static final String INPUT_SYNTAX_FIELD_LABEL = "quizzes_studio_input_options_input_syntax_title";
	
	// General action labels and ids
	private static final String INPUT_SYNTAX_LABEL_SELECT_ALL = "quizzes_studio_input_options_input_syntax_select_all_label";
	private static final String INPUT_SYNTAX_LABEL_CLEAR_ALL = "quizzes_studio_input_options_input_syntax_clear_all_label";
	/**
	 * These eight action ids are sent only to this panel, by the header labels, and are matched
	 * one by one in actionPerformed, so renaming one here must keep that dispatch in step.
	 */
	private static final String INPUT_SYNTAX_ID_SELECT_ALL_CONSTANTS = "selectAllConstants";
	private static final String INPUT_SYNTAX_ID_CLEAR_ALL_CONSTANTS = "clearAllConstants";
	private static final String INPUT_SYNTAX_ID_SELECT_ALL_FUNCTIONS = "selectAllFunctions";
	private static final String INPUT_SYNTAX_ID_CLEAR_ALL_FUNCTIONS = "clearAllFunctions";
	private static final String INPUT_SYNTAX_ID_SELECT_ALL_UNITS = "selectAllUnits";
	private static final String INPUT_SYNTAX_ID_CLEAR_ALL_UNITS = "clearAllUnits";
	private static final String INPUT_SYNTAX_ID_SELECT_ALL_PREFIXES = "selectAllPrefixes";
	private static final String INPUT_SYNTAX_ID_CLEAR_ALL_PREFIXES = "clearAllPrefixes";
	
	// Constants labels and ids
	private static final String INPUT_SYNTAX_CONSTANTS_LABEL = "quizzes_studio_input_options_input_syntax_constants_label";
	private static final String INPUT_SYNTAX_CONSTANTS_HELPER_TEXT = "quizzes_studio_input_options_input_syntax_constants_helper_text";
	/**
	 * Name given to the constants SelectionController; the other section ids below play the same
	 * role for their own controllers.
	 */
	private static final String INPUT_SYNTAX_CONSTANTS_ID = "inputSyntaxConstants";
	
	private static final String INPUT_SYNTAX_LABEL_CONSTANT_PI = "quizzes_studio_input_options_input_syntax_constants_pi_label";
	private static final String INPUT_SYNTAX_LABEL_CONSTANT_E = "quizzes_studio_input_options_input_syntax_constants_e_label";
	private static final String INPUT_SYNTAX_LABEL_CONSTANT_I = "quizzes_studio_input_options_input_syntax_constants_i_label";
	private static final String INPUT_SYNTAX_LABEL_CONSTANT_J = "quizzes_studio_input_options_input_syntax_constants_j_label";
	private static final String INPUT_SYNTAX_LABEL_CONSTANT_MORE_CONSTANTS = "quizzes_studio_input_options_input_syntax_constants_more_constants";
	
	/**
	 * The first eight characters of this literal, "constant", are reused in setConstants as the
	 * action prefix of every dynamic chip, so shortening or renaming it changes those ids too.
	 */
	private static final String INPUT_SYNTAX_ID_CONSTANT_PI = "constantPi";
	private static final String INPUT_SYNTAX_ID_CONSTANT_E = "constantE";
	private static final String INPUT_SYNTAX_ID_CONSTANT_I = "constantI";
	private static final String INPUT_SYNTAX_ID_CONSTANT_J = "constantJ";
	/**
	 * Action of the more-constants chip; it goes to the studio controller, not to this panel.
	 */
	private static final String INPUT_SYNTAX_ID_CONSTANT_MORE_CONSTANTS = "constantMoreConstants";

	/**
	 * The define-constant button itself does not use an id from here; it fires "showActivity" with
	 * "variableOptions".
	 */
	private static final String INPUT_SYNTAX_LABEL_BUTTON_DEFINE_NEW_CONSTANT = "quizzes_studio_input_options_input_syntax_constants_define_constant_button_label";
	
	// Functions labels and ids
	private static final String INPUT_SYNTAX_FUNCTIONS_LABEL = "quizzes_studio_input_options_input_syntax_functions_label";
	private static final String INPUT_SYNTAX_FUNCTIONS_HELPER_TEXT = "quizzes_studio_input_options_input_syntax_functions_helper_text";
	private static final String INPUT_SYNTAX_FUNCTIONS_ID = "inputSyntaxFunctions";
	
	private static final String INPUT_SYNTAX_LABEL_FUNCTION_EXP_LOG = "quizzes_studio_input_options_input_syntax_functions_exp_log_label";
	private static final String INPUT_SYNTAX_LABEL_FUNCTION_TRIGONOMETRIC = "quizzes_studio_input_options_input_syntax_functions_trigonometric_label";
	private static final String INPUT_SYNTAX_LABEL_FUNCTION_HYPERBOLIC = "quizzes_studio_input_options_input_syntax_functions_hyperbolic_label";
	private static final String INPUT_SYNTAX_LABEL_FUNCTION_ARITHMETIC = "quizzes_studio_input_options_input_syntax_functions_arithmetic_label";
	private static final String INPUT_SYNTAX_LABEL_FUNCTION_MORE_FUNCTIONS = "quizzes_studio_input_options_input_syntax_functions_more_functions";
	
	/**
	 * Its first eight characters, "function", become the action prefix of the dynamic chips built
	 * in setFunctions.
	 */
	private static final String INPUT_SYNTAX_ID_FUNCTION_EXP_LOG = "functionExpLog";
	private static final String INPUT_SYNTAX_ID_FUNCTION_TRIGONOMETRIC = "functionTrigonometric";
	private static final String INPUT_SYNTAX_ID_FUNCTION_HYPERBOLIC = "functionHyperbolic";
	private static final String INPUT_SYNTAX_ID_FUNCTION_ARITHMETIC = "functionArithmetic";
	private static final String INPUT_SYNTAX_ID_FUNCTION_MORE_FUNCTIONS = "functionMoreFunctions";

	private static final String INPUT_SYNTAX_LABEL_BUTTON_DEFINE_NEW_FUNCTION = "quizzes_studio_input_options_input_syntax_functions_define_function_button_label";
	
	// Measure Units labels and ids
	private static final String INPUT_SYNTAX_MEASURE_UNITS_LABEL = "quizzes_studio_input_options_input_syntax_measure_units_label";
	private static final String INPUT_SYNTAX_MEASURE_UNITS_HELPER_TEXT = "quizzes_studio_input_options_input_syntax_measure_units_helper_text";
	private static final String INPUT_SYNTAX_MEASURE_UNITS_ID = "inputSyntaxMeasureUnits";
	
	private static final String INPUT_SYNTAX_LABEL_MEASURE_UNITS_MORE_UNITS = "quizzes_studio_input_options_input_syntax_measure_units_more_units_label";
	private static final String INPUT_SYNTAX_ID_MEASURE_UNITS_MORE_UNITS = "measureUnitsMoreUnits";
	
	/**
	 * Parallel to MEASURE_UNITS_MAIN_SYMBOLS by index, six entries each. The names also key the
	 * measureUnits hash and, through getLabel, getActionId and getChipId, form each chip's
	 * translation key, action id and element id.
	 */
	public static final String[] MEASURE_UNITS_MAIN = {
		"meter", "second", "gram", "degree", "percent", "money"
	};
	
	/**
	 * These 44 chips are built hidden and are shown only by showAllUnits; index i pairs with index
	 * i of MEASURE_UNITS_SECONDARY_SYMBOLS.
	 */
	public static final String[] MEASURE_UNITS_SECONDARY = {
		"ampere", "kelvin", "mol", "candela", "radian", "steradian", "hour", 
		"minute", "litre", "newton", "pascal", "hertz", "watt", "joule", 
		"coulomb", "volt", "ohm", "farad", "siemens", "weber", "bar", "henry", 
		"tesla", "lux", "lumen", "gray", "becquerel", "sievert", "katal", 
		"atmosphere", "molar", "dalton", "electronvolt", "pond", "yard", 
		"foot", "inch", "mile", "nautical_mile", "gallon", "ounce", "pound_mass", "fluid_ounce", "pint"
	};
	
	/**
	 * setUnits tests these symbols, not the names, against the quiz's unit list, so entry i must
	 * stay in the same order as MEASURE_UNITS_MAIN.
	 */
	public static final String[] MEASURE_UNITS_MAIN_SYMBOLS = {
		"m", "s", "g", 
		// Degree symbol
		Std.fromCharCode(176),
		"%", "$"
	};
	
	/**
	 * Must keep exactly the length and order of MEASURE_UNITS_SECONDARY (44 entries), since
	 * setUnits reads both arrays with one index.
	 */
	public static final String[] MEASURE_UNITS_SECONDARY_SYMBOLS = {
		"A", "K", "mol", "cd", "rad", "sr", "h", "min", "l", "N", "Pa", "Hz", "W", 
		"J", "C", "V", 
		// Big omega symbol
		Std.fromCharCode(937), 
		"F", "S", "Wb", "bar", "H", "T", "lx", "lm", "Gy", "Bq", "Sv", "kat", 
		"atm", "M", "u", "eV", "p", "yd", "ft", "in", "mi", "nmi", "gal", "oz", "lb", "floz", "pt"
	};
	
	// Unit Prefixes labels and ids
	private static final String INPUT_SYNTAX_UNIT_PREFIXES_LABEL = "quizzes_studio_input_options_input_syntax_unit_prefixes_label";
	private static final String INPUT_SYNTAX_UNIT_PREFIXES_HELPER_TEXT = "quizzes_studio_input_options_input_syntax_unit_prefixes_helper_text";
	private static final String INPUT_SYNTAX_UNIT_PREFIXES_ID = "inputSyntaxUnitPrefixes";
	
	/**
	 * Four always-visible prefix chips; index i pairs with UNIT_PREFIXES_MAIN_SYMBOLS[i] in
	 * setUnitPrefixes.
	 */
	public static final String[] UNIT_PREFIXES_MAIN = {
		"mega", "kilo", "centi", "milli"
	};
	
	/**
	 * Sixteen prefixes whose chips start hidden behind the more-prefixes chip.
	 */
	public static final String[] UNIT_PREFIXES_SECONDARY = {
		"yotta", "zetta", "exa", "peta", "tera", "giga", "hecto", "deca", "deci", 
		"micro", "nano", "pico", "femto", "atto", "zepto", "yocto"
	};
	
	/**
	 * Compared against the quiz's prefix list in setUnitPrefixes, in the same order as
	 * UNIT_PREFIXES_MAIN.
	 */
	public static final String[] UNIT_PREFIXES_MAIN_SYMBOLS = {
		"M", "k", "c", "m"
	};
	
	/**
	 * Sixteen symbols in the same order as UNIT_PREFIXES_SECONDARY, read with the same index.
	 */
	public static final String[] UNIT_PREFIXES_SECONDARY_SYMBOLS = {
		"Y", "Z", "E", "P", "T", "G", "h", "da", "d", 
		// Micro sign
		Std.fromCharCode(181), 
		"n", "p", "f", "a", "z", "y"
	};
	
	private static final String INPUT_SYNTAX_LABEL_UNIT_PREFIXES_MORE_PREFIXES = "quizzes_studio_input_options_input_syntax_unit_prefixes_more_prefixes_label";
	private static final String INPUT_SYNTAX_ID_UNIT_PREFIXES_MORE_PREFIXES = "unitPrefixesMorePrefixes";
	
	// Allowed Constructions labels and ids
	private static final String INPUT_SYNTAX_ALLOWED_CONSTRUCTIONS_LABEL = "quizzes_studio_input_options_input_syntax_allowed_constructions_label";
	/**
	 * Serves both as the container's element id and as the name of its SelectionController.
	 */
	private static final String INPUT_SYNTAX_ALLOWED_CONSTRUCTIONS_ID = "inputSyntaxAllowedConstructions";
	
	private static final String INPUT_SYNTAX_LABEL_MIXED_FRACTIONS = "quizzes_studio_input_options_input_syntax_allowed_constructions_mixed_fractions_label";
	private static final String INPUT_SYNTAX_LABEL_LISTS = "quizzes_studio_input_options_input_syntax_allowed_constructions_lists_label";
	private static final String INPUT_SYNTAX_LABEL_INTERVALS = "quizzes_studio_input_options_input_syntax_allowed_constructions_intervals_label";
	private static final String INPUT_SYNTAX_LABEL_RATIOS = "quizzes_studio_input_options_input_syntax_allowed_constructions_ratios_label";
	private static final String INPUT_SYNTAX_LABEL_COMPUTER_SCIENTIFIC_NOTATION = "quizzes_studio_input_options_input_syntax_allowed_constructions_scientific_notation_label";
	
	private static final String INPUT_SYNTAX_HELPER_TEXT_MIXED_FRACTIONS = "quizzes_studio_input_options_input_syntax_allowed_constructions_mixed_fractions_helper_text";
	private static final String INPUT_SYNTAX_HELPER_TEXT_MIXED_FRACTIONS_2 = "quizzes_studio_input_options_input_syntax_allowed_constructions_mixed_fractions_helper_text_2";
	private static final String INPUT_SYNTAX_HELPER_TEXT_MIXED_FRACTIONS_3 = "quizzes_studio_input_options_input_syntax_allowed_constructions_mixed_fractions_helper_text_3";
	private static final String INPUT_SYNTAX_HELPER_TEXT_MIXED_FRACTIONS_4 = "quizzes_studio_input_options_input_syntax_allowed_constructions_mixed_fractions_helper_text_4";
	private static final String INPUT_SYNTAX_HELPER_TEXT_LISTS = "quizzes_studio_input_options_input_syntax_allowed_constructions_lists_helper_text";
	private static final String INPUT_SYNTAX_HELPER_TEXT_INTERVALS = "quizzes_studio_input_options_input_syntax_allowed_constructions_intervals_helper_text";
	private static final String INPUT_SYNTAX_HELPER_TEXT_RATIOS = "quizzes_studio_input_options_input_syntax_allowed_constructions_ratios_helper_text";
	private static final String INPUT_SYNTAX_HELPER_TEXT_COMPUTER_SCIENTIFIC_NOTATION = "quizzes_studio_input_options_input_syntax_allowed_constructions_scientific_notation_helper_text";
	
	/**
	 * Each check box uses the same string as its selectable id and as its action id; only the
	 * lists id is also matched in actionPerformed.
	 */
	private static final String INPUT_SYNTAX_ID_MIXED_FRACTIONS = "mixedFractions";
	private static final String INPUT_SYNTAX_ID_LISTS = "lists";
	private static final String INPUT_SYNTAX_ID_INTERVALS = "intervals";
	private static final String INPUT_SYNTAX_ID_RATIOS = "ratios";
	private static final String INPUT_SYNTAX_ID_COMPUTER_SCIENTIFIC_NOTATION = "computerScientificNotation";
	
	private static final String INPUT_SYNTAX_LABEL_LISTS_WITHOUT_ENCLOSERS = "quizzes_studio_input_options_input_syntax_allowed_constructions_lists_without_enclosers_label";
	private static final String INPUT_SYNTAX_HELPER_TEXT_LISTS_WITHOUT_ENCLOSERS = "quizzes_studio_input_options_input_syntax_allowed_constructions_lists_without_enclosers_helper_text";
	private static final String INPUT_SYNTAX_ID_LISTS_WITHOUT_ENCLOSERS = "listsWithoutEnclosers";
	
	// Separator Symbols labels and ids
	private static final String INPUT_SYNTAX_SEPARATOR_SYMBOLS_LABEL = "quizzes_studio_input_options_input_syntax_separator_symbols_label";
	private static final String INPUT_SYNTAX_SEPARATOR_SYMBOLS_HELPER_TEXT = "quizzes_studio_input_options_input_syntax_separator_symbols_helper_text";
	private static final String INPUT_SYNTAX_SEPARATOR_POINT_LABEL = "quizzes_studio_input_options_input_syntax_separator_symbols_point_dropdown_label";
	private static final String INPUT_SYNTAX_SEPARATOR_COMMA_LABEL = "quizzes_studio_input_options_input_syntax_separator_symbols_comma_dropdown_label";
	private static final String INPUT_SYNTAX_SEPARATOR_SPACE_LABEL = "quizzes_studio_input_options_input_syntax_separator_symbols_space_dropdown_label";
	
	/**
	 * Change-value action ids the three dropdowns send to the studio controller.
	 */
	private static final String INPUT_SYNTAX_SEPARATOR_POINT_ID = "pointSeparator";
	private static final String INPUT_SYNTAX_SEPARATOR_COMMA_ID = "commaSeparator";
	private static final String INPUT_SYNTAX_SEPARATOR_SPACE_ID = "spaceSeparator";
	
	private static final String INPUT_SYNTAX_LABEL_SEPARATOR_NOTHING = "quizzes_studio_input_options_input_syntax_separator_symbols_dropdown_nothing_label";
	private static final String INPUT_SYNTAX_LABEL_SEPARATOR_DECIMAL_PLACES = "quizzes_studio_input_options_input_syntax_separator_symbols_dropdown_decimal_places_label";
	private static final String INPUT_SYNTAX_LABEL_SEPARATOR_DIGIT_GROUPS = "quizzes_studio_input_options_input_syntax_separator_symbols_dropdown_digit_groups_label";
	private static final String INPUT_SYNTAX_LABEL_SEPARATOR_LIST_ITEMS = "quizzes_studio_input_options_input_syntax_separator_symbols_dropdown_list_items_label";
	
	/**
	 * Values stored in the dropdowns, and the only strings the setPointSeparator,
	 * setCommaSeparator and setSpaceSeparator methods act on.
	 */
	private static final String INPUT_SYNTAX_ID_SEPARATOR_NOTHING = "nothing";
	private static final String INPUT_SYNTAX_ID_SEPARATOR_DECIMAL_PLACES = "decimalPlaces";
	private static final String INPUT_SYNTAX_ID_SEPARATOR_DIGIT_GROUPS = "digitGroups";
	private static final String INPUT_SYNTAX_ID_SEPARATOR_LIST_ITEMS = "listItems";
	

	
	// Style class constants
	private static final String CLASS_SEPARATOR_ROW = "separatorRow";
	/**
	 * Style class for the four chip sections; the allowed-constructions and separators containers
	 * do not get it.
	 */
	private static final String CLASS_INPUT_SYNTAX_ROW = "inputSyntaxRow";
	
	/**
	 * Input syntax label and body fields
	 */
	private Label label;
	
	// Constants fields
	private FilterChip constantPiChip;
	private FilterChip constantEChip;
	private FilterChip constantIChip;
	private FilterChip constantJChip;
	/**
	 * Holds only the chips built by setConstants from the math constants list, and is empty until
	 * its first call; the four fixed chips above are never in it.
	 */
	private Array<FilterChip> constantChips;
	/**
	 * Not placed in the chip group by the constructor; setConstants appends it after the dynamic
	 * chips when there are more than three.
	 */
	private ActionChip moreConstantsChip;
	private FlowPanel constantsChipGroup;
	private FlowPanel constantsContainer;
	
	// Functions fields
	private FilterChip functionExpLogChip;
	private FilterChip functionTrigonometricChip;
	private FilterChip functionHyperbolicChip;
	private FilterChip functionArithmeticChip;
	/**
	 * Dynamic chips built by setFunctions, replaced wholesale on each call.
	 */
	private Array<FilterChip> functionChips;
	private ActionChip moreFunctionsChip;
	private FlowPanel functionsChipGroup;
	private FlowPanel functionsContainer;
	
	// Measure Units fields
	private FlowPanel measureUnitsContainer;
	/**
	 * Keyed by unit name (for example "meter"), not by symbol, and holds both the main and the
	 * secondary chips.
	 */
	private Hash<FilterChip> measureUnits;
	private ActionChip measureUnitsMoreUnitsChip;
	
	// Unit Prefixes fields
	private Hash<FilterChip> unitPrefixes;
	/**
	 * Shown while the secondary prefix chips are hidden, and hidden by showAllUnitPrefixes.
	 */
	private ActionChip unitPrefixesMorePrefixesChip;
	private FlowPanel unitPrefixesContainer;
	
	// Allow Constructions fields
	private CheckBox mixedFractionsCheckBox;
	private CheckBox listsCheckBox;
	private CheckBox intervalsCheckBox;
	private CheckBox ratiosCheckBox;
	private CheckBox computerScientificNotationCheckBox;
	private CheckBox listsWithoutEnclosersCheckBox;
	/**
	 * Wraps the lists check box and its indented sub-panel so that updateVisibility can hide both
	 * at once.
	 */
	private FlowPanel listsCheckBoxContainer;
	
	// Separator symbols fields
	private Dropdown pointSeparatorDropdown;
	private Dropdown commaSeparatorDropdown;
	private Dropdown spaceSeparatorDropdown;
	private FlowPanel separatorsContainer;
	
	// Allowed constructions container
	private FlowPanel allowedConstructionsContainer;
	
	// Controllers
	private QuizzesStudioController controller;
	/**
	 * Opens and closes the sub-panel holding the lists-without-enclosers check box; toggled from
	 * actionPerformed.
	 */
	private ExpansionController expansionController;
	private SelectionController constantsSelectionController;
	private SelectionController functionsSelectionController;
	private SelectionController measureUnitsSelectionController;
	private SelectionController unitPrefixesSelectionController;
	/**
	 * Registers the six construction check boxes, including the nested lists-without-enclosers
	 * one.
	 */
	private SelectionController allowedConstructionsSelectionController;
	
	/**
	 * Builds every section in display order and then adds the title and the card to this panel.
	 * Setters must only be called after it returns, since they rely on the chips, hashes and
	 * controllers created here.
	 */
	public InputSyntaxComponent(QuizzesStudioController controller){
		super(2);
		
		this.setId(INPUT_SYNTAX_FIELD_ID).addClass("quizzesFullSizePanel");
		
		this.controller = controller;
		
		// Title text is fixed at build time; changing language later does not re-translate it.
		this.label = Label.newImportantWithText(controller.t(INPUT_SYNTAX_FIELD_LABEL));
		
		// Single card that receives the six section containers in the set-up block at the end.
		FlowPanel body = new FlowPanel(2);
		body.addClass("panelCard");
	
		// Constants
		constantsContainer = new FlowPanel(2);
		constantsContainer.setId("inputOptionsConstants")
				.addClass(CLASS_INPUT_SYNTAX_ROW);
		
		Label constantsLabel = Label.newImportantWithText(
				controller.t(INPUT_SYNTAX_CONSTANTS_LABEL));
		Label constantsHelperTextLabel = Label.newTinyWithText(
				controller.t(INPUT_SYNTAX_CONSTANTS_HELPER_TEXT));
		// Passing this as listener routes the click to actionPerformed, where the constant chips
		// are selected locally instead of by the studio controller.
		ActionLabel constantsSelectAllLabel = ActionLabel.newWithText(
				controller.t(INPUT_SYNTAX_LABEL_SELECT_ALL), 
				new Action(INPUT_SYNTAX_ID_SELECT_ALL_CONSTANTS, null), this);
		constantsSelectAllLabel.setId("inputOptionsConstantsAll");
		ActionLabel constantsClearAllLabel = ActionLabel.newWithText(
				controller.t(INPUT_SYNTAX_LABEL_CLEAR_ALL), 
				new Action(INPUT_SYNTAX_ID_CLEAR_ALL_CONSTANTS, null), this);
		constantsClearAllLabel.setId("inputOptionsConstantsClear");
		
		FlowPanel constantsHeader = new FlowPanel(0);
		constantsHeader.addComponent(constantsLabel);
		constantsHeader.addComponent(constantsSelectAllLabel);
		constantsHeader.addComponent(constantsClearAllLabel);
		
		BorderPanel constantsBody = new BorderPanel(false);
		
		constantsChipGroup = new FlowPanel(1);
		constantsSelectionController = new SelectionController(INPUT_SYNTAX_CONSTANTS_ID);
				
		// Each fixed chip uses its action id also as its selectable id, and its clicks go to the
		// studio controller.
		constantPiChip = FilterChip.newFilterChip(controller.t(INPUT_SYNTAX_LABEL_CONSTANT_PI), 
				INPUT_SYNTAX_ID_CONSTANT_PI, 
				new Action(INPUT_SYNTAX_ID_CONSTANT_PI, null), controller);
		constantPiChip.setId("inputOptionsConstantPi");
		// Passes true, the same flag that setConstants computes from whether a name is in the
		// quiz's list, for each of the four fixed chips.
		constantsSelectionController.addSelectable(constantPiChip, true);
		
		constantEChip = FilterChip.newFilterChip(controller.t(INPUT_SYNTAX_LABEL_CONSTANT_E), 
				INPUT_SYNTAX_ID_CONSTANT_E, 
				new Action(INPUT_SYNTAX_ID_CONSTANT_E, null), controller);
		constantEChip.setId("inputOptionsConstantE");
		constantsSelectionController.addSelectable(constantEChip, true);
		
		constantIChip = FilterChip.newFilterChip(controller.t(INPUT_SYNTAX_LABEL_CONSTANT_I), 
				INPUT_SYNTAX_ID_CONSTANT_I, 
				new Action(INPUT_SYNTAX_ID_CONSTANT_I, null), controller);
		constantIChip.setId("inputOptionsConstantI");
		constantsSelectionController.addSelectable(constantIChip, true);
		
		constantJChip = FilterChip.newFilterChip(controller.t(INPUT_SYNTAX_LABEL_CONSTANT_J), 
				INPUT_SYNTAX_ID_CONSTANT_J, 
				new Action(INPUT_SYNTAX_ID_CONSTANT_J, null), controller);
		constantJChip.setId("inputOptionsConstantJ");
		constantsSelectionController.addSelectable(constantJChip, true);
		
		// Created once and kept for the panel's lifetime; setConstants moves it in and out of the
		// chip group.
		moreConstantsChip = ActionChip.newActionChip(controller.t(INPUT_SYNTAX_LABEL_CONSTANT_MORE_CONSTANTS), 
				new Action(INPUT_SYNTAX_ID_CONSTANT_MORE_CONSTANTS, null), controller);
		moreConstantsChip.setId("inputOptionsConstantMore");
		
		constantsChipGroup.addComponent(constantPiChip);
		constantsChipGroup.addComponent(constantEChip);
		constantsChipGroup.addComponent(constantIChip);
		constantsChipGroup.addComponent(constantJChip);
		// Starts empty so the first setConstants call has nothing to remove before building chips.
		constantChips = new Array<FilterChip>();
		
		// Both define buttons send the same "showActivity" action with "variableOptions" to the
		// studio controller.
		Button defineConstantButton = Button.newWithText(
				controller.t(INPUT_SYNTAX_LABEL_BUTTON_DEFINE_NEW_CONSTANT), 
				new Action("showActivity",
						"variableOptions"), controller);
		defineConstantButton.addClass("quizzesButton");
		
		constantsBody.addComponent(constantsChipGroup, 4);
		constantsBody.addComponent(defineConstantButton, 3);
		
		constantsContainer.addComponent(constantsHeader);
		constantsContainer.addComponent(constantsBody);
		constantsContainer.addComponent(constantsHelperTextLabel);
		
		// Functions
		functionsContainer = new FlowPanel(2);
		functionsContainer.setId("inputOptionsFunctions")
				.addClass(CLASS_INPUT_SYNTAX_ROW);
		
		Label functionsLabel = Label.newImportantWithText(
				controller.t(INPUT_SYNTAX_FUNCTIONS_LABEL));
		Label functionsHelperTextLabel = Label.newTinyWithText(
				controller.t(INPUT_SYNTAX_FUNCTIONS_HELPER_TEXT));
		ActionLabel functionsSelectAllLabel = ActionLabel.newWithText(
				controller.t(INPUT_SYNTAX_LABEL_SELECT_ALL), 
				new Action(INPUT_SYNTAX_ID_SELECT_ALL_FUNCTIONS, null), this);
		functionsSelectAllLabel.setId("inputOptionsFunctionsAll");
		ActionLabel functionsClearAllLabel = ActionLabel.newWithText(
				controller.t(INPUT_SYNTAX_LABEL_CLEAR_ALL), 
				new Action(INPUT_SYNTAX_ID_CLEAR_ALL_FUNCTIONS, null), this);
		functionsClearAllLabel.setId("inputOptionsFunctionsClear");
		
		FlowPanel functionsHeader = new FlowPanel(0);
		functionsHeader.addComponent(functionsLabel);
		functionsHeader.addComponent(functionsSelectAllLabel);
		functionsHeader.addComponent(functionsClearAllLabel);
		
		BorderPanel functionsBody = new BorderPanel(false);
		
		functionsChipGroup = new FlowPanel(1);
		// The functions section mirrors the constants section step for step, with its own
		// controller, chips and more chip.
		functionsSelectionController = new SelectionController(INPUT_SYNTAX_FUNCTIONS_ID);
		
		functionExpLogChip = FilterChip.newFilterChip(
				controller.t(INPUT_SYNTAX_LABEL_FUNCTION_EXP_LOG), 
				INPUT_SYNTAX_ID_FUNCTION_EXP_LOG, 
				new Action(INPUT_SYNTAX_ID_FUNCTION_EXP_LOG, null), controller);
		functionExpLogChip.setId("inputOptionsFunctionExpLog");
		functionsSelectionController.addSelectable(functionExpLogChip, true);
		
		functionTrigonometricChip = FilterChip.newFilterChip(
				controller.t(INPUT_SYNTAX_LABEL_FUNCTION_TRIGONOMETRIC), 
				INPUT_SYNTAX_ID_FUNCTION_TRIGONOMETRIC, 
				new Action(INPUT_SYNTAX_ID_FUNCTION_TRIGONOMETRIC, null), controller);
		functionTrigonometricChip.setId("inputOptionsFunctionTrigonometric");
		functionsSelectionController.addSelectable(functionTrigonometricChip, true);
		
		functionHyperbolicChip = FilterChip.newFilterChip(
				controller.t(INPUT_SYNTAX_LABEL_FUNCTION_HYPERBOLIC), 
				INPUT_SYNTAX_ID_FUNCTION_HYPERBOLIC, 
				new Action(INPUT_SYNTAX_ID_FUNCTION_HYPERBOLIC, null), controller);
		functionHyperbolicChip.setId("inputOptionsFunctionHyperbolic");
		functionsSelectionController.addSelectable(functionHyperbolicChip, true);
		
		functionArithmeticChip = FilterChip.newFilterChip(
				controller.t(INPUT_SYNTAX_LABEL_FUNCTION_ARITHMETIC), 
				INPUT_SYNTAX_ID_FUNCTION_ARITHMETIC, 
				new Action(INPUT_SYNTAX_ID_FUNCTION_ARITHMETIC, null), controller);
		functionArithmeticChip.setId("inputOptionsFunctionArithmetic");
		functionsSelectionController.addSelectable(functionArithmeticChip, true);
		
		moreFunctionsChip = ActionChip.newActionChip(
				controller.t(INPUT_SYNTAX_LABEL_FUNCTION_MORE_FUNCTIONS), 
				new Action(INPUT_SYNTAX_ID_FUNCTION_MORE_FUNCTIONS, null), controller);
		moreFunctionsChip.setId("inputOptionsFunctionMore");
		
		// The four fixed function chips always lead the group; setFunctions appends its dynamic
		// chips after them.
		functionsChipGroup.addComponent(functionExpLogChip);
		functionsChipGroup.addComponent(functionTrigonometricChip);
		functionsChipGroup.addComponent(functionHyperbolicChip);
		functionsChipGroup.addComponent(functionArithmeticChip);
		functionChips = new Array<FilterChip>();
		
		Button defineFunctionButton = Button.newWithText(
				controller.t(INPUT_SYNTAX_LABEL_BUTTON_DEFINE_NEW_FUNCTION), 
				new Action("showActivity",
						"variableOptions"), controller);
		defineFunctionButton.addClass("quizzesButton");
		
		functionsBody.addComponent(functionsChipGroup, 4);
		functionsBody.addComponent(defineFunctionButton, 3);
		
		functionsContainer.addComponent(functionsHeader);
		functionsContainer.addComponent(functionsBody);
		functionsContainer.addComponent(functionsHelperTextLabel);
		
		// Measure units
		measureUnitsContainer = new FlowPanel(2);
		measureUnitsContainer.setId("inputOptionsMeasureUnits")
				.addClass(CLASS_INPUT_SYNTAX_ROW);
		
		Label measureUnitsLabel = Label.newImportantWithText(
				controller.t(INPUT_SYNTAX_MEASURE_UNITS_LABEL));
		Label measureUnitsHelperTextLabel = Label.newTinyWithText(
				controller.t(INPUT_SYNTAX_MEASURE_UNITS_HELPER_TEXT));
		ActionLabel measureUnitsSelectAllLabel = ActionLabel.newWithText(
				controller.t(INPUT_SYNTAX_LABEL_SELECT_ALL), 
				new Action(INPUT_SYNTAX_ID_SELECT_ALL_UNITS, null), this);
		measureUnitsSelectAllLabel.setId("inputOptionsUnitsAll");
		ActionLabel measureUnitsClearAllLabel = ActionLabel.newWithText(
				controller.t(INPUT_SYNTAX_LABEL_CLEAR_ALL), 
				new Action(INPUT_SYNTAX_ID_CLEAR_ALL_UNITS, null), this);
		measureUnitsClearAllLabel.setId("inputOptionsUnitsClear");
		
		FlowPanel measureUnitsHeader = new FlowPanel(0);
		measureUnitsHeader.addComponent(measureUnitsLabel);
		measureUnitsHeader.addComponent(measureUnitsSelectAllLabel);
		measureUnitsHeader.addComponent(measureUnitsClearAllLabel);
		
		// Unit chips go straight into a flow panel; unlike constants and functions there is no
		// border panel and no define button.
		FlowPanel measureUnitsBody = new FlowPanel(1);
		
		measureUnitsSelectionController = new SelectionController(INPUT_SYNTAX_MEASURE_UNITS_ID);
		
		measureUnits = new Hash<FilterChip>();
		
		// createFilterChip registers each chip in the hash, in the selection controller and in the
		// body, in that order, all unselected.
		for (String unit: MEASURE_UNITS_MAIN) {
			createFilterChip(unit, "measure_units", "measureUnits", measureUnits, measureUnitsSelectionController, measureUnitsBody);
		}
		
		for (String unit: MEASURE_UNITS_SECONDARY) {
			FilterChip chip = createFilterChip(unit, "measure_units", "measureUnits", measureUnits, measureUnitsSelectionController, measureUnitsBody);
			// Secondary chips are built up front but hidden, so showAllUnits and hideUnits only
			// toggle visibility and never create chips.
			chip.setVisible(false);
		}
		
		measureUnitsMoreUnitsChip = ActionChip.newActionChip(
				controller.t(INPUT_SYNTAX_LABEL_MEASURE_UNITS_MORE_UNITS), 
				new Action(INPUT_SYNTAX_ID_MEASURE_UNITS_MORE_UNITS, null), controller);
		measureUnitsMoreUnitsChip.setId("inputOptionsMeasureUnitsMore");
		
		// Added after every unit chip so the more chip sits at the end of the row.
		measureUnitsBody.addComponent(measureUnitsMoreUnitsChip);
		
		measureUnitsContainer.addComponent(measureUnitsHeader);
		measureUnitsContainer.addComponent(measureUnitsBody);
		measureUnitsContainer.addComponent(measureUnitsHelperTextLabel);
		
		// Unit prefixes
		unitPrefixesContainer = new FlowPanel(2);
		unitPrefixesContainer.setId("inputOptionsUnitPrefixes")
				.addClass(CLASS_INPUT_SYNTAX_ROW);
		
		Label unitPrefixesLabel = Label.newImportantWithText(
				controller.t(INPUT_SYNTAX_UNIT_PREFIXES_LABEL));
		Label unitPrefixesHelperTextLabel = Label.newTinyWithText(
				controller.t(INPUT_SYNTAX_UNIT_PREFIXES_HELPER_TEXT));
		ActionLabel unitPrefixesSelectAllLabel = ActionLabel.newWithText(
				controller.t(INPUT_SYNTAX_LABEL_SELECT_ALL), 
				new Action(INPUT_SYNTAX_ID_SELECT_ALL_PREFIXES, null), this);
		unitPrefixesSelectAllLabel.setId("inputOptionsPrefixesAll");
		ActionLabel unitPrefixesClearAllLabel = ActionLabel.newWithText(
				controller.t(INPUT_SYNTAX_LABEL_CLEAR_ALL), 
				new Action(INPUT_SYNTAX_ID_CLEAR_ALL_PREFIXES, null), this);
		unitPrefixesClearAllLabel.setId("inputOptionsPrefixesClear");
		
		FlowPanel unitPrefixesHeader = new FlowPanel(0);
		unitPrefixesHeader.addComponent(unitPrefixesLabel);
		unitPrefixesHeader.addComponent(unitPrefixesSelectAllLabel);
		unitPrefixesHeader.addComponent(unitPrefixesClearAllLabel);
		
		FlowPanel unitPrefixesBody = new FlowPanel(1);
		
		unitPrefixesSelectionController = new SelectionController(INPUT_SYNTAX_UNIT_PREFIXES_ID);
		
		unitPrefixes = new Hash<FilterChip>();
		
		// Same pattern as the units: four visible main chips, then sixteen hidden secondary ones,
		// then the more chip.
		for (String prefix: UNIT_PREFIXES_MAIN) {
			createFilterChip(prefix, "unit_prefixes", "unitPrefixes", unitPrefixes, unitPrefixesSelectionController, unitPrefixesBody);
		}
		
		for (String prefix: UNIT_PREFIXES_SECONDARY) {
			FilterChip chip = createFilterChip(prefix, "unit_prefixes", "unitPrefixes", unitPrefixes, unitPrefixesSelectionController, unitPrefixesBody);
			chip.setVisible(false);
		}
		
		unitPrefixesMorePrefixesChip = ActionChip.newActionChip(
				controller.t(INPUT_SYNTAX_LABEL_UNIT_PREFIXES_MORE_PREFIXES), 
				new Action(INPUT_SYNTAX_ID_UNIT_PREFIXES_MORE_PREFIXES, null), controller);
		unitPrefixesMorePrefixesChip.setId("inputOptionsUnitPrefixesMore");
		
		unitPrefixesBody.addComponent(unitPrefixesMorePrefixesChip);
		
		unitPrefixesContainer.addComponent(unitPrefixesHeader);
		unitPrefixesContainer.addComponent(unitPrefixesBody);
		unitPrefixesContainer.addComponent(unitPrefixesHelperTextLabel);
		
		// Allowed constructions
		allowedConstructionsContainer = new FlowPanel(2);
		// This container gets an id but no row style class, unlike the four chip sections.
		allowedConstructionsContainer.setId(
				INPUT_SYNTAX_ALLOWED_CONSTRUCTIONS_ID);
		
		Label allowedConstructionsLabel = Label.newImportantWithText(
				controller.t(INPUT_SYNTAX_ALLOWED_CONSTRUCTIONS_LABEL));
		
		allowedConstructionsSelectionController = new SelectionController(
				INPUT_SYNTAX_ALLOWED_CONSTRUCTIONS_ID);
		
		mixedFractionsCheckBox = CheckBox.newWithHelperText(
				controller.t(INPUT_SYNTAX_LABEL_MIXED_FRACTIONS), controller.t(INPUT_SYNTAX_HELPER_TEXT_MIXED_FRACTIONS),
				INPUT_SYNTAX_ID_MIXED_FRACTIONS, 
				new Action(INPUT_SYNTAX_ID_MIXED_FRACTIONS, null),
				controller);
		// The helper panel alternates MathML examples with translated sentences, so the order of
		// these six additions sets the reading order.
		mixedFractionsCheckBox.getHelperTextPanel().addComponent(MathLabel.newWithText("<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><mn>1</mn><mfrac><mn>1</mn><mn>2</mn></mfrac></math>"));
		mixedFractionsCheckBox.getHelperTextPanel().addComponent(Label.newWithText(controller.t(INPUT_SYNTAX_HELPER_TEXT_MIXED_FRACTIONS_2)));
		mixedFractionsCheckBox.getHelperTextPanel().addComponent(MathLabel.newWithText("<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><mn>1</mn><mo>+</mo><mfrac><mn>1</mn><mn>2</mn></mfrac></math>"));
		mixedFractionsCheckBox.getHelperTextPanel().addComponent(Label.newWithText(controller.t(INPUT_SYNTAX_HELPER_TEXT_MIXED_FRACTIONS_3)));
		mixedFractionsCheckBox.getHelperTextPanel().addComponent(MathLabel.newWithText("<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><mn>1</mn><mo>&#xB7;</mo><mfrac><mn>1</mn><mn>2</mn></mfrac></math>"));
		mixedFractionsCheckBox.getHelperTextPanel().addComponent(Label.newWithText(controller.t(INPUT_SYNTAX_HELPER_TEXT_MIXED_FRACTIONS_4)));
		// Mixed fractions, intervals, ratios, scientific notation and lists without enclosers are
		// registered with false; only the lists check box gets true.
		allowedConstructionsSelectionController.addSelectable(mixedFractionsCheckBox, false);
		
		listsCheckBox = CheckBox.newWithHelperText(
				controller.t(INPUT_SYNTAX_LABEL_LISTS), controller.t(INPUT_SYNTAX_HELPER_TEXT_LISTS),
				INPUT_SYNTAX_ID_LISTS, 
				new Action(INPUT_SYNTAX_ID_LISTS, null),
				controller);
		allowedConstructionsSelectionController.addSelectable(listsCheckBox, true);
		// Besides the studio controller, this panel listens to the lists check box so that
		// actionPerformed can toggle the nested sub-panel.
		listsCheckBox.addActionListener(this);
		
		intervalsCheckBox = CheckBox.newWithHelperText(
				controller.t(INPUT_SYNTAX_LABEL_INTERVALS), controller.t(INPUT_SYNTAX_HELPER_TEXT_INTERVALS),
				INPUT_SYNTAX_ID_INTERVALS, 
				new Action(INPUT_SYNTAX_ID_INTERVALS, null),
				controller);
		allowedConstructionsSelectionController.addSelectable(intervalsCheckBox, false);
		
		ratiosCheckBox = CheckBox.newWithHelperText(
				controller.t(INPUT_SYNTAX_LABEL_RATIOS), controller.t(INPUT_SYNTAX_HELPER_TEXT_RATIOS),
				INPUT_SYNTAX_ID_RATIOS, 
				new Action(INPUT_SYNTAX_ID_RATIOS, null),
				controller);
		allowedConstructionsSelectionController.addSelectable(ratiosCheckBox, false);
		
		computerScientificNotationCheckBox = CheckBox.newWithHelperText(
				controller.t(INPUT_SYNTAX_LABEL_COMPUTER_SCIENTIFIC_NOTATION),
				controller.t(INPUT_SYNTAX_HELPER_TEXT_COMPUTER_SCIENTIFIC_NOTATION),
				INPUT_SYNTAX_ID_COMPUTER_SCIENTIFIC_NOTATION, 
				new Action(INPUT_SYNTAX_ID_COMPUTER_SCIENTIFIC_NOTATION, null),
				controller);
		allowedConstructionsSelectionController.addSelectable(
				computerScientificNotationCheckBox, false);
		
		// Registered in the same selection controller as the top-level boxes, although it is shown
		// only inside the indented sub-panel.
		listsWithoutEnclosersCheckBox = CheckBox.newWithHelperText(controller.t(INPUT_SYNTAX_LABEL_LISTS_WITHOUT_ENCLOSERS), controller.t(INPUT_SYNTAX_HELPER_TEXT_LISTS_WITHOUT_ENCLOSERS),
				INPUT_SYNTAX_ID_LISTS_WITHOUT_ENCLOSERS,
				new Action(INPUT_SYNTAX_ID_LISTS_WITHOUT_ENCLOSERS, null),
				controller);
		allowedConstructionsSelectionController.addSelectable(
				listsWithoutEnclosersCheckBox, false);
		FlowPanel listsCheckBoxSubPanel = FlowPanel.newWithChild(2, listsWithoutEnclosersCheckBox);
		listsCheckBoxSubPanel.setIndentationLevel(2);
		
		listsCheckBoxContainer = new FlowPanel(2);
		listsCheckBoxContainer.addComponent(listsCheckBox);
		listsCheckBoxContainer.addComponent(listsCheckBoxSubPanel);
		
		// Built over the sub-panel that holds the lists-without-enclosers check box; each lists
		// action toggles it.
		expansionController = new ExpansionController(this, listsCheckBoxSubPanel, true);
		
		allowedConstructionsContainer.addComponent(allowedConstructionsLabel);
		allowedConstructionsContainer.addComponent(mixedFractionsCheckBox);
		// The lists container is added in place of the bare lists check box, so the nested box
		// sits directly under it.
		allowedConstructionsContainer.addComponent(listsCheckBoxContainer);
		allowedConstructionsContainer.addComponent(intervalsCheckBox);
		allowedConstructionsContainer.addComponent(ratiosCheckBox);
		allowedConstructionsContainer.addComponent(computerScientificNotationCheckBox);
		
		// Separators
		separatorsContainer = new FlowPanel(2);
		
		Label separatorsLabel = Label.newImportantWithText(
				controller.t(INPUT_SYNTAX_SEPARATOR_SYMBOLS_LABEL));
		
		Label separatorsHelperText = Label.newTinyWithText(
				controller.t(INPUT_SYNTAX_SEPARATOR_SYMBOLS_HELPER_TEXT));
		
		Label pointSeparatorLabel = Label.newWithText(
				controller.t(INPUT_SYNTAX_SEPARATOR_POINT_LABEL));
		// Each dropdown offers only the meanings that fit its symbol: the point has no list-items
		// value, the comma has no nothing value, and the space has no decimal-places value.
		pointSeparatorDropdown = new Dropdown();
		pointSeparatorDropdown.setId("inputOptionsPointSeparator");
		pointSeparatorDropdown.addValue(
				INPUT_SYNTAX_ID_SEPARATOR_NOTHING, 
				controller.t(INPUT_SYNTAX_LABEL_SEPARATOR_NOTHING)).setId("inputOptionsPointSeparatorNothing");
		pointSeparatorDropdown.addValue(
				INPUT_SYNTAX_ID_SEPARATOR_DECIMAL_PLACES, 
				controller.t(INPUT_SYNTAX_LABEL_SEPARATOR_DECIMAL_PLACES)).setId("inputOptionsPointSeparatorDecimal");
		pointSeparatorDropdown.addValue(
				INPUT_SYNTAX_ID_SEPARATOR_DIGIT_GROUPS, 
				controller.t(INPUT_SYNTAX_LABEL_SEPARATOR_DIGIT_GROUPS)).setId("inputOptionsPointSeparatorDigitGroup");
		// Defaults before any setter runs: point means decimal places, comma means list items,
		// space means nothing.
		pointSeparatorDropdown.pickValue(INPUT_SYNTAX_ID_SEPARATOR_DECIMAL_PLACES);
		pointSeparatorDropdown.setChangeValueAction(
				new Action(INPUT_SYNTAX_SEPARATOR_POINT_ID, null));
		// Value changes reach only the studio controller, which receives the "pointSeparator"
		// action set just above.
		pointSeparatorDropdown.addActionListener(controller);
		
		FlowPanel pointSeparatorRow = new FlowPanel(0);
		pointSeparatorRow.addClass(CLASS_SEPARATOR_ROW);
		pointSeparatorRow.addComponent(pointSeparatorLabel);
		pointSeparatorRow.addComponent(pointSeparatorDropdown);
		
		Label commaSeparatorLabel = Label.newWithText(
				controller.t(INPUT_SYNTAX_SEPARATOR_COMMA_LABEL));
		commaSeparatorDropdown = new Dropdown();
		commaSeparatorDropdown.setId("inputOptionsCommaSeparator");
		commaSeparatorDropdown.addValue(
				INPUT_SYNTAX_ID_SEPARATOR_DECIMAL_PLACES, 
				controller.t(INPUT_SYNTAX_LABEL_SEPARATOR_DECIMAL_PLACES)).setId("inputOptionsCommaSeparatorDecimal");
		commaSeparatorDropdown.addValue(
				INPUT_SYNTAX_ID_SEPARATOR_DIGIT_GROUPS, 
				controller.t(INPUT_SYNTAX_LABEL_SEPARATOR_DIGIT_GROUPS)).setId("inputOptionsCommaSeparatorDigitGroup");
		commaSeparatorDropdown.addValue(
				INPUT_SYNTAX_ID_SEPARATOR_LIST_ITEMS, 
				controller.t(INPUT_SYNTAX_LABEL_SEPARATOR_LIST_ITEMS)).setId("inputOptionsCommaSeparatorListItem");
		commaSeparatorDropdown.pickValue(INPUT_SYNTAX_ID_SEPARATOR_LIST_ITEMS);
		commaSeparatorDropdown.setChangeValueAction(
				new Action(INPUT_SYNTAX_SEPARATOR_COMMA_ID, null));
		commaSeparatorDropdown.addActionListener(controller);
		
		FlowPanel commaSeparatorRow = new FlowPanel(0);
		commaSeparatorRow.addClass(CLASS_SEPARATOR_ROW);
		commaSeparatorRow.addComponent(commaSeparatorLabel);
		commaSeparatorRow.addComponent(commaSeparatorDropdown);
		
		Label spaceSeparatorLabel = Label.newWithText(
				controller.t(INPUT_SYNTAX_SEPARATOR_SPACE_LABEL));
		spaceSeparatorDropdown = new Dropdown();
		spaceSeparatorDropdown.setId("inputOptionsSpaceSeparator");
		spaceSeparatorDropdown.addValue(
				INPUT_SYNTAX_ID_SEPARATOR_NOTHING, 
				controller.t(INPUT_SYNTAX_LABEL_SEPARATOR_NOTHING)).setId("inputOptionsSpaceSeparatorNothing");
		spaceSeparatorDropdown.addValue(
				INPUT_SYNTAX_ID_SEPARATOR_DIGIT_GROUPS, 
				controller.t(INPUT_SYNTAX_LABEL_SEPARATOR_DIGIT_GROUPS)).setId("inputOptionsSpaceSeparatorDigitGroup");
		spaceSeparatorDropdown.addValue(
				INPUT_SYNTAX_ID_SEPARATOR_LIST_ITEMS, 
				controller.t(INPUT_SYNTAX_LABEL_SEPARATOR_LIST_ITEMS)).setId("inputOptionsSpaceSeparatorListItem");
		spaceSeparatorDropdown.pickValue(INPUT_SYNTAX_ID_SEPARATOR_NOTHING);
		spaceSeparatorDropdown.setChangeValueAction(
				new Action(INPUT_SYNTAX_SEPARATOR_SPACE_ID, null));
		spaceSeparatorDropdown.addActionListener(controller);
		
		FlowPanel spaceSeparatorRow = new FlowPanel(0);
		spaceSeparatorRow.addClass(CLASS_SEPARATOR_ROW);
		spaceSeparatorRow.addComponent(spaceSeparatorLabel);
		spaceSeparatorRow.addComponent(spaceSeparatorDropdown);
		
		separatorsContainer.addComponent(separatorsLabel);
		separatorsContainer.addComponent(pointSeparatorRow);
		separatorsContainer.addComponent(commaSeparatorRow);
		separatorsContainer.addComponent(spaceSeparatorRow);
		separatorsContainer.addComponent(separatorsHelperText);
		
		// Set up
		body.addComponent(constantsContainer);
		body.addComponent(functionsContainer);
		body.addComponent(measureUnitsContainer);
		body.addComponent(unitPrefixesContainer);
		body.addComponent(allowedConstructionsContainer);
		body.addComponent(separatorsContainer);
		
		this.addComponent(label);
		this.addComponent(body);
		
	}

	/**
	 * Builds a translation key from two parts; for example getLabel("measure_units", "meter")
	 * gives "quizzes_studio_input_options_input_syntax_measure_units_meter_label".
	 */
	public static String getLabel(String parent, String item) {
		return "quizzes_studio_input_options_input_syntax_"+parent+"_"+
				item+"_label";
	}
	
	/**
	 * Capitalises only the first character of the second part; getActionId("measureUnits",
	 * "meter") gives "measureUnitsMeter". An empty second string makes substring throw.
	 */
	public static String getActionId(String prefix, String string) {
		return prefix+string.substring(0, 1).toUpperCase()+
				string.substring(1);
	}
	
	/**
	 * For example getChipId("measureUnits", "meter") gives "inputOptionsMeasureUnitsMeter"; both
	 * parts must be non-empty, or substring(0, 1) throws.
	 */
	public static String getChipId(String prefix, String string) {
		return "inputOptions" +
				prefix.substring(0, 1).toUpperCase()+prefix.substring(1)+
				string.substring(0, 1).toUpperCase()+string.substring(1);
	}
	
	/**
	 * Shows or hide the field syntax parts depending on 
	 * the configuration element.
	 */
	public void updateVisibility() {
		// The panel as a whole follows the context flag, while each section follows its own
		// configuration key.
		this.setVisible(controller.getContext().isOptInputSyntax());
		
		constantsContainer.setVisible(controller.getConfigurationKey(
				"inputOptions/inputSyntax/constants"));
		functionsContainer.setVisible(controller.getConfigurationKey(
				"inputOptions/inputSyntax/functions"));
		measureUnitsContainer.setVisible(controller.getConfigurationKey(
				"inputOptions/inputSyntax/measureUnits"));
		unitPrefixesContainer.setVisible(controller.getConfigurationKey(
				"inputOptions/inputSyntax/unitPrefixes"));
		boolean allowedConstructionsVisible = controller.getConfigurationKey(
				"inputOptions/inputSyntax/allowedConstructions");
		allowedConstructionsContainer.setVisible(allowedConstructionsVisible);
		// The check boxes are updated only when their container is shown; if it is hidden they
		// keep whatever visibility they had before.
		if (allowedConstructionsVisible) {
			mixedFractionsCheckBox.setVisible(controller.getConfigurationKey(
					"inputOptions/inputSyntax/allowedConstructions/mixedFractions"));
			// Hides the lists check box together with its nested sub-panel, since both live in
			// this container.
			listsCheckBoxContainer.setVisible(controller.getConfigurationKey(
					"inputOptions/inputSyntax/allowedConstructions/lists"));
			intervalsCheckBox.setVisible(controller.getConfigurationKey(
					"inputOptions/inputSyntax/allowedConstructions/intervals"));
			ratiosCheckBox.setVisible(controller.getConfigurationKey(
					"inputOptions/inputSyntax/allowedConstructions/ratios"));
			computerScientificNotationCheckBox.setVisible(controller.getConfigurationKey(
					"inputOptions/inputSyntax/allowedConstructions/computerScientificNotation"));
		}
		separatorsContainer.setVisible(controller.getConfigurationKey(
				"inputOptions/inputSyntax/separatorSymbols"));
		
	} 
	
	/**
	 * Selects the fixed chips from the quiz's list, removes the dynamic chips of the previous
	 * call, then builds one chip per math constant in length-then-name order. Chips from index 3
	 * on are hidden behind the more chip unless the quiz already uses one of them.
	 */
	public void setConstants(Array<String> quizzesConstants, 
			Array<String> mathConstants) {
		
		// The fixed chip is selected when the quiz's list holds the single character with this
		// code; the other three fixed chips test the plain names "e", "i" and "j".
		constantPiChip.setSelected(quizzesConstants.contains$(
				Std.fromCharCode(0x03C0)));
		constantEChip.setSelected(quizzesConstants.contains$("e"));
		constantIChip.setSelected(quizzesConstants.contains$("i"));
		constantJChip.setSelected(quizzesConstants.contains$("j"));
		
		// Each old chip is unselected, dropped from the selection controller and removed from the
		// group, so repeated calls do not pile up chips or stale selectables.
		Iterator chips = constantChips.iterator();
		while (chips.hasNext()) {
			FilterChip chip = (FilterChip) chips.next();
			chip.setSelected(false);
			constantsSelectionController.removeSelectable(chip.getSelectableId());
			constantsChipGroup.removeComponent(
					Arrays.indexOfElement(constantsChipGroup.getComponents(), chip));
		}
		
		// The more chip is taken out here and appended again at the end of the method, which keeps
		// it after the newest dynamic chips.
		int additionalConstantIndex = Arrays.indexOfElement(
				constantsChipGroup.getComponents(), moreConstantsChip);
		if (additionalConstantIndex > 0)
			constantsChipGroup.removeComponent(additionalConstantIndex);
		constantChips = new Array<FilterChip>();
		
		Array<String> mathSortedConstants = sortArrayByLengthAndName(mathConstants);
		
		boolean hideConstants = true;

		// One quiz constant at sorted index 3 or more is enough to show every chip. With sorted
		// ["e", "i", "pi", "tau"], a quiz using "tau" (index 3) clears hideConstants, while one
		// using only "pi" keeps it.
		for (int i = 0; i < quizzesConstants.length(); i++) {
			if (Arrays.indexOfElement(mathSortedConstants, quizzesConstants.$(i)) >= 3) {
				hideConstants = false;
			}
		}
		
		// Label and selectable id are the raw name, and the action id is "constant" plus the name,
		// so "tau" fires "constanttau".
		for (int i = 0; i < mathSortedConstants.length(); i++ ) {
			FilterChip temp = FilterChip.newFilterChip(mathSortedConstants.$(i), 
					mathSortedConstants.$(i), new Action(
							INPUT_SYNTAX_ID_CONSTANT_PI.substring(0, 8)+
							mathSortedConstants.$(i), null), controller);
			
			if(i >= 3 && hideConstants) temp.setVisible(false);
			
			// A chip starts selected exactly when its name is in the quiz's list.
			constantsSelectionController.addSelectable(temp, 
					quizzesConstants.contains$(mathSortedConstants.$(i)));
			constantChips.push(temp);
			
			constantsChipGroup.addComponent(temp);
		}
		
		// With three or fewer math constants the more chip is not re-added; otherwise it is
		// visible only while chips are hidden.
		if (mathSortedConstants.length() > 3) {
			constantsChipGroup.addComponent(moreConstantsChip);
			moreConstantsChip.setVisible(hideConstants);
		}
	}
	
	/**
	 * Same procedure as setConstants, with the function chip group, controller and list, and
	 * "function" as the action prefix of each dynamic chip.
	 */
	public void setFunctions(Array<String> quizzesFunctions, 
			Array<String> mathFunctions) {
		
		// Each fixed chip stands for a family but reflects only one member: exp, sin, sinh and min
		// respectively.
		functionExpLogChip.setSelected(quizzesFunctions.contains$("exp"));
		functionTrigonometricChip.setSelected(quizzesFunctions.contains$("sin"));
		functionHyperbolicChip.setSelected(quizzesFunctions.contains$("sinh"));
		functionArithmeticChip.setSelected(quizzesFunctions.contains$("min"));
		
		Iterator chips = functionChips.iterator();
		while (chips.hasNext()) {
			FilterChip chip = (FilterChip) chips.next();
			chip.setSelected(false);
			functionsSelectionController.removeSelectable(chip.getSelectableId());
			functionsChipGroup.removeComponent(
					Arrays.indexOfElement(functionsChipGroup.getComponents(), chip));
		}
		
		int additionalFunctionIndex = Arrays.indexOfElement(
				functionsChipGroup.getComponents(), moreFunctionsChip);
		if (additionalFunctionIndex > 0)
			functionsChipGroup.removeComponent(additionalFunctionIndex);
		functionChips = new Array<FilterChip>();
		
		Array<String> mathSortedFunctions = sortArrayByLengthAndName(mathFunctions);
		
		boolean hideFunctions = true;

		for (int i = 0; i < quizzesFunctions.length(); i++) {
			// Any quiz function at sorted index 3 or more keeps every dynamic chip visible and
			// hides the more chip.
			if (Arrays.indexOfElement(mathSortedFunctions, quizzesFunctions.$(i)) >= 3) {
				hideFunctions = false;
			}
		}
		
		for (int i = 0; i < mathSortedFunctions.length(); i++ ) {
			FilterChip temp = FilterChip.newFilterChip(
					mathSortedFunctions.$(i), 
					mathSortedFunctions.$(i), new Action(
							INPUT_SYNTAX_ID_FUNCTION_EXP_LOG.substring(0, 8)+
							mathSortedFunctions.$(i), null), controller);
			
			if(i >= 3 && hideFunctions) temp.setVisible(false);
			
			functionsSelectionController.addSelectable(temp, 
					quizzesFunctions.contains$(mathSortedFunctions.$(i)));
			
			functionChips.push(temp);
			functionsChipGroup.addComponent(temp);
		}
		
		if (mathSortedFunctions.length() > 3) {
			functionsChipGroup.addComponent(moreFunctionsChip);
			moreFunctionsChip.setVisible(hideFunctions);
		}
	}
	
	/**
	 * Selects each unit chip whose symbol is in the quiz's list, looking chips up in measureUnits
	 * by name at the same index as the symbol. The list must hold symbols such as "m", not names
	 * such as "meter".
	 */
	public void setUnits(Array<String> quizzesUnits) {
		for (int i = 0; i < MEASURE_UNITS_MAIN.length; i++) {
			measureUnits.get(MEASURE_UNITS_MAIN[i]).setSelected(quizzesUnits.contains$(MEASURE_UNITS_MAIN_SYMBOLS[i]));
		}
		
		boolean hideUnits = true;
		
		for (int i = 0; i < MEASURE_UNITS_SECONDARY.length; i++) {
			boolean selected = quizzesUnits.contains$(MEASURE_UNITS_SECONDARY_SYMBOLS[i]);
			measureUnits.get(MEASURE_UNITS_SECONDARY[i]).setSelected(selected);
			
			// hideUnits stays true only while every secondary unit checked so far is unselected;
			// once one is selected it stays false, since the first branch needs it true.
			if (hideUnits && !selected)
				hideUnits = true;
			else
				hideUnits = false;
		}
		
		// Secondary chips are collapsed only when none is selected; otherwise their visibility is
		// left as it was.
		if (hideUnits) this.hideUnits();
	}
	
	/**
	 * Works like setUnits over the prefix arrays, collapsing the sixteen secondary chips only when
	 * none of their symbols is in the list.
	 */
	public void setUnitPrefixes(Array<String> quizzesUnitPrefixes) {
		for (int i = 0; i < UNIT_PREFIXES_MAIN.length; i++) {
			unitPrefixes.get(UNIT_PREFIXES_MAIN[i]).setSelected(quizzesUnitPrefixes.contains$(UNIT_PREFIXES_MAIN_SYMBOLS[i]));
		}
		
		boolean hideUnitPrefixes = true;
		
		for (int i = 0; i < UNIT_PREFIXES_SECONDARY.length; i++) {
			boolean selected = quizzesUnitPrefixes.contains$(UNIT_PREFIXES_SECONDARY_SYMBOLS[i]);
			unitPrefixes.get(UNIT_PREFIXES_SECONDARY[i]).setSelected(selected);
			
			if (hideUnitPrefixes && !selected)
				hideUnitPrefixes = true;
			else
				hideUnitPrefixes = false;
		}
		
		if (hideUnitPrefixes) this.hideUnitPrefixes();
	}

	/**
	 * Auxiliary method to create a new filterChip and add it to the panel and the selectionController.
	 * 
	 * @return The new FilterChip
	 */
	private FilterChip createFilterChip(String unit, String category,
			String prefix, Hash<FilterChip> hash, SelectionController controller,
			FlowPanel panel) {
		// The parameter named controller is the section's SelectionController and shadows the
		// field, so this.controller is used for translation and as the chip's action listener.
		FilterChip temp = FilterChip.newFilterChip(
				this.controller.t(getLabel(category, unit)), 
				getActionId(prefix, unit), 
				new Action(getActionId(prefix, unit), null), this.controller);
	
		// Element id, selectable id and action id all come from the same prefix and name, for
		// example "inputOptionsMeasureUnitsMeter" and "measureUnitsMeter".
		temp.setId(getChipId(prefix, unit));
		// Every chip starts unselected; setUnits and setUnitPrefixes set the real state later.
		controller.addSelectable(temp, false);
		hash.set(unit, temp);
		panel.addComponent(temp);
		return temp;
	}
	
	/**
	 * Touches only the dynamic chips from setConstants; the four fixed chips are never hidden.
	 */
	public void showAllConstants() {
		Iterator constants = constantChips.iterator();
		while (constants.hasNext()) {
			((FilterChip) constants.next()).setVisible(true);
		}
		moreConstantsChip.setVisible(false);
	}
	
	public void showAllFunctions() {
		Iterator functions = functionChips.iterator();
		while (functions.hasNext()) {
			((FilterChip) functions.next()).setVisible(true);
		}
		moreFunctionsChip.setVisible(false);
	}
	
	/**
	 * Shows every secondary unit chip by name from the hash and hides the more chip; hideUnits
	 * below is its exact reverse.
	 */
	public void showAllUnits() {
		measureUnitsMoreUnitsChip.setVisible(false);
		for (String unit: MEASURE_UNITS_SECONDARY) {
			measureUnits.get(unit).setVisible(true);
		}
	}
	
	public void hideUnits() {
		measureUnitsMoreUnitsChip.setVisible(true);
		for (String unit: MEASURE_UNITS_SECONDARY) {
			measureUnits.get(unit).setVisible(false);
		}
	}
	
	public void showAllUnitPrefixes() {
		unitPrefixesMorePrefixesChip.setVisible(false);
		for (String prefix: UNIT_PREFIXES_SECONDARY) {
			unitPrefixes.get(prefix).setVisible(true);
		}
	}
	
	/**
	 * Hides the sixteen secondary prefix chips and shows the more chip again, whatever their
	 * selection.
	 */
	public void hideUnitPrefixes() {
		unitPrefixesMorePrefixesChip.setVisible(true);
		for (String prefix: UNIT_PREFIXES_SECONDARY) {
			unitPrefixes.get(prefix).setVisible(false);
		}
	}
	
	public void setMixedFractions(boolean selected) {
		mixedFractionsCheckBox.setSelected(selected);
	}
	
	public void setLists(boolean selected) {
		listsCheckBox.setSelected(selected);
	}
	
	public void setNoBracketsLists(boolean selected) {
		listsWithoutEnclosersCheckBox.setSelected(selected);
	}
	
	public void setIntervals(boolean selected) {
		intervalsCheckBox.setSelected(selected);
	}
	
	public void setRatios(boolean selected) {
		ratiosCheckBox.setSelected(selected);
	}
	
	public void setScientificNotation(boolean selected) {
		computerScientificNotationCheckBox.setSelected(selected);
	}
	
	/**
	 * Only nothing, decimal places and digit groups are applied. Any other value leaves the
	 * current choice. The argument must not be null, since equals is called on it.
	 */
	public void setPointSeparator(String point) {
		if (point.equals(INPUT_SYNTAX_ID_SEPARATOR_NOTHING))
			pointSeparatorDropdown.pickValue(INPUT_SYNTAX_ID_SEPARATOR_NOTHING);
		else if (point.equals(INPUT_SYNTAX_ID_SEPARATOR_DECIMAL_PLACES))
			pointSeparatorDropdown.pickValue(INPUT_SYNTAX_ID_SEPARATOR_DECIMAL_PLACES);
		else if (point.equals(INPUT_SYNTAX_ID_SEPARATOR_DIGIT_GROUPS))
			pointSeparatorDropdown.pickValue(INPUT_SYNTAX_ID_SEPARATOR_DIGIT_GROUPS);
	}
	
	/**
	 * Only decimal places, digit groups and list items are applied, matching the comma dropdown's
	 * three values; anything else leaves the choice unchanged. The argument must not be null.
	 */
	public void setCommaSeparator(String comma) {
		if (comma.equals(INPUT_SYNTAX_ID_SEPARATOR_DECIMAL_PLACES))
			commaSeparatorDropdown.pickValue(INPUT_SYNTAX_ID_SEPARATOR_DECIMAL_PLACES);
		else if (comma.equals(INPUT_SYNTAX_ID_SEPARATOR_DIGIT_GROUPS))
			commaSeparatorDropdown.pickValue(INPUT_SYNTAX_ID_SEPARATOR_DIGIT_GROUPS);
		else if (comma.equals(INPUT_SYNTAX_ID_SEPARATOR_LIST_ITEMS))
			commaSeparatorDropdown.pickValue(INPUT_SYNTAX_ID_SEPARATOR_LIST_ITEMS);
	}
	
	/**
	 * Only nothing, digit groups and list items are applied, and other values leave the choice
	 * unchanged. The argument must not be null.
	 */
	public void setSpaceSeparator(String space) {
		if (space.equals(INPUT_SYNTAX_ID_SEPARATOR_NOTHING))
			spaceSeparatorDropdown.pickValue(INPUT_SYNTAX_ID_SEPARATOR_NOTHING);
		else if (space.equals(INPUT_SYNTAX_ID_SEPARATOR_DIGIT_GROUPS))
			spaceSeparatorDropdown.pickValue(INPUT_SYNTAX_ID_SEPARATOR_DIGIT_GROUPS);
		else if (space.equals(INPUT_SYNTAX_ID_SEPARATOR_LIST_ITEMS))
			spaceSeparatorDropdown.pickValue(INPUT_SYNTAX_ID_SEPARATOR_LIST_ITEMS);
	}

	/**
	 * Handles only actions from this panel's own labels and the lists check box; any other id
	 * falls through all branches and does nothing.
	 */
	public void actionPerformed(ActionEvent event) {
		String id = event.getAction().getId();
		if (id.equals(INPUT_SYNTAX_ID_LISTS)) {
			// Opens or closes the sub-panel holding the lists-without-enclosers check box on each
			// lists action, without reading whether the box is now checked.
			expansionController.toggle();
		} else if (id.equals(INPUT_SYNTAX_ID_SELECT_ALL_CONSTANTS) || 
				id.equals(INPUT_SYNTAX_ID_CLEAR_ALL_CONSTANTS)) {
			// One branch serves both labels: select is true for select-all and false for
			// clear-all, and it sets the fixed chips and every dynamic chip, hidden ones included.
			boolean select = id.equals(INPUT_SYNTAX_ID_SELECT_ALL_CONSTANTS);
			constantPiChip.setSelected(select);
			constantEChip.setSelected(select);
			constantIChip.setSelected(select);
			constantJChip.setSelected(select);
			Iterator chips = constantChips.iterator();
			while (chips.hasNext()) {
				((FilterChip) chips.next()).setSelected(select);
			}
		} else if (id.equals(INPUT_SYNTAX_ID_SELECT_ALL_FUNCTIONS) || 
				id.equals(INPUT_SYNTAX_ID_CLEAR_ALL_FUNCTIONS)) {
			boolean select = id.equals(INPUT_SYNTAX_ID_SELECT_ALL_FUNCTIONS);
			functionExpLogChip.setSelected(select);
			functionTrigonometricChip.setSelected(select);
			functionHyperbolicChip.setSelected(select);
			functionArithmeticChip.setSelected(select);
			Iterator chips = functionChips.iterator();
			while (chips.hasNext()) {
				((FilterChip) chips.next()).setSelected(select);
			}
		} else if (id.equals(INPUT_SYNTAX_ID_SELECT_ALL_UNITS)) {
			// setAllValues covers every unit in the hash, including secondary chips that are
			// currently hidden.
			setAllValues(measureUnits, true);
		} else if (id.equals(INPUT_SYNTAX_ID_CLEAR_ALL_UNITS)) {
			setAllValues(measureUnits, false);
		} else if (id.equals(INPUT_SYNTAX_ID_SELECT_ALL_PREFIXES)) {
			setAllValues(unitPrefixes, true);
		} else if (id.equals(INPUT_SYNTAX_ID_CLEAR_ALL_PREFIXES)) {
			setAllValues(unitPrefixes, false);
		}
	}
	
	/**
	 * Sets every chip stored in the hash, whether or not it is visible.
	 */
	private void setAllValues(Hash<FilterChip> hash, boolean value) {
		Iterator keys = hash.keys();
		while (keys.hasNext()) {
			hash.get((String) keys.next()).setSelected(value);
		}
	}

	/**
	 * Insertion sort into a new array, leaving the input untouched. Each name is appended when it
	 * ranks at or after the current last entry; otherwise it goes before the first entry it ranks
	 * at or below. For ["pi", "e", "phi"]: "pi", then "e" inserted at 0, then "phi" appended,
	 * giving ["e", "pi", "phi"].
	 */
	private Array<String> sortArrayByLengthAndName(Array<String> array) {
		Array<String> auxArray = new Array<String>();
		
		for (int i = 0; i < array.length(); i++) {

			if (auxArray.length() == 0 || 
					compareStrings(array.$(i), auxArray.$(auxArray.length()-1)) >= 0)
				auxArray.push(array.$(i));
			else {
				for (int j = 0; j < auxArray.length(); j++) {
	
					// The fast path above ensures the new name ranks below the last entry, so this
					// loop always finds a position and inserts it.
					if (compareStrings(array.$(i), auxArray.$(j)) <= 0) {
						
						auxArray.insert(j, array.$(i));
						
						break;
					}
				}
			}

		}
		return auxArray;
	}
	
	/**
	 * Shorter strings rank first whatever their letters, and equal lengths fall back to compareTo:
	 * "e" is before "pi", and "pi" is before "xi".
	 */
	private int compareStrings(String firstString, String secondString) {
		if (firstString.length() > secondString.length())
			return 1;
		else if (secondString.length() > firstString.length())
			return -1;
		else
			return firstString.compareTo(secondString);
	}
	
	/**
	 * Shows only the sections named in the assertion list. Three list entries map to the
	 * allowed-constructions section and three to the separators; when nothing matches, the whole
	 * panel is hidden and the sections are left as they were.
	 */
	public void showFeaturedSyntaxAssertions(Array<String> assertions) {
		boolean displayConstants = assertions.contains$("constants");
		boolean displayFunctions = assertions.contains$("functions");
		boolean displayUnits = assertions.contains$("units");
		boolean displayUnitPrefixes = assertions.contains$("unitprefixes");
		boolean displayMixedFractions = assertions.contains$("mixedfractions");
		boolean displayListOperators = assertions.contains$("listoperators");
		boolean displayGroupOperators = assertions.contains$("groupoperators");
		boolean displayNoBracketsLists = assertions.contains$("nobracketslist");
		boolean displayIntervals = assertions.contains$("intervals");
		boolean displayRatios = assertions.contains$("ratios");
		boolean displayScientificNotation = assertions.contains$("scientificnotation");
		boolean displayDecimalPlaces = assertions.contains$("decimalseparators");
		boolean displayDigitGroups = assertions.contains$("digitgroupseparators");
		boolean displayListItems = assertions.contains$("itemseparators");
		
		// The section is shown when at least one of its check boxes will be.
		boolean displayAllowedConstructions = displayMixedFractions || displayListOperators || displayGroupOperators || displayNoBracketsLists ||
				displayIntervals || displayRatios || displayScientificNotation;
		
		boolean displaySeparators = displayDecimalPlaces || displayDigitGroups || displayListItems;
		
		// In the other branch the panel's own visibility is not changed, so a panel hidden by an
		// earlier call stays hidden.
		if (!displayConstants && !displayFunctions && !displayUnits && !displayUnitPrefixes && !displayAllowedConstructions && !displaySeparators) {
			this.setVisible(false);
		} else {
			constantsContainer.setVisible(displayConstants);
			functionsContainer.setVisible(displayFunctions);
			measureUnitsContainer.setVisible(displayUnits);
			unitPrefixesContainer.setVisible(displayUnitPrefixes);
			allowedConstructionsContainer.setVisible(displayAllowedConstructions);
			if (displayAllowedConstructions) {
				mixedFractionsCheckBox.setVisible(displayMixedFractions);
				// Either list or group operators show the lists check box, while the nested
				// lists-without-enclosers box has its own entry.
				listsCheckBox.setVisible(displayListOperators || displayGroupOperators);
				listsWithoutEnclosersCheckBox.setVisible(displayNoBracketsLists);
				intervalsCheckBox.setVisible(displayIntervals);
				ratiosCheckBox.setVisible(displayRatios);
				computerScientificNotationCheckBox.setVisible(displayScientificNotation);
			}
			separatorsContainer.setVisible(displaySeparators);
		}
	}

	/**
	 * Shows the panel, every section and each construction check box. It sets listsCheckBox rather
	 * than listsCheckBoxContainer, so that container keeps the visibility updateVisibility gave
	 * it.
	 */
	public void showAllSyntaxAssertions() {
		this.setVisible(true);
		constantsContainer.setVisible(true);
		functionsContainer.setVisible(true);
		measureUnitsContainer.setVisible(true);
		unitPrefixesContainer.setVisible(true);
		allowedConstructionsContainer.setVisible(true);
		mixedFractionsCheckBox.setVisible(true);
		listsCheckBox.setVisible(true);
		listsWithoutEnclosersCheckBox.setVisible(true);
		intervalsCheckBox.setVisible(true);
		ratiosCheckBox.setVisible(true);
		computerScientificNotationCheckBox.setVisible(true);
		separatorsContainer.setVisible(true);
	}
	
}
