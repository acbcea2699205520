/*
 * SAX handler that turns an XML answer into a list of T by reflection. The constructor maps tag
 * names to annotated setters. startElement and endElement keep a stack of frames. The text of each
 * leaf is converted to its setter's parameter type and applied to an object created lazily on the
 * enclosing frame. When an element that has children closes, its object, if there is one, is
 * appended, so getObjects is in document order and is complete only after parsing ends.
 */
package com.altetra.parser;

import com.altetra.annotation.XmlElement;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds objects of the named class from an answer shaped as root, header leaves (numberOfPages,
 * actualPage, latitude, longitude) and one element per record. A record is the element that
 * directly holds leaves bound to setters annotated with XmlElement.
 */
public class GenericParser<T> extends DefaultHandler {

	/**
	 * One open element: the text gathered so far, whether any child started inside it, and the
	 * record built from its leaves.
	 */
	private static class Frame {
		StringBuilder text = new StringBuilder();
		boolean hasChildren;
		Object object;
	}

	protected Class<?> clazz;
	/**
	 * Tag name to setter. A later bind for the same name replaces the earlier one, which lets
	 * GenericParserCategory's bindings override the base ones.
	 */
	private Map<String, Method> setters = new HashMap<String, Method>();
	/**
	 * Date pattern per tag; only Date setters read it.
	 */
	private Map<String, String> dateFormats = new HashMap<String, String>();
	private LinkedList<Frame> stack = new LinkedList<Frame>();
	private List<T> objects = new ArrayList<T>();
	private int numberOfPages;
	private int actualPage;
	private double latitude;
	private double longitude;

	public GenericParser(String className) throws ClassNotFoundException {
		clazz = Class.forName(className);
		for (Method m : clazz.getMethods()) {
			XmlElement a = m.getAnnotation(XmlElement.class);
			if (a != null)
				bind(a.name(), m, a.dateFormat());
		}
	}

	protected void bind(String name, Method m, String dateFormat) {
		setters.put(name, m);
		dateFormats.put(name, dateFormat);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Marking the parent here is what later makes it close as a container rather than as a
		// leaf.
		if (!stack.isEmpty())
			stack.getLast().hasChildren = true;
		stack.add(new Frame());
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one element's text into several chunks, so the text is appended.
		// Whitespace between child tags lands in the container's frame, where it is never used.
		stack.getLast().text.append(ch, start, length);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// localName is empty when the SAX parser is not namespace-aware, and the qualified name is
		// used instead.
		String name = localName != null && localName.length() > 0 ? localName : qName;
		Frame f = stack.removeLast();
		String text = f.text.toString().trim();
		// Example: for <listing><id>5</id></listing>, closing id sets 5 on the listing frame's new
		// object, and closing listing adds that object. A container with no bound leaves has a
		// null object and adds nothing.
		if (f.hasChildren) {
			if (f.object != null)
				objects.add((T) f.object);
			return;
		}
		Frame parent = stack.peekLast();
		// A root element with no children has no parent frame, so there is nothing to set.
		if (parent == null)
			return;
		try {
			// A stack size of 1 means the leaf sits directly under the root, the only place header
			// tags are read. A latitude inside a record goes to that record's setter.
			if (stack.size() == 1 && setHeader(name, text))
				return;
			Method m = setters.get(name);
			if (m == null)
				return;
			Class<?> type = m.getParameterTypes()[0];
			// An empty tag bound to a number, boolean or Date is skipped and the field keeps its
			// default; a String setter is still called.
			if (text.length() == 0 && type != String.class)
				return;
			// The record class needs a public no-argument constructor. An object is made only once
			// a bound leaf appears, so unbound wrapper elements yield no record.
			if (parent.object == null)
				parent.object = clazz.getConstructor().newInstance();
			m.invoke(parent.object, convert(text, type, dateFormats.get(name)));
		} catch (Exception e) {
			// Any conversion or reflection failure aborts the parse. The tag and its text go into
			// the message, for example <id>abc.
			throw new SAXException("<" + name + ">" + text, e);
		}
	}

	/**
	 * Returns false for any other name so the caller falls through to the setters. A non-numeric
	 * header throws and is wrapped by the caller.
	 */
	private boolean setHeader(String name, String text) {
		if (name.equals("numberOfPages"))
			numberOfPages = Integer.parseInt(text);
		else if (name.equals("actualPage"))
			actualPage = Integer.parseInt(text);
		else if (name.equals("latitude"))
			latitude = Double.parseDouble(text);
		else if (name.equals("longitude"))
			longitude = Double.parseDouble(text);
		else
			return false;
		return true;
	}

	private Object convert(String text, Class<?> type, String dateFormat)
			throws Exception {
		if (type == int.class)
			return Integer.parseInt(text);
		if (type == long.class)
			return Long.parseLong(text);
		if (type == short.class)
			return Short.parseShort(text);
		if (type == double.class)
			return Double.parseDouble(text);
		if (type == float.class)
			return Float.parseFloat(text);
		// Only "true" in any case or "1" give true; "yes" or "0" give false.
		if (type == boolean.class)
			return text.equalsIgnoreCase("true") || text.equals("1");
		// The pattern comes from the setter's annotation, and SimpleDateFormat uses the default
		// locale and time zone. A text that does not match throws ParseException.
		if (type == Date.class)
			return new SimpleDateFormat(dateFormat).parse(text);
		// Every other parameter type receives the raw text, so such a setter has to accept a
		// String.
		return text;
	}

	public List<T> getObjects() {
		return objects;
	}

	public T getObject(int index) {
		// Throws IndexOutOfBoundsException for an index at or past the number of records read.
		return objects.get(index);
	}

	public int getNumberOfPages() {
		return numberOfPages;
	}

	public int getActualPage() {
		return actualPage;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
