// Stand-in for pdfium-android's PdfPasswordException (com.github.mhiew:pdfium-android): the document needs a
// password, or the one given is wrong.
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {

    public PdfPasswordException() {
        super();
    }

    public PdfPasswordException(String message) {
        super(message);
    }
}
