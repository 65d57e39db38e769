/*
 * Wraps a MathML editor that is attached after construction, and keeps its own copy of the current
 * MathML and of the editor parameters so both survive until an editor exists. The constructor
 * fills missing parameters with defaults and configuration values; setEditor then pushes the
 * cached value into the editor, or adopts the editor's content, and replays any focus request made
 * earlier. Edits flow from the editor through contentChanged into setValue, which stores the value
 * and fires the change action. setValue also writes programmatic values back to the editor.
 * contentChanged also tracks whether the editor's hand panel is open, widening the component and
 * firing an action when that changes.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.editor.EditorInterface;
import com.braberex.editor.EditorListener;
import com.braberex.editor.EditorModelInterface;
import com.braberex.quizzes.api.Quizzes;
import com.braberex.quizzes.impl.HTMLTools;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.quizzes.impl.ui.EditorInterfaceImpl;
import com.braberex.quizzes.impl.ui.QuizzesContext;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.ImageIcon;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.Field;
import com.braberex.util.ui.component.InputComponent;

/**
* A MathTypeInputComponent is a component for editing MathML.
*/
public class MathTypeInputComponent extends InputComponent implements Field, EditorListener
{
	private static String CLASS_MATH_TYPE_COMPONENT = "mathTypeComponent";
	
	private static String ACTION_HAND_OPENED_ID = "handOpened";
	private static String ACTION_HAND_CLOSED_ID = "handClosed";
	
	private EditorInterface editor;
	private Hash<String> parameters;
	private Icon placeholder;
	private Array<String> reservedWords;
	private String value;
	private String lang;
	
	private boolean handOpen;
	private boolean readOnly;
	private Action changeAction;
	private boolean focusRequested;
	
	private static String EMPTY_MATHML = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"/>";
	
	public MathTypeInputComponent(Hash<String> parameters)
	{
		super();
		addClass(CLASS_MATH_TYPE_COMPONENT);
		getStyle()
			.setWidthWithUnit(100, "%")
			.setMaxWidth(450)
			.setHeight(200);
		
		handOpen = false;
		readOnly = false;
		focusRequested = false;
		// A caller's hash is used as is, so the defaults below are written into that same hash.
		this.parameters = parameters == null ? new Hash<String>() : parameters;
		placeholder = ImageIcon.newFromFile("mathtype-placeholder.png");
		// Defaults are set only for keys the caller left out; caller-supplied values win.
		if (this.parameters.get("language") == null)
			this.parameters.set("language", QuizzesContext.getInstance().getLanguage());
		if (this.parameters.get("toolbar") == null)
			this.parameters.set("toolbar", "quizzes");
		if (this.parameters.get("forceReservedWords") == null)
			this.parameters.set("forceReservedWords", "true");
		if (this.parameters.get("autoformat") == null)
			this.parameters.set("autoformat", "true");
		if (this.parameters.get("notifyContainer") == null)
			this.parameters.set("notifyContainer", "true");
		if (this.parameters.get("hand") == null)
        {
			// Any configured value other than "true" in any letter case becomes "false"; for
			// example "TRUE" gives "true" and "yes" gives "false".
			String braberexHand = Quizzes.getInstance().getConfiguration().get("quizzes.hand.enabled");
			this.parameters.set("hand", braberexHand.toLowerCase().equals("true") ? "true" : "false");
        }
		// The base path comes from configuration only in offline mode and only when the caller
		// gave none.
		if (this.parameters.get("basePath") == null && isOffline())
			this.parameters.set("basePath", Quizzes.getInstance().getConfiguration().get("quizzes.editor.url"));
        // The deployment and license ids are always taken from configuration, overwriting caller
        // values.
        this.parameters.set("deploymentId", Quizzes.getInstance().getConfiguration().get("quizzes.deployment.id"));
		this.parameters.set("licenseId", Quizzes.getInstance().getConfiguration().get("quizzes.license.id"));
	}

	/**
	* Creates and returns a preconfigurated MathTypeInputComponent with a MathML expression.
	*/
	public static MathTypeInputComponent newWithValue(String mathml, Hash<String> parameters)
	{
		MathTypeInputComponent m = new MathTypeInputComponent(parameters);		
		m.setValue(mathml);		
		return m;
	}
	
	public boolean isReadOnly()
	{
		return readOnly;
	}
	
	public boolean isEmpty()
	{
		// Empty means no value yet, an empty string, or MathML that MathContent judges to have no
		// content.
		return this.value == null || this.value.equals("") || MathContent.isEmpty(this.value);
	}
	
	public EditorInterface getEditor()
	{
		return editor;
	}
	
	public Icon getPlaceholder()
	{
		return placeholder;
	}
	
	public Hash<String> getParameters()
	{
		return this.parameters;
	}		
	
