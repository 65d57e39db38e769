/*
 * Callback interface for drag-and-drop steps, one method per subtype; drag and drop correspond to
 * the dragDrag and dragDrop subtype strings.
 */
package com.braberex.util.ui.interaction;

public interface DragAndDropListener {
	
	void dragStart(DragAndDropEvent e);
	
	void drag(DragAndDropEvent e);
	
	void dragOver(DragAndDropEvent e);
	
	void dragEnd(DragAndDropEvent e);
	
	void dragEnter(DragAndDropEvent e);
	
	void drop(DragAndDropEvent e);
	
}
