package com.braberex.quizzes.impl.ui;

import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.ui.AnswerField;
import com.braberex.quizzes.api.ui.AnswerFieldComponentListener;
import com.braberex.quizzes.api.ui.AnswerFieldType;
import com.braberex.quizzes.api.ui.QuizzesFieldListener;
import com.braberex.quizzes.impl.HTMLTools;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.quizzes.impl.QuizzesEnumUtils;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.impl.ui.async.InputComponentListenerWrapper;
import com.braberex.quizzes.impl.ui.async.SetInitialContentTask;
import com.braberex.quizzes.impl.ui.component.GraphInputComponent;
import com.braberex.quizzes.impl.ui.component.MathTypeInputComponent;
import com.braberex.quizzes.impl.ui.component.MathTypePopupTextField;
import com.braberex.quizzes.impl.ui.component.PopupTextField;
import com.braberex.quizzes.impl.ui.component.QuizzesCompoundMathTypePopupTextField;
import com.braberex.quizzes.impl.ui.component.QuizzesCompoundTextField;
import com.braberex.quizzes.impl.ui.controller.ReservedWordsConsumer;
import com.braberex.quizzes.impl.ui.controller.ReservedWordsRequestController;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.system.PropertiesTools;
import com.braberex.util.graphics.Color;
import com.braberex.util.type.Arrays;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.ComponentBuilder;
import com.braberex.util.ui.component.ContextPanel;
import com.braberex.util.ui.component.Field;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.InputComponent;
import com.braberex.util.ui.component.TextField;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.ChangeEvent;
import com.braberex.util.ui.interaction.ChangeListener;
import com.braberex.util.ui.interaction.MouseEvent;
import com.braberex.util.ui.interaction.MouseListener;

import java.util.Iterator;
import java.util.Properties;

/**
 * Answer field for one slot. It wraps a single input component chosen by the slot's field type and
 * compound flag, keeps the question instance's answer in sync with it, and shows embedded feedback
 * in a context panel on hover.
 */
public class AnswerFieldImpl extends FlowPanel implements ActionListener, AnswerField, ChangeListener, MouseListener, ReservedWordsConsumer {

	private boolean readOnly;
	private Component component;
	private ContextPanel contextPanel;
	private QuestionInstance questionInstance;
	private AnswerFieldType fieldType;
	private String compoundAnswer;
	private AnswerFeedbackImpl embeddedFeedback;
	private Slot slot;
	private Array<QuizzesFieldListener> quizzesFieldListeners;

	// CSS classes
	public final static String CLASS_QUIZZES_ANSWER_FIELD           = "quizzesAnswerField";
	public final static String CLASS_QUIZZES_ANSWER_FIELD_DIALOG    = "quizzesAnswerFieldDialog";
	public final static String CLASS_QUIZZES_EMBEDDED_ANSWER_FIELD  = "quizzesEmbeddedAnswerField";

	// Action Ids
	public final static String STUDENT_ANSWER_CHANGED_ACTION_ID = "studentAnswerChanged";

	/**
	 * Upper bound on the count passed to setInitialContent. At this value or above, the content is
	 * set as it is instead of being rescheduled.
	 */
	private static final int MAX_ATTEMPTS_TO_EXPAND_INITIAL_CONTENT_VARIABLES = 5;

	// * * * * * * * * * *  * * * CONSTRUCTOR * * * * * * * * * * * * * * * //

