/*
 * Keeps the current language in one static field and maps it to one of two Resource objects built
 * once when the class loads; the setters change that field and getResource returns the matching
 * object, so later calls see the new language.
 */
package com.torsavia.siemsi.org;

import com.torsavia.siemsi.component.Resource;

public class Shared {
	
	public enum Language {
		thai, eng;
	};
	
	private static Language language = Language.thai;
	/**
	 * Order matters: getResource reads index 0 for thai and index 1 for eng.
	 */
	private static Resource[] resources = { 
			new ThaiResource(),
			new EngResource()
			};

	/**
	 * Returns the enum constant's name, "thai" or "eng", both of which setLanguage(String) accepts
	 * back.
	 */
	public static String getLanguage() {
		return language.toString();
	}
	
	public static void setLanguage(Language lang) {
		language = lang;
	}

	/**
	 * Accepts only "thai", "eng" or "english"; any other string leaves the language unchanged, and
	 * null throws NullPointerException.
	 */
	public static void setLanguage(String strLanguage) {
		if (strLanguage.equals("thai")) {
			Shared.language = Language.thai;
		}
		
		if (strLanguage.equals("english") || strLanguage.equals("eng") ) {
			Shared.language = Language.eng;
		}
	}
	
	public static Resource getResource() {
		Resource src = null;
		
		switch (Shared.language) {
		case thai:
			src = resources[0];
			break;
		case eng:
		default:
			src = resources[1];
		}
		return src;
	}
}
