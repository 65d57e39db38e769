/*
 * Splits a compound answer, several lines of the form label = value, into pairs of label (with its
 * equals sign) and value. It also joins such pairs back into one math content. Text answers split
 * on newlines, and MathML answers on newline mspace elements, with each piece rewrapped in the
 * original math tags. Joining separates the pairs with the matching separator and merges the
 * attributes of every piece's math tag into a single opening tag.
 */
package com.braberex.quizzes.impl;

import com.braberex.std.Array;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.util.xml.MathMLUtils;

/**
 * tool class to parse a compound answer contained in the parameters
 * of qComparison assertions
 *
 */
public class CompoundAnswerParser
{

	/**
	 * Returns a parsed array of the compound answer
	 * @param compoundAnswer
	 */
	public static Array<String[]> parseCompoundAnswer(MathContent compoundAnswer)
	{
		if ((compoundAnswer == null)
			|| (compoundAnswer.content == null))
		{
			// Null input or null content gives an empty list, as does any type other than text or
			// mathml.
			return new Array<String[]>();
		}
		Array<String[]> output = null;
		
		if ("text".equals(compoundAnswer.type))
		{
			output = parseCompoundAnswerText(compoundAnswer.content);
		}
		else if ("mathml".equals(compoundAnswer.type))
		{
			output = parseCompoundAnswerMathML(compoundAnswer.content);
		}
		else
		{
			output = new Array<String[]>();
		}
		
		return output;
	}
	
	/**
	 * Returns a list of the parsed compoundAnswer for 'text' type
	 * @param compoundAnswer
	 */
	private static Array<String[]> parseCompoundAnswerText(String compoundAnswer)
	{
		Array<String[]> output = new Array<String[]>();
		
		Array<String> tex = Std.split(compoundAnswer, "\n");
		
		for (int i = 0; i < tex.length(); i++)
		{
			String line = tex.$(i);
			// Only the first equals sign splits the line, and lines with none are dropped.
			// Example: "x = 3 " gives ["x =", "3"], with only the value trimmed.
			int pos = line.indexOf("=");
			if (pos != -1)
			{
				String first = Std.substr(line, 0, pos+1);
				String second = Std.substr(line, pos+1);
				second = StringTools.trim(second);
				output.push(new String[] { first, second });
			}
		}
		return output;
	}
	
	/**
	 * Returns a list of the parsed compoundAnswer for 'mathml' type
	 * @param compoundAnswer
	 */
	private static Array<String[]> parseCompoundAnswerMathML(String compoundAnswer)
	{
		Array<String[]> output = new Array<String[]>();

		String linebreak = "<mspace linebreak=\"newline\"/>";
		String equal = "<mo>=</mo>";

		String mathml = MathMLUtils.convertEditor2Newlines(compoundAnswer);
		String[] mathTags = MathMLUtils.splitRootTag(mathml, "math");
		// Index 0 holds the opening math tag and index 2 the closing one, which later rewrap each
		// label and value.
		String mathAtts = mathTags[0];
		String content = mathTags[1];
		content = MathMLUtils.stripRootTag(content, "mrow");

		int pos = 0;
		int lineEnd = 0;
		Array<String> rowsContent = new Array<String>();
		do
		{
			lineEnd = content.indexOf(linebreak, pos);
			String line = (lineEnd > -1)
				? Std.substr(content, pos, lineEnd-pos)
				: Std.substr(content, pos);
						
			// A line without an equals operator is appended, with its linebreak, to the previous
			// row, so a value spanning several lines stays with its label. A first line is pushed
			// even without an equals operator.
			if ((rowsContent.length() > 0) && (line.indexOf(equal) == -1))
			{
				String newLine = rowsContent.$(rowsContent.length()-1) + linebreak + line;
				rowsContent.$(rowsContent.length()-1, newLine);
			}
			else
			{
				rowsContent.push(line);
			}
			
			// next line
			pos = lineEnd + linebreak.length();
			
		} while (lineEnd != -1);

		for (int i = 0; i < rowsContent.length(); i++)
		{
			String line = MathMLUtils.stripRootTag(rowsContent.$(i), "mrow");
			int pos1 = line.indexOf(equal);
			if (pos1 != -1)
			{
				String first  = mathAtts
					+ (Std.substr(line, 0, pos1 + equal.length()))
					+ mathTags[2];
				
				int tPos = pos1 + equal.length();
				String second = Std.substr(line, tPos);
				String annotation = "<annotation encoding=\"text/plain\">";
				pos1 = second.indexOf(annotation);
				// A plain-text annotation in the value replaces the value's MathML with the
				// annotation text; otherwise the value is rewrapped in the original math tags.
				if (pos1 != -1)
				{
					int tPos1 = second.indexOf(">", pos1);
					int tPos2 = second.indexOf("</annotation>", tPos1+1);
					second = Std.substr(second, tPos1+1, tPos2-tPos1-1);
				}
				else
				{
					second = mathAtts + second + mathTags[2];
				}

				output.push(new String[] { first, second });
			}
		}
		return output;
	}
	
