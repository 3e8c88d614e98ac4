/*
 * Holds a public static table of 25 strings written as Unicode escapes, in a fixed order that
 * callers index into.
 */
package com.cyretro;

public class KaomojiCrying
{
  /**
   * A few entries occur twice, so code that lists this array shows those strings more than once.
   */
  public static final String[] kaomojis = { "(ToT)", "(\u2533\u0414\u2533)", "(\u4e2a_\u4e2a)", "(\u3112o\u3112)",
          "\u2565\ufe4f\u2565", "(\u256f\ufe35\u2570,)", "(\u2565_\u2565)", "(T\u2313T)", "\u2299\ufe3f\u2299",
          "(T_T)", "(\uff34\u25bd\uff34)", "(T\uff3fT)", "(\u256f\ufe35\u2570,)", "o(\u2565\ufe4f\u2565)o",
          "\u0ca5_\u0ca5", "(\u2565_\u2565)", "\u256e(\u2500\u25bd\u2500)\u256d",
          "\u30fd\uff08\u00b4\u30fc\uff40\uff09\u250c", "\uff3c(;\u00b4\u25a1\uff40)/",
          "\u2510(\uffe3\u30ee\uffe3)\u250c", "\u00af\u00b0_o)/\u00af", "\uff3c\uff08\u3007_\uff4f\uff09\uff0f",
          "\u30fd( \u00b4\u00ac`)\u30ce", "\uff08\uff3e\uff5e\uff3e\uff09", "\u256e(\u256f\u25bd\u2570)\u256d" };
}
