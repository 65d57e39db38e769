package com.braberex.util.graphics;

public interface DisplayListener {
    public void elementSelected();

    public void displayResized();

    public void elementUnselected();

    /**
     * When this event arrives it isn't necessary to paint. Instead, this event changes the path caches.
     */
    public void updatePaths();

    /**
     * Lets the UI enable or disable undo and redo controls.
     */
    public void undoredoQueueChanged(boolean canUndo, boolean canRedo);

    public void disposed();

    public void contentChanged();

    public void cursorRequested(String type);

    public void animationStarted();

    public void animationEnded();

    /**
     * Repaint the actual canvas. This event notifies that the canvas vectorial paths are right and because of that
     * they are ready to repaint. To change the paths to the latest version you have to use updatePaths() method.
     */
    public void repaint();
}
