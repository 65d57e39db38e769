package com.braberex.util.test;

import com.braberex.std.Array;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.ComponentBuilder;
import com.braberex.util.ui.component.ContextPanel;
import com.braberex.util.ui.component.OpenFileDialog;
import com.braberex.util.ui.component.Panel;
import com.braberex.util.ui.interaction.ComponentEvent;
import com.braberex.util.ui.interaction.ComponentListener;
import com.braberex.util.ui.interaction.GenericEvent;

/**
 * The default headless builder and the last link of a builder chain: it builds every component it
 * is given, so it never returns null. Panels get a TestPanel, which builds the children added
 * later; open file dialogs get a TestOpenFileDialog; anything else a plain TestComponent.
 */
public class TestComponentBuilder implements ComponentBuilder
{
	protected ComponentTestSuite testSuite;
	/**
	 * Children are built through mainBuilder, so a chain's first builder sees each child first.
	 */
	protected ComponentBuilder mainBuilder;
	/**
	 * Default component listener added to every built component; it turns focus and blur
	 * requests into focus events and keeps the suite's focused component.
	 */
	protected ComponentListener listener;

	public TestComponentBuilder( ComponentTestSuite testSuite )
	{
		this.testSuite = testSuite;
		// Standing alone, this builder is its own main builder.
		this.mainBuilder = this;
		// One listener for all components, since the focus is kept in the suite.
		this.listener = new FocusRequestListener();
	}

	public void setMainComponentBuilder( ComponentBuilder mainComponentBuilder )
	{
		this.mainBuilder = mainComponentBuilder;
	}

	public Object buildComponent( Component component, Object parent )
	{
		// Set even for a component built before, so it follows the current chain.
		component.setComponentBuilder( mainBuilder );
		// A component moved to another panel is added again; it keeps the element it has.
		if ( component.getElement() instanceof TestComponent )
		{
			return component.getElement();
		}
		TestComponent testComponent;
		if ( component instanceof OpenFileDialog )
		{
			testComponent = new TestOpenFileDialog( (OpenFileDialog) component );
		}
		else if ( component instanceof Panel )
		{
			testComponent = new TestPanel( (Panel) component );
		}
		else
		{
			testComponent = new TestComponent();
		}
		component.setComputedStyle( new TestComputedStyle( component ) );
		component.addDefaultComponentListener( listener );
		component.setElement( testComponent );

		// The children already there are built now. A ContextPanel lists the children of its inner
		// content panel, where the tree events fire, so that panel is built in their place.
		Array<Component> children = component.getChildren();
		// The ContextPanel's own children are not built here.
		if ( component instanceof ContextPanel )
		{
			children = new Array<Component>();
			children.push( ( (ContextPanel) component ).getPanel() );
		}
		// A component may have no child list.
		if ( children != null )
		{
			for ( int i = 0; i < children.length(); i++ )
			{
				// The new element is the children's parent.
				mainBuilder.buildComponent( children.$( i ), testComponent );
			}
		}
		return testComponent;
	}

	private class FocusRequestListener implements ComponentListener
	{
		public void focusRequested( ComponentEvent e )
		{
			Component component = e.getSource();
			Component previous = testSuite.getFocus();
			// Requesting focus again fires no events.
			if ( previous == component )
			{
				return;
			}
			// Focus moves before the events fire, so handlers see the new focus.
			testSuite.setFocus( component );
			if ( previous != null )
			{
				// The old component loses focus before the new one gains it.
				previous.fireEvent( GenericEvent.createFocusEvent( previous, "focusLosed" ) );
			}
			component.fireEvent( GenericEvent.createFocusEvent( component, "focusGained" ) );
		}

		public void blurRequested( ComponentEvent e )
		{
			Component component = e.getSource();
			// Blur of a component without focus is ignored.
			if ( testSuite.getFocus() == component )
			{
				testSuite.setFocus( null );
				component.fireEvent( GenericEvent.createFocusEvent( component, "focusLosed" ) );
			}
		}

		/**
		 * Other changes need no headless work.
		 */
		public void visibilityChanged( ComponentEvent e )
		{
		}

		public void enabledChanged( ComponentEvent e )
		{
		}

		public void draggableChanged( ComponentEvent e )
		{
		}

		public void styleChanged( ComponentEvent e )
		{
		}
	}
}
