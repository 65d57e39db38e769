package com.braberex.util.test;

import com.braberex.std.Array;
import com.braberex.system.Storage;
import com.braberex.util.test.action.AssertEnabledAction;
import com.braberex.util.test.action.AssertSelectedAction;
import com.braberex.util.test.action.AssertVisibleAction;
import com.braberex.util.test.action.ClickComponentAction;
import com.braberex.util.test.action.ComponentTestAction;
import com.braberex.util.test.action.CreateComponentAction;
import com.braberex.util.test.action.FocusComponentAction;
import com.braberex.util.test.action.GetComponentAction;
import com.braberex.util.test.action.ImportFileAction;
import com.braberex.util.test.action.KeyComponentAction;
import com.braberex.util.test.action.PointerAction;
import com.braberex.util.test.action.TypeComponentAction;
import com.braberex.util.test.action.WaitAction;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.ComponentBuilder;
import com.braberex.util.xml.WXmlUtils;

/**
 * Runs XML scripts of component actions on headless components. One object is the runner: run()
 * loads every script of the location and writes the reports. Subclasses register their own class
 * as the tag of a test case, so each case element of a script is a new suite object whose actions
 * run in order against the component that createComponent made, the app.
 *
 * The location is taken relative to the working directory: "/tests/ui/" is read from
 * "&lt;working dir&gt;/tests/ui/".
 */
public class ComponentTestSuite implements Test
{
	protected ComponentBuilder componentBuilder;
	protected String name;
	protected String location;

	private String id;
	private Array<Object> actions;
	private Assertions assertions;
	private Component app;
	/**
	 * The component that has the focus, or null; kept by the builder's listener.
	 */
	private Component focus;

	public ComponentTestSuite( String name, String location )
	{
		this.name = name;
		this.location = location;
		// The builder keeps this suite so its focus listener can record the focused component.
		this.componentBuilder = new TestComponentBuilder( this );
		this.actions = new Array<Object>();
	}

	/**
	 * Each action tag is its class name without "Action", in lower camel case.
	 */
	protected TestList buildTestList()
	{
		TestList tl = new TestList();
		tl.addClass( "createComponent", CreateComponentAction.class );
		tl.addClass( "clickComponent", ClickComponentAction.class );
		tl.addClass( "pointer", PointerAction.class );
		tl.addClass( "focusComponent", FocusComponentAction.class );
		tl.addClass( "getComponent", GetComponentAction.class );
		tl.addClass( "keyComponent", KeyComponentAction.class );
		tl.addClass( "typeComponent", TypeComponentAction.class );
		tl.addClass( "wait", WaitAction.class );
		tl.addClass( "importFile", ImportFileAction.class );
		tl.addClass( "assertEnabled", AssertEnabledAction.class );
		tl.addClass( "assertVisible", AssertVisibleAction.class );
		tl.addClass( "assertSelected", AssertSelectedAction.class );
		return tl;
	}

	/**
	 * Throws when a case failed, after the HTML and XML reports are written.
	 */
	public void run()
	{
		TestList tl = buildTestList();
		// A plain string join: the location supplies its own leading separator.
		tl.loadTestList( name, Storage.getCurrentPath() + location );
		tl.execute();
		tl.raiseExceptionOnError();
	}

	/**
	 * Subclasses build the component of an id here; null means the id is unknown.
	 */
	public Component createComponentImpl( String id )
	{
		return null;
	}

	/**
	 * The component becomes the app that the actions search; one not built yet is built here.
	 */
	public void createComponent( String id ) throws Exception
	{
		Component component = createComponentImpl( id );
		if ( component == null )
		{
			throw new Exception( "Unknown component id \"" + id + "\"." );
		}
		// A component already built keeps its element, and building is skipped.
		if ( component.getElement() == null )
		{
			// Built with no parent, as the root of its tree.
			getComponentBuilder().buildComponent( component, null );
		}
		// Set only after a successful build, so an unknown id leaves the previous app in place.
		app = component;
	}

	/**
	 * Runs the actions in order. An element that is no action fails with a message and the next
	 * action runs; an action that throws fails and ends this case.
	 */
	public void test( Assertions ta )
	{
		// Kept so actions can report through getAssertions while they run.
		assertions = ta;
		for ( int i = 0; i < actions.length(); i++ )
		{
			Object action = actions.$( i );
			// Text pushed by setValue arrives here as a String and fails.
			if ( !( action instanceof ComponentTestAction ) )
			{
				// Escaped because the message goes into the HTML report.
				ta.addError( "Unknown action: " + WXmlUtils.htmlEscape( action.toString() ) );
				continue;
			}
			try
			{
				( (ComponentTestAction) action ).doAction( this );
			}
			catch ( Exception e )
			{
				// Some exceptions carry no message; their toString at least names the class.
				ta.addError( action.getClass().getSimpleName() + " failed: " + ( e.getMessage() != null ? e.getMessage() : e.toString() ) );
				return;
			}
		}
	}

	public void addObject( Object obj )
	{
		actions.push( obj );
	}

	/**
	 * Receives the elements whose tag has no class, as XML; they fail when the case runs.
	 */
	public void setValue( String xml )
	{
		// Blank text is dropped so it does not fail as an unknown action.
		if ( xml.trim().length() > 0 )
		{
			actions.push( xml.trim() );
		}
	}

	public String getId()
	{
		return id;
	}

	public void setId( String id )
	{
		this.id = id;
	}

	public ComponentBuilder getComponentBuilder()
	{
		return componentBuilder;
	}

	public Component getApp()
	{
		return app;
	}

	public Component getFocus()
	{
		return focus;
	}

	/**
	 * Package-private; the builder's focus listener calls it on focus and blur requests.
	 */
	void setFocus( Component focus )
	{
		this.focus = focus;
	}

	public Assertions getAssertions()
	{
		return assertions;
	}
}
