/*
 * Tests Moodle question files: main registers this class, TestFile and MoodleQuestionAnswer under
 * element names and loads a test list from a path, and test() then runs on each loaded question.
 * For "shortanswerbraberex" questions it builds the question from the stored XML, has the service
 * compute variables over all texts, expands the first full-credit answer and grades every answer
 * against it, asserting a grade of 1. It then checks that the expanded answer uses only MathML
 * elements and characters the toolbar can write. testOpenanswer sets studentAnswer and
 * compoundAnswer, which testToolbar reads, so the two must run in that order.
 */
package com.braberex.quizzes.test;

import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.QuestionRequest;
import com.braberex.quizzes.api.QuestionResponse;
import com.braberex.quizzes.api.QuizzesBuilder;
import com.braberex.quizzes.api.QuizzesService;
import com.braberex.quizzes.impl.CompoundAnswerParser;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.quizzes.impl.QuestionInternal;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.std.Xml;
import com.braberex.system.Storage;
import com.braberex.system.Utf8;
import com.braberex.util.test.Assertions;
import com.braberex.util.test.Test;
import com.braberex.util.test.TestFile;
import com.braberex.util.test.TestList;
import com.braberex.util.xml.WCharacterBase;
import com.braberex.util.xml.WXmlUtils;

/**
 * One Moodle question read from a test file; only "shortanswerbraberex" questions are graded and
 * checked against the toolbar.
 */
public class MoodleQuestionTest implements Test{

	//One MoodleQuestionTest represents a Question test. States, what should be loaded and what assesment should be done.

	private String id;	
	/**
	 * Only types ending in "braberex" get any assertion.
	 */
	private String type;
	private String questiontext;
	private String feedback;
	private String correctfeedback;
	private String partiallycorrectfeedback;
	private String incorrectfeedback;
	/**
	 * The question definition, trimmed and entity-decoded; builder.readQuestion parses it.
	 */
	private String question;
	private Array<MoodleQuestionAnswer> answers;
	/**
	 * Set to the first full-credit answer text, then replaced by its variable-expanded form;
	 * testToolbar checks that form.
	 */
	private String studentAnswer;
	/**
	 * True when the question's "inputCompound" local data is "true"; it selects how testToolbar
	 * splits the answer.
	 */
	private boolean compoundAnswer;
	/**
	 * A fixed seed given to each instance, so the generated variable values repeat from run to
	 * run.
	 */
	private int randomSeed = 1;

	public String getId() {
		return id;
	}

	public void setId(String name) {
		id = name;
	}
	
	public void setType(String questionType){
		this.type = questionType;
	}
		
	/**
	 * Overwrites any id given through setId with the decoded name text.
	 */
	public void addName(String value){
		this.id =  MoodleQuestionTest.getText(value);
	}

	public void addQuestiontext(String value){
		this.questiontext= MoodleQuestionTest.getText(value);
	}

	public void addGeneralfeedback(String value){
		this.feedback= MoodleQuestionTest.getText(value);
	}

	public void addCorrectfeedback(String value){
		this.correctfeedback= MoodleQuestionTest.getText(value);
	}
	
	public void addPartiallycorrectfeedback(String value){
		this.partiallycorrectfeedback= MoodleQuestionTest.getText(value);
	}
	
	public void addIncorrectfeedback(String value){
		this.incorrectfeedback= MoodleQuestionTest.getText(value);
	}
	
	public void addBraberexquestion(String value){
		question = MoodleQuestionTest.unHtmlEntities(StringTools.trim(value));
	}
	
	/**
	 * The array is created on the first answer, so answers stays null for a question that has
	 * none.
	 */
	public void addAnswer(MoodleQuestionAnswer answer){
		if(answers == null){
			answers = new Array<MoodleQuestionAnswer>();
		}
		answers.push(answer);
	}

	public void setValue(String value) {
		// Ignored.
	}

	/**
	 * The id is set before any check, so every assertion below, including the one for an
	 * exception, is reported under this question.
	 */
	public void test(Assertions assertions) {
		assertions.setId(id);
		try {
			// Non-Braberex question types pass with no assertion.
			if (!StringTools.endsWith(type, "braberex")) {
				// Testing only Braberex questions
				return;
			}
			// Other braberex types return without assertions.
			if (type.equals("shortanswerbraberex")) {
				testOpenanswer(assertions);
				testToolbar(assertions);
			}
		}
		catch (Throwable e) {
			// Any exception becomes one failed assertion, after the question, the expanded answer
			// and the answer count are traced.
			Std.trace(question);
			Std.trace(studentAnswer);
			Std.trace(answers.length());
			e.printStackTrace();
			assertions.testAssert(false, "Exception: " + e.getMessage() + ".");
		}
	}
	
