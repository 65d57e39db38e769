/*
 * Builds the home-view panel where the author customizes the graph toolbar: a tree of toolbar
 * actions placed next to a frozen preview graph. The starting tree comes from two bundled JSON
 * resources read at construction time. updateVisibility later replaces both the tree and the
 * preview toolbar with the definition stored in the current slot's graph-toolbar property. The
 * controller listens to the tree selector's actions.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Hash;
import com.braberex.system.Storage;
import com.braberex.util.json.JSon;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.controller.ToolbarDefinition;

/**
 * FlowPanel for the home view that displays the tree of toolbar actions and the graph editor.
 */
public class CustomizeToolbarComponent extends FlowPanel {

    private final static String CUSTOMIZE_TOOLBAR_LABEL = "quizzes_studio_customize_graph_toolbar_label";
    private static final String CUSTOMIZE_TOOLBAR_HEADER = "quizzes_studio_customize_graph_toolbar_header";
    private static final int CUSTOMIZE_TOOLBAR_HEIGHT = 450;
    private static final String CLASS_CUSTOMIZE_TOOLBAR_COMPONENT = "customizeToolbarComponent";
    private final static String GRAPH_VIEW_ID = "customGraphId";


    /**
     * This is the default definition built from the resources. It seeds the tree selector and is
     * not updated when a slot's definition is applied.
     */
    private ToolbarDefinition toolbarDefinition;

    private Label customizeToolbarHeader;
    private Label customizeToolbarLabel;

    private GraphInputComponent graphView;

    private ToolbarTreeSelector treeSelector;

    // Path of the graphActions config.
    private String QUIZZES_GRAPH_ACTIONS = "graph_actions.json";

    // File path of the default graph tool bar.
    private String QUIZZES_GRAPH_CONFIG = "graph_config.json";

    public CustomizeToolbarComponent(QuizzesStudioController controller) {
        super(2);
        this.addClass("quizzesFullSizePanel").addClass(CLASS_CUSTOMIZE_TOOLBAR_COMPONENT);

        customizeToolbarHeader = Label.newImportantWithText(controller.t(CUSTOMIZE_TOOLBAR_HEADER));
        customizeToolbarHeader.getStyle().setMargin(0, 0, 8, 0);

        customizeToolbarLabel = Label.newWithText(controller.t(CUSTOMIZE_TOOLBAR_LABEL));
        customizeToolbarLabel.getStyle().setMargin(0, 0, 16, 0);

        FlowPanel customizeToolbarGraphInputGroup = new FlowPanel(0);
        customizeToolbarGraphInputGroup.getStyle().setMargin(0, 0, 24, 0).setWidthWithUnit(100, "%");

        // Must run before the tree selector is created, which receives this definition. Both
        // resources are read again each time a panel is built.
        toolbarDefinition =  getToolbarDefinition();

        treeSelector = new ToolbarTreeSelector(controller);
        treeSelector.setDefinition(toolbarDefinition);
        treeSelector.getStyle().setHeight(CUSTOMIZE_TOOLBAR_HEIGHT).setMargin(0,16,0,0);
        treeSelector.addActionListener(controller);

        Hash<String> graphParameters = new Hash<>();
        // The preview graph has no toolbar applied here, so it keeps its default until
        // updateVisibility supplies one.
        graphParameters.set("awakeMode", "true");
        graphParameters.set("frozenMode", "true");
        graphParameters.set("allowAnimations", "true");

        graphView = new GraphInputComponent(graphParameters);
        graphView.setId(GRAPH_VIEW_ID);
        graphView.getStyle().setHeight(CUSTOMIZE_TOOLBAR_HEIGHT);

        this.addComponent(customizeToolbarHeader);
        this.addComponent(customizeToolbarLabel);

        customizeToolbarGraphInputGroup.addComponent(treeSelector);
        customizeToolbarGraphInputGroup.addComponent(graphView);
        this.addComponent(customizeToolbarGraphInputGroup);
    }

    /**
     * Reads the actions file as an array of hashes and the config file as a single hash, then
     * combines them into one definition. The unchecked cast assumes the config's top level is a
     * JSON object.
     */
    private ToolbarDefinition getToolbarDefinition() {
        Storage storageConfig = Storage.newResourceStorage(QUIZZES_GRAPH_CONFIG);
        Storage storageActions = Storage.newResourceStorage(QUIZZES_GRAPH_ACTIONS);
        String jsonActions = storageActions.read();
        Object actions = JSon.decode(jsonActions);
        String jsonConfig = storageConfig.read();
        Object config = JSon.decode(jsonConfig);

        Hash<Object> definition = (Hash<Object>) config;
        return ToolbarDefinition.newToolbarDefinitionFromJson(JSon.getHashArray(actions), definition);
    }

    public void updateVisibility(QuizzesStudioContext context) {
        String serializedDefinition = context.getSlot().getProperty(PropertyName.GRAPH_TOOLBAR);
        ToolbarDefinition definition = ToolbarDefinition.deserialize(serializedDefinition);
        // A property that does not deserialize to a definition leaves both the tree and the
        // preview unchanged, so they keep showing the previous toolbar.
        if (definition != null) {
            treeSelector.updateComponent(definition);
            // If the preview's graph is not attached yet, GraphInputComponent keeps the definition
            // and applies it in setGraph.
            graphView.updateGraphToolbar(definition);
        }
    }
}
