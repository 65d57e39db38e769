// Stand-in for the graph component's model interface (an outside component that is not in this
// repository). Only the members that the project's files call or override.
package com.braberex.graph;

import com.braberex.util.graphics.Display;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.controller.ToolbarDefinition;

public interface GraphModel {
	void updateGraphToolbar(ToolbarDefinition graphToolbar);
	Display getDisplay();
	Component getGraphComponent();
	void insertInto(Object element);
	void setAwakeMode(boolean awakeMode);
	void enterViewOnly(boolean enter);
	void exitViewOnly();
}
