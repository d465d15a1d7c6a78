// Replacement for iText's PdfReaderContentParser (AGPL, not used): a page's text by PDFBox.
package com.itextpdf.text.pdf.parser;

import com.itextpdf.text.pdf.PdfReader;

import org.apache.pdfbox.text.PDFTextStripper;

import java.io.IOException;

public class PdfReaderContentParser {

    private final PdfReader reader;

    public PdfReaderContentParser(PdfReader reader) {
        this.reader = reader;
    }

    public <E extends SimpleTextExtractionStrategy> E processContent(int pageNumber, E strategy) throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setStartPage(pageNumber);
        stripper.setEndPage(pageNumber);
        // Overwrites the strategy's text, whereas iText's strategy adds to what it holds.
        strategy.text = stripper.getText(reader.document);
        return strategy;
    }
}
