/*
 * Acts as the central factory and lookup point of the quizzes engine: a lazily created singleton
 * hands out questions, question instances, request objects, configuration-driven caches, lock and
 * access providers, telemetry and HTTP objects. The grading builders all funnel into
 * newEvalMultipleAnswersRequest, which builds a fresh QuestionImpl and UserData from a question
 * and an instance and fills in missing syntax and symbolic-equivalence assertions. For compound
 * answers it then splits correct answers, user answers and assertions into per-part items through
 * the breakCompound and replicate helpers, which share an id-to-part-count map. Variable requests
 * go through setVariables, which takes variable names either from text or from the instance. XML
 * round trips use a serializer from getSerializer with every known element type registered, and
 * configured class names are resolved reflectively, with defaults in the cache directory.
 */
package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.Configuration;
import com.braberex.quizzes.api.MathFilter;
import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.QuestionRequest;
import com.braberex.quizzes.api.Quizzes;
import com.braberex.quizzes.api.QuizzesService;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.api.assertion.Validation;
import com.braberex.quizzes.api.ui.AnswerFieldType;
import com.braberex.quizzes.api.ui.QuizzesComponentBuilder;
import com.braberex.quizzes.telemetry.QuizzesTracker;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.std.Type;
import com.braberex.system.Logger;
import com.braberex.util.geometry.GeometryFile;
import com.braberex.util.json.JSon;
import com.braberex.util.sys.AccessProvider;
import com.braberex.util.sys.Cache;
import com.braberex.util.sys.LockProvider;
import com.braberex.util.sys.StoreCache;
import com.braberex.util.telemetry.TelemetryService;
import com.braberex.util.telemetry.TelemetryServiceImpl;
import com.braberex.util.type.Arrays;
import com.braberex.util.type.IntegerTools;
import com.braberex.util.xml.MathMLUtils;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.WXmlUtils;
import com.braberex.util.xml.XmlSerializer;

import java.util.Iterator;

public  class QuizzesImpl  extends Quizzes{
	
	protected QuizzesImpl() {
		super();
	}
	
	protected static QuizzesImpl singleton = null;
	
	/**
	 * Creates the singleton on first call and returns the same object afterwards, so the lazily
	 * built services cached in its fields are shared by every caller.
	 */
	public static QuizzesImpl getInstance() {
		if (singleton == null)
			singleton = new QuizzesImpl();
		return singleton;
	}

	private QuizzesComponentBuilder componentBuilder = null;
	
	/**
	 * Built on first use and then reused for the lifetime of the singleton.
	 */
	public QuizzesComponentBuilder getQuizzesComponentBuilder(){
		if (componentBuilder == null)
			componentBuilder = new QuizzesComponentBuilderImpl();
		return componentBuilder;
	}
	
	public Question newQuestion() {
		return new QuestionImpl();
	}

	/**
	 * The question is kept by reference, not copied, so later edits to the question are seen by
	 * the instance; it must be a QuestionInternal or the cast fails.
	 */
	public QuestionInstance newQuestionInstance(Question question) {
		QuestionInstanceImpl ret = new QuestionInstanceImpl();
		ret.question = (QuestionInternal) question;
		return ret;
	}

	/**
	 * Parsing is deferred: QuestionLazy receives the raw string and the caller gets it back at
	 * once.
	 */
	public Question readQuestion(String string) {
		return new QuestionLazy(string);
	}

	public QuestionInstance readQuestionInstance(String string, Question question) {
		// A new serializer is built for each read, and the root must be a question instance
		// element, otherwise an Error names the unexpected tag. A non-null question argument
		// replaces whatever question the parsed instance carried.
		XmlSerializer xmlSerializer = getSerializer();
		SerializableImpl ser = xmlSerializer.read(string);
		String tag = xmlSerializer.getTagName(ser);
		if (!tag.equals(QuestionInstanceImpl.TAGNAME))
			throw new Error("Unexpected root tag " + tag + ". Expected questionInstance.");
		if (question != null)
			((QuestionInstanceImpl) ser).question = (QuestionInternal) question;
		return (QuestionInstanceImpl) ser;
	}

	/**
	 * Requires an instance with an attached question; the request shares the instance's user data,
	 * so the service evaluates variables with the same random seed and parameters.
	 */
	public QuestionRequest newVariablesRequest(String text, QuestionInstance questionInstance) {
		if (questionInstance == null)
			throw new Error("The question instance cannot be null!");
		
		QuestionInstanceImpl questionInstanceImpl = (QuestionInstanceImpl) questionInstance;
		QuestionInternal question = questionInstanceImpl.question;
		if (question == null)
			throw new Error("The question must be specified, either as a parameter of this function or as a field of the question instance");
		QuestionRequestImpl questionRequest = new QuestionRequestImpl();
		questionRequest.question = question;
		questionRequest.userData = questionInstanceImpl.userData;
		setVariables(text, question, questionInstanceImpl, questionRequest);
		
		return questionRequest;
	}
	
	/**
	 * Joins the initial content and every author answer value of all non-graphic slots, each
	 * followed by a space, and then appends text. Because a string is always passed on, even when
	 * text and question are both null, setVariables takes the text path and requests only the
	 * variables named in that string, never every instance variable.
	 */
	public QuestionRequest newVariablesRequestWithQuestionData(String text, QuestionInstance questionInstance) {
		if (questionInstance == null)
			throw new Error("The question instance cannot be null!");
		
		Question question = ((QuestionInstanceImpl) questionInstance).question;
		StringBuf questionText = new StringBuf();
		
		if(question != null) {
			for (Slot slot : question.getSlots()) {
				if (slot.getSyntax().getName() != SyntaxName.GRAPHIC) {
					if (slot.getInitialContent() != null) {
						questionText.add(slot.getInitialContent() + " ");
					}
					for (AuthorAnswer argAuthorAnswer : slot.getAuthorAnswers()) {
						if (argAuthorAnswer.getValue() != null) {
							questionText.add(argAuthorAnswer.getValue() + " ");			
						}
					}
				}
			}
		}
		if (text != null)
			questionText.add(text);
		
		return newVariablesRequest(questionText.toString(), questionInstance);
	}
	
	/**
	 * Delegates with null correct and user answers, so both are taken from the question and from
	 * the instance.
	 */
	public QuestionRequest newGradeRequest(QuestionInstance questionInstance) {
		if (questionInstance == null)
			throw new Error("The question instance cannot be null!");
		return newEvalMultipleAnswersRequest(null, null, ((QuestionInstanceImpl) questionInstance).question, questionInstance);
	}
	
	/**
	 * Builds a grade request first and then adds the variable requests on top, so one request
	 * carries both grading and variable evaluation for the same instance.
	 */
	public QuestionRequest newFeedbackRequest(String text, QuestionInstance questionInstance) {
		if (questionInstance == null)
			throw new Error("The question instance cannot be null!");
		QuestionRequest questionRequest = newGradeRequest(questionInstance);
		QuestionRequestImpl questionRequestImpl = (QuestionRequestImpl) questionRequest;
		QuestionInstanceImpl questionInstanceImpl = (QuestionInstanceImpl) questionInstance;
		setVariables(text, ((QuestionInstanceImpl) questionInstance).question, questionInstanceImpl, questionRequestImpl);
		return questionRequest;
	}
	
