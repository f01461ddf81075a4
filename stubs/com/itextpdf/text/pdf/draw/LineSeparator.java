// Stand-in for iText 5's LineSeparator: OpenPDF's LineSeparator under the iText name.
package com.itextpdf.text.pdf.draw;

public class LineSeparator extends com.lowagie.text.pdf.draw.LineSeparator {
}
