/*
 * Builds a card that lists how one answer field departs from the default authoring settings. The
 * four cases are a syntax other than math, a comparison other than mathematical equality, any
 * validations, and a non-empty algorithm session. updateSummary reads the question, slot and
 * author answer from the studio context, empties and hides the card, then builds the texts. It
 * shows the card and adds rows only if at least one case applies. getAssertionString turns each
 * assertion into a translated name with its non-default parameters, uses getToleranceText for
 * equivalence assertions, and caps the length with shortenText.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.assertion.ComparisonName;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.api.assertion.Validation;
import com.braberex.quizzes.impl.Assertion;
import com.braberex.quizzes.impl.AssertionParam;
import com.braberex.quizzes.impl.ComparisonAssertion;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.QuestionInternal;
import com.braberex.quizzes.impl.SyntaxAssertion;
import com.braberex.quizzes.impl.ValidationAssertion;
import com.braberex.quizzes.impl.ui.QuizzesContext;
import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.std.Array;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.system.TypeTools;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.component.List;

public class AuthoringFieldSummaryComponent extends FlowPanel
{
    /**
     * Keys translated through QuizzesContext.t for the header, row titles and the unit labels
     * appended to parameter values.
     */
    public static final String QUIZZES_STUDIO_SUMMARY_TITLE = "quizzes_studio_summary_title";
    public static final String QUIZZES_STUDIO_SUMMARY_INPUT_METHOD_TITLE = "quizzes_studio_summary_input_method_title";
    public static final String QUIZZES_STUDIO_SUMMARY_ALLOWED_INPUT_TITLE = "quizzes_studio_summary_allowed_input_title";
    public static final String QUIZZES_STUDIO_SUMMARY_COMPARISON_TITLE = "quizzes_studio_summary_comparison_title";
    public static final String QUIZZES_STUDIO_SUMMARY_PROPERTIES_TITLE = "quizzes_studio_summary_properties_title";
    public static final String QUIZZES_STUDIO_SUMMARY_VARIABLES_TITLE = "quizzes_studio_summary_variables_title";
    public static final String QUIZZES_STUDIO_SUMMARY_FROM_PRECISION_LABEL = "quizzes_studio_summary_from_precision_label";
    public static final String QUIZZES_STUDIO_SUMMARY_UP_TO_PRECISION_LABEL = "quizzes_studio_summary_up_to_precision_label";
    public static final String QUIZZES_STUDIO_SUMMARY_SIGNIFICANT_FIGURES_LABEL = "quizzes_studio_summary_significant_figures_label";
    public static final String QUIZZES_STUDIO_SUMMARY_DECIMAL_PLACES_LABEL = "quizzes_studio_summary_decimal_places_label";
    public static final String QUIZZES_STUDIO_SUMMARY_PERCENT_ERROR_LABEL = "quizzes_studio_summary_percent_error_label";
    public static final String QUIZZES_STUDIO_SUMMARY_ABSOLUTE_ERROR_LABEL = "quizzes_studio_summary_absolute_error_label";
    public static final String QUIZZES_STUDIO_SUMMARY_INLINE_HAND_LABEL = "quizzes_studio_summary_inline_hand_label";
    public static final String QUIZZES_STUDIO_SUMMARY_PRECISION_LABEL = "quizzes_studio_summary_precision_label";
    public static final String QUIZZES_STUDIO_SUMMARY_HAS_ALGORITHM_LABEL = "quizzes_studio_summary_has_algorithm_label";
    public static final String QUIZZES_STUDIO_SUMMARY_INPUT_METHOD_ID = "inputMethod";
    public static final String QUIZZES_STUDIO_SUMMARY_ALLOWED_INPUT_ID = "allowedInput";
    public static final String QUIZZES_STUDIO_SUMMARY_COMPARISON_ID = "comparison";
    public static final String QUIZZES_STUDIO_SUMMARY_PROPERTIES_ID = "properties";
    public static final String QUIZZES_STUDIO_SUMMARY_VARIABLES_ID = "variables";
    public static final String CLASS_AUTHORING_FIELD_SUMMARY = "authoringFieldSummary";
    
    /**
     * Header label, translated once when the component is built.
     */
    private Label label;
    /**
     * Holds one row per summary line; clearSummaryFields empties it before each rebuild.
     */
    private List summaryFields;
    
    public AuthoringFieldSummaryComponent() 
    {
        super(2);
        addClass("panelCard").addClass(CLASS_AUTHORING_FIELD_SUMMARY);
        getStyle().setWidth(-2);
        getStyle().setMargin(24, 0, 0, 0);
        // The header and the list are added in this order, so the title always sits above the
        // rows.
        this.label = Label.newHeaderWithText(QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_TITLE));
        this.summaryFields = new List();
        this.addComponent(this.label);
        this.addComponent(this.summaryFields);
    }
    
    public void addInputMethodSummaryField(String text)
    {
        this.addSummaryField(QUIZZES_STUDIO_SUMMARY_INPUT_METHOD_ID, QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_INPUT_METHOD_TITLE), text);
    }

    public void addSyntaxSummaryField(String text)
    {
        this.addSummaryField(QUIZZES_STUDIO_SUMMARY_ALLOWED_INPUT_ID, QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_ALLOWED_INPUT_TITLE), text);
    }
    
    public void addComparisonSummaryField(String text)
    {
        this.addSummaryField(QUIZZES_STUDIO_SUMMARY_COMPARISON_ID, QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_COMPARISON_TITLE), text);
    }
    
    public void addPropertiesSummaryField(String text)
    {
        this.addSummaryField(QUIZZES_STUDIO_SUMMARY_PROPERTIES_ID, QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_PROPERTIES_TITLE), text);
    }
    
    public void addAlgorithmSummaryField(String text)
    {
        this.addSummaryField(QUIZZES_STUDIO_SUMMARY_VARIABLES_ID, QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_VARIABLES_TITLE), text);
    }
    
    /**
     * Each row pairs a title label, with a colon appended, and a plain value label; the fixed 120
     * width on the title lets the values of successive rows line up.
     */
    protected void addSummaryField(String id, String title, String text)
    {
        Label l1 = Label.newImportantWithText(title + ":");
        l1.getStyle().setWidth(120);
        Label l2 = Label.newWithText(text);
        FlowPanel panel = summaryFields.addCustomItem(l1, l2, null, 0);
        panel.getStyle().setVerticalAlignment(0);
        panel.getComponents().$(0).getStyle().setHorizontalAlignment(2);
        panel.changeStyle();
    }

    public void clearSummaryFields()
    {
        summaryFields.removeAllComponents();
    }

    public void updateSummary(QuizzesStudioContext quizzesStudioContext)
    {
        // Clearing and hiding first means a field with only default settings ends with an empty,
        // hidden card instead of rows left from an earlier call.
        this.clearSummaryFields();
        this.setVisible(false);

        String syntaxText = null;
        String comparisonText = null;
        String algorithmText = null;
        Array<String> propertiesTexts = new Array<String>();

        boolean algorithm = false;
        boolean syntax = false;
        boolean comparison = false;
        boolean properties = false;

        // The cast assumes the context's question is a QuestionInternal; its impl supplies the
        // options and the CAS session read below.
        QuestionImpl quiz = ((QuestionInternal)quizzesStudioContext.getQuestion()).getImpl();
        Slot slot = quizzesStudioContext.getSlot();
        AuthorAnswer answer = quizzesStudioContext.getAuthorAnswer();

        // Syntax assertion (if not MATH).
        if (slot.getSyntax().getName() != SyntaxName.MATH)
        {
            // Math syntax counts as the default and is not listed; every other syntax is
            // summarized within 80 characters.
            syntax = true;
            syntaxText = getAssertionString((SyntaxAssertion)slot.getSyntax(), quiz, 80);
        }
        
        // Comparison assertion (if not MATHEMATICALLY_EQUAL).
        if (answer.getComparison().getName() != ComparisonName.MATHEMATICALLY_EQUAL)
        {
            // Mathematical equality counts as the default comparison; any other comparison gets a
            // row.
            comparison = true;
            comparisonText = getAssertionString((ComparisonAssertion)answer.getComparison(), quiz, 80);
        }
        
        // Validation assertions.
        if (answer.getValidations().length > 0) {
            // Each validation becomes one entry, kept in the order the answer returns them and
            // joined later by buildProperties.
            properties = true;
            for (Validation a : answer.getValidations())
                propertiesTexts.push(getAssertionString((ValidationAssertion)a, quiz, 80));
        }

        // Algorithm (if not empty).
        if (quiz.braberexCasSession != null && quiz.braberexCasSession.length() > 0)
        {
            // The session string must be non-null and non-empty. Precision is appended only when
            // it differs from the default: with precision "6" the text becomes the has-algorithm
            // label, ", ", the precision label, ": 6".
            algorithm = true;
            algorithmText = QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_HAS_ALGORITHM_LABEL);
            if (!quiz.getOption("precision").equals(quiz.defaultOption("precision")))
            {
                algorithmText += ", ";
                algorithmText += QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_PRECISION_LABEL);
                algorithmText += ": ";
                algorithmText += quiz.getOption("precision");
            }
        }

        // Rows are always added in the same order: allowed input, comparison, properties,
        // variables.
        if (syntax || comparison || properties || algorithm)
        {
            this.setVisible(true);
            if (syntax)
                addSyntaxSummaryField(syntaxText);
            if (comparison)
                addComparisonSummaryField(comparisonText);
            if (properties)
                addPropertiesSummaryField(buildProperties(propertiesTexts));
            if (algorithm)
                addAlgorithmSummaryField(algorithmText);
        }
    }

    /**
     * Parameters are read in one pass. A "true" value adds its translated name, and "false" or
     * default values are skipped. min and max add a from/up-to phrase. The three tolerance values
     * are held back for getToleranceText, and other values are shortened and listed.
     */
    private String getAssertionString(Assertion assertion, QuestionImpl impl, int maxLength)
    {
        String result = "";
        String name = QuizzesContext.getInstance().t(assertion.name);
        String params;
        int numberParams = 0;
        String tolerance = null;
        String toleranceDigits = null;
        String relativeTolerance = null;
        StringBuf sb = new StringBuf();
        // The guard lets an assertion with null parameters yield just its name.
        for (int j = 0; assertion.parameters != null && j < assertion.parameters.length(); j++)
        {
            AssertionParam param = assertion.parameters.$(j);
            // An ordermatters value other than "true" is shown as the translated "comparesets"; a
            // "true" value falls through to the generic true branch and shows its own translated
            // name.
            if (param.name.equals("ordermatters") && !param.content.equals("true"))
            {
                // The post-increment writes a separator before every counted item except the
                // first, so items read "a, b, c".
                if (numberParams++ > 0)
                    sb.add(", ");
                sb.add(QuizzesContext.getInstance().t("comparesets"));
            }
            else if (param.name.equals("repetitionmatters"))
            {
            }
            else if (param.name.equals("tolerance"))
            {
                tolerance = param.content;
            }
            else if (param.name.equals("tolerance_digits"))
            {
                toleranceDigits = param.content;
            }
            else if (param.name.equals("relative_tolerance"))
            {
                relativeTolerance = param.content;
            }
            else if (param.content.equals("true"))
            {
                if (numberParams++ > 0)
                    sb.add(", ");
                sb.add(QuizzesContext.getInstance().t(param.name));
            }
            else if (param.content.equals("false") || param.content.equals(Assertion.getParameterDefaultValue(assertion.name, param.name)))
            {
            }
            else if (param.name.equals("min"))
            {
                // min and max are appended without a separator and are not counted. Outside
                // check_precision they are therefore kept only when some counted parameter exists;
                // otherwise the name is shown alone.
                sb.add(" " + QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_FROM_PRECISION_LABEL) + " " + param.content);
            }
            else if (param.name.equals("max"))
            {
                sb.add(" " + QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_UP_TO_PRECISION_LABEL) + " " + param.content);
            }
            else
            {
                if (numberParams++ > 0)
                    sb.add(", ");
                // Each free-form value is capped at a third of the overall limit: round(80 / 3.0)
                // = 27 characters.
                sb.add(shortenText(param.content, (int)Math.round(maxLength/3.0)));
            }
        }
        params = sb.toString();

        if (assertion.isEquivalence())
        {
            // Tolerance text goes in front of the other parameters and counts as one item. For
            // example, "0.01" plus the absolute-error label followed by parameter "x" gives that
            // tolerance text, ", ", then "x".
            String toleranceText = getToleranceText(impl, tolerance, toleranceDigits, relativeTolerance);
            if (!toleranceText.equals(""))
            {
                if (numberParams++ > 0)
                    toleranceText += ", ";
                params = toleranceText + params;
            }
        }

        if (assertion.name.equals("check_precision"))
        {
            // check_precision skips brackets and shortening; the name is followed directly by the
            // min/max phrase and a significant-figures or decimal-places label chosen by its
            // relative parameter.
            if (assertion.getParam("relative").equals("true"))
                result = name + params + " " + QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_SIGNIFICANT_FIGURES_LABEL);
            else
                result = name + params + " " + QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_DECIMAL_PLACES_LABEL);
        }
        else if (numberParams > 0)
        {
            // Characters left for the parameters after the name and the brackets.
            maxLength = maxLength - name.length() - 3;
            // With an 80 limit and a 10-character name, the parameters get 80 - 10 - 3 = 67
            // characters.
            String paramsShortened = shortenText(params, maxLength);
            result = name + " (" + paramsShortened + ")";
        }
        else
        {
            result = name;
        }
        return result;
    }

    /**
     * Keeps the result within maxLength by cutting to maxLength - 3 characters and adding "...".
     * For example, "abcd, efghij" with limit 8 is cut to "abcd,", the trailing comma is removed,
     * and the result is "abcd...".
     */
    private String shortenText(String text, int maxLength)
    {
        if (text.length() > maxLength)
        {
            // The loop below strips trailing spaces (32), commas (44) and periods (46) one at a
            // time, so the ellipsis never follows punctuation.
            String truncatedText = Std.substr(text, 0, maxLength-3);
            // Remove trailing spaces, commas and periods.
            for (int j = truncatedText.length()-1, c = Std.charCodeAt(truncatedText, j); 
                    c == 32 || c == 44 || c == 46;
                    j--, c = Std.charCodeAt(truncatedText, j))
                truncatedText = Std.substr(truncatedText, 0, j);
            text = truncatedText + "...";
        }
        return text;
    }

    /**
     * Null arguments fall back to the question's options. A non-default tolerance_digits wins and
     * is shown as significant figures or decimal places. If relative tolerance and tolerance are
     * both at their defaults, the result is empty. Otherwise the text is a percentage or an
     * absolute error.
     */
    private String getToleranceText(QuestionImpl impl, String toleranceParam, String toleranceDigitsParam, String relativeToleranceParam)
    {
        String tolerance = toleranceParam;
        String relativeTolerance = relativeToleranceParam;
        String toleranceDigits = toleranceDigitsParam;
        if (tolerance == null)
            tolerance = impl.getOption("tolerance");
        if (relativeTolerance == null)
            relativeTolerance = impl.getOption("relative_tolerance");
        if (toleranceDigits == null)
            toleranceDigits = impl.getOption("tolerance_digits");
        String result = "";
        if (!toleranceDigits.equals(impl.defaultOption("tolerance_digits")))
        {
            if (relativeTolerance.equals("true"))
                result = toleranceDigits + " " + QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_SIGNIFICANT_FIGURES_LABEL);
            else
                result = toleranceDigits + " " + QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_DECIMAL_PLACES_LABEL);
        }
        else if (relativeTolerance.equals(impl.defaultOption("relative_tolerance")) && tolerance.equals(impl.defaultOption("tolerance")))
            result = "";
        else
        {
            // A relative tolerance is shown as a percentage, so "0.05" gives "5" followed by the
            // percent label with no space; an absolute tolerance keeps its text and a space before
            // its label.
            if (relativeTolerance.equals("true"))
                result = TypeTools.floatToString(Std.parseFloat(tolerance) * 100) + QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_PERCENT_ERROR_LABEL);
            else
                result = tolerance + " " + QuizzesContext.getInstance().t(QUIZZES_STUDIO_SUMMARY_ABSOLUTE_ERROR_LABEL);
        }
        return result;
    }

    /**
     * Joins the entries with ", "; updateSummary calls it only when at least one validation
     * exists.
     */
    private String buildProperties(Array<String> properties)
    {
        StringBuf b = new StringBuf();
        for (int i=0; i<properties.length(); i++)
        {
            if (i>0)
                b.add(", ");
            b.add(properties.$(i));
        }
        return b.toString();
    }
}
