// Replacement for iText's PdfReader (AGPL, not used): loads the document with Apache PDFBox.
package com.itextpdf.text.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.InputStream;

public class PdfReader {

    /**
     * Not in iText's class; the parser here reads pages from it.
     */
    public final PDDocument document;

    public PdfReader(InputStream is) throws IOException {
        document = PDDocument.load(is);
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }

    public void close() throws IOException {
        document.close();
    }
}
