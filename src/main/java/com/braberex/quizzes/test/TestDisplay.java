/*
 * Acts as the geometry display, validation plotter and correct-answer plotter in tests, without
 * drawing anything. It keeps a geometry file as a JSON string. loadGeometryFile replaces that
 * string and notifies the display listeners. getElementSummary and getElementsToGrade parse the
 * string on every call to answer element queries. Graph options come from public fields with
 * defaults and are turned into an option dictionary on request. Pointer, action, undo, focus and
 * tolerance calls are accepted and ignored.
 */
package com.braberex.quizzes.test;

import com.braberex.kernel.plotter.QuizzesCorrectAnswerPlotter;
import com.braberex.kernel.plotter.QuizzesValidationPlotter;
import com.braberex.quizzes.impl.ui.component.GraphInputComponent;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.util.geometry.GeometryElement;
import com.braberex.util.geometry.GeometryElementSummary;
import com.braberex.util.geometry.GeometryFile;
import com.braberex.util.graphics.ClientGraphicsContext2D;
import com.braberex.util.graphics.Color;
import com.braberex.util.graphics.Display;
import com.braberex.util.graphics.DisplayListener;

import java.util.Iterator;

public class TestDisplay implements Display, QuizzesValidationPlotter, QuizzesCorrectAnswerPlotter {

	private String geometryFile = GraphInputComponent.EMPTY_GEOMETRY_FILE;
	private Array<DisplayListener> listeners;

	public TestDisplay() {
		geometryFile = GraphInputComponent.EMPTY_GEOMETRY_FILE;
		// Creates the first, empty listener list, so addDisplayListener can push right away.
		this.removeDisplayListeners();
	}

	public void update(ClientGraphicsContext2D g, int width, int height, int[] dirty) {
	}
	public void animateFrame(int time) {
	}
	public void invalidate() {
	}
	/**
	 * Default option values read by getOptionDictionary. Colors are packed RGB integers that are
	 * turned into CSS hex strings there.
	 */
	public int primaryColor = 0xc6c6c6;
	public int secondaryColor = 0xe2e2e2;
	public int axisColor = 0x717171;
	public int backgroundColor = 0xffffff;
	public boolean magneticGrid = true;
	public boolean external = true;
	public boolean grid = true;
	public boolean gridX = true;
	public boolean gridY = true;
	public int subdivisionsX = 2;
	public int subdivisionsY = 2;
	public boolean autoGridStepX = true;
	public boolean autoGridStepY = true;
	public double gridStepX = 1;
	public double gridStepY = 1;
	public boolean axisX = true;
	public boolean axisY = true;
	public String horizontalAxisValues = "below";
	public String verticalAxisValues = "left";
	public double centerX = 0;
	public double centerY = 0;
	public String width = "21.0";
	public String height = "21.0";
	public boolean autoAxisStepX = true;
	public boolean autoAxisStepY = true;
	public double axisStepX = 2;
	public double axisStepY = 2;
	public String axisLabelX = "";
	public String axisLabelY = "";
	public boolean statsAxis = false;
	public boolean horizontalOrientation = false;
	public double aspectRatio = 1.0;
	public String id = "";

	/**
	 * Builds a new dictionary on every call from the current field values, so a changed field
	 * shows up in the next call. A step set to auto is written as the string auto; otherwise the
	 * number is boxed. For example, autoAxisStepX false with axisStepX 2 gives 2.0 for
	 * horizontal_axis_step.
	 */
	public Hash<Object> getOptionDictionary() {
		Hash<Object> options = new Hash<Object>();
		options.set("id", id);
		options.set("aspect_ratio", aspectRatio);
		// The center is passed as a two-element array with x first.
		options.set("center", new double[]{centerX, centerY});
		options.set("background_color", Color.fromInt(backgroundColor).toCSSHex());
		options.set("axis_color", Color.fromInt(axisColor).toCSSHex());
		options.set("grid_primary_color", Color.fromInt(primaryColor).toCSSHex());
		options.set("grid_secondary_color", Color.fromInt(secondaryColor).toCSSHex());
		options.set("grid_secondary_color", Color.fromInt(secondaryColor).toCSSHex());
		options.set("axis_x", axisX);
		options.set("horizontal_axis_label", axisLabelX);
		options.set("horizontal_axis_values_position", horizontalAxisValues);
		options.set("horizontal_axis_step", autoAxisStepX ? "auto" : Double.valueOf(axisStepX));
		options.set("grid_x", gridX);
		options.set("horizontal_grid_step", autoGridStepX ? "auto" : Double.valueOf(gridStepX));
		options.set("grid_subdivisions_x", subdivisionsX);
		options.set("axis_y", axisY);
		options.set("vertical_axis_label", axisLabelY);
		options.set("vertical_axis_values_position", verticalAxisValues);
		options.set("vertical_axis_step", autoAxisStepY ? "auto" : Double.valueOf(axisStepY));
		options.set("grid_y", gridY);
		options.set("vertical_grid_step", autoGridStepY ? "auto" : Double.valueOf(gridStepY));
		options.set("grid_subdivisions_y", subdivisionsY);
		options.set("stats_axis", statsAxis);
		options.set("horizontal_orientation", horizontalOrientation);
		options.set("width", width);
		options.set("height", height);
		options.set("external", external);
		return options;
	}

