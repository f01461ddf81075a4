// Stand-in for iText 5's BaseColor: the AWT colour that OpenPDF's fonts take.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
