/*
 * Stand-in for the reader of the outside XML library that the HAL calls, which is not to be had
 * here. It parses with the JDK's own XML parser and fills the objects by field name: an
 * attribute or a child element sets the field of its name, repeated children fill an array.
 */
package fr.deli.xml.dtd2java;

import fr.deli.application.errtrace.AppliException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlReader {

	private final XmlClassLoader classLoader;

	public XmlReader(XmlClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * Reads an XML file into an object of the class of its root element.
	 *
	 * @throws AppliException if the file is missing, unreadable or malformed, or its root element
	 *         or one of its names is unknown
	 */
	public Object read(String fileName) throws AppliException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName)).getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException exc) {
			throw new AppliException("Cannot read " + fileName + ": " + exc.getMessage(), exc);
		}
		Class<?> rootClass = classLoader.getRootClass(root.getTagName());
		if (rootClass == null) {
			throw new AppliException("Unknown root element " + root.getTagName() + " in " + fileName, null);
		}
		try {
			return fill(rootClass, root);
		} catch (ReflectiveOperationException | IllegalArgumentException exc) {
			throw new AppliException("Bad content in " + fileName + ": " + exc, exc);
		}
	}

	private Object fill(Class<?> type, Element element) throws ReflectiveOperationException {
		Object object = type.getDeclaredConstructor().newInstance();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Field field = field(type, attributes.item(i).getNodeName());
			field.set(object, scalar(field.getType(), attributes.item(i).getNodeValue()));
		}
		Map<Field, List<Object>> arrays = new LinkedHashMap<>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Field field = field(type, child.getNodeName());
			boolean isArray = field.getType().isArray();
			Class<?> valueType = isArray ? field.getType().getComponentType() : field.getType();
			Object value = valueType.isPrimitive() || valueType == String.class
					? scalar(valueType, child.getTextContent().trim()) : fill(valueType, (Element) child);
			if (isArray) {
				arrays.computeIfAbsent(field, f -> new ArrayList<>()).add(value);
			} else {
				field.set(object, value);
			}
		}
		for (Map.Entry<Field, List<Object>> entry : arrays.entrySet()) {
			Object array = Array.newInstance(entry.getKey().getType().getComponentType(), entry.getValue().size());
			for (int i = 0; i < entry.getValue().size(); i++) {
				Array.set(array, i, entry.getValue().get(i));
			}
			entry.getKey().set(object, array);
		}
		return object;
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static Object scalar(Class<?> type, String text) {
		if (type == String.class) {
			return text;
		} else if (type == boolean.class) {
			return Boolean.parseBoolean(text);
		} else if (type == int.class) {
			return Integer.valueOf(text);
		} else if (type == long.class) {
			return Long.valueOf(text);
		} else if (type == float.class) {
			return Float.valueOf(text);
		} else if (type == double.class) {
			return Double.valueOf(text);
		}
		throw new IllegalArgumentException("No value of type " + type.getName() + " from text");
	}
}