	/**
	 * Options set from outside are dropped, so getOptionDictionary keeps returning the field
	 * values.
	 */
	public void setOptionDictionary(Hash<Object> options) throws Exception {}
	public void setOption(String name, Object value) throws Exception {}
	public boolean isEmpty() {
		return false;
	}
	public void pointerDown() throws Exception {}
	public void pointerUp() throws Exception {}
	public void pointerMove(double x, double y) throws Exception {}
	public void strokesDrawn(Array<Array<double[]>> drawnLines) throws Exception {}
	public void pointerDrag() throws Exception {}
	public void pointerEnter() throws Exception {}
	public void pointerLeave() throws Exception {}
	public void setActionParameter(String name, Object value) throws Exception {}
	public void setActionParameters(Hash<Object> parameters) throws Exception {}
	public void useCurrentActionParameters() throws Exception {}
	public void startAction(String action) throws Exception {}
	public void cancelAction() throws Exception {}
	public void addDisplayListener(DisplayListener listener) {
		listeners.push(listener);
	}
	/**
	 * Replaces the list instead of clearing it; the constructor relies on this to create the first
	 * list.
	 */
	public void removeDisplayListeners() {
		listeners = new Array<DisplayListener>();
	}
	public void undoAction() throws Exception {}
	public void redoAction() throws Exception {}
	public boolean canRedo() {
		return false;
	}
	public boolean canUndo() {
		return false;
	}
	public void freeze() {}
	public void unfreeze() throws Exception {}
	public void setCursor(String cursor) {}
	public String getId() {
        return null;
    }
	public void setId(String id) {}
	public String getGeometryFile() throws Exception {
		return geometryFile;
	}
	/**
	 * Does nothing when no file is stored or the new file equals the stored string. Otherwise it
	 * stores the file parsed and re-serialized, so later comparisons and reads see the normalized
	 * JSON rather than the text passed in. Then it tells each listener that the content changed.
	 */
	public void loadGeometryFile(String file) throws Exception {
		if (geometryFile != null && !geometryFile.equals(file)) {
			geometryFile = GeometryFile.readJSON(file).toJSON();
			if (listeners != null) {
				Iterator<DisplayListener> it = listeners.iterator();
				while (it.hasNext()) {
					DisplayListener listener = it.next();
					listener.contentChanged();
				}
			}
		}
	}
	public void dispose() {}

	/**
	 * Parses the stored file on each call and returns the first element whose id matches, labelled
	 * with its id in MathML. For an element with id A, the label is <math><mi>A</mi></math>.
	 * Returns null when no element matches.
	 */
	public GeometryElementSummary getElementSummary(String id) {
		GeometryFile file = GeometryFile.readJSON(geometryFile);
		for (int i = 0; i < file.getElementsLength(); i++) {
			GeometryElement element = file.getElement(i);
			if (element.getId().equals(id)) {
				return GeometryElementSummary.fromGeometryElement(element, "<math><mi>" + element.getId() + "</mi></math>");
			}
		}
		return null;
	}

	public void setElementTolerance(String elementId, double tolerance) {}
	public void setElementTolerances(double tolerance) {}
	public void focusElement(String elementId) {}
	public void unfocusElement(String elementId) {}
	/**
	 * Returns the id of every element in file order, whatever the three flags say. A file with no
	 * elements gives an empty array.
	 */
	public Array<String> getElementsToGrade(boolean checkForm, boolean checkVisual, boolean checkDefaults) {
		Array<String> ids = new Array<String>();
		GeometryFile file = GeometryFile.readJSON(geometryFile);
		for (int i = 0; i < file.getElementsLength(); i++) {
			GeometryElement element = file.getElement(i);
			ids.push(element.getId());
		}
		return ids;
	}
}
