/*
 * Builds Java objects from a plist's SAX events. Each dict or array is pushed on a stack when
 * opened and, when closed, popped and added to its parent, while scalar values go into whichever
 * container is on top. Keys wait on their own stack until the next value added to a dict takes
 * one. The outermost value closed becomes the root that getMapResult returns.
 */
package com.mivolin.fitmax.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reads an Apple property list: dict becomes Map, array becomes List, and string, integer,
 * real and true/false become String, Long, Double and Boolean.
 */
public class PlistHandler extends DefaultHandler {
    private static final String TAG = PlistHandler.class.getSimpleName();

    private final LinkedList<Object> stack = new LinkedList<>();
    private final LinkedList<String> keys = new LinkedList<>();
    private final StringBuilder text = new StringBuilder();
    private Object root;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Cleared at every start tag, so a scalar's value is only the text inside its own element.
        text.setLength(0);
        if ("dict".equals(qName)) {
            stack.push(new HashMap<String, Object>());
        } else if ("array".equals(qName)) {
            stack.push(new ArrayList<Object>());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = text.toString().trim();
        text.setLength(0);
        switch (qName) {
            case "key":
                keys.push(value);
                break;
            case "dict":
            case "array":
                add(stack.pop());
                break;
            case "string":
                add(value);
                break;
            case "integer":
                add(Long.valueOf(value));
                break;
            case "real":
                add(Double.valueOf(value));
                break;
            case "true":
            case "false":
                // These elements are empty, so the tag name itself gives the Boolean.
                add(Boolean.valueOf(qName));
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void add(Object value) {
        Object parent = stack.peek();
        if (parent instanceof Map) {
            ((Map<String, Object>) parent).put(keys.pop(), value);
        } else if (parent instanceof List) {
            ((List<Object>) parent).add(value);
        } else {
            // No open container means this value closed the outermost element, such as the
            // top-level dict.
            root = value;
        }
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getMapResult() {
        // A root that is not a dict, or no root at all, gives an empty map.
        return root instanceof Map ? (Map<String, Object>) root : new HashMap<String, Object>();
    }
}
