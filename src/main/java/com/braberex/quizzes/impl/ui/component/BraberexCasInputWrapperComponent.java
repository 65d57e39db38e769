package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.util.lang.WordsTranslatorContainer;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.Button;
import com.braberex.util.ui.component.Dropdown;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.HyperlinkButton;
import com.braberex.util.ui.component.Label;

/**
 * Studio panel offering CalcMe conversion, the legacy CAS session editor with its algorithm
 * language, and output-variable options.
 */
public class BraberexCasInputWrapperComponent extends FlowPanel {

    private static String CLASS_BRABEREX_CAS_COMPONENT = "braberexCasComponent";
    private static String BRABEREX_CAS_OPEN_BRABEREX_CAS_LABEL = "clicktoruncalculator";
    private static String BRABEREX_CAS_ALGORITHM_LANGUAGE_LABEL = "quizzes_studio_variables_options_cas_algorithm_language_label";
    private static String BRABEREX_CAS_CONVERT_TO_CALCME_BUTTON_LABEL = "quizzes_studio_variables_options_cas_algorithm_convert_to_calcme_button_label";
    private static String BRABEREX_CAS_CONVERT_TO_CALCME_DESCRIPTION_LABEL = "quizzes_studio_variables_options_cas_algorithm_convert_to_calcme_description_label";
    private static String BRABEREX_CAS_CONVERT_TO_ALGORITHM_BUTTON_LABEL = "quizzes_studio_variables_options_cas_algorithm_convert_to_algorithm_description_label";
    private static String BRABEREX_CAS_USE_BRABEREX_CAS_LABEL = "showcas";
    private static String BRABEREX_CAS_USE_CALCME_LABEL = "showcalcme";
    private static String BRABEREX_CAS_USE_CALCME_LEARN_MORE = "learnmore";

    private static String ID_BRABEREX_CAS_INPUT_COMPONENT = "braberexCasInputComponent";

    private Label casLabel;
    private Label calcLabel;
    private Label convertLabel;
    private Label braberexCasLabel;
    private Button convertButton;
    private Button convertAsAlgorithmButton;
    private Dropdown algorithmLanguageDropdown;
    private BraberexCasInputComponent braberexCas;
    private OutputVariableOptionsComponent outputOptions;

    private QuizzesStudioController controller;

