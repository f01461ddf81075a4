/*
 * Holds one public text string, set by the constructor and freely reassignable afterwards.
 */
package net.pellara.models;

public class Label {
    public String text;
    public Label(String aText) {
        super();
        text = aText;
    }
}
