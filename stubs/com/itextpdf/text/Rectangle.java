// Stand-in for iText 5's Rectangle: OpenPDF's Rectangle under the iText name.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {

    public Rectangle(com.lowagie.text.Rectangle rect) {
        super(rect);
    }
}
