// Part of the stand-in Pogo server (the real one cannot be had): a small XML tree read with
// kXML, and written back as the protocol wants it, with no white space between tags.
package pogoserver;

import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

final class Node {

	final String name;
	final Map<String, String> attrs = new LinkedHashMap<String, String>();
	final List<Node> children = new ArrayList<Node>();
	private final StringBuilder text = new StringBuilder();

	Node(String name) {
		this.name = name;
	}

	static Node parse(Reader input) throws Exception {
		KXmlParser parser = new KXmlParser();
		parser.setInput(input);
		Deque<Node> open = new ArrayDeque<Node>();
		Node root = null;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				Node node = new Node(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++)
					node.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				if (open.isEmpty())
					root = node;
				else
					open.peek().children.add(node);
				open.push(node);
			} else if (event == XmlPullParser.END_TAG) {
				open.pop();
			} else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
				open.peek().text.append(parser.getText());
			}
		}
		return root;
	}

	String text() {
		return text.toString().trim();
	}

	/** The first element of that name at any depth below this one, or null. */
	Node find(String name) {
		for (Node child : children) {
			if (child.name.equals(name))
				return child;
			Node found = child.find(name);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The text of the first element of that name below this one, "" when there is none. */
	String textOf(String name) {
		Node found = find(name);
		return found == null ? "" : found.text();
	}

	List<Node> all(String name) {
		List<Node> found = new ArrayList<Node>();
		for (Node child : children)
			if (child.name.equals(name))
				found.add(child);
		return found;
	}

	void write(StringBuilder out) {
		out.append('<').append(name).append('>');
		if (children.isEmpty())
			out.append(escape(text()));
		for (Node child : children)
			child.write(out);
		out.append("</").append(name).append('>');
	}

	static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
