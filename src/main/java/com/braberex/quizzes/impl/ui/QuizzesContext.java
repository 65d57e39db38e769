package com.braberex.quizzes.impl.ui;

import com.braberex.std.Array;
import com.braberex.util.lang.Translator;
import com.braberex.util.lang.Words;
import com.braberex.util.lang.WordsTranslatorContainer;

/**
 * Provide translations and a set of common resources.
 */
public class QuizzesContext
{
	/**
	 * Default language: english
	 */
	private static final String DEFAULT_LANG = "en";
	/**
	 * Languages supported
	 */
	private static final String AVAILABLE_LANGS = "ca,da,de,el,en,es,fr,it,no,nn,pt,pt_br";
	
	private String language;	
	private WordsTranslatorContainer translatorContainer;
	private WordsTranslatorContainer graphTranslatorContainer;
	/**
	 * This is a single shared instance, so setLanguage affects every caller that translates
	 * through it.
	 */
	private static QuizzesContext instance = null;
	
	private QuizzesContext()
	{
		Array<String> langs = Array.fromSystemArray$(AVAILABLE_LANGS.split(","));

		//lang normalization
		for(int i=0; i<langs.length();i++)
		{
			// Each code is normalized so that later lookups with normalized strings match entries
			// such as pt_br.
			langs.$(i,WordsTranslatorContainer.normalizeLangString(langs.$(i)));
		}

		language = DEFAULT_LANG;
		this.translatorContainer = WordsTranslatorContainer.newTranslatorContainerFromWords(
				new Words("strings_quizzes", langs), DEFAULT_LANG); 

		this.graphTranslatorContainer = WordsTranslatorContainer.newTranslatorContainerFromWords(
				new Words("strings_graph", langs), DEFAULT_LANG); 
	}
	
	/**
	 * Returns a context instance
	 */
	public static QuizzesContext getInstance()
	{
		if(instance==null)
		{
			instance = new QuizzesContext();
		}
		
		return instance;
	}

	/**
	 * Gets translated string from the key passed for argument
	 * @param key
	 * @return Translated key
	 */
	public String t(String key)
	{
		return getTranslator().t(key);
	}
	
	/**
	 * Gets translated string from a graph string table.
	 * @param key
	 * @return Translated key from graph string table
	 */
	public String graphT(String key)
	{
		return getGraphTranslator().t(key);
	}
	
	/**
	 * Returns a list of available languages 
	 */
	public Array<String> getAvailableLanguages()
	{
		return translatorContainer.getAvailableLanguages();
	}
	
	public String getLanguage()
	{
		return language;
	}
	
	public void setLanguage(String lang)
	{
		// The stored language is whatever the container resolves for lang, not lang itself.
		this.language = translatorContainer.getAvailableLang(lang);
	}
	
	public Translator getTranslator()
	{
		return translatorContainer.getTranslator(this.language);
	}

	public Translator getGraphTranslator()
	{
		return graphTranslatorContainer.getTranslator(this.language);
	}
	
	public Translator getTranslatorFromLang(String lang)
	{
		// An unsupported language falls back to the default English table. The current language is
		// not changed by this lookup.
		if(this.translatorContainer.getAvailableLanguages().contains$(WordsTranslatorContainer.normalizeLangString(lang)))
		{
			return translatorContainer.getTranslator(WordsTranslatorContainer.normalizeLangString(lang));
		}
		else
		{
			return translatorContainer.getTranslator(WordsTranslatorContainer.normalizeLangString(DEFAULT_LANG));
		}

	}
}