	/**
	 * Constructs an answer field with the given slot.
	 * @param questionInstance Question instance holding the answers.
	 * @param slot Slot for which the field is constructed.
	 * @param cb Builder used to construct the component.
	 */
	public AnswerFieldImpl(QuestionInstance questionInstance, Slot slot, ComponentBuilder cb) {
		super(2);
		setApplicationClass(CLASS_QUIZZES_ANSWER_FIELD);
		// Initialize field properties
		this.getStyle().setWidth(280).setBackgroundColor(Color.fromText("#00000000"));

		this.readOnly = false;
		this.component = null;
		this.questionInstance = questionInstance;
		this.slot = slot;
		this.setComponentBuilder(cb);
		// The type and the compound flag are read once from the slot. The flag is a string, and
		// every check compares it with "true".
		this.fieldType = QuizzesEnumUtils.string2answerFieldType(slot.getProperty(PropertyName.ANSWER_FIELD_TYPE));
		this.compoundAnswer = slot.getProperty(PropertyName.COMPOUND_ANSWER);

		// Initialize context panel
		this.contextPanel = new ContextPanel();
		this.contextPanel.addClass(CLASS_QUIZZES_ANSWER_FIELD_DIALOG);
		this.contextPanel.getStyle().setPadding(8, 4, 8, 4);
		// The panel is parented to this field and stays hidden until the mouse enters with
		// feedback to show.
		this.contextPanel.setParent(this);
		this.contextPanel.setVisible(false);
		this.contextPanel.setOpenAnimationMode(0);

		// Initialize listener array
		this.quizzesFieldListeners = new Array<QuizzesFieldListener>();
	}

	// * * * * * * * * * * * * * GETTERS AND SETTERS * * * * * * * * * * * * * //

	/**
	 * Updates this field according to the given feedback.
	 * @param f Feedback.
	 */
	public void setEmbeddedFeedback(AnswerFeedbackImpl f) {
		// The panel and the decoration are cleared first, so a null feedback leaves the field
		// indeterminate with nothing to show. decorateField may create the component.
		contextPanel.removeAllComponents();
		//Clean old feedback
		decorateField(null);

		this.embeddedFeedback = f;
		if(this.embeddedFeedback!=null) {
			if(embeddedFeedback.isShowFieldDecorationFeedback()) {
				decorateField(embeddedFeedback);
			}
			if (embeddedFeedback.isShowEmbeddedFeedback()) {
				setEmbeddedFeedbackImpl();
			}
		}
		
		changeState();
	}
	
	/**
	 * Decorates the field component according to the given feedback.
	 * @param embeddedFeedback Feedback, or null to clear the decoration.
	 */
	private void decorateField(AnswerFeedbackImpl embeddedFeedback) {
		// The graph editor is never decorated part by part. A compound field gets one status per
		// part, using the part's index in the array as the compound grade index.
		if (this.getFieldType() != AnswerFieldType.INLINE_GRAPH_EDITOR && this.isCompoundAnswer().equals("true")) {
			Array<TextField> fields = ((QuizzesCompoundTextField)this.getComponent()).getTextFields();
			
			for (TextField field: fields) {
				decorateInputComponent(embeddedFeedback!=null?
						embeddedFeedback.getCompoundGrade(Arrays.indexOfElement(fields, field)) :
						-1, field);
			}
		} else {
			decorateInputComponent(embeddedFeedback!=null?embeddedFeedback.getGrade():-1, ((InputComponent)this.getComponent()));
		}	
	}

	/**
	 * Decorates the field component according to the given grade.
	 * @param grade Grade, or -1 for no grade.
	 * @param component Component to decorate.
	 */
	private void decorateInputComponent(double grade, InputComponent component) {
		// Grades are compared exactly. 1.0 means correct, 0.0 means error and -1 means no grade.
		// Any other value, such as 0.5, shows a warning.
		if (grade == 1.0){
			component.setStatus(InputComponent.STATUS_CORRECT);
		} else if (grade == 0.0) {
			component.setStatus(InputComponent.STATUS_ERROR);
		} else if (grade == -1.0) {
			component.setStatus(InputComponent.STATUS_INDETERMINATE);
		} else {
			component.setStatus(InputComponent.STATUS_WARNING);
		}	
	}

