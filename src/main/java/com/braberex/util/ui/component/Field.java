package com.braberex.util.ui.component;

/**
 * Base interface for UI elements containing a certain information.
 */
public interface Field {

    /**
     * Returns the value of this Field. Values are represented as Strings and it
     * is up to the user to parse it and convert it into an appropriate type.
     */
    public String getValue();

    /**
     * Sets the value of this Field.
     */
    public void setValue(String value);

    /**
     * Returns the Component this Field represents.
     */
    public Component getComponent();
}
