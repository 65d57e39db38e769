/*
 * Runs ComponentTestSuite over script folders against one form built by FormSuite, then checks the
 * HTML and XML reports and the trail that the form's listeners leave in a static log. runFolder
 * makes a suite for each folder with a fresh temporary output folder, runs it and reads back
 * FormTest.html. A run with a failing case ends in an Error whose message must be "Failed test.".
 * Every listener and every test share the log, so clearLog empties it before each test. The menu
 * test uses ContextMenuButton alone, without a suite.
 */
package com.braberex.util.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.Button;
import com.braberex.util.ui.component.CheckBox;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.ContextMenuButton;
import com.braberex.util.ui.component.Dialog;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.OpenFileDialog;
import com.braberex.util.ui.component.TextField;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.ChangeEvent;
import com.braberex.util.ui.interaction.ChangeListener;
import com.braberex.util.ui.interaction.FocusEvent;
import com.braberex.util.ui.interaction.FocusListener;
import com.braberex.util.ui.interaction.KeyEvent;
import com.braberex.util.ui.interaction.KeyListener;
import com.braberex.util.ui.interaction.MouseMotionEvent;
import com.braberex.util.ui.interaction.MouseMotionListener;

public class ComponentTestSuiteTest
{
	private static final String SCRIPTS = "/src/test/resources/util/test/";

	/** What the components of the form heard, in order. */
	static StringBuilder log = new StringBuilder();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Knows one component id, "form": a panel holding buttons, a text field, a check box, a
	 * dialog and an open file dialog, whose listeners write to the log.
	 */
	public static class FormSuite extends ComponentTestSuite
	{
		private String output;

		public FormSuite()
		{
			this( null, null );
		}

		FormSuite( String location, String output )
		{
			super( "FormTest", location );
			this.output = output;
		}

		protected TestList buildTestList()
		{
			TestList tl = super.buildTestList();
			tl.addClass( "assert", FormSuite.class );
			// The reports land in this folder, where read later finds FormTest.html and
			// FormTest.xml.
			tl.setOutputFolder( output );
			return tl;
		}

