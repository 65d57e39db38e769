package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.QuestionResponse;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.ui.AnswerFieldType;
import com.braberex.std.Array;
import com.braberex.std.StringTools;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * A question. correctAnswers and assertions are the complete lists sent to the service; the
 * slots are a view over them: each author answer's value, comparison and validations, and each
 * slot's syntax, are objects of these lists (a comparison links correct answer id and slot id).
 */
public class QuestionImpl extends SerializableImpl implements QuestionInternal {

	public static final String TAGNAME = "question";

	/**
	 * The id the service stored the question with; any edit clears it.
	 */
	public String id;
	public String braberexCasSession;
	public Array<CorrectAnswer> correctAnswers = new Array<CorrectAnswer>();
	public Array<Assertion> assertions = new Array<Assertion>();
	public Array<Slot> slots = new Array<Slot>();
	public Array<Option> options = new Array<Option>();
	public Array<LocalData> localData = new Array<LocalData>();

	// Option defaults: name, value.
	private static final String[] OPTION_DEFAULTS = {
		"precision", "4",
		"tolerance", "0.001",
		"tolerance_digits", "false",
		"relative_tolerance", "true",
		"decimal_separator", ".",
		"digit_group_separator", "",
		"float_format", "mg",
		"imaginary_unit", "i",
		"implicit_times_operator", "false",
		"times_operator", "·",
		"answer_parameter", "false",
		"answer_parameter_name", "answer",
	};

	// Property defaults by stored name: name, value.
	private static final String[] PROPERTY_DEFAULTS = {
		"inputField", "inlineEditor",
		"cas", "false",
		"inputCompound", "false",
		"gradeCompound", "and",
		"auxiliaryTextInput", "false",
		"auxiliaryCasHideFileMenu", "false",
	};

	public QuestionImpl() {
	}

	public QuestionImpl getImpl() {
		return this;
	}

	/**
	 * The table holds name, value pairs; an unknown name gives null, e.g. "tolerance" in
	 * OPTION_DEFAULTS gives "0.001".
	 */
	private static String lookup(String[] table, String name) {
		for (int i = 0; i < table.length; i += 2)
			if (table[i].equals(name))
				return table[i + 1];
		return null;
	}

	static <T extends MathContent> String getData(Array<T> list, String name) {
		if (list != null)
			for (T d : list)
				if (name.equals(d instanceof LocalData ? ((LocalData) d).name : ((Option) d).name))
					return d.content;
		return null;
	}

	/**
	 * Sets, replaces or (with null) removes a named entry.
	 */
	static void setData(Array<LocalData> list, String name, String value) {
		// Walks backwards so each removal leaves the unvisited indices valid; every entry with the
		// name goes.
		for (int i = list.length() - 1; i >= 0; i--)
			if (list.$(i).name.equals(name))
				list.remove$(i);
		if (value != null) {
			LocalData d = new LocalData();
			d.name = name;
			d.set(value);
			list.push(d);
		}
	}

	// Slots and author answers.

	public Slot addNewSlot() {
		SlotImpl slot = new SlotImpl();
		slot.question = this;
		int n = slots.length();
		// Starts at the slot count and skips taken ids, e.g. with slots "0" and "2" the new id is
		// "3".
		while (getSlot(n + "") != null)
			n++;
		slot.id = n + "";
		// Every slot gets its own syntax assertion, which is also kept in the assertions list.
		slot.syntax = SyntaxAssertion.getDefaultSyntax();
		slot.syntax.answer = slot.id;
		assertions.push(slot.syntax);
		slots.push(slot);
		id = null;
		return slot;
	}

	private SlotImpl getSlot(String slotId) {
		for (Slot s : slots)
			if (((SlotImpl) s).id.equals(slotId))
				return (SlotImpl) s;
		return null;
	}

	public Slot[] getSlots() {
		Slot[] out = new Slot[slots.length()];
		slots.copyInto$(out);
		return out;
	}

	/**
	 * The lowest numeric id, from the number of correct answers up, that no correct answer has.
	 */
	String newCorrectAnswerId() {
		// For example, with ids "0", "1" and "3" the count 3 is taken, so the new id is "4".
		int n = correctAnswers.length();
		while (getCorrectAnswerById(n + "") != null)
			n++;
		return n + "";
	}

	CorrectAnswer getCorrectAnswerById(String caId) {
		for (CorrectAnswer ca : correctAnswers)
			if (ca != null && caId.equals(ca.id))
				return ca;
		return null;
	}

