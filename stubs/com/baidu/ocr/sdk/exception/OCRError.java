// Stand-in for Baidu's OCR SDK: the error of a failed token request or recognition.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
