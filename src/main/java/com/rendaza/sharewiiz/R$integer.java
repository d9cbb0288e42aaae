/*
 * Holds two int constants, 0x7f090000 and 0x7f090001, inlined wherever used.
 */
package com.rendaza.sharewiiz;

public final class R$integer {
    public static final int abs__max_action_buttons = 0x7f090000;
    public static final int google_play_services_version = 0x7f090001;
}
