/*
 * Parses the compact text form back into an Xml document with a single math root, using a
 * shift-reduce loop. compactDecodeImpl reads one char at a time through nextChar and pushes
 * entries onto two parallel stacks. It calls reduce after each complete operand, so finished
 * operands fold into their waiting operators. Any operator still left at the end raises "Missing
 * arguments." All parsing state lives in fields that each call resets, so one instance parses one
 * string at a time.
 */
package com.braberex.util.xml;

import com.braberex.std.Array;
import com.braberex.std.Std;
import com.braberex.std.Xml;

public class CompactDecode
{
	/**
	 * These two stacks always have equal length. An operator entry holds OPERATOR_MARK here and
	 * its tag below. An operand entry holds its node here and OPERANT_MARK below.
	 */
	Array<Xml> operants;
	Array<String> operators;

	Xml OPERATOR_MARK = Xml.createDocument();
	String OPERANT_MARK = "";

	int strPos;
	int strLength;
	/**
	 * Set to -1 once the input is used up, which ends the main loop.
	 */
	int c; // current char code
	String str;

	public CompactDecode()
	{
		CompactCommon.staticInit();
	}

	public Xml compactDecode(String str)
	{
		return compactDecodeImpl(str);
	}

	private Xml compactDecodeImpl(String str)
	{
		operants = new Array<Xml>();
		operators = new Array<String>();
		Xml root = Xml.createDocument();

		// Set after a tag whose spec is 'T', so the next token is taken as that tag's text instead
		// of being wrapped in its own mi, mn or mo.
		boolean lastWasMi = false;
		strPos = 0;
		c = 0;
		this.str = str;
		strLength = this.str.length();
		nextChar();
		while (c != -1)
		{
			if (c == 92) // '\', tag or operator
			{
				nextChar();
				String tag;
				// A lowercase letter after '\' starts a two-char code, e.g. "\bp". Any other char
				// is a one-char code, e.g. "\P".
				if (c >= 97 && c <= 122) // Compact tag
				{
					int first = c;
					nextChar();
					tag = CompactCommon.decodeTag(Std.fromCharCode(first) + Std.fromCharCode(c));
				}
				else // Operator
				{
					tag = CompactCommon.decodeTag(Std.fromCharCode(c));
				}
				nextChar();
				String args = CompactCommon.args(tag);
				// A tag with exactly zero arguments is complete at once. It is pushed as an empty
				// element operand and reduced immediately.
				if (args.equals("0")) // Shift constant value
				{
					this.push(root.createElement$(tag), OPERANT_MARK);
					reduce(root);
				}
				else if (args.equals("T")) // text
				{
					this.push(OPERATOR_MARK, tag);
					lastWasMi = true;
				}
				else
				{
					this.push(OPERATOR_MARK, tag);
				}
			}
			else if (c == 123) // '{'
			{
				boolean implConcatenation = false;

				// Decides whether a '{' needs an implied mrow. No mrow is added when the innermost
				// operator takes variable children or text, because that operator already collects
				// the group's contents.
				if (operators.length() > 0)
				{
					// Implicit concatenation
					// ...{(space or {)...}..., or
					// {{...}...}

					int pos = lastOperatorPos();
					if (pos >= 0) // Skip operands
					{
						String s = operators.$(pos);
						String args = CompactCommon.args(s);
						if (args != null && (args.endsWith("+") || args.equals("T"))) // variable
																				// childs
																				// of
																				// 0 to
																				// +∞
																				// or
																				// text.
						{
							// Inside other {} always add concatenation.
							implConcatenation = true;
						}
						else if (pos > 0 && operators.$(pos).equals("{"))
						{
							String s2 = operators.$(pos - 1);
							if (s2.equals("mtable"))
							{
								implConcatenation = true;
								push(OPERATOR_MARK, "mtr");
							}
							else if (s2.equals("mtr"))
							{
								implConcatenation = true;
								push(OPERATOR_MARK, "mtd");
							}
							else if (s2.equals("mtr"))
							{
								implConcatenation = true;
								push(OPERATOR_MARK, "mtd");
							}

						}
					}
				}
				if (!implConcatenation)
				{
					push(OPERATOR_MARK, "mrow");
				}
				push(OPERATOR_MARK, "{");
				nextChar();
			}
			else if (c == 125) // '}'
			{
				// Closing curly bracket.
				this.push(OPERATOR_MARK, "}");
				nextChar();
				reduce(root);
			}
			else if (lastWasMi && operators.peek$().equals("{")) // Finishes and
																// checks type
			{
				String value = "";
				do
				{
					value += Std.fromCharCode(c);
					nextChar();
				}
				while (c != 125); // '}'
				pop();

				if (!lastWasMi)
				{
					if (CompactCommon.isMn(value))
					{
						push(OPERATOR_MARK, "mn");
					}
					else if (CompactCommon.isMi(value))
					{
						push(OPERATOR_MARK, "mi");
					}
					else if (CompactCommon.isMo(value))
					{
						push(OPERATOR_MARK, "mo");
					}
					else
					{
						throw new Error("Unknown symbol: " + value);
					}
				}
				else
				{
					lastWasMi = false;
				}
				push(root.createPCData$(value), OPERANT_MARK);
				nextChar();
				reduce(root);
			}
			else if (CompactCommon.isDigit(c)) // A number
			{
				// Consecutive digit chars form one number, e.g. "12x" gives mn "12" then mi "x".
				// This is why the encoder escapes an mn that follows a digit.
				String value = "";
				do
				{
					value += Std.fromCharCode(c);
					nextChar();
				}
				while (CompactCommon.isDigit(c));
				if (!lastWasMi)
				{
					push(OPERATOR_MARK, "mn");
				}
				else
				{
					lastWasMi = false;
				}
				push(root.createPCData$(value), OPERANT_MARK);
				reduce(root);
			}
			else if (CompactCommon.isLetter(c)) // A variable
			{
				// Each letter becomes its own mi, so "ab" decodes to two mi elements rather than
				// one.
				if (!lastWasMi)
				{
					push(OPERATOR_MARK, "mi");
				}
				else
				{
					lastWasMi = false;
				}
				push(root.createPCData$(Std.fromCharCode(c)), OPERANT_MARK);
				nextChar();
				reduce(root);
			}
			else if (CompactCommon.isOperator(c))
			{
				if (!lastWasMi)
				{
					push(OPERATOR_MARK, "mo");
				}
				else
				{
					lastWasMi = false;
				}
				push(root.createPCData$(Std.fromCharCode(c)), OPERANT_MARK);
				nextChar();
				reduce(root);
			}
			else
			{
				throw new Error("Unknown character: " + Std.fromCharCode(c));
			}
		}

		boolean unbalanced = false;

		// Post-process to create and add one "math" root tag, and check
		// errors
		int n = operants.length();
		Xml mathNode = root.createElement$("math");
		for (int i = 0; i < n; ++i)
		{
			if (operants.$(i) == OPERATOR_MARK)
			{
				throw new Error("Missing arguments.");
			}
			mathNode.addChild(operants.$(i));
		}
		root.addChild(mathNode);

		return root;
	}