    public BraberexCasInputWrapperComponent(QuizzesStudioController controller) {
        super(2);
        addClass(CLASS_BRABEREX_CAS_COMPONENT).addClass("quizzesFullSizePanel");

        this.controller = controller;

        // Create calcme label.
        calcLabel = Label.newImportantWithText(this.controller.t(BRABEREX_CAS_USE_CALCME_LABEL));

        // Convert to calcme section.
        FlowPanel convertContainer = new FlowPanel(2);
        convertContainer.addClass("panelCard");

        // Convert to calcme text description.
        convertLabel = Label.newWithText(controller.t(BRABEREX_CAS_CONVERT_TO_CALCME_DESCRIPTION_LABEL));
        // Convert to calcme button.
        convertButton = Button.newWithText(controller.t(BRABEREX_CAS_CONVERT_TO_CALCME_BUTTON_LABEL), new Action("convertAlgorithm", null), this.controller);
        convertButton.addClass("quizzesButton");
        convertButton.addClass("buttonContained");
        convertButton.getStyle().setMargin(0, 16, 0, 0);

        // Convert as an algorithm button.
        convertAsAlgorithmButton = Button.newWithText(controller.t(BRABEREX_CAS_CONVERT_TO_ALGORITHM_BUTTON_LABEL), new Action("convertAsAlgorithm", null), this.controller);
        convertAsAlgorithmButton.addClass("quizzesButton");
        convertAsAlgorithmButton.addClass("buttonContained");
        convertAsAlgorithmButton.getStyle().setMargin(0, 16, 0, 0);
        
        // Learn more link.
        HyperlinkButton learnMore = HyperlinkButton.newWithText(controller.t(BRABEREX_CAS_USE_CALCME_LEARN_MORE), "https://docs.braberex.com/" + controller.getLanguage() + "/quizzes/calcme_integration", new Action("learnMore", null), controller);
        learnMore.addClass("quizzesButton");

        // Create container for buttons.
        FlowPanel buttonContainer = new FlowPanel(0);
        buttonContainer.getStyle().setVerticalAlignment(1).setMargin(16, 0, 0, 0);
        buttonContainer.addComponent(convertButton);
        buttonContainer.addComponent(convertAsAlgorithmButton);
        buttonContainer.addComponent(learnMore);

        // Add description and buttons to container.
        convertContainer.addComponent(convertLabel);
        convertContainer.addComponent(buttonContainer);

        // Create BRABEREX CAS labels.
        casLabel = Label.newImportantWithText(this.controller.t(BRABEREX_CAS_USE_BRABEREX_CAS_LABEL));
        braberexCasLabel = Label.newWithText(controller.t(BRABEREX_CAS_OPEN_BRABEREX_CAS_LABEL));

        // Create language selector for CAS.
        algorithmLanguageDropdown = new Dropdown();
        algorithmLanguageDropdown.getStyle().setWidth(-1).setMargin(16, 0, 16, 0);
        algorithmLanguageDropdown.setTitle(controller.t(BRABEREX_CAS_ALGORITHM_LANGUAGE_LABEL));
        Hash<String> langs = getCasLangs();
        // Options follow the Hash's key order, which is not necessarily the order they were
        // inserted in getCasLangs().
        for (Iterator<String> y = langs.keys(); y.hasNext();) {
            String key = y.next();
            // Each option's action carries its language code as the action argument.
            algorithmLanguageDropdown.addOption(key, langs.get(key), new Action("braberexCasLanguageChanged", key));
        }
        // The preselected option always exists in langs, because getCasLang falls back to a
        // supported code.
        algorithmLanguageDropdown.pickValue(getCasLang(this.controller.getLanguage(), langs));
        algorithmLanguageDropdown.setChangeValueAction(new Action("algorithmLanguageChanged", null));
        algorithmLanguageDropdown.addActionListener(controller);

        braberexCas = new BraberexCasInputComponent(controller);
        // Set id because we may have several braberexCas components in the DOM at the same time.
        braberexCas.setId(ID_BRABEREX_CAS_INPUT_COMPONENT);
        // Each value change reaches the controller as "algorithmChanged" through braberexCas's action
        // listeners.
        braberexCas.setChangeAction(new Action("algorithmChanged", null));
        braberexCas.addActionListener(this.controller);

        outputOptions = new OutputVariableOptionsComponent(controller);
        
        // Add BRABEREX CAS tool.
        FlowPanel braberexCasContainer = new FlowPanel(2);
        braberexCasContainer.addClass("panelCard");
        braberexCasContainer.addComponent(braberexCasLabel);
        braberexCasContainer.addComponent(algorithmLanguageDropdown);
        braberexCasContainer.addComponent(braberexCas);
        
        addComponent(calcLabel);
        addComponent(convertContainer);
        addComponent(casLabel);
        addComponent(braberexCasContainer);
        addComponent(outputOptions);
    }

    /**
     * Updates the quiz value with a new session.
     *
     * @param braberexCasSession a new quiz cassession.
     */
    public void setValue(String braberexCasSession) {
        // An unchanged value fires no change action, but the server image update is still
        // requested.
        braberexCas.setValue(braberexCasSession);
        braberexCas.callServiceForImageUpdate();
    }

    /**
     * Updates the output variable options component with the correspondent information
     *
     * @param question Question that owns the output variables.
     * @param variable Slot corresponding to the given output variable.
     */
    public void setCasOutputOptions(QuestionImpl question, Slot variable) {
        outputOptions.setCasOutputOptions(question, variable);
    }

    /**
     * Translates a key string.
     *
     * @param key Key to be translated.
     */
    private String t(String key) {
        return controller.t(key);
    }

    /**
     * Returns a list of languages supported by CAS with locales.
     *
     * @return An object hash with locale strings.
     */
    private Hash<String> getCasLangs() {
        Hash<String> casLangs = new Hash<String>();
        casLangs.set("ca", t("catalan"));
        casLangs.set("en", t("english"));
        casLangs.set("es", t("spanish"));
        casLangs.set("et", t("estonian"));
        casLangs.set("eu", t("basque"));
        casLangs.set("fr", t("french"));
        casLangs.set("de", t("german"));
        casLangs.set("it", t("italian"));
        casLangs.set("nl", t("dutch"));
        casLangs.set("pt", t("portuguese"));
        return casLangs;
    }

    /**
     * Returns the nearest supported CAS language for a given language.
     *
     * @param lang A language in which search the CAS language.
     * @param casLangs A hash with supported CAS langs.
     * @return CAS language.
     */
    private String getCasLang(String lang, Hash<String> casLangs) {
        // Tries the exact normalized code, then its root language (e.g. a regional variant of "fr"
        // gives "fr"). Anything else falls back to "en".
        String normal = WordsTranslatorContainer.normalizeLangString(lang);
        if (casLangs.exists(normal)) {
            return normal;
        }
        if (WordsTranslatorContainer.hasRootLanguage(normal) && casLangs.exists(WordsTranslatorContainer.getRootLanguage(normal))) {
            return WordsTranslatorContainer.getRootLanguage(normal);
        }
        return "en";
    }
}
