/*
 * Keeps one assertion and edits its two id lists through private split, join, add and remove
 * helpers. Those helpers read null or "" as no ids and store an emptied list back as null.
 * Parameters live in a list, and a lookup that finds no match falls back to the static DEFAULTS
 * table, which is read in groups of three. When written, the tag follows the runtime subclass, and
 * newInstance builds that same class by reflection, so a typed assertion reads back as its own
 * class.
 */
package com.braberex.quizzes.impl;

import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * A named check ("syntax_*", "equivalent_*", "check_*") between correct answers and student
 * answers, with parameters. correctAnswer and answer hold comma-separated ids.
 */
public class Assertion extends SerializableImpl {

	public static final String TAGNAME = "assertion";

	public String name;
	public String correctAnswer;
	public String answer;
	/**
	 * The field is public, so other code may set it to null; getParam, setParam, removeParam and
	 * copyParameters check for that.
	 */
	public Array<AssertionParam> parameters = new Array<AssertionParam>();

	// Parameter defaults: assertion name, parameter name, value.
	private static final String[] DEFAULTS = {
		"syntax_math", "constants", "π,e,i,j",
		"syntax_math", "functions", "exp,ln,log,sin,cos,tan,sec,csc,cotan,arcsin,arccos,arctan,sinh,cosh,tanh,sqrt,root",
		"syntax_math", "units", "m,s,g,A,K,mol,cd,L,N,J,W,Pa,Hz,C,V,h,min,°",
		"syntax_math", "unitprefixes", "T,G,M,k,h,d,c,m,µ,n,p",
		"syntax_math", "decimalseparators", ".",
		"syntax_math", "digitgroupseparators", "",
		"syntax_math", "itemseparators", ";,\\,,\\n",
		"syntax_math", "listoperators", "{",
		"syntax_math", "groupoperators", "(,[",
		"syntax_math", "mixedfractions", "false",
		"syntax_math", "nobracketslist", "false",
		"syntax_math", "intervals", "false",
		"syntax_math", "ratios", "false",
		"syntax_math", "scientificnotation", "false",
		"equivalent_symbolic", "ordermatters", "true",
		"equivalent_symbolic", "repetitionmatters", "true",
		"equivalent_literal", "ordermatters", "true",
		"equivalent_literal", "repetitionmatters", "true",
		"equivalent_literal", "casesensitive", "true",
		"equivalent_literal", "spacesensitive", "true",
		"check_precision", "relative", "true",
		"equivalent_", "tolerance", "0.001",
		"equivalent_", "relative_tolerance", "true",
		"equivalent_", "tolerance_digits", "false",
		"equivalent_", "notevaluate", "false",
		"check_equivalent_units", "allowprefixes", "false",
	};

	public Assertion() {
	}

	public static String getParameterDefaultValue(String assertionName, String parameterName) {
		// Because && binds tighter than ||, a row matches when the parameter name is equal and the
		// assertion name is either equal or the row is "equivalent_" and the name starts with
		// "equivalent_". For example, "equivalent_symbolic" with "tolerance" has no exact row, so
		// the shared row gives "0.001". The first match wins, so an exact row placed after a
		// shared row for the same parameter would never be reached.
		for (int i = 0; i < DEFAULTS.length; i += 3)
			if ((DEFAULTS[i].equals(assertionName) || DEFAULTS[i].equals("equivalent_") && isEquivalenceName(assertionName))
					&& DEFAULTS[i + 1].equals(parameterName))
				return DEFAULTS[i + 2];
		// Null when no row matches, for example any parameter of a "check_" name other than those
		// listed.
		return null;
	}

	public static boolean isSyntacticName(String name) {
		return name != null && name.startsWith("syntax_");
	}

	public static boolean isEquivalenceName(String name) {
		return name != null && name.startsWith("equivalent_");
	}

	public boolean isSyntactic() {
		return isSyntacticName(name);
	}

	public boolean isEquivalence() {
		return isEquivalenceName(name);
	}

	public boolean isCheck() {
		return name != null && name.startsWith("check_");
	}

	private static String[] split(String ids) {
		// Null and "" both give no ids. String.split drops trailing empty strings, so "a,b," gives
		// two ids, but "a,,b" keeps an empty id in the middle.
		if (ids == null || ids.length() == 0)
			return new String[0];
		return ids.split(",");
	}

	private static String join(String[] ids) {
		// An empty array gives null, not "", so emptying a list puts the field back to unset.
		return ids.length == 0 ? null : String.join(",", ids);
	}

	private static String add(String ids, String id) {
		// When the id is already there, ids comes back unchanged, so adding it twice keeps one
		// copy. For example, add("0,1","1") gives "0,1" and add(null,"2") gives "2".
		for (String s : split(ids))
			if (s.equals(id))
				return ids;
		return ids == null || ids.length() == 0 ? id : ids + "," + id;
	}

	private static String remove(String ids, String id) {
		// Drops every copy of id; removing the only one, as in remove("3","3"), yields null
		// through join.
		Array<String> kept = new Array<String>();
		for (String s : split(ids))
			if (!s.equals(id))
				kept.push(s);
		String[] out = new String[kept.length()];
		kept.copyInto$(out);
		return join(out);
	}

	/**
	 * The first correct answer id, or "" when there is none.
	 */
	public String getCorrectAnswer() {
		String[] ids = split(correctAnswer);
		return ids.length == 0 ? "" : ids[0];
	}

	public String[] getCorrectAnswers() {
		return split(correctAnswer);
	}

	public void setCorrectAnswer(String id) {
		// Stores the string as given, so a value with commas sets several ids at once and no
		// duplicate check runs.
		correctAnswer = id;
	}