		public Component createComponentImpl( String id )
		{
			// Any other id yields null, which the errors scripts report as an unknown component
			// id.
			if ( !id.equals( "form" ) )
			{
				return null;
			}
			// Final so that the shared listener can open it on the open action.
			final Dialog dialog = new Dialog();
			dialog.setId( "dialog" );
			// The Close action reaches the shared listener added to the dialog below, which logs
			// action:close.
			dialog.addPrimaryAction( "Close", new Action( "close", "close" ), true ).setId( "close" );
			ActionListener actions = new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					log.append( "action:" + e.getAction().getId() + " " );
					// Opening the dialog here lets a script press Close next, which gives
					// "action:open action:close" in the expected log.
					if ( e.getAction().getId().equals( "open" ) )
					{
						dialog.open();
					}
				}
			};
			dialog.addActionListener( actions );
			Button ok = Button.newWithText( "OK", new Action( "ok", "ok" ), actions );
			ok.setId( "ok" );
			ok.addMouseMotionListener( new MouseMotionListener()
			{
				public void mouseMove( MouseMotionEvent e )
				{
					log.append( "move:" + e.getX() + "," + e.getY() + " " );
				}
			} );
			Button off = Button.newWithText( "Off", new Action( "off", "off" ), actions );
			off.setId( "off" );
			// A script that acts on this disabled button fails with the not-enabled message that
			// the broken case in the run folder expects.
			off.setEnabled( false );
			Button open = Button.newWithText( "Open", new Action( "open", "open" ), actions );
			open.setId( "open" );
			final TextField name = new TextField();
			name.setId( "name" );
			name.addChangeListener( new ChangeListener()
			{
				public void stateChanged( ChangeEvent e )
				{
					// Logs the whole value on each change, so typing x, + and 1 gives value:x
					// value:x+ value:x+1.
					log.append( "value:" + name.getValue() + " " );
				}
			} );
			name.addFocusListener( new FocusListener()
			{
				public void focusGained( FocusEvent e )
				{
					log.append( "focus:name " );
				}

				public void focusLost( FocusEvent e )
				{
					log.append( "blur:name " );
				}
			} );
			name.addKeyListener( new KeyListener()
			{
				public void keyPress( KeyEvent e )
				{
					// Only presses are logged, so one key gives a single entry such as key:10.
					log.append( "key:" + e.getKeyCode() + " " );
				}

				public void keyRelease( KeyEvent e )
				{
				}

				public void keyType( KeyEvent e )
				{
				}
			} );
			CheckBox check = new CheckBox( "check" );
			check.setId( "check" );
			final OpenFileDialog file = new OpenFileDialog( "*" );
			file.setId( "file" );
			file.addChangeListener( new ChangeListener()
			{
				public void stateChanged( ChangeEvent e )
				{
					// This entry has no trailing space, so the actions log ends with file:
					// followed by the file's text.
					log.append( "file:" + file.getFileContent().toString() );
				}
			} );
			FlowPanel form = new FlowPanel( 2 );
			form.setId( "form" );
			form.addComponent( ok );
			form.addComponent( off );
			form.addComponent( open );
			form.addComponent( name );
			form.addComponent( check );
			form.addComponent( dialog );
			form.addComponent( file );
			return form;
		}
	}

	@Before
	public void clearLog()
	{
		log.setLength( 0 );
	}

	private String runFolder( String folder, boolean failing ) throws Exception
	{
		// If the suite returns, no case may have failed. The AssertionError from assertFalse is
		// itself an Error and falls into the catch, where the message check then fails the test.
		try
		{
			new FormSuite( SCRIPTS + folder + "/", tmp.getRoot().getPath() ).run();
			assertFalse( "a case should have failed", failing );
		}
		catch ( Error e )
		{
			assertTrue( "no case should fail: " + e, failing );
			assertEquals( "Failed test.", e.getMessage() );
		}
		// The HTML report is read however the run ended.
		return read( "FormTest.html" );
	}

	private String read( String file ) throws Exception
	{
		return new String( Files.readAllBytes( new File( tmp.getRoot(), file ).toPath() ), StandardCharsets.UTF_8 );
	}

	@Test
	public void scriptFolderRunsAndWritesReports() throws Exception
	{
		// The run folder holds a failing case, so the suite throws after writing both reports.
		String html = runFolder( "run", true );
		assertTrue( html, html.contains( "</style>\n</head>\n<body>" ) );
		assertTrue( html, html.contains( "<b>pass.xml</b> <font color='green'>OK</font> 0/1" ) );
		assertTrue( html, html.contains( "<b>fail.xml</b> <font color='red'>failed</font> 1/1" ) );
		assertTrue( html, html.contains( "broken: Component id=\"off\" is not enabled!" ) );
		String xml = read( "FormTest.xml" );
		// The XML report holds one test-result per case, with its test count, error count and
		// status.
		assertTrue( xml, xml.contains( "<test-result id=\"broken\"><ntests>1</ntests><nerrors>1</nerrors><status>failed</status></test-result>" ) );
		assertTrue( xml, xml.contains( "<test-result id=\"shown\"><ntests>1</ntests><nerrors>0</nerrors><status>ok</status></test-result>" ) );
	}

	@Test
	public void actionsActOnToolkitComponents() throws Exception
	{
		// The log records the events in the order that the actions script performs them.
		runFolder( "actions", false );
		assertEquals( "move:3,4 action:ok move:5,6 focus:name value:x value:x+ value:x+1 key:10 blur:name "
				+ "action:open action:close file:hello", log.toString() );
	}

	@Test
	public void menuOptionAfterADividerIsRemovedById()
	{
		ContextMenuButton menu = new ContextMenuButton();
		Button copy = menu.addOption( "copy", "Copy", new Action( "copy", "copy" ) );
		menu.addDivider();
		Button paste = menu.addOption( "paste", "Paste", new Action( "paste", "paste" ) );
		// Removing paste, which comes after a divider, must take that option away and leave copy,
		// which sits before the divider.
		menu.removeOption( "paste" );
		assertFalse( menu.getContextPanel().getComponents().contains$( paste ) );
		assertTrue( menu.getContextPanel().getComponents().contains$( copy ) );
	}

	@Test
	public void unknownActionAndMissingIdFailAndTheRunGoesOn() throws Exception
	{
		String html = runFolder( "errors", true );
		assertTrue( html, html.contains( "unknown: Unknown action: &lt;frobnicate" ) );
		assertTrue( html, html.contains( "unknown: Component with id=\"missing\" not found." ) );
		assertTrue( html, html.contains( "badId: CreateComponentAction failed: Unknown component id \"nothing\"." ) );
		// The click after the failures in "unknown" and the one in "after" ran; "badId" stopped.
		assertEquals( "action:ok action:ok ", log.toString() );
		assertTrue( read( "FormTest.xml" ).contains( "<test-result id=\"after\"><ntests>0</ntests><nerrors>0</nerrors><status>ok</status></test-result>" ) );
	}
}
