/*
 * Wraps a single inner component and counts that component and its descendants as children of the
 * wrapper.
 */
package com.braberex.util.ui.component;

public class ShadowComponent extends Component {
	
	public static final String CLASS_SHADOW_COMPONENT = "shadowComponent";
	
	protected Component innerComponent;

	public ShadowComponent(Component component){
		this.addClass(CLASS_SHADOW_COMPONENT);
		innerComponent = component;
	}

	public Component getInnerComponent() {
		return innerComponent;
		
	}
	
	public void setInnerComponent(Component component) {
		innerComponent = component;
		changeState();
	}
	
	@Override
	public boolean isChild(Component component) {
		return innerComponent == component ||
			innerComponent.isChild(component);
	}
	
}
