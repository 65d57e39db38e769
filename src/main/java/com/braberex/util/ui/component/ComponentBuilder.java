/*
 * Builds an implementation object for a Component under a given parent object.
 */
package com.braberex.util.ui.component;

public interface ComponentBuilder
{
	public Object buildComponent(Component component, Object parent);
	public void setMainComponentBuilder(ComponentBuilder mainComponentBuilder);
}