	public QuizzesService getQuizzesService() {
		return new QuizzesServiceImpl();
	}

	public MathFilter getMathFilter() {
		return new MathMLFilter();
	}

	/**
	 * Shared configuration object; every lookup below reads its keys through it.
	 */
	public Configuration getConfiguration() {
		return ConfigurationImpl.getInstance();
	}
	

	/**
	 * With quizzes.resources.static set to true the URL is resources.url plus "/" plus the name
	 * and "?v=" plus version; otherwise it goes through the proxy with service=resource and the
	 * name and version as query parameters. For example, a static base B and the name
	 * plotter_loading.png give B/plotter_loading.png?v= followed by the version.
	 */
	public String getResourceUrl(String name) {
		Configuration config = getConfiguration();
		String version = config.get("quizzes.version");

		if ("true".equals(config.get("quizzes.resources.static"))) {

			return config.get("quizzes.resources.url") + "/" +  name + "?v=" + version;

		} else {

			return config.get("quizzes.proxy.url") + "?service=resource&name=" + name + "&v=" + version;
		}
	}


	protected TelemetryService telemetryService;
	/**
	 * Created once from the telemetry URL, the token and the deployment id read from configuration
	 * at the first call; later configuration changes do not affect it.
	 */
	public TelemetryService getTelemetryService() {
		if (telemetryService == null)
			telemetryService = new TelemetryServiceImpl(getConfiguration().get("quizzes.telemetry.url"),
					getConfiguration().get("quizzes.telemetry.token"), getConfiguration().get("quizzes.deployment.id"));
		return telemetryService;
	}

	protected QuizzesTracker tracker;

	/**
	 * The tracker wraps the lazily built telemetry service, so calling it also creates that
	 * service.
	 */
	public QuizzesTracker getTracker(){
		if (tracker == null)
			tracker = new QuizzesTracker(getTelemetryService());
		return tracker;
	}

	
	/**
	 * An optional classpath entry is loaded before the class is resolved, so the provider class
	 * can come from there. When no class name is configured the field stays null and this returns
	 * null on every call.
	 */
	public AccessProvider getAccessProvider() {
		if (accessProvider == null) {
			String path = getConfiguration().get("quizzes.accessprovider.classpath");
			if (!path.equals("")){
				ClasspathLoader.load(path);
			}
				
			String name = getConfiguration().get("quizzes.accessprovider.class");
			if (!name.equals("")) {
				Class<?> clazz = Type.resolveClass(name);
				Object o = Type.createInstance(clazz, new Array<>());
				accessProvider = (AccessProvider) o;
			}
		}
		return accessProvider;
	}
	
	private AccessProvider accessProvider;
	
	/**
	 * The key names a configuration entry holding a class name; a non-empty value is instantiated
	 * reflectively with no arguments and cast to Cache, and an empty one falls back to a
	 * StoreCache in quizzes.cache.dir.
	 */
	private Cache createCache(String key) {
		String clname = getConfiguration().get(key);
		Cache cache;
		if (!clname.equals("")) {
			Class<?> clazz = Type.resolveClass(clname);
			Object o = Type.createInstance(clazz, new Array<>());
			cache = (Cache) o;
		}
		else
			cache = newStoreCache();
		return cache;
	}

	private Cache newStoreCache(){
		return new StoreCache(getConfiguration().get("quizzes.cache.dir"));
	}
	
	/**
	 * Images and variables each get their own cache instance, created once from different
	 * configuration keys.
	 */
	public Cache getImagesCache() {
		if(imagesCache == null)
			imagesCache = createCache("quizzes.imagescache.class");
		return imagesCache;
	}
	
	private Cache imagesCache;

	public Cache getVariablesCache() {
		if(variablesCache == null)
			variablesCache = createCache("quizzes.variablescache.class");
		return variablesCache;
	}
	
	private Cache variablesCache;
	
	/**
	 * Same pattern as the caches: a configured class wins, otherwise a file-based lock provider is
	 * built on the cache directory.
	 */
	public LockProvider getLockProvider() {
		if (locker == null) {
			String clname = getConfiguration().get("quizzes.lockprovider.class");
			if (!clname.equals("")) {
				Class<?> clazz = Type.resolveClass(clname);
				Object o = Type.createInstance(clazz, new Array<>());
				locker = (LockProvider) o;
			}
			else
				locker = new FileLockProvider(getConfiguration().get("quizzes.cache.dir"));
		}
		return locker;
	}
	
	private LockProvider locker;

	/**
	 * Syntax assertions are taken from the question as given, unlike newFeaturedAssertionsRequest
	 * below, which works on a copy with compound answers split.
	 */
	public QuestionRequest newFeaturedSyntaxAssertionsRequest(Question question) {
		if (question == null)
			throw new Error("Question cannot be null.");

		QuestionRequestImpl request = new QuestionRequestImpl();
		request.question = (QuestionInternal) question;
		request.addProcess(new ProcessGetFeaturedSyntaxAssertions());
		return request;
	}

	public QuestionRequest newFeaturedAssertionsRequest(Question question) {
		if (question == null)
			throw new Error("Question cannot be null.");

		QuestionRequestImpl request = new QuestionRequestImpl();
		// Compound questions are replaced by a split copy so the returned assertions refer to the
		// per-part correct answers.
		request.question = cloneAndProcessCompoundAnswers(question);
		request.addProcess(new ProcessGetFeaturedAssertions());
		return request;
	}

	/**
	 * Returns the question itself when it has no compound answer. Otherwise the copy is passed as
	 * both old and new spec, and the null instance means no variable expansion happens. The shared
	 * hash gathers the part count per correct answer id, which replicateCompoundAnswerAssertions
	 * needs, so correct answers must be broken first.
	 */
	private QuestionInternal cloneAndProcessCompoundAnswers(Question question) {
		QuestionInternal normalized = (QuestionInternal) question;
		if (!normalized.getImpl().isCompoundAnswer()) {
			return normalized;
		}

		QuestionImpl copy = new QuestionImpl();
		Array<CorrectAnswer> correctAnswers = normalized.getImpl().correctAnswers;

		copy.importQuestion(normalized.getImpl());

		// The trick here is replicating all the processing done in
		// breakCompoundCorrectAnswers
		// and replicateCompoundAnswerAssertions methods, but removing the blocks that
		// break user answers
		// and variables.

		Hash<Integer> hash = new Hash<>();

		if (correctAnswers != null) {
			copy.correctAnswers = correctAnswers.concat(new Array<>());
			breakCompoundCorrectAnswers(copy, copy, hash, null);
		}
		Array<Assertion> assertions = normalized.getImpl().assertions;
		if (assertions != null) {
			copy.assertions = assertions.concat(new Array<>());
			replicateCompoundAnswerAssertions(copy, copy, hash);
		}

		return copy;
	}
	
