package de.galvevel.jdbc.excel;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The path of the XML element being read, kept as a stack of local names,
 * e.g. "/worksheet/sheetData/row/c".
 */
public class XmlPath {

    /**
     * Outermost element first, so toString lists from the root to the current element.
     */
    private final Deque<String> tags = new ArrayDeque<String>();

    /**
     * Enters an element.
     *
     * @param tag local name of the element
     */
    public void addTag(String tag) {
        tags.addLast(tag);
    }

    /**
     * Leaves the innermost element.
     *
     * @param tag local name of the element
     */
    public void removeTag(String tag) {
        // Tags must be entered and left in matching order; on an empty path this does nothing.
        tags.pollLast();
    }

    @Override
    public String toString() {
        // An empty path gives "/".
        return "/" + String.join("/", tags);
    }
}