	/**
	 * Maps element names to classes, picks a list name from the path, runs every loaded test and
	 * then raises if any failed.
	 */
	private void run(){
		TestList tests = new TestList();
		tests.addClass("quiz", TestFile.class);
		tests.addClass("question", MoodleQuestionTest.class);
		tests.addClass("answer", MoodleQuestionAnswer.class);
		String path = getTestsPath();
		Std.trace("Tests path: " + Storage.getCurrentPath() + "/" + path);
		String name = "Braberex Quizzes Collection";
		// The first matching keyword wins; the default path "tests/collection" contains
		// "collection", so it gets that name rather than the default label.
		if (path.indexOf("collection") != -1) {
			name = "collection";
		}
		else if (path.indexOf("cruilla") != -1) {
			name = "cruilla";
		}
		else if (path.indexOf("KTH") != -1) {
			name = "KTH";
		}
		else if (path.indexOf("upc") != -1) {
			name = "UPC";
		}
		tests.loadTestList(name, path);
		tests.execute();
		tests.raiseExceptionOnError();
	}
	
	/**
	 * Joins the contents of every <text>…</text> pair in order with nothing between them, so
	 * "<text>a</text><text>b</text>" gives "ab".
	 */
	protected static String getText(String value) {
		StringBuf text = new StringBuf();
		int k = 0;
		while(true){
			int i = value.indexOf("<text>", k);
			if(i != -1){
				i = i + "<text>".length();
				int f = value.indexOf("</text>", i);
				String line = Std.substr(value, i, f - i);
				text.add(line);
				// The next search starts after this closing tag, so each pair is read once.
				k = f + "</text>".length();
			}
			else{
				break;
			}
		}
		String ret = text.toString();
		// CDATA content is returned raw, up to the first "]]>", without entity decoding:
		// "<text><![CDATA[x<y]]></text>" gives "x<y".
		if(ret.startsWith("<![CDATA[")){
			int start = "<![CDATA[".length();
			return Std.substr(ret, start, ret.indexOf("]]>", start) - start);
		}
		return unHtmlEntities(ret);
	}
	
	/**
	 * Joins all question, feedback and answer texts with spaces, so a single variables request
	 * covers every placeholder that appears in any of them.
	 */
	private String getAllQuestionTexts() {
		StringBuf texts = new StringBuf();
		texts.add(questiontext);
		texts.add(" ");
		texts.add(feedback);
		texts.add(" ");
		texts.add(correctfeedback);
		texts.add(" ");
		texts.add(incorrectfeedback);
		texts.add(" ");
		texts.add(partiallycorrectfeedback);
		texts.add(" ");
		if (answers != null) {
			for (int i = 0; i < answers.length(); ++i) {
				texts.add(answers.$(i).getText());
				texts.add(" ");
				texts.add(answers.$(i).getFeedback());
				texts.add(" ");
			}
		}
		return texts.toString();
	}
	
