// Stand-in for the SuperNova emoji library's Emojicon: one emoji and its text.
package hani.momanii.supernova_emoji_library.emoji;

public class Emojicon {
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    /**
     * The emoji's text, ready to commit.
     */
    public String getEmoji() {
        return emoji;
    }
}
