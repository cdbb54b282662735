// Stand-in for Paper's org.bukkit.Sound: only the sounds the plug-in plays.
package org.bukkit;

public enum Sound { BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_CHIME, ENTITY_EXPERIENCE_ORB_PICKUP, UI_BUTTON_CLICK }