	private void testOpenanswer(Assertions assertions) {
		QuizzesBuilder builder = QuizzesBuilder.getInstance();
		builder.getConfiguration().set("quizzes.referer.url", "ci.example");
		
		Question question = builder.readQuestion(this.question);
		question.setOption("precision", "10");
		
		// Holds every answer text at its own index, so grade indexes match answer indexes.
		String[] studentAnswers = new String[answers.length()];
		
		// Find correct answer
		int correctAnswer = -1;
		for (int i = 0; i < answers.length(); ++i) {
			// The first answer with a fraction of at least 99.99 becomes the correct one. With
			// fractions 0, 100 and 100, correctAnswer is 1, and answer 2 is still graded as a
			// plain answer.
			if (correctAnswer == -1 && answers.$(i).getFraction() >= 99.99) {
				studentAnswer = answers.$(i).getText();
				correctAnswer = i;
			}
			studentAnswers[i] = answers.$(i).getText();
		}

		String texts = getAllQuestionTexts();
		
		// The instance gets the fixed seed before the variables request, so the computed values
		// are repeatable.
		QuestionInstance instance = builder.newQuestionInstance(question);
		((QuestionInstanceImpl) instance).userData.randomSeed = randomSeed;
		QuestionRequest request = builder.newVariablesRequest(texts, question, instance);
		
		QuizzesService service = builder.getQuizzesService();
		QuestionResponse response = service.execute(request);	
		// The instance must hold the computed variables before the answer can be expanded below.
		instance.update(response);
		QuestionImpl impl = ((QuestionInternal) question).getImpl();
		// The question's local data is read only after the response, and it decides both the
		// compound flag and the expansion form.
		compoundAnswer = "true".equals(impl.getLocalData("inputCompound"));
		String inputField = impl.getLocalData("inputField");
		// Text-field answers are expanded as plain text, and other answers as MathML; the unit
		// token is then stripped in the form that each expansion produces.
		if (inputField.equals("textField")) {
			studentAnswer = instance.expandVariablesText(studentAnswer);
			studentAnswer = StringTools.replace(studentAnswer, "unidad_adimensional", "");
		}
		else {
			studentAnswer = instance.expandVariablesMathML(studentAnswer);
			studentAnswer = StringTools.replace(studentAnswer, "<mo>&#160;</mo><mi>unidad_adimensional</mi>", "");
		}
		
		// Every answer text is evaluated against the single expanded correct answer.
		request = builder.newEvalMultipleAnswersRequest(studentAnswers, new String[] {studentAnswer}, question, instance);
		response = service.execute(request);
		instance.update(response);
		// Reads the grade of the correct answer against the first and only correct value; it must
		// be exactly 1.
		double grade = instance.getAnswerGrade(correctAnswer, 0, question);
		assertions.testAssert(grade == 1, "Short answer question don't give 100% grade on correct answer.");
	}
	
	/**
	 * Only MathML content is checked; a plain-text answer passes with no assertion.
	 */
	private void testToolbar(Assertions assertions) {
		MathContent math = new MathContent();
		math.set(studentAnswer);
		if (math.type.equals("mathml")) {
			boolean result = true;
			// A compound answer is split into parts, and the second entry of each part is parsed
			// as MathML; the && stops checking once one part fails.
			if (compoundAnswer) {
				Array<String[]> parts = CompoundAnswerParser.parseCompoundAnswer(math);
				for (int i = 0; i < parts.length(); ++i) {
					Xml xml = WXmlUtils.parseXML(parts.$(i)[1]);
					result = result && canBeWrittenXml(xml);					
				}
			}
			else {
				result = canBeWrittenXml(WXmlUtils.parseXML(math.content));
			}
			assertions.testAssert(result, "Correct answer cannot be written on toolbar: " + studentAnswer + ".");
		}
	}
	
	/**
	  Returns a boolean that indicates if it is possible to write xml by using the Toolbar. 
	  Checks and stops at the first element, entity or character that cannot be written.
	 */
	private boolean canBeWrittenXml(Xml xml) {
		// Nodes are visited depth first, and the first failure ends the walk.
		if(xml.nodeType == Xml.Element) {
			String nodeName = xml.nodeName;
			if (!inArray(nodeName, new String[] {"math", "mrow", "mfenced", "mfrac", "mroot", "msqrt", "msup", "mtable", "mtr", "mtd", "mi", "mo", "mn", "mspace", "mtext"})) {	
				return false;
			}
			if(nodeName.equals("mfenced")) {
				if(!canBeWrittenSymbol(xml.get("open"))) {
					return false;
				}
				if(!canBeWrittenSymbol(xml.get("close"))) {
					return false;
				}
			}
			Iterator<Xml> iterator = xml.iterator();
			while (iterator.hasNext()) {
				if (!canBeWrittenXml(iterator.next())) {
					return false;
				}
			}
			return true;
		}
		else if(xml.nodeType == Xml.PCData || xml.nodeType == Xml.CData) {
			String character;
			// The text is counted and indexed through Utf8, so each check receives a single
			// character as a string.
			String s = WXmlUtils.getNodeValue(xml);
			int length = Utf8.getLength(s);
			for(int i = 0; i < length; i++) {
				character = Utf8.charAt(s, i);
				if(!canBeWrittenSymbol(character)) {
					return false;
				}
			}
			return true;
		}
		else if (xml.firstChild() != null) {
			// Any other node type that has children is judged by its first child alone.
			return canBeWrittenXml(xml.firstChild());
		}
		return true;
	}
	
