/*
 * Declares four callbacks: text delivery, plus delete, close and enter events.
 */
package com.dalvitra.fancykeyboard;

public interface SpeechToTextListener {
    void onText(String text);

    void onDelete();

    void onClose();

    void onEnter();
}