	/**
	 * Joins a parsed answered into a unique answer
	 * @param pieces
	 */
	public static MathContent joinCompoundAnswer(Array<String[]> pieces)
	{
		StringBuf chunk = new StringBuf();
		boolean isMathml = false;
		MathContent output = new MathContent();
		if (pieces.length() > 0)
		{
			// The first label alone decides whether the whole result is MathML or text.
			isMathml = MathContent.getMathType(pieces.$(0)[0]).equals("mathml");
			output.type = isMathml ? "mathml" : "text";
			
			String accTagAtts = "<math>";
			for (int i = 0; i < pieces.length(); i++)
			{
				if (i != 0)
				{
					String sep = isMathml 
						? "<mspace linebreak=\"newline\"/>" : "\n";
					chunk.add(sep);
				}

				String[] pair = pieces.$(i);

				String[] tags = MathMLUtils.splitRootTag(pair[0], "math");
				chunk.add(tags[1]);
				accTagAtts = combineTagAtts(accTagAtts, tags[0]);

				tags = MathMLUtils.splitRootTag(pair[1],"math");
				chunk.add(tags[1]);
				
				accTagAtts = combineTagAtts(accTagAtts, tags[0]);
			}

			output.content = chunk.toString();
			if (isMathml)
			{
				// Only MathML output gets a math wrapper, built from the merged attributes; text
				// output is the bare joined pieces.
				output.content = accTagAtts + output.content + "</math>";
			}
		}
		else
		{
			// No pieces gives empty content.
			output.set("");
		}
		return output;
	}

	/**
	 * joins two mathml tags
	 * @param tag1
	 * @param tag2
	 */
	private static String combineTagAtts(String tag1, String tag2)
	{
		// Both tags are taken to end in '>'. A tag with no space has no attributes, so the other
		// tag is returned unchanged.
		int attIndex1 = tag1.indexOf(" ");
		int attIndex2 = tag2.indexOf(" ");
		if (attIndex1 == -1)
		{
			return tag2;
		}
		else if (attIndex2 == -1)
		{
			return tag1;
		}
		
		String first  = Std.substr(tag1, 0, tag1.length()-1);
		String second = Std.substr(tag2, 0, tag2.length()-1);
		second = Std.substr(second, attIndex2+1);
		
		Array<String> aSecond = Std.split(second, " ");
		for (int i = 0; i < aSecond.length(); i++)
		{
			// Presence is a substring search on the whole attribute text. Example: merging <math
			// a="1"> with <math a="1" b="2"> appends only b="2", giving <math a="1" b="2">.
			if (first.indexOf(aSecond.$(i)) == -1)
			{
				first += " " + aSecond.$(i);
			}
		}
		
		return first + ">";
	}

}