	private boolean canBeWrittenSymbol(String ch) {

		// A null or empty value, such as an absent open or close attribute, counts as writable.
		if (ch == null || ch.length() == 0) {
			return true;
		}
		// Both lists are matched against the whole string; some symbols appear in both.
		String[] symbolsArray = new String[] {
				"\u00d7", "\u00b1", "\u00f7", "\u03c0", "\u221e", "\u2205", "\u2260", "\u2264", "\u2265",
				"\u2227", "\u2228", "\u2229", "\u222a", "\u00b0", "\u2030"};
		String[] symbolsArrayTwo = new String[] {"\u00ba", "\u00b0", "\\",
				"!", "|", "@", "\"", "\u00b7", "#", "$",
				"\u20ac", "~", "%", "&", "\u00ac", "/",
				"(", ")", "=", "<", ">", "?", "\u00bf",
				"^", "*", "+", "]", "[", "'", "{", "}",
				",", ";", ".", ":", "-", "_", " ", "\u00a0",
				"\u2264", "\u2265", "\u2115", "\u2124",
				"\u211a", "\u211d", "\u2102" };
		
		if (inArray(ch, symbolsArray)) {
			return true;
		}
		if (inArray(ch, symbolsArrayTwo)) {
			return true;
		}
		// A string that matches no listed symbol as a whole is judged by its first character
		// alone, so "ab" passes as a letter and "((" fails.
		int code = Utf8.charCodeAt(ch, 0);
		if (WCharacterBase.isLetter(code) || WCharacterBase.isDigit(code) || WCharacterBase.isGreek(code)) {
			return true;
		}
		if (code == 8290) { // invisible times character
			return true;
		}
		if (code == 160 || code == 32) {
			return true;
		}
		return false;
	}
	