	/**
	 * Adds embedded feedback following the feedback in the slot
	 */
	private void setEmbeddedFeedbackImpl() {
		// Compound answers get no panel content here. Each part's feedback is added on hover in
		// mouseEnter.
		if(!isCompoundAnswer().equals("true")) {
			contextPanel.addComponent(embeddedFeedback);
		}
	}

	/**
	 * Gets the type of this field's UI component. Available types are: 
	 * - TextField
	 * - PopupMathField
	 * - InlineMathField
	 * - GraphField
	 * @return The type of component (TextField, PopupMathField, InlineMathField or GraphField).
	 */
	public AnswerFieldType getFieldType(){
		return this.fieldType;
	}

	/**
	 * Tells if the answer is compound or not.
	 * @return "true" if compound.
	 */
	public String isCompoundAnswer(){
		return this.compoundAnswer;
	}

	/**
	 * Sets the given parameters to the MathType editor.
	 * @param params The parameters.
	 */
	public void setEditorInitialParams(Properties params) {
		// Field types other than the two math editors ignore the parameters.
		Hash<String> parameters = PropertiesTools.fromProperties(params);
		if (this.getFieldType() == AnswerFieldType.INLINE_MATH_EDITOR) {
			((MathTypeInputComponent)this.getComponent()).setParameters(parameters);
		} else if (this.getFieldType() == AnswerFieldType.POPUP_MATH_EDITOR) {
			if (this.isCompoundAnswer().equals("true")) {
				((QuizzesCompoundMathTypePopupTextField)this.getComponent()).setParameters(parameters);
			} else {
				((MathTypePopupTextField)this.getComponent()).setParameters(parameters);
			}
		}
	}

	/**
	 * Retrieves the slot InputComponent so it can be configured; 
	 * it executes the callback when the InputComponent is ready.
	 */
	public void getAnswerFieldComponent(AnswerFieldComponentListener listener) {
		// Only inline editors register the listener. For other field types it is never called.
		if (this.getFieldType() == AnswerFieldType.INLINE_MATH_EDITOR) {
			((MathTypeInputComponent)this.getComponent()).addInputComponentListener(new InputComponentListenerWrapper(listener));
		} else if (this.getFieldType() == AnswerFieldType.INLINE_GRAPH_EDITOR) {
			((GraphInputComponent)this.getComponent()).addInputComponentListener(new InputComponentListenerWrapper(listener));
		}
	}

	/**
	 * Returns the current value stored on this answer field.
	 */
	public String getValue() {
		// Returns null before the component exists and does not create it, unlike getComponent.
		return this.component!=null?((Field)this.component).getValue():null;
	}

	/**
	 * Sets the given value into on this answer field.
	 */
	public void setValue(String value) {
		// For a single plain text field, MathML input is turned into text first. Both the field
		// and the stored answer then get the text form.
		if (this.getFieldType() == AnswerFieldType.TEXT_FIELD && ! this.isCompoundAnswer().equals("true")) {
			if (MathContent.getMathType(value).equals("mathml")) {
				value = new HTMLTools().mathMLToText(value);
			}
		}
		// The component is written only when its value differs. When called from stateChanged the
		// component already holds the value, so it is not written back to itself.
		if(!((Field)this.getComponent()).getValue().equals(value)) {
			((Field)this.getComponent()).setValue(value);
		}

		// The answer is stored and the state refreshed even when the component already held the
		// value.
		questionInstance.setSlotAnswer(slot, value);
		changeState();
	}
	
	/**
	 * Returns the question instance 
	 */
	
	public QuestionInstance getQuestionInstance() {
		return this.questionInstance;
	}
	
	/**
	 * Sets the given question instance to this answer field.
	 */
	public void setQuestionInstance(Slot slot, QuestionInstance questionInstance) {
		this.slot = slot;
		this.questionInstance = questionInstance;
		// A compound field refreshes its parts for the new slot before the value below is written
		// into them.
		if (this.getComponent() instanceof QuizzesCompoundTextField) {
			((QuizzesCompoundTextField)this.getComponent()).updateFields(slot, questionInstance);
		}
		String savedAnswer = questionInstance.getSlotAnswer(slot);
		// A null or empty saved answer loads the slot's initial content instead.
		if (savedAnswer == null || savedAnswer.equals("")) {
			this.setInitialContent(0);
		} else {
			this.setValue(savedAnswer);
		}
	}

