package com.emoji;

import com.dalvitra.fancykeyboard.AppConfig;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Built by AppConfig.loadEmojiArts once AppConfig.emojiArtMap is filled: the categories of that
 * map in name order, which are the emoji art panel's pages.
 */
public class EmojiArtList {
    public static ArrayList<String> categories = new ArrayList<>();

    public EmojiArtList() {
        ArrayList<String> names = new ArrayList<>(AppConfig.emojiArtMap.keySet());
        // Natural String order is case-sensitive: "Zoo" sorts before "apple".
        Collections.sort(names);
        // Replaces the static list as a whole, built from the map as it is now.
        categories = names;
    }
}
