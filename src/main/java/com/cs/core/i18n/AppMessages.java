package com.cs.core.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The collector's texts, from the messages resource bundle; a key it lacks stands for itself. */
public class AppMessages {

	public static String get(Locale locale, String key) {
		try {
			return ResourceBundle.getBundle("messages", (locale == null) ? Locale.getDefault() : locale).getString(key);
		} catch (MissingResourceException exception) {
			return key;
		}
	}
}