	/**
	 * A new serializer is built on each call and every element type read or written in this
	 * package is registered on it; a type left out here cannot be read by readQuestionInstance or
	 * the XML request and response readers.
	 */
	protected XmlSerializer getSerializer() {
		XmlSerializer serializer = new XmlSerializer();
		serializer.register(new Answer());
		serializer.register(new Assertion());
		serializer.register(new AssertionCheckImpl());
		serializer.register(new AssertionParam());
		serializer.register(new CorrectAnswer());
		serializer.register(new InitialContent());
		serializer.register(new LocalData());
		serializer.register(new MathContent());
		serializer.register(new MultipleQuestionRequest());
		serializer.register(new MultipleQuestionResponse());
		serializer.register(new Option());
		serializer.register(new ProcessGetCheckAssertions());
		serializer.register(new ProcessGetFeaturedAssertions());
		serializer.register(new ProcessGetFeaturedSyntaxAssertions());
		serializer.register(new ProcessGetTranslation());
		serializer.register(new ProcessGetVariables());
		serializer.register(new ProcessStoreQuestion());
		serializer.register(new QuestionImpl());
		serializer.register(new QuestionRequestImpl());
		serializer.register(new QuestionResponseImpl());
		serializer.register(new QuestionInstanceImpl());
		serializer.register(new ResultError());
		serializer.register(new ResultErrorLocation());
		serializer.register(new ResultGetCheckAssertions());
		serializer.register(new ResultGetTranslation());
		serializer.register(new ResultGetVariables());
		serializer.register(new ResultStoreQuestion());
		serializer.register(new ResultGetFeaturedSyntaxAssertions());
		serializer.register(new ResultGetFeaturedAssertions());
		serializer.register(new SlotImpl());
		serializer.register(new TranslationNameChange());
		serializer.register(new UserData());
		serializer.register(new Variable());
		serializer.register(new Parameter());
		serializer.register(new AuthorAnswerImpl());
		serializer.register(new ComparisonAssertion());
		serializer.register(new ValidationAssertion());
		return serializer;
	}
	
	
	/**
	 * Distributes the indexes of the larger group among the indexes of the smaller one.
	 * 
	 * @param premisesNum
	 * @param consequencesNum
	 * @return list of pairs [premise index, consequence index]
	 */
	protected Array<int[]> getPairings(int premisesNum, int consequencesNum) {
		// The larger count is always walked as i and the smaller as c; inverse records the swap so
		// each pair comes out as [premise, consequence] again. A zero count on either side returns
		// an empty list.
		Array<int[]> matching = new Array<>();
		boolean inverse = false;
		if (premisesNum < consequencesNum) {
			int tmp = premisesNum;
			premisesNum = consequencesNum;
			consequencesNum = tmp;
			inverse = true;
		}
		if (consequencesNum == 0) {
			return matching;
		}
		// Each of the smaller side's indexes gets div items and the first mod of them get one
		// extra. With 5 premises and 2 consequences, div is 2 and mod is 1, giving
		// [0,0],[1,0],[2,0],[3,1],[4,1]; with 2 and 5 the swap gives
		// [0,0],[0,1],[0,2],[1,3],[1,4].
		int div = premisesNum / consequencesNum;
		int mod = premisesNum % consequencesNum;
		int i = 0;
		int c = 0;
		while (c < consequencesNum) {
			for(int j = 0; j < div; j ++) {
				int[] tup = new int[2];
				tup[0] = inverse ? c : i;
				tup[1] = inverse ? i : c;
				matching.push(tup);
				i = i + 1;
			}
			if (c < mod) {
				int[] tup = new int[2];
				tup[0] = inverse ? c : i;
				tup[1] = inverse ? i : c;
				matching.push(tup);
				i = i + 1;
			}
			c = c + 1;
		}
		return matching;
	}
	

	/**
	 * Removes the strokes annotation, unless quizzes.hand.logtraces is configured to true
	 * and the service URL points to the grading service host.
	 * @param answer original user answer.
	 * @return the answer without the stroke annotation when applies.
	 */
	protected String removeHandAnnotations(String answer) {
		// Both conditions must hold to keep the annotation: quizzes.hand.logtraces equal to "true"
		// and a service URL containing the fixed grading service host; in every other case the
		// strokes are removed.
		Configuration conf = getConfiguration();
		boolean logtraces = conf.get("quizzes.hand.logtraces").equals("true"); 
		
		boolean braberex = conf.get("quizzes.service.url").indexOf("www.quizzes-service.example") != -1 ;
		
		if(logtraces && braberex)
			return answer;
		
		return MathMLUtils.removeStrokesAnnotation(answer);
	}
	
