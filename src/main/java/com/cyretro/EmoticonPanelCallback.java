package com.cyretro;

/**
 * Told about the emoticon the user tapped on any page of the emoticon panel.
 */
public interface EmoticonPanelCallback {
    /**
     * Receives the emoticon's text as the cell shows it.
     */
    void onEmoticonSelected(String emoticon);
}