	/**
	 * Returns this field's context menu.
	 * @return The context menu.
	 */
	public ContextPanel getContextPanel() {
		return this.contextPanel;
	}

	/**
	 * Add to the current field quizzes field listener.
	 * @param qfl The new quizzes field listener.
	 */
	public void addQuizzesFieldListener(QuizzesFieldListener qfl) {
		// Duplicates are not filtered, so a listener added twice is notified twice.
		this.quizzesFieldListeners.push(qfl);
	}

	/**
	 * Set whether this component is read only.
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly){
		// Kept so that a component created later by getComponent starts with the same read-only
		// state.
		this.readOnly = readOnly;
		if (component != null) {
			if (this.getFieldType() == AnswerFieldType.INLINE_GRAPH_EDITOR) {
				((GraphInputComponent) component).setReadOnly(readOnly);
			} else if (this.isCompoundAnswer().equals("true")) {
				if (this.getFieldType() == AnswerFieldType.TEXT_FIELD) {
					((QuizzesCompoundTextField) component).setReadOnly(readOnly);
				} else {
					((QuizzesCompoundMathTypePopupTextField) component).setReadOnly(readOnly);
				}
			} else {
				if (this.getFieldType() == AnswerFieldType.TEXT_FIELD) {
					((TextField) component).setReadOnly(readOnly);
				} else if (this.getFieldType() == AnswerFieldType.POPUP_MATH_EDITOR) {
					((MathTypePopupTextField) component).setReadOnly(readOnly);
				} else if (this.getFieldType() == AnswerFieldType.INLINE_MATH_EDITOR) {
					((MathTypeInputComponent) component).setReadOnly(readOnly);
				}
			}
		}
	}

	/**
	 * Sets the Mathtype components parameters.
	 */
	public void setMathtypeParameters(Hash<String> parameters) {
		if (this.getFieldType() == AnswerFieldType.INLINE_MATH_EDITOR) {
			((MathTypeInputComponent)this.getComponent()).setParameters(parameters);
		} else if (this.getFieldType() == AnswerFieldType.POPUP_MATH_EDITOR) {
			if (this.isCompoundAnswer().equals("true")) {
				((QuizzesCompoundMathTypePopupTextField)this.getComponent()).setParameters(parameters);
			} else {
				((MathTypePopupTextField)this.getComponent()).setParameters(parameters);
			}
		}
	}

	/**
	 * Gets the grammar url for parsing.
	 * @return The url.
	 */
	public String getGrammarUrl() {
		String quizzesUrl = QuizzesImpl.getInstance().getGrammarUrl(slot);
		// Uses "&" when the URL already has a query string. For example, "/grammar" becomes
		// "/grammar?reservedWords=true&measureUnits=true&json=true", and "/grammar?a=1" becomes
		// "/grammar?a=1&reservedWords=...".
		String params = quizzesUrl + (quizzesUrl.indexOf("?") != -1? "&":"?");
		params += "reservedWords=true&measureUnits=true&json=true";
		return params;
	}

	/**
	 * Sets the grammar url for parsing.
	 * @param url The url.
	 */
	public void setGrammarUrl(String url, boolean post) {
		if (this.getFieldType() == AnswerFieldType.INLINE_MATH_EDITOR) {
			((MathTypeInputComponent)this.getComponent()).setGrammarUrl(url, post);
		} else if (this.getFieldType() == AnswerFieldType.POPUP_MATH_EDITOR) {
			if (this.isCompoundAnswer().equals("true")) {
				((QuizzesCompoundMathTypePopupTextField)this.getComponent()).setGrammarUrl(url, post);
			} else {
				((MathTypePopupTextField)this.getComponent()).setGrammarUrl(url, post);
			}
		}
	}

