/*
 * Wraps a graph editor as an input field whose value is a geometry file in JSON form. The
 * GraphInterface arrives later through setGraph, so until then the component keeps its value and
 * any toolbar definition itself, and pushes both into the graph when it is attached. Once
 * attached, it listens to the graph display and copies the display's geometry file into its value
 * on every content change, then fires the change action. setValue goes the other way: it
 * normalizes the text and loads it into the display.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.graph.GraphInterface;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.std.Hash;
import com.braberex.util.geometry.GeometryFile;
import com.braberex.util.graphics.DisplayListener;
import com.braberex.util.json.JSon;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.Field;
import com.braberex.util.ui.component.InputComponent;
import com.braberex.util.ui.controller.ToolbarDefinition;

public class GraphInputComponent extends InputComponent implements Field, DisplayListener {

    private static final String CLASS_GRAPH_COMPONENT = "graphComponent";

    public static final String PARAM_TOOLBAR_DEFINITION= "toolbarDefinition";
    public static final String PARAM_VIEW_ONLY="viewOnly";
    public static final String PARAM_AWAKE_MODE="awakeMode";
    public static final String PARAM_FROZEN_MODE = "frozenMode";
    public static final String PARAM_ALLOW_ANIMATIONS = "allowAnimations";
    public static final String PARAM_DEFAULT_DISPLAY_SETTINGS = "defaultDisplaySettings";

    /**
     * Computed once when the class loads. isEmpty and setValue compare against this exact string,
     * so any other encoding of an empty construction counts as non-empty.
     */
    public static final String EMPTY_GEOMETRY_FILE = GeometryFile.newGeometryFile().toJSON();

    private GraphInterface graph;
    private Action changeAction;

    private Hash<String> parameters;

    private String value;

    /**
     * Holds a toolbar requested before a graph existed. setGraph applies it and then clears it.
     */
    private ToolbarDefinition pendingToolbar;
    
    public GraphInputComponent(Hash<String> parameters) {
        this.addClass(CLASS_GRAPH_COMPONENT);
        // The caller's map is stored as is, so the default display entry added below also appears
        // in the map that was passed in.
        this.parameters = parameters;
        value = EMPTY_GEOMETRY_FILE;
        if (this.parameters == null) {
            this.parameters = new Hash<String>();
        }
        // Put the default parameter for the displayElements
        if (!this.parameters.exists(PARAM_DEFAULT_DISPLAY_SETTINGS)) {
            // Added only when the caller did not supply its own display settings. It is stored as
            // a JSON string, because the parameter map holds only strings.
            Hash<String> displayElements = new Hash<String>();
            displayElements.set("displayElementsName", "always");
            displayElements.set("displayElementsValue", "focus");
            this.parameters.set(PARAM_DEFAULT_DISPLAY_SETTINGS, JSon.encode(displayElements));
        }
    }

    public Hash<String> getParameters() {
        return this.parameters;
    }

    public GraphInterface getGraph() {
        return graph;
    }

    public void updateGraphToolbar(ToolbarDefinition definition) {
        if (graph != null) {
            graph.getGraphModel().updateGraphToolbar(definition);
        } else {
            this.pendingToolbar = definition;
        }
    }
    
    /**
     * Registers as a display listener first, then loads the value held so far (the empty file
     * unless setValue ran earlier), then applies and clears any pending toolbar. A loading failure
     * propagates as the Error thrown by setGraphValue.
     */
    public void setGraph(GraphInterface graph) {
        this.graph = graph;
        this.graph.getGraphModel().getDisplay().addDisplayListener(this);
        setGraphValue(value);
        if (pendingToolbar != null) {
            this.graph.getGraphModel().updateGraphToolbar(pendingToolbar);
            pendingToolbar = null;
        }
        componentSet();
    }

    @Override
    public String getValue() {
        return value;
    }
    
    @Override
    public void setValue(String value) {
        // Example: null, empty text, or content that MathContent does not classify as a
        // construction all become EMPTY_GEOMETRY_FILE, so value is never null.
        if (value == null || value.equals("") || !MathContent.getMathType(value).equals("construction")) {
            value = EMPTY_GEOMETRY_FILE;
        }
        // An unchanged value neither reloads the graph nor fires the change action. A changed
        // value fires the action even when code sets it rather than the user.
        if (!this.value.equals(value)) {
            this.value = value;
            if (graph != null) setGraphValue(value);
            if (changeAction != null) performAction(changeAction);
        }
    }

    public boolean isEmpty() {
        return value.equals(EMPTY_GEOMETRY_FILE);
    }

    @Override
    public Component getComponent() {
        return this;
    }

    public void setChangeAction(Action changeAction) {
        this.changeAction = changeAction;
    }

    @Override
    public Component requestFocus() {
        if (graph != null) {
            graph.getGraphModel().getGraphComponent().requestFocus();
        }
        return this;
    }

    @Override
    public void elementSelected() {
        // Do nothing
    }

    @Override
    public void elementUnselected() {
        // Do nothing
    }

    @Override
    public void updatePaths() {
        // Do nothing
    }

    @Override
    public void displayResized() {
        // Do nothing
    }

    @Override
    public void contentChanged() {
        // This listener is registered with the display in setGraph, after graph is assigned. If
        // reading the geometry file throws, the old value stays and no action fires.
        boolean changed = true;
        try {
            String geometryFile = graph.getGraphModel().getDisplay().getGeometryFile();
            value = geometryFile;
        } catch(Throwable t) {
            // The geometry file is not correct, so don't propagate!
            changed = false;
        }
        // Unlike setValue, this makes no comparison with the previous value, so every successful
        // read fires the action.
        if (changed && changeAction != null) performAction(changeAction);
    }

    @Override
    public void undoredoQueueChanged(boolean canUndo, boolean canRedo) {
        // Do nothing
    }
    
    @Override
    public void disposed() {
        // do nothing if the editor was disposed
    }

    @Override
    public void cursorRequested(String name) {
        // Do nothing
    }

    @Override
    public void animationStarted() {
        // Do nothing
    }

    @Override
    public void animationEnded() {
        // Do nothing
    }

    @Override
    public void repaint() {
        // Do nothing
    }

    /**
     * Any failure, including unchecked exceptions, is rethrown as an Error whose message contains
     * the full geometry text.
     */
    private void setGraphValue(String value) {
        try {
            graph.getGraphModel().getDisplay().loadGeometryFile(value);
        }
        catch (Throwable t) {
            throw new Error("Error loading the geometry file " + value + ". \n Error description: " + t.toString());
        }
    }

    /**
     * Without an attached graph the call does nothing. Unlike the toolbar, the read-only request
     * is not kept for setGraph.
     */
    public void setReadOnly(boolean readOnly) {
        if (graph != null) {
            if (readOnly) {
                graph.getGraphModel().enterViewOnly(true);
            } else {
                graph.getGraphModel().exitViewOnly();
            }
        }

    }
}
