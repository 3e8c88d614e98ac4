/*
 * A marker interface with no methods; SpaceKeyboard stores one through setListener.
 */
package com.dalvitra.fancykeyboard;

public interface CandidateListener {
}