	/**
	 * Inspects if the inner component is empty.
	 * @return True if is empty, false if not.
	 */
	public boolean isEmpty() {
		// No component yet counts as empty, as does any type not matched below.
		if (component == null) {
			return true;
		} else if (this.getFieldType() == AnswerFieldType.INLINE_GRAPH_EDITOR){
			return ((GraphInputComponent) component).isEmpty();
		} else if (this.isCompoundAnswer().equals("true")) {
			if (this.getFieldType() == AnswerFieldType.TEXT_FIELD) {
				return ((QuizzesCompoundTextField) component).isEmpty();
			} else {
				return ((QuizzesCompoundMathTypePopupTextField) component).isEmpty();
			}
		} else {
			if (this.getFieldType() == AnswerFieldType.TEXT_FIELD) {
				return ((TextField) component).isEmpty();
			} else if ((this.getFieldType() == AnswerFieldType.POPUP_MATH_EDITOR)) {
				return ((MathTypePopupTextField) component).isEmpty();
			} else if (this.getFieldType() == AnswerFieldType.INLINE_MATH_EDITOR) {
				return ((MathTypeInputComponent) component).isEmpty();
			}		
		}
		return true;
	}

	/**
	 * Retrieves the component depending on the answer field type. In case it 
	 * is not initialized yet, it is initialized with the slot properties.
	 * @return The answer field component.
	 */
	public Component getComponent() {
		// Built lazily on first use from the slot's field type and compound flag. The graph editor
		// also makes this panel 100% wide, at most 800 wide and 494 high.
		if (this.component == null) {
			if (this.getFieldType() == AnswerFieldType.INLINE_GRAPH_EDITOR) {
				String toolbar = slot.getProperty(PropertyName.GRAPH_TOOLBAR);
				Hash<String> parameters = new Hash<String>();
				parameters.set("allowAnimations", "true");
				if (toolbar != null) {
					parameters.set("toolbarDefinition", toolbar);
				}
				this.component = new GraphInputComponent(parameters);
				getStyle().setWidthWithUnit(100, "%").setMaxWidth(800).setHeight(494);
				this.component.getStyle()
				.setWidthWithUnit(100, "%")
				.setMaxWidth(800)
				.setHeight(494)
				.setMargin(20, 0, 20, 0);
				((GraphInputComponent)this.component).setChangeAction(new Action(STUDENT_ANSWER_CHANGED_ACTION_ID, null));
				((GraphInputComponent)this.component).setReadOnly(readOnly);
			} else if (this.isCompoundAnswer().equals("true")) {
				if (this.getFieldType() == AnswerFieldType.TEXT_FIELD) {
					this.component = new QuizzesCompoundTextField(slot, questionInstance, this);
				} else {
					this.component = new QuizzesCompoundMathTypePopupTextField(slot, questionInstance, this);
					((QuizzesCompoundMathTypePopupTextField)this.component).setGrammarUrl(this.getGrammarUrl(), true);
					// Reserved words are requested once for each math component created.
					new ReservedWordsRequestController(this).update();
				}
				((QuizzesCompoundTextField)this.component).setReadOnly(readOnly);
				this.component.getStyle().setWidthWithUnit(100, "%")
				.setMinWidth(280);
			}  else if (this.getFieldType() == AnswerFieldType.TEXT_FIELD) {
				this.component = new TextField();
				this.component.getStyle().setWidthWithUnit(100, "%")
				.setMinWidth(280);
				((TextField)this.component).setChangeAction(new Action(STUDENT_ANSWER_CHANGED_ACTION_ID, null));
				((TextField)this.component).setReadOnly(readOnly);
			} else if (this.getFieldType() == AnswerFieldType.POPUP_MATH_EDITOR) {
				this.component = new MathTypePopupTextField((Hash<String>)null);
				this.component.getStyle().setWidthWithUnit(100, "%")
				.setMinWidth(280);
				((MathTypePopupTextField)this.component).setReadOnly(readOnly);
				((MathTypePopupTextField)this.component).setGrammarUrl(this.getGrammarUrl(), true);
				new ReservedWordsRequestController(this).update();
				((MathTypePopupTextField)this.component).setChangeAction(new Action(STUDENT_ANSWER_CHANGED_ACTION_ID, null));
			} else if (this.getFieldType() == AnswerFieldType.INLINE_MATH_EDITOR) {
				this.component = new MathTypeInputComponent((Hash<String>)null);
				this.component.getStyle()
				.setMargin(0, 0, 5, 0);
				((MathTypeInputComponent)this.component).setGrammarUrl(this.getGrammarUrl(), true);
				((MathTypeInputComponent)this.component).setReadOnly(readOnly);
				new ReservedWordsRequestController(this).update();
				((MathTypeInputComponent)this.component).setChangeAction(new Action(STUDENT_ANSWER_CHANGED_ACTION_ID, null));
			}				
			// This field receives the component's actions, changes and mouse events. These drive
			// the answer updates and the hover feedback.
			this.component.addActionListener(this);
			this.component.addChangeListener(this);
			this.component.addMouseListener(this);

			// The component is assigned before this point, so the getComponent calls made inside
			// setValue and setInitialContent return it instead of building a second one. A null or
			// empty stored answer falls back to the slot's initial content.
			if(questionInstance.getSlotAnswer(slot) == null || questionInstance.getSlotAnswer(slot).equals("")){
				setInitialContent(0);
			}else{
				setValue(questionInstance.getSlotAnswer(slot));
			}
		}
		return this.component;
	}

