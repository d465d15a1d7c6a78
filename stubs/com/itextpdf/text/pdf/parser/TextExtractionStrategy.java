// Replacement for iText's TextExtractionStrategy (AGPL, not used).
package com.itextpdf.text.pdf.parser;

/**
 * Extends nothing here; iText's extends RenderListener.
 */
public interface TextExtractionStrategy {

    String getResultantText();
}
