/*
 * Lets one record class be parsed from answers of several object kinds. The annotation's object
 * and name arrays are parallel, and each index whose object matches the key binds its tag after
 * the base bindings. A binding made this way replaces any base binding for the same tag.
 */
package com.altetra.parser;

import com.altetra.annotation.XmlCategoryElements;

import java.lang.reflect.Method;

/**
 * GenericParser reading the setters annotated with XmlCategoryElements: for the object key
 * (event, listing, article, classified) each setter takes the tag at the key's index; an empty
 * tag is not read.
 */
public class GenericParserCategory<T> extends GenericParser<T> {

	public GenericParserCategory(String className, String object)
			throws ClassNotFoundException {
		super(className);
		for (Method m : clazz.getMethods()) {
			XmlCategoryElements a = m.getAnnotation(XmlCategoryElements.class);
			if (a == null)
				continue;
			for (int i = 0; i < a.object().length; i++) {
				if (a.object()[i].equals(object) && a.name()[i].length() > 0)
					bind(a.name()[i], m, a.dateFormat());
			}
		}
	}
}
