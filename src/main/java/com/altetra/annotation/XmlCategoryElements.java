/*
 * Method annotation kept at runtime, so reflection can read its object and name arrays and its
 * optional date and number format strings.
 */
package com.altetra.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XmlCategoryElements {
	public String[] object(); 
	public String[] name(); 
	public String dateFormat() default"";
	public String numberFormat() default "";
}
