package com.braberex.quizzes.impl.ui;

import org.junit.Test;
import com.braberex.quizzes.standin.QuizzesServiceStandIn;
import com.braberex.quizzes.test.QuizzesStudioTestSuite;
import com.braberex.quizzes.test.TestQuizzes;
import com.braberex.util.test.action.*;
import com.braberex.util.ui.component.*;
import com.braberex.util.ui.interaction.GenericEvent;

public class ScratchStudio
{
	@Test
	public void run() throws Exception
	{
		QuizzesServiceStandIn service = new QuizzesServiceStandIn(0);
		service.start();
		TestQuizzes.getInstance().getConfiguration().set("quizzes.service.url", service.getServiceUrl());
		QuizzesStudioTestSuite s = new QuizzesStudioTestSuite();
		s.createComponent("braberexQuizzesStudio");
		Component app = s.getApp();
		Component b = app.getComponentById("openStudio");
		System.out.println("open=" + b);
		try {
			b.fireEvent(GenericEvent.createMouseEvent(b, "click", 0, 0, 0, 0, 1));
		} catch (Throwable t) { t.printStackTrace(); }
		Thread.sleep(300);
		System.out.println(app.getComponentById("quizzesStudio"));
		service.stop();
	}
}
