// Stand-in for the SuperNova emoji library's emoji item (obfuscated name b.c): one emoji and its text.
package hani.momanii.supernova_emoji_library.b;

public class c {
    private final String emoji;

    public c(String emoji) {
        this.emoji = emoji;
    }

    /**
     * The emoji's text, ready to commit.
     */
    public String a() {
        return emoji;
    }
}
