// Stand-in for iText 5's PdfPTable: OpenPDF's PdfPTable under the iText name.
package com.itextpdf.text.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {

    public PdfPTable(float[] relativeWidths) {
        super(relativeWidths);
    }
}
