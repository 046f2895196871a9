/*
 * Stand-in for PixyMeta (pixy.*, Wen Yu's image metadata library), not served by any registry: XML
 * helpers. Called members only.
 */
package pixy.string;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLUtils {

    /**
     * The value of attribute (qualified name, e.g. "GDepth:Mime" or "xmlns:GDepth") on the first
     * element named tagName (qualified, e.g. "rdf:Description") that has it; "" if none has it.
     */
    public static String getAttribute(Document document, String tagName, String attribute) {
        if (document == null) {
            return "";
        }
        NodeList elements = document.getElementsByTagName(tagName);
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            if (element.hasAttribute(attribute)) {
                return element.getAttribute(attribute);
            }
        }
        return "";
    }
}