	/**
	 * Sets the initial content into the field
	 */
	public void setInitialContent(int count){
		// A slot without initial content leaves the field unchanged.
		if(slot.getInitialContent() != null){
			String answerFieldContent = slot.getInitialContent();
			HTMLTools htmlTools = new HTMLTools();
			if(htmlTools.extractVariableNames(answerFieldContent).length > 0){
				answerFieldContent = questionInstance.expandVariables(answerFieldContent);
				// Variables may still be unresolved after expansion. While count is below the cap,
				// a SetInitialContentTask is scheduled and nothing is set now. Once the cap is
				// reached, the content is set with the remaining names left in it.
				if(htmlTools.extractVariableNames(answerFieldContent).length > 0 && count < MAX_ATTEMPTS_TO_EXPAND_INITIAL_CONTENT_VARIABLES){
					new SetInitialContentTask(this, count);
					return;
				}
			}
			// Listeners are notified after the value is set, so they see the initial content as an
			// answer change.
			setValue(answerFieldContent);
			answerChanged();
		}
	}

	/**
	 * Sets this answer field parent.
	 */
	@Override
	public void setParent(Component parent) {
		super.setParent(parent);
		// Adds the component as a child only while the element is not built yet.
		if(super.getElement() == null) {
			this.addComponent(getComponent());
		}
	}

	/**
	 * Gets this component element. If it is not constructed, first it builds it.
	 */
	@Override
	public Object getElement() {
		// Builds on demand, adding the component first so it is part of the built element.
		if(super.getElement() == null) {
			this.addComponent(getComponent());
			getComponentBuilder().buildComponent(this, getParent());
		}
		return super.getElement();
	}

	// * * * * * * * * * * * * * * * * LISTENERS * * * * * * * * * * * * * * * //

