/*
 * Adds a math-editor popup to a text field: the field's button opens a modal window holding a
 * MathTypeInputComponent together with Accept and Cancel buttons. The editor is created once in
 * the constructor and reused. Each open reloads it from the field's value, and only Accept copies
 * the editor's MathML back into the field. Parameters, grammar and read-only state are forwarded
 * to the editor.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.QuizzesContext;
import com.braberex.std.Hash;
import com.braberex.util.graphics.Color;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.ImageIcon;
import com.braberex.util.ui.component.BorderPanel;
import com.braberex.util.ui.component.Button;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

public class MathTypePopupTextField extends PopupTextField implements ActionListener
{	
	private MathTypeInputComponent editor;
	private boolean easyModalClose;
	
	private static String POPUP_MATHTYPE_TEXT_FIELD_BUTTON_ICON = "mathtype18w.png";
	
	private static String POPUP_MATHTYPE_TEXT_FIELD_BUTTON_TOOLTIP = "answer_field_mathtype_popup_button_tooltip";
	private static String POPUP_MATHTYPE_TEXT_FIELD_ACCEPT_DIALOG = "answer_field_mathtype_popup_accept_dialog";
	private static String POPUP_MATHTYPE_TEXT_FIELD_CANCEL_DIALOG = "answer_field_mathtype_popup_cancel_dialog";
	
	private static String POPUP_MATHTYPE_TEXT_FIELD_ACCEPT_VALUE_ACTION_ID = "acceptValue";
	private static String POPUP_MATHTYPE_TEXT_FIELD_CANCEL_ACTION_ID = "cancel";
	
	
	public MathTypePopupTextField(Hash<String> parameters)
	{
		// The button tooltip is a translation key resolved through the quizzes context.
		super(QuizzesContext.getInstance().t(POPUP_MATHTYPE_TEXT_FIELD_BUTTON_TOOLTIP), ImageIcon.newFromFile(POPUP_MATHTYPE_TEXT_FIELD_BUTTON_ICON));
		easyModalClose = false;
		
		getButton().addClass("buttonContained");
		getButton().getStyle()
			.setBackgroundColor(Color.fromText("#f26a54"));
		// Built from the field's value at construction time; open() refreshes it before each
		// display.
		editor = MathTypeInputComponent.newWithValue(getValue(), parameters);
		
		// A fixed size replaces the editor's default percentage width inside the modal window.
		editor.getStyle()
			.setWidth(450)
			.setHeight(200);
	}

	/**
	 * Read only in onWindowLoaded, so it must be set before the window loads to take effect.
	 */
	public void setEasyModalClose(boolean easyModalClose)
	{
		this.easyModalClose = easyModalClose;
	}

	@Override
	public Component getMainFocus()
	{
		return editor;
	}
	
	@Override
	public void onWindowLoaded()
	{
		// The modal window comes from the superclass, so it is set up first before anything is
		// added to it.
		super.onWindowLoaded();
		getModalWindow().setEasyModalCloseEnabled(easyModalClose);
		getModalWindow().getStyle().setMargin(24, 8, 8, 8);
		
		BorderPanel bp = new BorderPanel(false);
		bp.getStyle().setMargin(16, 0, 0, 0);		
		
		FlowPanel fp = new FlowPanel(3);
		bp.addComponent(fp, 7);
		
		Button b = Button.newWithText(QuizzesContext.getInstance().t(POPUP_MATHTYPE_TEXT_FIELD_ACCEPT_DIALOG), new Action(POPUP_MATHTYPE_TEXT_FIELD_ACCEPT_VALUE_ACTION_ID, null), this);
		b.addClass("buttonContained")
			.addClass("quizzesButton");
		b.getStyle().setMargin(0, 0, 0, 16);
		b.addActionListener(this);
		fp.addComponent(b);
		
		b = Button.newWithText(QuizzesContext.getInstance().t(POPUP_MATHTYPE_TEXT_FIELD_CANCEL_DIALOG), new Action(POPUP_MATHTYPE_TEXT_FIELD_CANCEL_ACTION_ID, null), this);
		b.addClass("quizzesButton");
		b.addActionListener(this);
		fp.addComponent(b);
		
		// The same editor instance is placed first, with the button row after it.
		getModalWindow().addComponent(editor);
		getModalWindow().addComponent(bp);
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		String id = ev.getAction().getId();
		
		if (id.equals(POPUP_MATHTYPE_TEXT_FIELD_ACCEPT_VALUE_ACTION_ID))
		{
			// Accept copies the editor's MathML into the field before closing; Cancel leaves the
			// field unchanged, so unsaved edits are dropped.
			setValue(editor.getValue());
			getModalWindow().close();
		}
		else if (id.equals(POPUP_MATHTYPE_TEXT_FIELD_CANCEL_ACTION_ID))
		{
			getModalWindow().close();			
		}
		else
		{
			// Other action ids, such as the superclass's own, are passed to it.
			super.actionPerformed(ev);
		}		
	}
	
	public void setParameters(Hash<String> parameters)
	{
		editor.setParameters(parameters);
	}
	
	public void setGrammarUrl(String url, boolean checkSyntax)
	{
		editor.setGrammarUrl(url, checkSyntax);
	}


	@Override
	public void open() 
	{		
		super.open();
		// Reloading from the field discards edits left over from a cancelled session; if the
		// editor is not attached yet, focus is deferred until setEditor.
		editor.setValue(getValue());
		editor.requestFocus();
	}

	@Override
	public void setReadOnly(boolean readOnly)
	{
		super.setReadOnly(readOnly);
		// Both the field and the editor are locked, so the popup cannot be used to change the
		// value either.
		editor.setReadOnly(readOnly);
	}	
}