	public void push(Xml node, String operator)
	{
		operants.push(node);
		operators.push(operator);
	}

	/**
	 * Reduction repeats because one finished node can complete its parent, e.g. closing an msup's
	 * second argument may complete an enclosing mfrac.
	 */
	public void reduce(Xml root)
	{
		while (reduceImpl(root))
		;
	}

	public boolean reduceImpl(Xml root)
	{

		String s = lastOperator();

		if (s == null)
		{
			return false;
		}

		// Counts operands from the top down to the marker of the '{' entry. It names the element
		// after the tag two entries below that count, then pops the operands, the '{' and that
		// tag. For example, "{ab}" yields mrow(mi a, mi b) and pops four entries.
		if (s.equals("}"))
		{
			pop(); // }
			int i = 0;
			int n = operants.length();
			while (n - i >= 0 && operants.$(n - i - 1) != OPERATOR_MARK)
			{
				i += 1;
			}
			Xml newNode = root.createElement$(operators.$(n - i - 2));
			for (int j = 0; j < i; ++j)
			{
				newNode.addChild(operants.$(n - i + j));
			}
			for (int j = 0; j < i + 2; ++j)
			{
				pop();
			}
			push(newNode, OPERANT_MARK);
			return true;
		}

		String args = CompactCommon.args(s);

		if (args == null)
		{
			return false;
		}

		// Text and variable-count tags wrap just the single top operand. For example, "\Ia" gives
		// mi with text "a". If the top is still an operator entry, nothing can be built yet.
		if (args.equals("T") || args.endsWith("+"))
		{
			Xml t = peekOperant();
			if (t == OPERATOR_MARK)
			{
				return false;
			}
			else
			{
				pop();
				pop();
				Xml newNode = root.createElement$(s);
				newNode.addChild(t);
				push(newNode, OPERANT_MARK);
				return true;
			}
		}
		else
		{
			// Fixed arity needs the top a entries all to be operands. For example, "\Fab" fails
			// after "a" because one slot holds the mfrac marker. After "b" it builds mfrac(mi a,
			// mi b) and pops three entries.
			int a = Std.parseInt(args);
			int n = operators.length();
			if (n - a >= 0)
			{
				// We have enough operants left to build the required
				// operation.
				int pos = n - a;
				for (int i = 0; i < a; ++i)
				{
					if (operants.$(pos + i) == OPERATOR_MARK)
					{
						return false; // Incomplete operand, cannot reduce.
					}
				}

				Xml newNode = root.createElement$(s);

				for (int i = 0; i < a; ++i)
				{
					newNode.addChild(operants.$(pos + i));
				}
				for (int i = 0; i < a + 1; ++i)
				{
					pop();
				}
				push(newNode, OPERANT_MARK);

				return true;
			}
			else
			{
				return false;
			}
		}
	}

	private void pop()
	{
		operants.pop();
		operators.pop();
	}

	private Xml peekOperant()
	{
		return operants.peek$();
	}

	// return string or null if end
	private String lastOperator()
	{
		int next = lastOperatorPos();
		if (next >= 0)
		{
			return operators.$(next);
		}
		return null;
	}

	// Returns -1 if end
	private int lastOperatorPos()
	{
		int next = operators.length() - 1;
		while (next >= 0 && operators.$(next).equals(OPERANT_MARK))
		{ // Last is operand, pick operator
			next -= 1;
		}
		return next;
	}

	// Sets c to -1 at the end of the string
	public void nextChar()
	{
		if (c == -1)
		{
			throw new Error("End of string");
		}
		if (strPos < strLength)
		{
			c = Std.charCodeAt(str, strPos);
			strPos += 1;
		}
		else
		{
			c = -1;
		}
	}

}
