// Stand-in for the graph component's interface (an outside component that is not in this
// repository). Only the members that the project's files call or override.
package com.braberex.graph;

public interface GraphInterface {
	GraphModel getGraphModel();
}
