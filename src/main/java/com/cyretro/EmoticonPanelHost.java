package com.cyretro;

/**
 * Shared by all pages of one emoticon panel: holds the callback that a tap on any page reaches.
 */
public class EmoticonPanelHost {
    /**
     * Null until a page is built with a callback; taps are then ignored.
     */
    EmoticonPanelCallback emoticonListener;
}
