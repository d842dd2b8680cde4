/*
 * STAND-IN for the NetApp Manageability SDK (not served by any registry): an ONTAP API element,
 * a named XML element with text content or child elements.
 */
package netapp.manage;

import java.util.ArrayList;
import java.util.List;

public class NaElement {

	private final String name;
	private String content;
	private final List<NaElement> children = new ArrayList<NaElement>();

	public NaElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addNewChild(String childName, String childContent) {
		NaElement child = new NaElement(childName);
		child.content = childContent;
		children.add(child);
	}

	public void addChildElem(NaElement child) {
		children.add(child);
	}

	public NaElement getChildByName(String childName) {
		for (NaElement child : children) {
			if (child.name.equals(childName)) {
				return child;
			}
		}
		return null;
	}

	public String getChildContent(String childName) {
		NaElement child = getChildByName(childName);
		return (child == null) ? null : child.content;
	}

	public List<NaElement> getChildren() {
		return children;
	}

	public String getContent() {
		return content;
	}

	/** The element as XML: its children, or its text escaped. */
	@Override
	public String toString() {
		StringBuilder xml = new StringBuilder("<").append(name).append(">");
		if (content != null) {
			xml.append(content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		for (NaElement child : children) {
			xml.append(child);
		}
		return xml.append("</").append(name).append(">").toString();
	}
}