	/**
	 * Uses exact string equality in a linear scan.
	 */
	private boolean inArray(String ch, String[] array) {
		for (int i = 0; i< array.length; ++i) {
			if (array[i].equals(ch)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Relative to the current directory, as run's trace shows; main replaces it with the first
	 * argument before run reads it.
	 */
	private static String testsPath = "tests/collection";
	
	private String getTestsPath() {
		return testsPath;
	}
	
	public static void main(String [] args){
		if (args.length > 0) {
			// Change path if given as parameter.
			testsPath = args[0];
		}
		// Set on the shared builder before run, so every question's requests go to that service.
		if (args.length > 1) {
			// Change quizzes service URL if given as parameter.
			QuizzesBuilder.getInstance().getConfiguration().set("quizzes.service.url", args[1]);
		}
		new MoodleQuestionTest().run();
	}
	
	//Decode HTML entities.
	private static Hash<String> entities;
	
	/**
	 * Replaces each named entity with its numeric reference, not the character itself: "a&nbsp;b"
	 * becomes "a&#160;b". Unknown names and existing numeric references are left unchanged. The
	 * table is built on the first call.
	 */
	public static String unHtmlEntities(String str){
		if(entities == null){
			initHtmlEntities();
		}
		String buffer = str;
		Iterator<String> it = entities.keys();
		while(it.hasNext()){
			String key = it.next();
			buffer = StringTools.replace(buffer, key, entities.get(key));
		}
		return buffer; 
	}
	
	/**
	 * Fills a local table and assigns the static field only when it is complete; calling this
	 * again rebuilds the table.
	 */
	public static void initHtmlEntities(){
		Hash<String> entities = new Hash<String>();
		entities.set( "&nbsp;","&#160;");
		entities.set( "&iexcl;","&#161;");
		entities.set( "&cent;","&#162;");
		entities.set( "&pound;","&#163;");
		entities.set( "&curren;", "&#164;");
		entities.set( "&yen;","&#165;");
		entities.set( "&brvbar;" ,"&#166;");
		entities.set( "&sect;","&#167;");
		entities.set( "&uml;", "&#168;");
		entities.set( "&copy;","&#169;");
		entities.set( "&ordf;" ,"&#170;");
		entities.set( "&laquo;" ,"&#171;");
		entities.set( "&not;" ,"&#172;");
		entities.set( "&shy;" ,"&#173;");
		entities.set( "&reg;" ,"&#174;");
		entities.set( "&macr;" ,"&#175;");
		entities.set( "&deg;" ,"&#176;");
		entities.set( "&plusmn;" ,"&#177;" );
		entities.set( "&sup2;" ,"&#178;" );
		entities.set( "&sup3;" ,"&#179;" );
		entities.set( "&acute;" ,"&#180;" );
		entities.set( "&micro;" ,"&#181;" );
		entities.set( "&para;" ,"&#182;" );
		entities.set( "&middot;" ,"&#183;" );
		entities.set( "&cedil;" ,"&#184;" );
		entities.set( "&sup1;" ,"&#185;" );
		entities.set( "&ordm;" ,"&#186;" );
		entities.set( "&raquo;" ,"&#187;" );
		entities.set( "&frac14;" ,"&#188;" );
		entities.set( "&frac12;" ,"&#189;" );
		entities.set( "&frac34;" ,"&#190;" );
		entities.set( "&iquest;" ,"&#191;" );
		entities.set( "&times;" ,"&#215;" );
		entities.set( "&divide;" ,"&#247;" );
		entities.set( "&Agrave;" ,"&#192;" );
		entities.set( "&Aacute;" ,"&#193;" );
		entities.set( "&Acirc;" ,"&#194;" );
		entities.set( "&Atilde;" ,"&#195;" );
		entities.set( "&Auml;" ,"&#196;" );
		entities.set( "&Aring;" ,"&#197;" );
		entities.set( "&AElig;" ,"&#198;" );
		entities.set( "&Ccedil;" ,"&#199;" );
		entities.set( "&Egrave;" ,"&#200;" );
		entities.set( "&Eacute;" ,"&#201;" );
		entities.set( "&Ecirc;" ,"&#202;" );
		entities.set( "&Euml;" ,"&#203;" );
		entities.set( "&Igrave;" ,"&#204;" );
		entities.set( "&Iacute;" ,"&#205;" );
		entities.set( "&Icirc;" ,"&#206;" );
		entities.set( "&Iuml;" ,"&#207;" );
		entities.set( "&ETH;" ,"&#208;" );
		entities.set( "&Ntilde;" ,"&#209;" );
		entities.set( "&Ograve;" ,"&#210;" );
		entities.set( "&Oacute;" ,"&#211;" );
		entities.set( "&Ocirc;" ,"&#212;" );
		entities.set( "&Otilde;" ,"&#213;" );
		entities.set( "&Ouml;" ,"&#214;" );
		entities.set( "&Oslash;" ,"&#216;" );
		entities.set( "&Ugrave;" ,"&#217;" );
		entities.set( "&Uacute;" ,"&#218;" );
		entities.set( "&Ucirc;" ,"&#219;" );
		entities.set( "&Uuml;" ,"&#220;" );
		entities.set( "&Yacute;" ,"&#221;" );
		entities.set( "&THORN;" ,"&#222;" );
		entities.set( "&szlig;" ,"&#223;" );
		entities.set( "&agrave;" ,"&#224;" );
		entities.set( "&aacute;" ,"&#225;" );
		entities.set( "&acirc;" ,"&#226;" );
		entities.set( "&atilde;" ,"&#227;" );
		entities.set( "&auml;" ,"&#228;" );
		entities.set( "&aring;" ,"&#229;" );
		entities.set( "&aelig;" ,"&#230;" );
		entities.set( "&ccedil;" ,"&#231;" );
		entities.set( "&egrave;" ,"&#232;" );
		entities.set( "&eacute;" ,"&#233;" );
		entities.set( "&ecirc;" ,"&#234;" );
		entities.set( "&euml;" ,"&#235;" );
		entities.set( "&igrave;" ,"&#236;" );
		entities.set( "&iacute;" ,"&#237;" );
		entities.set( "&icirc;" ,"&#238;" );
		entities.set( "&iuml;" ,"&#239;" );
		entities.set( "&eth;" ,"&#240;" );
		entities.set( "&ntilde;" ,"&#241;" );
		entities.set( "&ograve;" ,"&#242;" );
		entities.set( "&oacute;" ,"&#243;" );
		entities.set( "&ocirc;" ,"&#244;" );
		entities.set( "&otilde;" ,"&#245;" );
		entities.set( "&ouml;" ,"&#246;" );
		entities.set( "&oslash;" ,"&#248;" );
		entities.set( "&ugrave;" ,"&#249;" );
		entities.set( "&uacute;" ,"&#250;" );
		entities.set( "&ucirc;" ,"&#251;" );
		entities.set( "&uuml;" ,"&#252;" );
		entities.set( "&yacute;" ,"&#253;" );
		entities.set( "&thorn;" ,"&#254;" );
		entities.set( "&yuml;" ,"&#255;" );
		MoodleQuestionTest.entities = entities;
	}
}