	/**
	 * An author answer's assertion was added: it links the correct answer and the slot.
	 */
	public void assertionAdded(Assertion assertion, String correctAnswerId, String answerId) {
		assertion.correctAnswer = correctAnswerId;
		assertion.answer = answerId;
		assertions.push(assertion);
		id = null;
	}

	public void assertionRemoved(Assertion assertion) {
		assertions.remove(assertion);
		id = null;
	}

	/**
	 * Rebuilds the slots' syntax and author answers from the lists, turning the assertions they
	 * use into their typed classes in place. With force, a question without slots gets one, every
	 * correct answer without a comparison gets the default one, and a missing syntax is added.
	 */
	private void linkSlots(boolean force) {
		// Makes sure slot 0 exists, since the forced pass below uses the first slot.
		if (force && slots.length() == 0)
			addNewSlot();
		for (Slot s : slots) {
			SlotImpl slot = (SlotImpl) s;
			slot.question = this;
			// Resetting first means relinking never adds an author answer or syntax twice.
			slot.authorAnswers = new Array<AuthorAnswer>();
			slot.syntax = null;
			// The first syntactic assertion of the slot wins; with force, one bound to no slot is
			// taken as well.
			for (int i = 0; i < assertions.length() && slot.syntax == null; i++) {
				Assertion a = assertions.$(i);
				if (a.isSyntactic() && (a.hasAnswer(slot.id) || (force && a.getAnswers().length == 0))) {
					slot.syntax = a instanceof SyntaxAssertion ? (SyntaxAssertion) a : SyntaxAssertion.fromAssertion(a);
					slot.syntax.addAnswer(slot.id);
					// Replaced in place, so the list and the slot hold the same typed object.
					assertions.$(i, slot.syntax);
				}
			}
			if (slot.syntax == null) {
				slot.syntax = SyntaxAssertion.getDefaultSyntax();
				slot.syntax.answer = slot.id;
				assertions.push(slot.syntax);
			}
			for (int i = 0; i < assertions.length(); i++) {
				Assertion a = assertions.$(i);
				// Comparisons whose correct answer does not exist get no author answer.
				if (!a.isEquivalence() || !(a.hasAnswer(slot.id) || (force && a.getAnswers().length == 0)) || getCorrectAnswerById(a.getCorrectAnswer()) == null)
					continue;
				ComparisonAssertion comparison = a instanceof ComparisonAssertion ? (ComparisonAssertion) a : ComparisonAssertion.fromAssertion(a);
				// This only happens to a comparison taken with force that had no slot yet.
				if (!comparison.hasAnswer(slot.id))
					comparison.answer = slot.id;
				assertions.$(i, comparison);
				addAuthorAnswer(slot, comparison, force);
			}
		}
		// Without force, correct answers no comparison uses are left without an author answer.
		if (!force)
			return;
		// Correct answers no comparison uses go to the first slot.
		SlotImpl first = (SlotImpl) slots.$(0);
		for (CorrectAnswer ca : correctAnswers.concat(new Array<CorrectAnswer>())) {
			boolean used = false;
			for (Slot s : slots)
				for (AuthorAnswer aa : ((SlotImpl) s).authorAnswers)
					used = used || ((AuthorAnswerImpl) aa).value == ca;
			if (used)
				continue;
			// A comparison needs the correct answer's id to link to it.
			if (ca.id == null)
				ca.id = newCorrectAnswerId();
			// The new comparison matches the first slot's syntax, which also learns about the
			// correct answer.
			ComparisonAssertion comparison = ComparisonAssertion.getDefaultComparison(first.syntax.getName());
			assertionAdded(comparison, ca.id, first.id);
			first.syntax.addCorrectAnswer(ca.id);
			addAuthorAnswer(first, comparison, true);
		}
	}

	private void addAuthorAnswer(SlotImpl slot, ComparisonAssertion comparison, boolean force) {
		AuthorAnswerImpl answer = AuthorAnswerImpl.newWithQuestionCallback(this, slot);
		answer.id = comparison.getCorrectAnswer();
		answer.value = getCorrectAnswerById(answer.id);
		answer.comparison = comparison;
		for (int j = 0; j < assertions.length(); j++) {
			Assertion v = assertions.$(j);
			// Checks of this correct answer on this slot; with force, a check bound to no slot is
			// claimed for it.
			if (v.isCheck() && v.hasCorrectAnswer(answer.id) && (v.hasAnswer(slot.id) || (force && v.getAnswers().length == 0))) {
				v.addAnswer(slot.id);
				ValidationAssertion validation = v instanceof ValidationAssertion ? (ValidationAssertion) v : ValidationAssertion.fromAssertion(v);
				assertions.$(j, validation);
				answer.validations.push(validation);
			}
		}
		slot.authorAnswers.push(answer);
	}

