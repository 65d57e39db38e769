package com.braberex.quizzes.example;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.QuestionResponse;
import com.braberex.quizzes.api.Quizzes;
import com.braberex.quizzes.api.QuizzesService;
import com.braberex.quizzes.api.Slot;

/**
 * The library in short: a question with an answer slot whose correct answer is a variable of its
 * algorithm, graded for a right and a wrong student answer through the quiz service. The argument is the service URL
 * (default http://localhost:8080/quizzes, where the stand-in QuizzesServiceStandIn listens).
 */
public class QuizzesExample {

	/**
	 * Optional argument: the service URL.
	 */
	public static void main(String[] args) {
		Quizzes quizzes = Quizzes.getInstance();
		quizzes.getConfiguration().set("quizzes.service.url", args.length > 0 ? args[0] : "http://localhost:8080/quizzes");
		quizzes.getConfiguration().set("quizzes.referer.url", "http://localhost/quizzes-example");
		QuizzesService service = quizzes.getQuizzesService();

		Question question = quizzes.newQuestion();
		// apples is 3*4 + 2 = 14, so "14" should grade as right and "12" as wrong.
		question.setAlgorithm("rows = 3\ncolumns = 4\napples = rows*columns + 2");
		Slot slot = question.addNewSlot();
		// "#apples" names the algorithm variable, so the correct answer is its computed value.
		AuthorAnswer correctAnswer = slot.addNewAuthorAnswer("#apples");
		String text = "A box has #rows rows of #columns apples, and 2 more lie on top. How many apples are there?";

		for (String answer : new String[] { "14", "12" }) {
			// A new instance for each answer, so a grade from the first pass does not carry into
			// the second.
			QuestionInstance instance = quizzes.newQuestionInstance(question);
			instance.setSlotAnswer(slot, answer);
			// The variables first: the grade request puts their values into the correct answer.
			QuestionResponse variables = service.execute(quizzes.newVariablesRequestWithQuestionData(text, instance));
			instance.update(variables);
			QuestionResponse grade = service.execute(quizzes.newGradeRequest(instance));
			instance.update(grade);
			// Prints the text with #rows and #columns replaced by the values from the variables
			// response.
			System.out.println(instance.expandVariablesText(text));
			System.out.println("Answer " + answer + ": grade " + instance.getGrade(slot, correctAnswer));
		}
	}
}
