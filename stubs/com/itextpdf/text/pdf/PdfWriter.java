// Stand-in for iText 5's PdfWriter: starts OpenPDF's writer for a document.
package com.itextpdf.text.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;

import java.io.OutputStream;

public final class PdfWriter {

    private PdfWriter() {
    }

    /**
     * Writes the document to {@code out} as it is built; closing the document finishes the file.
     */
    public static com.lowagie.text.pdf.PdfWriter getInstance(Document document, OutputStream out)
            throws DocumentException {
        return com.lowagie.text.pdf.PdfWriter.getInstance(document, out);
    }
}