	/**
	 * Routed through setParameters, so the editor is only told again when the flag actually
	 * changes.
	 */
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
		Hash<String> hash = new Hash<String>();
		hash.set("readOnly", this.readOnly ? "true" : "false");
		setParameters(hash);
	}	
	
	/**
	 * Registering as listener first means later editor edits reach contentChanged; a value set
	 * before attachment takes precedence over the editor's initial content.
	 */
	public void setEditor(EditorInterface editor)
	{
		this.editor = editor;
		this.editor.getEditorModel().addEditorListener(this);
		if (this.value != null)
			this.editor.setMathML(this.value);
		else
			this.setValue(this.editor.getMathMLWithAnnotations());
		// The pending focus is replayed only now, because requestFocus defers whenever no editor
		// is attached.
		if(focusRequested)
		{
			requestFocus();
			focusRequested = false;
		}
		this.componentSet();
	}
	
	/**
	 * Merges only keys whose values differ from the stored ones, then sends the whole merged hash
	 * to the editor; for example, passing readOnly "false" when it is already "false" changes
	 * nothing and makes no editor call.
	 */
	public void setParameters(Hash<String> parameters)
	{
		boolean paramChangedAndPresent = false;
		if(parameters != null)
		{
			Iterator<String> iterator = parameters.keys();
			while(iterator.hasNext())
			{
				String key = iterator.next();
				if(!parameters.get(key).equals(this.parameters.get(key)))
				{
					this.parameters.set(key, parameters.get(key));
					paramChangedAndPresent = true;
				}
			}
			if(editor != null && paramChangedAndPresent)
				editor.setParams(this.parameters);
		}		
	}
	
	public void setGrammarUrl(String url, boolean checkSyntax)
	{
		Hash<String> hash = new Hash<String>();
		hash.set("grammarURL", url);
		hash.set("checkSyntax", checkSyntax ? "true" : "false");
		setParameters(hash);
	}
	
	/**************************************************/
	/*      Hand                                      */
	/**************************************************/
	
	public boolean isHandOpen()
	{
		return handOpen;
	}
	
	/**
	 * Requires an attached EditorInterfaceImpl; contentChanged is called directly so handOpen and
	 * the hand actions are updated.
	 */
	public void openHand()
	{
		((EditorInterfaceImpl) editor).openHand();
		contentChanged(editor.getEditorModel());
	}
	
	public void closeHand()
	{
		((EditorInterfaceImpl) editor).closeHand();
		contentChanged(editor.getEditorModel());
	}
	
	
	/* Value (MathML)
	====================================== */	
	
	
	public String getValue()
	{
		// Before any value is set, callers get empty MathML rather than null.
		return this.value != null ? this.value : EMPTY_MATHML;		
	}
	
	public void setValue(String mathml)
	{	
		// Null, empty or non-MathML input is normalised, plain text being converted by HTMLTools,
		// so the stored value is always MathML.
		if(mathml == null || mathml.equals("")) mathml = EMPTY_MATHML;
		String type = MathContent.getMathType(mathml);
		if (!type.equals("mathml"))
		{
			mathml = new HTMLTools().textToMathML(mathml);
		}
				
		// A first value is always stored; afterwards, a different value is stored unless both old
		// and new are empty MathML, so swapping one empty form for another fires no change action.
		if(this.value == null || (!this.value.equals(mathml) && !areCurrentAndNewEmptyMathML(mathml)))
		{
			this.value = mathml;
			// A value that came from the editor matches its current content and is not written
			// back to it.
			if (editor != null && (!mathml.equals(editor.getMathMLWithAnnotations()))) 
			{
				editor.setMathML(mathml);
			}			
			// The change action fires only after the new value is stored and sent to the editor.
			if (changeAction != null) 
			{
				performAction(changeAction);
			}
		}
	}
	
	private boolean areCurrentAndNewEmptyMathML (String val)
	{
		try
		{
			return (this.value == null || MathContent.isEmpty(this.value))
						&&
					 (val == null || MathContent.isEmpty(val));
		}
		catch(Throwable t)
		{
			// If the emptiness check throws, the values are treated as not both empty, so the
			// update goes ahead.
			return false;
		}
		
	}
	
	
	@Override
	public Component requestFocus()
	{
		if(editor != null)
		{
			super.requestFocus();
			editor.focus();
		}
		else
		{
			// Remembered and performed by setEditor once an editor is attached.
			focusRequested = true;
		}
		return this;
	}
	
	/* ########################      MathTypeEditorListener Interface  ###################### */
	public void caretPositionChanged(EditorModelInterface model)
	{
		
	}
	
	public void contentChanged(EditorModelInterface model)
	{
		// The editor's MathML, annotations included, becomes the component's value through
		// setValue, so the usual normalisation and change action apply.
		if(value == null || (!value.equals(editor.getMathMLWithAnnotations())))
		{			
			setValue(editor.getMathMLWithAnnotations());
		}
		// Notify when the hand panel is opened or closed
		boolean handIsOpen = ((EditorInterfaceImpl) editor).isHandOpen();
		// The hand actions fire only on a change of state, not on every content change.
		if(handIsOpen != handOpen)
		{
			handOpen = handIsOpen;
			if(handOpen)
			{
				// Widened while the hand panel is open; closing restores the constructor's 450
				// limit.
				getStyle().setMaxWidth(800);
				performAction(new Action(ACTION_HAND_OPENED_ID, null));
			}
			else
			{
				getStyle().setMaxWidth(450);
				performAction(new Action(ACTION_HAND_CLOSED_ID, null));
			}
		}
	}
	
	public void styleChanged(EditorModelInterface model)
	{
		
	}

	public void clipboardChanged(EditorModelInterface model)
	{
		
	}

	public void transformationReceived(EditorModelInterface model,
			String transformation)
	{
		
	}
	
	public Component getComponent()
	{
		return this;
	}
	
	private boolean isOffline()
	{
		// The offline flag is compared case-insensitively with "true".
		return Quizzes.getInstance().getConfiguration().get("quizzes.service.offline").toLowerCase().equals("true");
	}

	/**
	 * Performed on every stored value change, whether from the editor or from setValue; null
	 * disables it.
	 */
	public void setChangeAction(Action changeAction)
	{
		this.changeAction = changeAction;
	}

	public Action getChangeAction()
	{
		return changeAction;
	}	
}
