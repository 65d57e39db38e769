/*
 * Callback interface that receives ActionEvent objects through a single actionPerformed method.
 */
package com.braberex.util.ui.interaction;

public interface ActionListener {
	
	void actionPerformed(ActionEvent e);
	
}
