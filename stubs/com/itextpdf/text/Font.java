// Stand-in for iText 5's Font: OpenPDF's Font built from this package's BaseFont.
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font extends com.lowagie.text.Font {

    public Font(BaseFont font, float size) {
        super(font.unwrap(), size);
    }

    public Font(BaseFont font, float size, int style) {
        super(font.unwrap(), size, style);
    }

    public Font(BaseFont font, float size, int style, BaseColor color) {
        super(font.unwrap(), size, style, color);
    }
}
