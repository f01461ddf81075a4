// Stand-in for iText 5's BaseFont: holds an OpenPDF font read from a class-path resource.
package com.itextpdf.text.pdf;

import com.lowagie.text.DocumentException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseFont {

    public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;
    public static final boolean EMBEDDED = com.lowagie.text.pdf.BaseFont.EMBEDDED;

    private final com.lowagie.text.pdf.BaseFont font;

    private BaseFont(com.lowagie.text.pdf.BaseFont font) {
        this.font = font;
    }

    /**
     * Reads the TrueType font at the class-path location {@code path}, e.g.
     * "assets/fonts/x.ttf".
     */
    public static BaseFont createFont(String path, String encoding, boolean embedded)
            throws DocumentException, IOException {
        InputStream in = BaseFont.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path + " not found");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(path, encoding, embedded, false,
                bytes.toByteArray(), null));
    }

    /**
     * The OpenPDF font, for this package's Font.
     */
    public com.lowagie.text.pdf.BaseFont unwrap() {
        return font;
    }
}