	/**
	 * Gives a question without slots (older format) the slot structure.
	 */
	public void forceSlotStructure() {
		linkSlots(true);
	}

	/**
	 * Older questions keep their properties at question level, where slots read them too, so only
	 * the slot structure is missing.
	 */
	public void importDeprecated() {
		// Questions that already have slots are left unchanged.
		if (slots.length() == 0)
			forceSlotStructure();
	}

	/**
	 * 0: the question has slots. Without slots: 1 when it has at most one correct answer (it
	 * imports as it is), 2 otherwise (importing keeps its answers in one slot).
	 */
	public int isDeprecated() {
		if (slots.length() > 0)
			return 0;
		// For example, no slots and three correct answers gives 2.
		return correctAnswers.length() <= 1 ? 1 : 2;
	}

	// Index-based access to the correct answers.

	public int getCorrectAnswersLength() {
		return correctAnswers == null ? 0 : correctAnswers.length();
	}

	public String getCorrectAnswer(int index) {
		// Null for an index out of range or a null entry, never an exception.
		if (index < 0 || index >= getCorrectAnswersLength() || correctAnswers.$(index) == null)
			return null;
		return correctAnswers.$(index).content;
	}

	/**
	 * Grows the list up to index with new correct answers (each with a fresh id).
	 */
	public void setCorrectAnswer(int index, String value) {
		// Negative indices throw; larger ones grow the list.
		if (index < 0)
			throw new Error("Invalid index: " + index);
		if (correctAnswers == null)
			correctAnswers = new Array<CorrectAnswer>();
		// For example, on an empty list index 2 creates ids "0", "1" and "2", and only "2" gets
		// the value.
		while (correctAnswers.length() <= index) {
			CorrectAnswer ca = new CorrectAnswer();
			ca.id = newCorrectAnswerId();
			correctAnswers.push(ca);
		}
		correctAnswers.$(index).set(value);
		id = null;
	}

	public void addAssertion(String name, int correctAnswer, int answer, String[] parameters) {
		setParametrizedAssertion(name, correctAnswer + "", answer + "", parameters);
	}

	/**
	 * Adds an assertion; parameters go in name, value pairs (may be null).
	 */
	public void setParametrizedAssertion(String name, String correctAnswer, String answer, String[] parameters) {
		Assertion a = new Assertion();
		a.name = name;
		a.correctAnswer = correctAnswer;
		a.answer = answer;
		if (parameters != null)
			for (int i = 0; i + 1 < parameters.length; i += 2)
				a.setParam(parameters[i], parameters[i + 1]);
		if (assertions == null)
			assertions = new Array<Assertion>();
		assertions.push(a);
		id = null;
	}

	public Assertion getAssertion(int index) {
		return assertions.$(index);
	}

	public int getAssertionsLength() {
		return assertions == null ? 0 : assertions.length();
	}

	// Algorithm, options, properties, local data.

	public String getAlgorithm() {
		return braberexCasSession;
	}

	public void setAlgorithm(String algorithm) {
		braberexCasSession = algorithm;
		id = null;
	}

	public String defaultOption(String name) {
		return lookup(OPTION_DEFAULTS, name);
	}

	public String getOption(String name) {
		String value = getData(options, name);
		// Falls back to OPTION_DEFAULTS, and null for an option with no default.
		return value != null ? value : defaultOption(name);
	}

	public void setOption(String name, String value) {
		if (options == null)
			options = new Array<Option>();
		// Same rule as setData: every option with the name goes, and null only removes.
		for (int i = options.length() - 1; i >= 0; i--)
			if (options.$(i).name.equals(name))
				options.remove$(i);
		if (value != null) {
			Option o = new Option();
			o.name = name;
			o.set(value);
			options.push(o);
		}
		id = null;
	}

	/**
	 * The stored value, or "" when there is none.
	 */
	public String getLocalData(String name) {
		String value = getData(localData, name);
		// An empty string rather than null, so callers can compare without a null check.
		return value != null ? value : "";
	}

	public void setLocalData(String name, String value) {
		setData(localData, name, value);
		id = null;
	}

	public void removeLocalData(String name) {
		setData(localData, name, null);
		id = null;
	}

