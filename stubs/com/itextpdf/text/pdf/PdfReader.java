// Replacement for iText's PdfReader (iText is AGPL and not used here): loads the document with
// Apache PDFBox.
package com.itextpdf.text.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.InputStream;

public class PdfReader {

    public final PDDocument document;

    public PdfReader(InputStream is) throws IOException {
        document = PDDocument.load(is);
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }
}