	public void setCorrectAnswers(String[] ids) {
		correctAnswer = join(ids);
	}

	public void addCorrectAnswer(String id) {
		correctAnswer = add(correctAnswer, id);
	}

	public void removeCorrectAnswer(String id) {
		correctAnswer = remove(correctAnswer, id);
	}

	public boolean hasCorrectAnswer(String id) {
		for (String s : split(correctAnswer))
			if (s.equals(id))
				return true;
		return false;
	}

	/**
	 * The first answer id, or "" when there is none.
	 */
	public String getAnswer() {
		String[] ids = split(answer);
		return ids.length == 0 ? "" : ids[0];
	}

	public String[] getAnswers() {
		return split(answer);
	}

	public void setAnswer(String id) {
		answer = id;
	}

	public void setAnswers(String[] ids) {
		answer = join(ids);
	}

	public void addAnswer(String id) {
		answer = add(answer, id);
	}

	public boolean hasAnswer(String id) {
		for (String s : split(answer))
			if (s.equals(id))
				return true;
		return false;
	}

	/**
	 * The parameter's content, or its default when it is not set (null when it has none).
	 */
	public String getParam(String name) {
		// A parameter that is present wins even when its content is null; only a name that is
		// absent falls through to the defaults for this assertion's name.
		if (parameters != null)
			for (AssertionParam p : parameters)
				if (name.equals(p.name))
					return p.content;
		return getParameterDefaultValue(this.name, name);
	}

	public void setParam(String name, String value) {
		if (parameters == null)
			parameters = new Array<AssertionParam>();
		// Updates the first parameter with that name in place, keeping its position; otherwise a
		// new one is appended.
		for (AssertionParam p : parameters)
			if (name.equals(p.name)) {
				p.set(value);
				return;
			}
		AssertionParam p = new AssertionParam();
		p.name = name;
		p.set(value);
		parameters.push(p);
	}

	public void removeParam(String name) {
		if (parameters == null)
			return;
		// Goes from the end, so each removal leaves the indexes still to visit unchanged, and
		// every parameter with that name is removed.
		for (int i = parameters.length() - 1; i >= 0; i--)
			if (name.equals(parameters.$(i).name))
				parameters.remove$(i);
	}

	/**
	 * A plain Assertion with the same name, ids and copies of the parameters.
	 */
	public Assertion copy() {
		// Always builds the base class, even when this is a subclass, so tagName on the copy gives
		// the plain assertion tag.
		Assertion a = new Assertion();
		a.name = name;
		a.correctAnswer = correctAnswer;
		a.answer = answer;
		a.parameters = copyParameters(parameters);
		return a;
	}

	private static Array<AssertionParam> copyParameters(Array<AssertionParam> source) {
		// Builds new objects with the name, type and content, so editing the copy leaves the
		// source's parameters alone. A null source gives an empty list.
		Array<AssertionParam> out = new Array<AssertionParam>();
		if (source != null)
			for (AssertionParam p : source) {
				AssertionParam q = new AssertionParam();
				q.name = p.name;
				q.type = p.type;
				q.content = p.content;
				out.push(q);
			}
		return out;
	}

	/**
	 * Takes the name and the parameters (not the ids) of the source.
	 */
	public void importAssertionNameAndParams(Assertion source) {
		name = source.name;
		parameters = copyParameters(source.parameters);
	}

	/**
	 * Same name, same ids and the same parameter values (in any order).
	 */
	public boolean isEquivalent(Assertion other) {
		// Ids are compared after a split and a join, so null and "" count as the same, but order
		// counts: "0,1" and "1,0" differ.
		if (other == null || !same(name, other.name) || !same(join(getCorrectAnswers()), join(other.getCorrectAnswers()))
				|| !same(join(getAnswers()), join(other.getAnswers())))
			return false;
		int n = parameters == null ? 0 : parameters.length();
		int m = other.parameters == null ? 0 : other.parameters.length();
		if (n != m)
			return false;
		for (int i = 0; i < n; i++) {
			AssertionParam p = parameters.$(i);
			// The other side's value comes from getParam, so a name the other assertion lacks is
			// compared with its default.
			if (!same(p.content, other.getParam(p.name)))
				return false;
		}
		return true;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The tag follows the class, so that typed assertions read back as their own class.
	 */
	private String tagName() {
		// The first instanceof test that matches decides the tag; anything else gets the base tag.
		if (this instanceof ComparisonAssertion)
			return ComparisonAssertion.TAGNAME;
		if (this instanceof ValidationAssertion)
			return ValidationAssertion.TAGNAME;
		if (this instanceof SyntaxAssertion)
			return SyntaxAssertion.TAGNAME;
		return TAGNAME;
	}

	@Override
	protected SerializableImpl newInstance() {
		try {
			// Creates the runtime class, which therefore needs a no-argument constructor; a
			// failure becomes an Error instead of a checked exception.
			return getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new Error(e);
		}
	}

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName());
		name = serializer.attributeString("name", name, null);
		correctAnswer = serializer.attributeString("correctAnswer", correctAnswer, null);
		answer = serializer.attributeString("answer", answer, null);
		// An empty list is not written; a missing one reads as empty.
		Array<AssertionParam> params = parameters != null && parameters.length() > 0 ? parameters : null;
		params = serializer.serializeArrayName(params, "params");
		// The field is assigned only in read mode, so writing never replaces the list the caller
		// holds.
		if (serializer.getMode() == XmlSerializer.MODE_READ)
			parameters = params != null ? params : new Array<AssertionParam>();
		serializer.endTag();
	}
}
