// Stand-in for Baidu's OCR SDK, whose recognition is a cloud service that no registry serves. This
// replacement hands the recognition on to the tesseract engine of this machine (Debian's
// tesseract-ocr with its Chinese and English data), in the SDK's callback form: the token request
// succeeds when the engine is installed, and a recognition answers on the main thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OCR {
    /** The engine; a setting (system property ocr.tesseract) can name another binary. */
    static final String TESSERACT = System.getProperty("ocr.tesseract", "tesseract");
    private static OCR instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process process = new ProcessBuilder(TESSERACT, "--version").redirectErrorStream(true).start();
                    final boolean ok = process.waitFor() == 0;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                listener.onResult(new AccessToken(TESSERACT));
                            } else {
                                listener.onError(new OCRError("OCR engine not available"));
                            }
                        }
                    });
                } catch (Exception e) {
                    postError(listener, e);
                }
            }
        }).start();
    }

    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File image = params.getImageFile();
                    List<String> command = new ArrayList<>();
                    command.add(TESSERACT);
                    command.add(image.getAbsolutePath());
                    command.add("stdout");
                    command.add("-l");
                    command.add("chi_sim+eng");
                    // The detectDirection flag of the params is never read here; the SDK sends it
                    // so that the service detects the image's orientation.
                    Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                    final List<WordSimple> words = new ArrayList<>();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Tesseract puts spaces between Chinese characters; a line keeps only
                            // those between Latin words.
                            line = line.replaceAll("(?<=[^\\x00-\\x7F]) +| +(?=[^\\x00-\\x7F])", "").trim();
                            if (!line.isEmpty()) {
                                words.add(new WordSimple(line));
                            }
                        }
                    }
                    if (process.waitFor() != 0) {
                        throw new Exception("OCR engine failed on " + image.getName());
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(new GeneralResult(words));
                        }
                    });
                } catch (Exception e) {
                    postError(listener, e);
                }
            }
        }).start();
    }

    public void release() {
    }

    private void postError(final OnResultListener<?> listener, final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OCRError(e.getMessage()));
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
