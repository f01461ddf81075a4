// Stand-in for iText 5's Document: OpenPDF's Document under the iText name.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {

    /**
     * The page size as this package's Rectangle.
     */
    @Override
    public Rectangle getPageSize() {
        return new Rectangle(super.getPageSize());
    }
}
