package com.dalvitra.fancykeyboard;

/**
 * What the speech panel tells the keyboard: its backspace held and let go, its keyboard button
 * tapped, and recognised text.
 */
public interface SpeechCallback {
    void onBackspaceHold();

    void onBackspaceRelease();

    void onSpeechClose();

    /**
     * Receives the recognised text as one string.
     */
    void onSpeechResult(String result);
}
