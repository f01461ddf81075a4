// Stand-in for iText 5's Image: a copy of the image OpenPDF reads from the given bytes.
package com.itextpdf.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {

    private Image(com.lowagie.text.Image image) {
        super(image);
    }

    /**
     * Reads a PNG, JPEG, GIF, BMP, TIFF or WMF image.
     */
    public static Image getInstance(byte[] bytes) throws com.lowagie.text.BadElementException, IOException {
        return new Image(com.lowagie.text.Image.getInstance(bytes));
    }
}