	/**
	 * When action is performed, set the answer with the current value.
	 */
	public void actionPerformed(ActionEvent e) {
		Action action = e.getAction();
		String actionId = action.getId();
		// A student change stores the answer and notifies listeners, and only then forwards the
		// action. "contentChangeStarted" only notifies listeners. Other ids are ignored.
		if (actionId.equals(STUDENT_ANSWER_CHANGED_ACTION_ID)){
			answerChanged();
			performAction(action);
		}
		// Notifies listeners that a content change has started
		else if (actionId.equals("contentChangeStarted")){
			Iterator<QuizzesFieldListener> it = this.quizzesFieldListeners.iterator();
			while (it.hasNext()){
				it.next().contentChangeStarted(this);
			}
		}
	}

	/**
	 * Stores the current value in the question instance, then notifies every listener in the order
	 * they were added.
	 */
	private void answerChanged() {
		questionInstance.setSlotAnswer(slot, this.getValue());
		Iterator<QuizzesFieldListener> it = this.quizzesFieldListeners.iterator();
		while (it.hasNext()){
			it.next().contentChanged(this);
		}
	}

	/**
	 * When state is changed, set the answer with the current value.
	 */
	public void stateChanged(ChangeEvent e) {
		// The event source must be a Field, and its value is treated as a new answer.
		Field cf = (Field) e.getSource();
		this.setValue(cf.getValue());
	}

	public void mouseClick(MouseEvent e) {}

	public void mouseDoubleClick(MouseEvent e) {}

	public void mousePress(MouseEvent e) {}

	public void mouseRelease(MouseEvent e) {}

	/**
	 * When mouse is over, shows the embedded feedback.
	 */
	public void mouseEnter(MouseEvent e) {
		if(this.embeddedFeedback!=null &&  embeddedFeedback.isShowEmbeddedFeedback()) {
			if (this.getFieldType() != AnswerFieldType.INLINE_GRAPH_EDITOR && this.isCompoundAnswer().equals("true")) {
				// Finds which part of the compound field the pointer entered and shows that part's
				// feedback.
				int row = Arrays.indexOfElement(((QuizzesCompoundTextField)this.component).getComponents(), e.getSource());
				// The whole compound container reports here too (index -1); only its rows pick a part.
				if (row < 0) return;
				contextPanel.removeAllComponents();
				contextPanel.addComponent(
						embeddedFeedback.getCompoundAnswerFeedback(row)
						);
			}
			// A non-compound field shows what setEmbeddedFeedbackImpl put into the panel.
			contextPanel.setVisible(true);
		}
	}

	/**
	 * Sets the context panel not visible.
	 */
	public void mouseExit(MouseEvent e) {
		contextPanel.setVisible(false);
	}

	/**
	 * The answer field text field style is replaced by outlined style. 
	 */
	public void setEmbeddedAnswerFieldStyle(boolean embeddedAnswerField) {

		if ( (this.getFieldType() == AnswerFieldType.TEXT_FIELD || this.getFieldType() == AnswerFieldType.POPUP_MATH_EDITOR)
				&& embeddedAnswerField) {
			addClass(CLASS_QUIZZES_EMBEDDED_ANSWER_FIELD).getStyle().setWidth(-1);
			// Only reached for text and popup math fields. Both are used as a TextField, and the
			// popup variant gets a wider minimum width.
			TextField textField = (TextField) getComponent();
			textField.addClass("textComponentOutlined").getStyle()
			.setMinWidth((this.getFieldType() == AnswerFieldType.TEXT_FIELD)?50:75)
			.setMinHeight(20)
			.setWidth(-1);

			if (this.getFieldType() == AnswerFieldType.POPUP_MATH_EDITOR) {
				((PopupTextField) textField).getButton()
				.getStyle().setWidth(23).setHeight(23);
			} 
		}
	}

	/**
	 * Set the text input size when it is basic text field.
	 * @param size Size of the input text
	 */
	public void setTextInputSize(int size) {
		// Other field types ignore the size.
		if (this.getFieldType() == AnswerFieldType.TEXT_FIELD 
				|| this.getFieldType() == AnswerFieldType.POPUP_MATH_EDITOR) {
			((TextField)this.getComponent()).setSize(size);
		}
	}
	
}