	/**
	 * This is the standard method to return a QuestionRequest with the answer evaluation process.
	 * 
	 * @param correctAnswers If null the original correct answers of the question are reused.
	 * @param userAnswers If null the user answers of the question instance are reused.
	 * @param question Question providing session, options, correct answers and assertions. It may be null.
	 * @param questionInstance A question instance is necessary if the question has local data variables to replace
	 * or user answers to reuse. It may be null.
	 * @return question request
	 */
	public QuestionRequest newEvalMultipleAnswersRequest(String[] correctAnswers, String[] userAnswers, Question question, QuestionInstance questionInstance) {
		// Builds a new question spec and user data rather than editing the inputs; both question
		// and instance may be null, as the simple grade requests pass.
		QuestionImpl questionImpl = null;
		QuestionInstanceImpl questionInstanceImpl = null;
		if (question != null)
			questionImpl = ((QuestionInternal) question).getImpl();
		if (questionInstance != null)
			questionInstanceImpl = (QuestionInstanceImpl) questionInstance;

		// We just want to keep session data and options.
		QuestionImpl newSpec = new QuestionImpl();
		UserData userData = new UserData();
		userData.answers = new Array<>();
		if (questionImpl != null) {
			newSpec.braberexCasSession = questionImpl.braberexCasSession;
			newSpec.options = questionImpl.options;
		}
		// The random seed and parameters come from the instance so variables evaluate as they did
		// for the student; without an instance the seed a freshly constructed instance holds is
		// borrowed.
		if (questionInstanceImpl != null && questionInstanceImpl.userData != null) {
			userData.randomSeed = questionInstanceImpl.userData.randomSeed; // Fundamental field.
			userData.parameters = questionInstanceImpl.userData.parameters; // Optional fields.
		}else {
			QuestionInstanceImpl q = new QuestionInstanceImpl();
			userData.randomSeed = q.userData.randomSeed;
		}
		
		// Explicit correct answers take their index as position; a null left after stroke removal
		// becomes an empty string so the slot still exists.
		if (correctAnswers != null) {
			for (int i = 0; i < correctAnswers.length; i++) {
				String processedAnswer = MathMLUtils.removeStrokesAnnotation(correctAnswers[i]);
				if (processedAnswer == null)
					processedAnswer = "";
				newSpec.setCorrectAnswer(i, processedAnswer);
			}
		}
		
		// User answers go through removeHandAnnotations, which may keep stroke data, while correct
		// answers always lose it.
		if (userAnswers != null) {
			for (int i = 0; i < userAnswers.length; i++) {
				userData.setUserAnswer(i, removeHandAnnotations(userAnswers[i]));
			}
		}
		
		newSpec.assertions = new Array<>();
		QuestionImpl oldSpec = questionImpl;
		UserData oldUserData = null;
		if (questionInstanceImpl != null)
			oldUserData = questionInstanceImpl.userData;
		
		// If correctAnswers is null, reuse them from the existing question.
		// A clone is done to be able to perform the modifications required.
		if (correctAnswers == null && oldSpec != null) {
			newSpec.correctAnswers = new Array<>();
			Array<CorrectAnswer> correctAnswers_ = oldSpec.correctAnswers;
			// Null entries and entries without content are skipped, so positions in the new list
			// can shift relative to the old one; ids are kept, which is what assertions refer to.
			for (int i = 0; i < correctAnswers_.length(); i++) {
				CorrectAnswer ans = correctAnswers_.$(i);
				if (ans == null || ans.content == null)
					continue;
				// We also remove the stroke data annotation.
				CorrectAnswer ans2 = new CorrectAnswer();
				ans2.type = ans.type;
				ans2.content = MathMLUtils.removeStrokesAnnotation(ans.content);
				ans2.weight = ans.weight;
				ans2.id = ans.id;
				newSpec.correctAnswers.push(ans2);
			}
		}
		
		// If userAnswers is null, reuse those from questionInstance.
		if (userAnswers == null && oldUserData != null && oldUserData.answers != null) {
			for (int i = 0; i < oldUserData.answers.length(); i++) {
				String ans = oldUserData.answers.$(i).content;
				if (ans == null)
					continue;
				userData.setUserAnswer(i, removeHandAnnotations(ans));
			}
		}
		
		// Create a copy of the assertions and put it into the new spec, except for references indexes that are greater
		// than the answer number.
		
		//  Copying is required because assertions must be editable.
		//  Otherwise, we would be editing the user's instance assertions.
		//
		// Search the syntactic assertion at the same time
		Assertion syntaxAssertion = null;
		if (oldSpec != null && oldSpec.assertions != null) {
			for (int i = 0; i < oldSpec.assertions.length(); i++) {
				// Each assertion is copied, so the removals below do not touch the caller's
				// question. The last syntactic assertion found is kept as syntaxAssertion.
				Assertion a2 = oldSpec.assertions.$(i).copy();
				
				if (a2.isSyntactic())
					syntaxAssertion = a2;
				
				if (correctAnswers != null) {
					// Check if the assertion refers to an existing answer.
					String[] ids = a2.getCorrectAnswers();
					
					// With explicit correct answers, references at or past their count are
					// dropped. With two answers, an assertion on "0" and "2" keeps only "0"; one
					// on "3" alone ends with none and is skipped. The loop runs backwards because
					// ids are removed during the walk.
					for (int j = ids.length - 1; j >= 0; j--) {
						String id = ids[j];
						int idn = Std.parseInt(id);
						if (idn >= correctAnswers.length)
							a2.removeCorrectAnswer(id);
					}
					if (a2.getCorrectAnswers().length == 0)
						continue;
				}
				newSpec.assertions.push(a2);
			}
		}
		
		// Create a syntax check if not found.
		if (syntaxAssertion == null) {
			// A default math syntax check on correct answer "0"; user answers are attached to it
			// in the next loop.
			syntaxAssertion = new Assertion();
			syntaxAssertion.addCorrectAnswer("0");
			syntaxAssertion.name = "syntax_math";
			newSpec.assertions.push(syntaxAssertion);
			
		}
		
		// For all check that there is a syntactic assertion, otherwise add it to 
		// the syntactic assertion.
		for (int i = 0; i < userData.answers.length(); i++) {
			boolean referenced = false;
			for (int j = 0; j < newSpec.assertions.length(); j++) {
				Assertion a = newSpec.assertions.$(j);
				if (!a.isSyntactic())
					continue;
				if (Arrays.containsArray(a.getAnswers(), i + ""))
					referenced = true;
			}
			if (!referenced)
				syntaxAssertion.addAnswer(i + "");
		}

		// Replace local data variables in correctAnswers if any.
		if (questionInstanceImpl != null && questionInstanceImpl.hasVariables()) {
			// The question-level field type and syntax name are only defaults; a slot owning an
			// author answer with the same id as this correct answer overrides them. Text fields
			// and string syntax use plain text expansion, all others MathML evaluation.
			for (int i = 0; i < newSpec.getCorrectAnswersLength(); i++) {
				CorrectAnswer correctAnswer = newSpec.correctAnswers.$(i);
				String value = correctAnswer.content;
				boolean text  = oldSpec != null && oldSpec.getAnswerFieldType() == AnswerFieldType.TEXT_FIELD;
				boolean strSyntax = syntaxAssertion.name.equals("syntax_string");
				if (oldSpec != null && oldSpec.slots != null) {
					Iterator<Slot> iterator;
					for (iterator = oldSpec.slots.iterator(); iterator.hasNext();) {
						SlotImpl slot = (SlotImpl) iterator.next();
						Array<AuthorAnswer> answers = slot.authorAnswers;
						Iterator<AuthorAnswer> iterator2;
						for (iterator2 = answers.iterator(); iterator2.hasNext();) {
							AuthorAnswerImpl authorAnswer = (AuthorAnswerImpl) iterator2.next();
							if (authorAnswer.id.equals(correctAnswer.id)) {
								text = slot.getAnswerFieldType() == AnswerFieldType.TEXT_FIELD;
								strSyntax = slot.getSyntax().getName() == SyntaxName.STRING;
							}
						}
					}
				}
				if (text || strSyntax) {
					value = questionInstanceImpl.expandVariablesText(value);
				} else {
					value = questionInstanceImpl.expandVariablesMathMLEval(value);
				} 
				newSpec.setCorrectAnswer(i, value);
			}
		}
		
		// Symbolic Equivalences with all: Cleanup
		// The logic below for building and adding symbolic equivalence correctness assertions
		// will look at 1-1 pairings of the correct and student answers to add the chain.
		// The symbolic equivalence part of 'equivalent_all' must be prevented from interfering
		// in that logic.
		for (int i = newSpec.assertions.length() - 1; i >= 0; i--) {
			if (newSpec.assertions.$(i).name.equals("equivalent_all")) {
				String id = newSpec.assertions.$(i).getCorrectAnswer();
				// Remove the correct answer id from the syntactic assertions,
				// dropping those left without correct answers.
				for (int j = newSpec.assertions.length() - 1; j >= 0; j--) {
					Assertion a = newSpec.assertions.$(j);
					if (! a.isSyntactic())
						continue;
					a.removeCorrectAnswer(id);
					if (a.getCorrectAnswers().length == 0) {
						newSpec.assertions.remove(a);
						// When the removed assertion sat before the current equivalent_all, i is
						// decremented so it still points at that assertion in the shorter list.
						if (j < i)
							i--;
					}
				}
			}
		}
		
		// Missing Symbolic equivalence creation.
		// Find pairs of answers with missing symbolic equivalence and set them.
		boolean[] correctAnswersUsed = new boolean[newSpec.getCorrectAnswersLength()];
		for (int i = 0; i < newSpec.getCorrectAnswersLength(); i++) {
			correctAnswersUsed[i] = false;
		}
		boolean[] userAnswersUsed = new boolean[userData.answers.length()];
		for (int i = 0; i < userData.answers.length(); i++) {
			userAnswersUsed[i] = false;
		}
		
		// Mark those answers with symbolic equivalences
		for (int i = 0; i < newSpec.assertions.length(); i++) {
			Assertion a = newSpec.assertions.$(i);
			// getIndex reads the number after the first underscore, or the whole id when none
			// exists, so "0" and "x_0" both give 0; only the upper bound is checked before
			// marking.
			int cidx = getIndex(a.getCorrectAnswer());
			int uidx = getIndex(a.getAnswer());
			
			if (a.isEquivalence()) {
				if (cidx < correctAnswersUsed.length)
				correctAnswersUsed[cidx] = true;
				
				if (uidx < userAnswersUsed.length)
					userAnswersUsed[uidx] = true;
				
			} else if (a.isCheck() && uidx < userAnswersUsed.length) {
				// Check related to correct answer.
				userAnswersUsed[uidx] = true;
			} 
		}
		
		// Find pairs
		Array<int[]> pairings = getPairings(newSpec.getCorrectAnswersLength(), userData.answers.length());
		// Add missing chains
		for (int i = 0; i < correctAnswersUsed.length; i++)
		{
		  // Each correct answer not yet covered gets an equivalent_symbolic with every user answer
		  // it is paired with, and those user answers are then marked covered.
		  if (!correctAnswersUsed[i])
		  {
		    for (int j = 0; j < pairings.length(); j++)
		    {
		      if (pairings.$(j)[0] ==  i)
		      {
		        int pair = pairings.$(j)[1];
		        newSpec.setParametrizedAssertion("equivalent_symbolic", i + "", pair + "", null);
		        userAnswersUsed[pair] = true;
		      }
		    }
		  }
		}
		
		// User answers still uncovered after the first pass get an equivalence with each correct
		// answer they are paired with, so both sides end up covered where pairings exist.
		for (int i = 0; i < userAnswersUsed.length; i++) {
			if (!userAnswersUsed[i])
			{
				for (int j = 0; j < pairings.length(); j++)
				{
				  if (pairings.$(j)[1] ==  i)
				  {
				    newSpec.setParametrizedAssertion("equivalent_symbolic", pairings.$(j)[0] + "", i + "", null);
				  }
				}
			}
		}
		
		// Without an old spec or compound answers the spec is final; checkAssertions runs on the
		// request before it is returned in both exits.
		if (oldSpec == null || !oldSpec.getImpl().isCompoundAnswer()) {
			// Just build the request with the result question obtained and return.
			QuestionRequestImpl request = new QuestionRequestImpl();
			request.question = newSpec;
			request.userData = userData;
			request.checkAssertions();
			return request;
		}

		// From here on, it is assumed that oldSpec contains some compound
		// answer.

		if (isCompoundGraphical(newSpec)) {
			// Graphical assertions are split per element instead of breaking the answers.
			breakCompoundGraphical(newSpec);
		}
		else {
			Hash<Integer> indexMap = new Hash<>();
			breakCompoundCorrectAnswers(oldSpec, newSpec, indexMap, questionInstanceImpl);
			breakCompoundUserAnswers(oldSpec, newSpec, userData);
			replicateCompoundAnswerAssertions(oldSpec, newSpec, indexMap);
		}

		// End by build the request and returning.
		QuestionRequestImpl request = new QuestionRequestImpl();
		request.question = newSpec;
		request.userData = userData;
		request.checkAssertions();
		return request;
	}
	
