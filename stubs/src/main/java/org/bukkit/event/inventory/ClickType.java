// Stand-in for Paper's ClickType.
package org.bukkit.event.inventory;

public enum ClickType {
    /**
     * Only these seven of Bukkit's click kinds exist; middle and number-key clicks, for one, are
     * absent.
     */
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, DROP, CONTROL_DROP, DOUBLE_CLICK;

    public boolean isLeftClick() { return this == LEFT || this == SHIFT_LEFT || this == DOUBLE_CLICK; }
    public boolean isRightClick() { return this == RIGHT || this == SHIFT_RIGHT; }
    public boolean isShiftClick() { return this == SHIFT_LEFT || this == SHIFT_RIGHT || this == CONTROL_DROP; }
}
