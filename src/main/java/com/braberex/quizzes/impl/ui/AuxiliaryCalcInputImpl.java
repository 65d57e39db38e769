/*
 * A panel that hosts one CalcMeInputComponent as an auxiliary calculator field for a question
 * instance. The constructor takes the starting session text from the instance's CAS_SESSION
 * property, falling back to the slot's. getComponent builds the widget lazily from that text, the
 * context language and the slot's hide-file-menu setting. setValue only stores the text until the
 * widget exists, and afterwards also pushes it to the widget. When the widget raises its change
 * action, its content is saved in the instance's local data and every listener is notified.
 */
package com.braberex.quizzes.impl.ui;

import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.ui.AuxiliaryCasField;
import com.braberex.quizzes.api.ui.QuizzesFieldListener;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.quizzes.impl.ui.component.CalcMeInputComponent;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.ComponentBuilder;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

public class AuxiliaryCalcInputImpl extends FlowPanel implements AuxiliaryCasField, ActionListener
{
	
	private static final String CLASS_QUIZZES_AUXILIARY_CALCME_INPUT = "quizzesAuxiliaryCalcMeInput";

	/**
	 * The widget receives this id as its change action, and actionPerformed reacts to this id
	 * only.
	 */
	private static final String ACTION_ID_AUXILIARY_CALC_ME_CONTENT_CHANGED = "auxiliaryCalcMeContentChanged";
	
	/**
	 * The current algorithm
	 */
	private String value;
	
	/**
	 * Raw slot property, passed unchanged as the widget's hidefilemenu setting; it may be null.
	 */
	private String hideFileMenu;
	
	/**
	 * actionPerformed casts this to QuestionInstanceImpl, so it must be that class by the time a
	 * change event arrives.
	 */
	private final QuestionInstance questionInstance;
	
	/**
	 * A shared context for all the plug-in instances.
	 */
	private final QuizzesContext context;
	
	/**
	 * Is it possible to displays the widget in read only mode?
	 */
	private boolean readOnly;
	
	/**
	 * The graphical component associated with this plug-in.
	 */
	private CalcMeInputComponent component;
	
	/**
	 * The listeners of this field.
	 */
	private final Array<QuizzesFieldListener> listeners;
	
	//------------------------------------------------------------------------------------------------------------
	//
	// CONTRUCTORS
	//
	//------------------------------------------------------------------------------------------------------------
	
	public AuxiliaryCalcInputImpl(QuestionInstance questionInstance, Slot slot, ComponentBuilder componentBuilder) {
		super(0);
		setApplicationClass(CLASS_QUIZZES_AUXILIARY_CALCME_INPUT);
		this.questionInstance = questionInstance;
		this.context = QuizzesContext.getInstance();
		// The instance's own session takes priority; the slot's value is used only when the
		// instance has none, and both may be null.
		this.value = questionInstance.getProperty(PropertyName.CAS_SESSION);
		if (this.value == null) {
			value = slot.getProperty(PropertyName.CAS_SESSION);
		}
		this.hideFileMenu = slot.getProperty(PropertyName.AUXILIARY_CAS_HIDE_FILE_MENU);
		this.readOnly = false;
		this.setComponentBuilder(componentBuilder);
		this.listeners = new Array<QuizzesFieldListener>();
	}

	@Override
	public String getValue() {
		// Reads from the widget, building it first if needed, rather than returning the stored
		// value field.
		return getComponent().getValue();
	}

	@Override
	public void setValue(String value) {
		this.value = value;
		// Before the widget exists, the text is kept only in value, and getComponent loads it when
		// it builds the widget unless it is empty.
		if (this.component != null) {
			this.component.setAlgorithm(value);
		}
	}

	@Override
	public void addQuizzesFieldListener(QuizzesFieldListener fieldListener) {
		listeners.push(fieldListener);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	//------------------------------------------------------------------------------------------------------------
	//
	// ActionListener implementation
	//
	//------------------------------------------------------------------------------------------------------------
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The content is saved under the local-data key casSession before any listener runs, so
		// listeners see the instance already updated.
		if (e.getAction().getId().equals(ACTION_ID_AUXILIARY_CALC_ME_CONTENT_CHANGED)) {
			((QuestionInstanceImpl) questionInstance).setLocalData("casSession", getComponent().getValue());
			for (int i = 0; i < listeners.length(); i++) {
				listeners.$(i).contentChanged(this);
			}
		}
	}

	//------------------------------------------------------------------------------------------------------------
	//
	// Component
	//
	//------------------------------------------------------------------------------------------------------------

	private CalcMeInputComponent getComponent() {
		// Built once and cached; value is read only at this point, and later changes reach the
		// widget through setValue.
		if (this.component == null) {
			Hash<String> settings = new Hash<String>();
			settings.set("lang", context.getLanguage()); 
			settings.set("environment", "quizzes-answer-field");
			settings.set("hidefilemenu", hideFileMenu);
			this.component = new CalcMeInputComponent(settings);
			this.component.getStyle().setWidthWithUnit(100, "%").setMinHeight(620);
			// Null or empty text leaves the widget with its default content instead of loading an
			// empty algorithm.
			if (this.value != null && !this.value.equals("")) {
				this.component.setAlgorithm(this.value);	
			}
			this.component.addActionListener(this);
			// The id of this action is the one actionPerformed matches, which is how edits reach
			// this panel's listeners.
			component.setChangeAction(new Action(ACTION_ID_AUXILIARY_CALC_ME_CONTENT_CHANGED, null));
		}
		return this.component;
	}

	@Override
	public Object getElement() {
		// The DOM is built only on the first call; after that the existing element is returned.
		if (super.getElement() == null) {
			this.addComponent(getComponent());
			getComponentBuilder().buildComponent(this, null);
		}
		return super.getElement();
	}
	
}