	/**
	 * True as soon as any assertion is an equivalent_graphic, check_color or check_linestyle.
	 */
	private boolean isCompoundGraphical(QuestionImpl question) {
		for(int i = 0; i < question.getAssertionsLength(); i++) {
			if (isCompoundGraphicalAssertion(question.getAssertion(i))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * New assertions and removals are collected and applied after the walk, so the index k stays
	 * valid while newSpec.assertions is scanned.
	 */
	protected void breakCompoundGraphical(QuestionImpl newSpec) {
		Array<Assertion> toAdd = new Array<>();
		Array<Assertion> toRemove = new Array<>();
		for (int k = 0; k < newSpec.getAssertionsLength(); k++){
			if (isCompoundGraphicalAssertion(newSpec.getAssertion(k))) {
				Assertion equiv = newSpec.getAssertion(k);			
				
				CorrectAnswer correctAnswer = null;
				// The last correct answer whose id the assertion names is used when several match.
				for(int i = 0; i < newSpec.correctAnswers.length(); i++) {
					if (Arrays.containsArray(equiv.getCorrectAnswers(), newSpec.correctAnswers.$(i).id)) {
						correctAnswer = newSpec.correctAnswers.$(i);
					}
				}
				
				// This returns from the whole method, so replacements already gathered for earlier
				// graphical assertions are not applied either.
				if (correctAnswer == null) {
					// No correct answer assigned.
					// Do nothing.
					return;
				}
				
				// batch grows on each pass, so the j-th new assertion grades elements 0 through j.
				// For elements A and B under correct answer x, ids are x_cg0_A and x_cg1_B, with
				// identifiers ["A"] and then ["A","B"].
				Array<String> ids = getElementsToGrade(correctAnswer.content, equiv);
				Array<String> batch = new Array<>();
				
				for(int j = 0; j < ids.length(); j++) {
					batch.push(ids.$(j));
					CorrectAnswer ca = new CorrectAnswer();
					ca.id = correctAnswer.id + "_cg" + j + "_" + ids.$(j);  // id structure: id_cg*pos*_*element*
					// The new correct answer carries no content, only a reference to the original
					// id.
					ca.reference = correctAnswer.id;
					
					Assertion a = new Assertion();
					a.name = equiv.name;
					a.addCorrectAnswer(ca.id);
					a.answer = equiv.answer;
					a.setParam("identifiers", JSon.encode(batch));
					if (equiv.getParam("tolerance") != null)
						a.setParam("tolerance", equiv.getParam("tolerance"));
					
					newSpec.correctAnswers.push(ca);
					
					toAdd.push(a);
				}
				toRemove.push(equiv);
			}
		}
		for(Assertion a : toRemove)
			newSpec.assertions.remove(a);
		for(Assertion a : toAdd)
			newSpec.assertions.push(a);
	}
	
	private boolean isCompoundGraphicalAssertion(Assertion a) {
		return a.name.equals("equivalent_graphic") || a.name.equals("check_color") || a.name.equals("check_linestyle");
	}
	
	/**
	 * Question-level compound replaces the whole list; otherwise only slots marked compound are
	 * split. The originals are removed by id and the parts appended at the end, so positions of
	 * the remaining correct answers can change.
	 */
	private void breakCompoundCorrectAnswers(Question oldSpec, QuestionImpl newSpec, Hash<Integer> iMap, QuestionInstanceImpl questionInstanceImpl) {
		if (newSpec.correctAnswers == null)
			return;

		if (((QuestionInternal) oldSpec).getImpl().isQuestionCompoundAnswer()) {
			newSpec.correctAnswers = breakCompoundCorrectAnswersImpl(newSpec.correctAnswers, iMap);
			return;
		}

		// Break only on certain compound slots
		for (Slot slot : oldSpec.getSlots()) {
			if (!((SlotImpl) slot).isSlotCompoundAnswer())
				continue;

			AuthorAnswer[] authorAnswers = slot.getAuthorAnswers();
			Array<CorrectAnswer> toBreak = new Array<>();
			for (AuthorAnswer answer : authorAnswers) {
				toBreak.push(((AuthorAnswerImpl) answer).value);
			}

			Array<CorrectAnswer> broken = breakCompoundCorrectAnswersImpl(toBreak, iMap);
			for (CorrectAnswer ans : toBreak) {
				// Remove this answer and replace it by the broken ones.
				for (int k = newSpec.correctAnswers.length() - 1; k >= 0; k--) if (ans.id != null && ans.id.equals(newSpec.correctAnswers.$(k).id)) newSpec.correctAnswers.remove$(k);
			}
			
			// Variable expansion happens per part after splitting, choosing text or MathML
			// evaluation from the slot's field type and syntax, as the main method does per
			// correct answer.
			if (questionInstanceImpl != null && questionInstanceImpl.hasVariables()) {
				for (CorrectAnswer answer : broken) {
					boolean text = slot.getAnswerFieldType() == AnswerFieldType.TEXT_FIELD;
					boolean strSyntax = slot.getSyntax().getName() == SyntaxName.STRING;
					String value = answer.content;
					if (text || strSyntax) {
						value = questionInstanceImpl.expandVariablesText(value);
					} else {
						value = questionInstanceImpl.expandVariablesMathMLEval(value);
					} 
					answer.set(value);
				}
			}
			
			newSpec.correctAnswers = newSpec.correctAnswers.concat(broken);
		}
		// All the new broken correct answers have been appended
	}

	/**
	 * Each answer id maps to its part count in iMap, and the parts get ids with suffix _c0, _c1,
	 * and so on and equal weights. An answer split into three gives x_c0, x_c1 and x_c2 with
	 * weight 1/3 each and iMap x = 3. Null answers are skipped and add no entry.
	 */
	private Array<CorrectAnswer> breakCompoundCorrectAnswersImpl(Array<CorrectAnswer> correctAnswers, Hash<Integer> iMap) {
		Array<CorrectAnswer> ret = new Array<>();
		
		if (correctAnswers == null)
			return ret;
		
		for (CorrectAnswer ans : correctAnswers) {
			if (ans == null)
				continue;
			
			// Split the compound answer into its parts.
			Array<String[]> compound = CompoundAnswerParser.parseCompoundAnswer(ans);
			
			if(iMap != null)
				iMap.set(ans.id, compound.length());
			
			// Create N correct answers.
			for(int i = 0; i < compound.length(); i++) {
				CorrectAnswer newCorrectAnswer = new CorrectAnswer();
				newCorrectAnswer.type = ans.type;
				newCorrectAnswer.id = ans.id + "_c" + i;
				// The parser returns each part as a delimiter and answer pair, and only the answer
				// at index 1 is kept.
				newCorrectAnswer.content = compound.$(i)[1]; // Format is [<delimiter>, <answer>]
				newCorrectAnswer.weight = 1. / compound.length();
				ret.push(newCorrectAnswer);	
			}
		}
		return ret;
	}
	
	/**
	 * Same split as the correct answers: the whole list at question level, or only the answers
	 * whose id equals a compound slot id, which are removed and their parts appended.
	 */
	private void breakCompoundUserAnswers(Question oldSpec, QuestionImpl newSpec, UserData userData) {
		if(userData.answers == null)
			return;

		if (((QuestionInternal) oldSpec).getImpl().isQuestionCompoundAnswer()) {
			userData.answers = breakCompoundUserAnswersImpl(userData.answers);
			return;
		}

		// Break just certain slots' user answers
		for (Slot slot : oldSpec.getSlots()) {
			if (!((SlotImpl) slot).isSlotCompoundAnswer())
				continue;

			Array<Answer> toBreak = new Array<>();
			// The list is walked backwards because matched answers are removed during the walk.
			for (int j=userData.answers.length()-1; j>=0; --j) {
				Answer answer = userData.answers.$(j);
				if (((SlotImpl)slot).id.equals(answer.id)) {
					toBreak.push(answer);
					// Remove it alone
					userData.answers.remove(answer);
				}
			}
			// Add all toBreak processed and appended to their new container.
			userData.answers = userData.answers.concat(breakCompoundUserAnswersImpl(toBreak));
		}
	}

	/**
	 * Part ids follow the correct answers' scheme, for example a_c0 and a_c1, so replicated
	 * assertions can pair them by suffix. No part counts are recorded here.
	 */
	private Array<Answer> breakCompoundUserAnswersImpl(Array<Answer> answers) {
		Array<Answer> ret = new Array<>();
		
		if (answers == null)
			return ret;
		
		for (Answer ans : answers) {
			Array<String[]> compound = CompoundAnswerParser.parseCompoundAnswer(ans);
			for(int i = 0; i < compound.length(); i++) {
				Answer newAns = new Answer();
				newAns.id = ans.id + "_c" + i;
				newAns.set(compound.$(i)[1]);
				ret.push(newAns);
			}
		}
		return ret;
	}
	
	/**
	 * For compound slots, the assertions that match the slot's syntax, each author answer's
	 * comparison and each validation are taken out of the list and replaced by their per-part
	 * copies appended at the end.
	 */
	private void replicateCompoundAnswerAssertions(Question oldSpec, QuestionImpl newSpec, Hash<Integer> iMap) {
		if(newSpec.assertions == null)
			return;

		if (((QuestionInternal) oldSpec).getImpl().isQuestionCompoundAnswer()) {
			newSpec.assertions = replicateCompoundAnswerAssertionsImpl(newSpec.assertions, iMap);
			return;
		}

		for (Slot slot : oldSpec.getSlots()) {
			if (!((SlotImpl) slot).isSlotCompoundAnswer())
				continue;

			// Get all the assertions split from slot.
			Array<Assertion> compoundAssertions = new Array<>();
			Assertion syntaxAssertion = spliceEqualAssertion((SyntaxAssertion) slot.getSyntax(), newSpec.assertions);
			if (syntaxAssertion != null)
				compoundAssertions.push(syntaxAssertion);

			for (AuthorAnswer authorAnswer : slot.getAuthorAnswers()) {
				Assertion splitAssertion = spliceEqualAssertion((ComparisonAssertion) authorAnswer.getComparison(), newSpec.assertions);
				if (splitAssertion != null)
					compoundAssertions.push(splitAssertion);

				Validation[] validations = authorAnswer.getValidations();
				for (Validation validation : validations) {
					Assertion validationAssertion = spliceEqualAssertion((ValidationAssertion) validation, newSpec.assertions);
					if (validationAssertion != null)
						compoundAssertions.push(validationAssertion);
				}
			}

			newSpec.assertions = newSpec.assertions.concat(replicateCompoundAnswerAssertionsImpl(compoundAssertions, iMap));
		}
	}

	/**
	 * Only the first equivalent assertion is removed and returned; it returns straight after the
	 * removal, so the loop never goes on over a changed list.
	 */
	private Assertion spliceEqualAssertion(Assertion ass, Array<Assertion> assertions) {
		if (assertions == null)
			return null;
		for (Assertion a : assertions) {
			if (a.isEquivalent(ass)) {
				assertions.remove(a);
				return a;
			}
		}
		return null;
	}
	
	private Array<Assertion> replicateCompoundAnswerAssertionsImpl(Array<Assertion> assertions, Hash<Integer> iMap) {
		Array<Assertion> newAsserts = new Array<>();
		for (Assertion a : assertions) {

			// The part count comes from iMap under the assertion's correct answer id, which the
			// break step must already have filled.
			int numBreaks = (iMap.get(a.getCorrectAnswer()));
			for (int cI = 0; cI < numBreaks; cI++) {
				// Copy assertion for each numBreak.
				Assertion newAssertion = new Assertion();
				newAssertion.name = a.name;
				// The parameters object is shared by reference between the original and all its
				// copies.
				newAssertion.parameters = a.parameters;
				newAsserts.push(newAssertion);

				// equivalent_function gets one assertion covering all parts at once: with two
				// parts, correct answers x_c0 and x_c1 and answers y_c0 and y_c1.
				if (a.name.equals("equivalent_function")) {
					// Set answers (except parameters).
					String[] correctAns = new String[numBreaks];
					String[] ans = new String[numBreaks];
					for (int ansI = 0; ansI < numBreaks; ansI++) {
						correctAns[ansI] = a.getCorrectAnswer() + "_c" + ansI;
						ans[ansI] =  a.getAnswer() + "_c" + ansI;
					}
					newAssertion.setCorrectAnswers(correctAns);
					newAssertion.setAnswers(ans);
					break; // Note that we are breaking the internal for, so the outer one will continue.
				}
				// Other assertions get one copy per part, pairing part cI of the correct answer
				// with part cI of the user answer.
				newAssertion.setCorrectAnswer(a.getCorrectAnswer() + "_c" + cI);
				newAssertion.setAnswer(a.getAnswer() + "_c" + cI);
			}
		}
		return newAsserts;
	}
	
	private static int getIndex(String id) {
		return Std.parseInt(Std.substr(id, id.indexOf("_") + 1));
	}


	/**
	 * Collects variable names across all formats into a sorted array, so names that appear in
	 * several formats are gathered together.
	 */
	private static String[] extractQuestionInstanceVariableNames(QuestionInstanceImpl questionInstance) {
		// Walks every format and every variable name inside it; HTMLTools inserts each one at its
		// sorted position.
		Array<String> ret = new Array<>();
		com.braberex.std.Iterator<String> formats = questionInstance.variables.keys();
		while (formats.hasNext()) {
			String format = formats.next();
			com.braberex.std.Iterator<String> variables = questionInstance.variables.get(format).keys();
			while(variables.hasNext()) {
				String variable = variables.next();
				HTMLTools.insertStringInSortedArray(variable, ret);
			}
		}
		return HTMLTools.toNativeArray(ret);
	}
	
	/*
	 * Removes the answer parameter variables, if any, from the variable names.
	 */
	private static String[] removeAnswerVariables(String[] vars, Question question, QuestionInstance questionInstance) {
		// Applies only when the answer_parameter option is "true". A parameter name left at its
		// default is translated into the language of the question's algorithm session, so it
		// matches the names the session actually uses.
		QuestionImpl qi = ((QuestionInternal) question).getImpl();
		if (qi.getOption("answer_parameter").equals("true")) {
			String answerParameterName = qi.getOption("answer_parameter_name");
			if (qi.defaultOption("answer_parameter_name").equals(answerParameterName))
				answerParameterName = QuizzesTranslator.getInstance(CalcDocumentTools.casSessionLang(qi.getAlgorithm())).t(answerParameterName);
			int numRemoved = 0;
			for (int i = 0; i < vars.length; i++) {
				if (StringTools.startsWith(vars[i], answerParameterName)) {
					String number = Std.substr(vars[i], answerParameterName.length());
					// A name equal to the prefix, or ending in an integer up to the student answer
					// count, is removed. With prefix answer and two answers, answer and answer2
					// go, while answer3 stays unless compound input is on and the first correct
					// answer splits into at least three parts. A non-integer suffix is always
					// kept.
					if (number.length() != 0 && (!IntegerTools.isInt(number) || Std.parseInt(number) > questionInstance.getStudentAnswersLength())) {
						// With compound input, the variable is removed if it refers to an existing compound part.
						if (qi.getLocalData("inputCompound").equals("true") && question.getCorrectAnswersLength() > 0) {
							Array<String[]> compound = CompoundAnswerParser.parseCompoundAnswer(qi.correctAnswers.$(0));
							if(IntegerTools.isInt(number) && Std.parseInt(number) <= compound.length()) {
								// If present on compound, remove variable.
								vars[i] = null;
								numRemoved++;
							}
						}
					}
					else {
						vars[i] = null;
						numRemoved++;
					}
				}
			}
			// Removed names were set to null and are now compacted into a shorter array, keeping
			// the order.
			if (numRemoved > 0) {
				String[] newVars = new String[vars.length - numRemoved];
				int j = 0;
				for (int i = 0; i < vars.length; i++) {
					if (vars[i] != null) {
						newVars[j] = vars[i];
						j++;
					}
				}
				vars = newVars;
			}
		}
		return vars;
	}

	/*
	 * Adds to the request the variables found in the text, or all the question instance variables if text is null.
	 */
	private static void setVariables(String text, Question question, QuestionInstanceImpl questionInstanceImpl, QuestionRequestImpl questionRequest) {
		// A null text requests every instance variable. Otherwise names are extracted from text
		// and answer-parameter names are dropped, because those are filled from the student's
		// answers, not computed.
		String[] variables = null;
		if (text == null)
			variables = extractQuestionInstanceVariableNames(questionInstanceImpl);
		else {
			HTMLTools tools = new HTMLTools();
			variables = tools.extractVariableNames(text);
			variables = removeAnswerVariables(variables, question, questionInstanceImpl);
		}

		// The same names are requested in both text and MathML formats; with no names the request
		// is left untouched.
		if(variables.length > 0){
			questionRequest.variables(variables, "text");
			questionRequest.variables(variables, "mathml");
		}
	}
	
	/**
	 * Only the question and a translation process are set, with no user data.
	 */
	public QuestionRequestImpl newTranslationRequest(QuestionImpl question, String lang) {
		QuestionRequestImpl request = new QuestionRequestImpl();
		request.question = question;
		ProcessGetTranslation process = new ProcessGetTranslation();
		process.lang = lang;
		request.addProcess(process);
		return request;
	}
	
	/*
	 * Special methods to support direct XML communication.
	 */
	public QuestionRequestImpl newRequestFromXml(String xml) {
		XmlSerializer xmlSerializer = getSerializer();
		SerializableImpl root = xmlSerializer.read(xml);
		String tag = xmlSerializer.getTagName(root);
		QuestionRequestImpl req;
		if (tag.equals(QuestionRequestImpl.tagName))
			req = (QuestionRequestImpl) root;
		else if (tag.equals(MultipleQuestionRequest.tagName))
			req = ((MultipleQuestionRequest) root).questionRequests.$(0);
		else
			throw new Error("Unexpected XML root tag " + tag + ".");
		return req;
	}
	
	/**
	 * Goes through the multiple reader, so both a single response root and a multiple one return
	 * the first response.
	 */
	public QuestionResponseImpl newResponseFromXml(String xml) {
		return newMultipleResponseFromXml(xml).questionResponses.$(0);
	}
	
	public MultipleQuestionResponse newMultipleResponseFromXml(String xml) {
		XmlSerializer xmlSerializer = getSerializer();
		SerializableImpl root = xmlSerializer.read(xml);
		String tag = xmlSerializer.getTagName(root);
		MultipleQuestionResponse response;
		// A single response root is wrapped in a new multiple response with one entry, so callers
		// always get the same shape.
		if (tag.equals(QuestionResponseImpl.tagName)) {
			QuestionResponseImpl resp = (QuestionResponseImpl) root;
			response = new MultipleQuestionResponse();
			response.questionResponses = new Array<>();
			response.questionResponses.push(resp);
		} else if (tag.equals(MultipleQuestionResponse.tagName)) {
			response = (MultipleQuestionResponse) root;
		} else {
			throw new Error("Unexpected XML root tag " + tag + ".");
		}
		return response;
	}
	
	
	
	
	// Question instance free grading.
	/**
	 * Generate a simple grade request without question instance and based only on MathML correct and user answer.
	 */
	public QuestionRequest newSimpleGradeRequest(String correctAnswer, String userAnswer){
		String[] correctAnswers = {correctAnswer};
		String[] userAnswers = {userAnswer};
		return newEvalMultipleAnswersRequest(correctAnswers, userAnswers, null, null);
	}
	/**
	 * Generate a simple grade request without question instance and based only on MathML correct and user answers.
	 */
	public QuestionRequest newMultipleAnswersGradeRequest(String[] correctAnswers, String[] userAnswers){
		return newEvalMultipleAnswersRequest(correctAnswers, userAnswers, null, null);
	}

	/**
	 * The configuration comes from the shared instance, not from this object's own getter.
	 */
	public HttpImpl getHttpObject(HttpListener listener, String fullUrl, String serviceName, String postdata) {
		Quizzes quizz = com.braberex.quizzes.impl.QuizzesImpl.getInstance();
		Configuration config = quizz.getConfiguration();

		boolean crossOriginCallsEnabled = false;
		boolean crossOriginCallsEnabledInConfiguration = "true".equals(config.get("quizzes.crossorigincalls.enabled"));
		boolean doCrossOriginCalls = crossOriginCallsEnabled && crossOriginCallsEnabledInConfiguration;

		HttpImpl resolver;
		if (crossOriginCallsEnabled && !doCrossOriginCalls) {
			// Call to our server
			String url = config.get("quizzes.proxy.url");
			resolver = new HttpImpl(url, listener);
			resolver.setParameter("service", serviceName);
			if (postdata != null) {
				resolver.setParameter("rawpostdata", "true");
				resolver.setParameter("postdata", postdata);
				resolver.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			} else {
				resolver.setParameter("url", fullUrl);
			}
		} else {
			// Call to remote server
			if (doCrossOriginCalls) {
				resolver = new HttpImpl(fullUrl, listener);
			} else {
				// For remote calls a configured referer is sent as a header; when it is missing or
				// blank only a warning is logged and the request is still built.
				resolver = new MaxConnectionsHttpImpl(fullUrl, listener);
				String configReferer = config.get("quizzes.referer.url");
				// if there is any referer to be specified:
				if (configReferer != null && !configReferer.trim().equals(""))
					resolver.setHeader("Referer", configReferer);
				else
					Logger.log(Logger.WARNING, "'quizzes.referer.url' configuration item is not set "
							+ "so requests to the service can not be identified. "
							+ "Unidentified requests may be blocked by the server and "
							+ "will certainly be blocked in future releases.\n"
							+ "Setup the referrer editing your configuration.ini file or "
							+ "setting it programmatically through the Configuration interface.\n");
			}

			// Post data is sent as XML; without it only a form content type header is set.
			if (postdata != null) {
				resolver.setHeader("Content-Type", "text/xml; charset=UTF-8");
				resolver.setPostData(postdata);
			} else {
				resolver.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			}
		}
		return resolver;
	}
	public String getGrammarUrl(Slot slot) {
		// Builds the service URL plus "/grammar/" plus the syntax name and its parameters. "Math"
		// is appended only when the slot has no syntax, since syntacticAssertionToURL never
		// returns null.
		String base = Quizzes.getInstance().getConfiguration().get("quizzes.service.url");
		base += "/grammar/";
		
		String url = null;
		if (slot.getSyntax() != null)
			url = base + syntacticAssertionToURL((SyntaxAssertion) slot.getSyntax());
		
		if (url == null)
			url = base + "Math";
		
		return url;
	}
	private String syntacticAssertionToURL(SyntaxAssertion a) {
		StringBuf url = new StringBuf();
		
		// Names other than MATH, GRAPHIC and STRING add no path text, so the URL then ends with
		// "/grammar/" and any query part.
		if (a.getName() == SyntaxName.MATH)
			url.add("Math");
		else if (a.getName() == SyntaxName.GRAPHIC)
			url.add("Graphic");
		else if (a.getName() == SyntaxName.STRING)
			url.add("String");
		
		// Parameters are URL-encoded as name=value pairs joined by "&"; a MATH syntax with
		// parameters a=1 and b=2 gives Math?a=1&b=2.
		if (a.parameters != null && a.parameters.length() > 0) {
			url.add("?");
			
			for (int i = 0; i < a.parameters.length(); i++) {
				AssertionParam param = a.parameters.$(i);
				
				if (i > 0)
					url.add("&");
				
				url.add(StringTools.urlEncode(param.name));
				url.add("=");
				url.add(StringTools.urlEncode(param.content));
			}
			
		}
		
		return url.toString();
		
	}

	public Array<String> getElementsToGradeFromAuthorAnswer(AuthorAnswer authorAnswer) {
		return getElementsToGrade(authorAnswer.getValue(), (ComparisonAssertion) authorAnswer.getComparison());
	}
	
	/**
	 * An identifiers parameter, a JSON array of strings, takes priority; otherwise the correct
	 * answer is read as geometry JSON and the element names of its first display are used, or an
	 * empty list when there are no displays.
	 */
	public Array<String> getElementsToGrade(String correctAnswer, Assertion a) {
		if (a.getParam("identifiers") != null) {
			Array<String> ret = new Array<>();
			Object obj = JSon.decode(a.getParam("identifiers"));
			Array<Object> idents = JSon.getArray(obj);
			for (Object id : idents)
				ret.push(JSon.getString(id));
			return ret;
		}
		else {
			GeometryFile gf = GeometryFile.readJSON(correctAnswer);
			Array<String> ret;
			if (gf.getDisplaysLength() < 1)
				ret = new Array<>();
			else
				ret = gf.getDisplay(0).getElementNames();
			return ret;
		}
	}

	/**
	 * Converts an answer field value to a value compatible with the question instance data filter.
	 */
	public String answerToFilterableValue(String answer) {
		// The answer is wrapped in MathContent so its type can decide the filterable form.
		MathContent mathContent = new MathContent();
		mathContent.set(answer);
		return mathContentToFilterableValue(mathContent);
	}
	
	public String mathContentToFilterableValue(MathContent mathContent) {
		// Constructions become a placeholder image pointing at the plotter loading resource, with
		// the HTML-escaped construction data in a data attribute; every other type returns the
		// content unchanged.
		if(mathContent.type.equals("construction")) {
			Quizzes qzz = getInstance();
			String placeholderSrc = qzz.getResourceUrl("plotter_loading.png");
			return "<img src=\"" + placeholderSrc + "\" alt=\"Plotter\" class=\"wirisconstruction wirisgraphanimate\" data-wirisconstruction=\"" + WXmlUtils.htmlEscape(mathContent.content) + "\"/>";
		}
		else {
			return mathContent.content; 
		}
	}
}