	/**
	 * The student answer parameter properties are options; the others are local data, with
	 * their defaults when unset (null when there is none).
	 */
	public String getProperty(PropertyName property) {
		String name = QuizzesEnumUtils.propertyName2String(property);
		// These two properties are kept as options, so their defaults come from OPTION_DEFAULTS.
		if (property == PropertyName.STUDENT_ANSWER_PARAMETER || property == PropertyName.STUDENT_ANSWER_PARAMETER_NAME)
			return getOption(name);
		String value = getData(localData, name);
		return value != null ? value : lookup(PROPERTY_DEFAULTS, name);
	}

	public void setProperty(PropertyName property, String value) {
		String name = QuizzesEnumUtils.propertyName2String(property);
		if (property == PropertyName.STUDENT_ANSWER_PARAMETER || property == PropertyName.STUDENT_ANSWER_PARAMETER_NAME)
			setOption(name, value);
		else
			setLocalData(name, value);
	}

	public AnswerFieldType getAnswerFieldType() {
		return QuizzesEnumUtils.string2answerFieldType(getProperty(PropertyName.ANSWER_FIELD_TYPE));
	}

	public boolean isQuestionCompoundAnswer() {
		// Only the exact text "true" counts; an unset value reads as "" and gives false.
		return "true".equals(getLocalData(QuizzesEnumUtils.propertyName2String(PropertyName.COMPOUND_ANSWER)));
	}

	public boolean isCompoundAnswer() {
		if (isQuestionCompoundAnswer())
			return true;
		for (Slot s : slots)
			if (((SlotImpl) s).isSlotCompoundAnswer())
				return true;
		return false;
	}

	/**
	 * Takes the other question's state (sharing its objects).
	 */
	public void importQuestion(QuestionImpl source) {
		// The arrays are shared, not copied, so later edits to either question show in both.
		id = source.id;
		braberexCasSession = source.braberexCasSession;
		correctAnswers = source.correctAnswers;
		assertions = source.assertions;
		slots = source.slots;
		options = source.options;
		localData = source.localData;
	}

	/**
	 * Applies a translation reply: the translated session, and the renamed variables in the
	 * correct answers.
	 */
	public void update(QuestionResponse response) {
		if (response == null)
			return;
		for (Result r : ((QuestionResponseImpl) response).results) {
			// Only translation results are applied; every other result is ignored.
			if (!(r instanceof ResultGetTranslation))
				continue;
			ResultGetTranslation translation = (ResultGetTranslation) r;
			braberexCasSession = translation.braberexCasSession;
			for (TranslationNameChange change : translation.nameChanges)
				for (CorrectAnswer ca : correctAnswers)
					if (ca != null && ca.content != null)
						ca.content = StringTools.replace(ca.content, "#" + change.oldName, "#" + change.newName);
			id = null;
		}
	}

	@Override
	protected SerializableImpl newInstance() {
		return new QuestionImpl();
	}

	/**
	 * Writes the lists (assertions always as plain "assertion" elements, the form the service
	 * reads), then the slots' own data. Reading links the slots again.
	 */
	@Override
	protected void onSerialize(XmlSerializer serializer) {
		boolean read = serializer.getMode() == XmlSerializer.MODE_READ;
		serializer.beginTag(TAGNAME);
		id = serializer.attributeString("id", id, null);
		braberexCasSession = serializer.childString("braberexCasSession", braberexCasSession, null);
		correctAnswers = serializeList(serializer, correctAnswers, "correctAnswers");
		Array<Assertion> plain = assertions;
		// Typed assertions are written through copies; the question's own list keeps its typed
		// objects.
		if (!read && assertions != null) {
			plain = new Array<Assertion>();
			for (Assertion a : assertions)
				plain.push(a.getClass() == Assertion.class ? a : a.copy());
		}
		plain = serializeList(serializer, plain, "assertions");
		// The list is only replaced when reading; writing leaves it as it was.
		if (read)
			assertions = plain;
		slots = serializeList(serializer, slots, "slots");
		options = serializeList(serializer, options, "options");
		localData = serializeList(serializer, localData, "localData");
		serializer.endTag();
		// Linking runs after the whole element is read, and without force, so it never adds slots
		// or assertions.
		if (read)
			linkSlots(false);
	}

	/**
	 * An empty list is not written, and a missing one reads as empty.
	 */
	private static <T> Array<T> serializeList(XmlSerializer serializer, Array<T> list, String name) {
		// A null or empty list is passed as null, so no element is written for it.
		Array<T> out = serializer.serializeArrayName(list != null && list.length() > 0 ? list : null, name);
		if (serializer.getMode() == XmlSerializer.MODE_READ)
			return out != null ? out : new Array<T>();
		// When writing, the caller's list comes back unchanged.
		return list;
	}
}
