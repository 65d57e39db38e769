/*
 * Builds a panel for customizing a graph toolbar: a title above a row holding a tree selector
 * beside a graph preview. The constructor loads a toolbar definition from two bundled JSON
 * resources and gives it to the tree selector, which sends its action events to the controller.
 * Later definitions arrive through updateGraph, which refreshes only the preview, or through
 * updateVisibility, which also rebuilds the tree.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Hash;
import com.braberex.system.Storage;
import com.braberex.util.json.JSon;
import com.braberex.util.ui.component.ActivityPanel;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.controller.ToolbarDefinition;

public class CustomizeToolbarActivity extends ActivityPanel {

    private static final String CUSTOMIZE_TOOLBAR_LABEL = "quizzes_studio_customize_graph_toolbar_label";
    private static final int CONTENT_MAX_SIZE = 1000;

    private static String CLASS_QUIZZES_STUDIO_CUSTOMIZE_TOOLBAR = "quizzesStudioCustomizeToolbar";

    private Label label;

    private GraphInputComponent graphView;

    private QuizzesStudioController controller;

    private ToolbarDefinition toolbarDefinition;

    private ToolbarTreeSelector treeSelector;

    private static final int COMPONENTS_MAX_SIZE = 450;

    private String QUIZZES_GRAPH_ACTIONS = "graph_actions.json";
    private String QUIZZES_GRAPH_CONFIG = "graph_config.json";
    private static final String GRAPH_VIEW_ID = "customGraphId";
    private static final String GRAPH_OPTIONS_ID = "graphOptions";

    public CustomizeToolbarActivity(QuizzesStudioController controller){
        setId(GRAPH_OPTIONS_ID);
        addClass("panelSolid").addClass(CLASS_QUIZZES_STUDIO_CUSTOMIZE_TOOLBAR);
        getStyle().setWidthWithUnit(100,"%").setHeightWithUnit(100,"%").setHorizontalAlignment(3);

        this.controller = controller;
        // This must run before the tree selector is built, because setDefinition below and
        // updateVisibility both read this field.
        this.toolbarDefinition = getToolbarDefinition();
        FlowPanel title_container = new FlowPanel(2);
        title_container.getStyle().setWidthWithUnit(100,"%").setHeightWithUnit(100,"%").setVerticalAlignment(0);

        this.label = Label.newWithText(controller.t(CUSTOMIZE_TOOLBAR_LABEL));
        label.getStyle().setMargin(0,0,0,24);

        FlowPanel items_container = new FlowPanel(0);
        items_container.addClass("quizzesFullSizePanel");
        items_container.getStyle().setMargin(16,24,0,24).setVerticalAlignment(0);



        // The tree selector sits on the left, capped at COMPONENTS_MAX_SIZE wide. The controller
        // receives its action events, so toolbar edits go through the controller rather than
        // straight to this panel.
        treeSelector = new ToolbarTreeSelector(controller);
        treeSelector.setDefinition(this.toolbarDefinition);
        treeSelector.getStyle().setWidthWithUnit(50,"%").setHeightWithUnit(90,"%")
                .setMaxWidth(COMPONENTS_MAX_SIZE).setMargin(0,27,0,0);
        treeSelector.addActionListener(controller);

        // The graph preview receives these options as string flags; the values are the text
        // "true", not booleans.
        Hash graphParams = new Hash<String>();
        graphParams.set("awakeMode","true");
        graphParams.set("frozenMode","true");
        graphParams.set("allowAnimations","true");
        graphView = new GraphInputComponent(graphParams);
        graphView.setId(GRAPH_VIEW_ID);

        // The preview has a fixed height equal to COMPONENTS_MAX_SIZE, and its width is capped at
        // 800.
        graphView.getStyle().setWidthWithUnit(60,"%").setHeight(COMPONENTS_MAX_SIZE).setMaxWidth(800).setMaxHeight(COMPONENTS_MAX_SIZE);

        items_container.addComponent(treeSelector);
        items_container.addComponent(graphView);

        title_container.addComponent(label);
        title_container.addComponent(items_container);

        addComponent(title_container);
    }


    /**
     * Decodes graph_actions.json as an array of hashes and graph_config.json as a single hash,
     * then combines them into one definition. If the config does not decode to a Hash, the cast
     * throws and construction fails.
     */
    private ToolbarDefinition getToolbarDefinition(){
        Storage graphConf = Storage.newResourceStorage(QUIZZES_GRAPH_CONFIG);
        Storage graphActions = Storage.newResourceStorage(QUIZZES_GRAPH_ACTIONS);
        return ToolbarDefinition.newToolbarDefinitionFromJson(JSon.getHashArray(JSon.decode(graphActions.read())),
                (Hash) JSon.decode(graphConf.read()));
    }

    /**
     * A null definition is ignored. Only the preview toolbar changes; the tree keeps its current
     * state.
     */
    public void updateGraph(ToolbarDefinition toolbarDefinition){
        if(toolbarDefinition!=null){
            graphView.updateGraphToolbar(toolbarDefinition);
        }
    }
    public void updateVisibility(ToolbarDefinition toolbarDefinition){
        if(toolbarDefinition!=null){
            // Resets the tree to the definition loaded at construction before applying the new
            // one, so each update starts from the resource data rather than from earlier updates.
            treeSelector.setDefinition(this.toolbarDefinition);
            treeSelector.updateComponent(toolbarDefinition);
            graphView.updateGraphToolbar(toolbarDefinition);
        }
    }



}
