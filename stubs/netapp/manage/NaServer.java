/*
 * STAND-IN for a NetApp storage system, reached through the Manageability SDK's NaServer (the SDK
 * is not served by any registry and no NetApp system can be reached here). It answers from the
 * system's state given as a data file, <folder>/<host>.xml, the folder named by the system property
 * netapp.standin (stubs/filers holds filer7, a 7-Mode filer, and cluster1, a C-Mode cluster):
 *
 *   <filer user=".." password="..">
 *     <api name="volume-list-info" volume="vol1" tunnel="vf1"> <results status="passed">...</results> </api>
 *   </filer>
 *
 * No file: NoRouteToHostException. Another user or password: NaAuthenticationException. Each
 * attribute of an entry besides name and tunnel must equal the request's child of that name (tunnel:
 * the vFiler the server is tunnelled to); of the matching entries the one with the most of them
 * answers. Entries alike answer in turn, one per call on this server, the last one repeating.
 * status="failed" reason=".." or no matching entry: NaAPIFailedException.
 */
package netapp.manage;

import java.io.File;
import java.io.IOException;
import java.net.NoRouteToHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NaServer {

	private final String host;
	private String user;
	private String password;
	private String vfiler;
	private final Map<String, Integer> turns = new HashMap<String, Integer>();

	public NaServer(String host, int majorVersion, int minorVersion) {
		this.host = host;
	}

	public void setStyle(int style) {
	}

	public void setTransportType(int transportType) {
	}

	public void setPort(int port) {
	}

	public void setAdminUser(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void setVfilerTunneling(String vfiler) {
		this.vfiler = vfiler;
	}

	public NaElement invokeElem(NaElement request)
			throws NaAuthenticationException, NaAPIFailedException, NaProtocolException, IOException {
		File file = new File(System.getProperty("netapp.standin", "stubs/filers"), host + ".xml");
		if (!file.isFile()) {
			throw new NoRouteToHostException("No route to host " + host);
		}
		Element filer = read(file);
		if (!filer.getAttribute("user").equals(user) || !filer.getAttribute("password").equals(password)) {
			throw new NaAuthenticationException("Authorization failed for user " + user + " on " + host);
		}
		String api = request.getName().trim();
		List<Element> alike = new ArrayList<Element>();
		String bestKey = null;
		int bestArgs = -1;
		NodeList entries = filer.getElementsByTagName("api");
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			if (!api.equals(entry.getAttribute("name")) || !answers(entry, request)) {
				continue;
			}
			int args = entry.getAttributes().getLength() - 1;
			String key = signature(entry);
			if (args > bestArgs) {
				alike.clear();
				bestArgs = args;
				bestKey = key;
			}
			if (key.equals(bestKey)) {
				alike.add(entry);
			}
		}
		if (alike.isEmpty()) {
			throw new NaAPIFailedException("Unable to find API: " + api);
		}
		int turn = turns.merge(bestKey, 1, Integer::sum) - 1;
		Element results = (Element) alike.get(Math.min(turn, alike.size() - 1)).getElementsByTagName("results").item(0);
		if ("failed".equals(results.getAttribute("status"))) {
			throw new NaAPIFailedException(results.getAttribute("reason"));
		}
		return toNaElement(results);
	}

	private boolean answers(Element entry, NaElement request) {
		NamedNodeMap attributes = entry.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			String name = attribute.getName();
			String wanted = name.equals("tunnel") ? vfiler : request.getChildContent(name);
			if (!name.equals("name") && !attribute.getValue().equals(wanted)) {
				return false;
			}
		}
		return true;
	}

	private static String signature(Element entry) {
		TreeSet<String> parts = new TreeSet<String>();
		NamedNodeMap attributes = entry.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			parts.add(attribute.getName() + "=" + attribute.getValue());
		}
		return parts.toString();
	}

	private static Element read(File file) throws NaProtocolException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception exception) {
			throw new NaProtocolException("Unreadable answer from " + file, exception);
		}
	}

	private static NaElement toNaElement(Element element) {
		NaElement result = new NaElement(element.getTagName());
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) node;
			if (child.getElementsByTagName("*").getLength() > 0) {
				result.addChildElem(toNaElement(child));
			} else {
				result.addNewChild(child.getTagName(), child.getTextContent());
			}
		}
		return result;
	}
}
