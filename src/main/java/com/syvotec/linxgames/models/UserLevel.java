/*
 * Plain holder for one user level's name, description, icons, required points, special-badge flag
 * and lock state. Only the lock state can change after construction, through setLocked.
 */
package com.syvotec.linxgames.models;

/**
 * POJO object describing a user level.
 */
public class UserLevel {

    private String name;//level name
    private String description;
    private String iconUrl;
    private int iconResId;
    private int requiredPoints;
    private boolean hasSpecialBadge;
    private boolean locked;

    /**
     * Private, so levels are built only through the seven-argument constructor.
     */
    private UserLevel() {
        super();
    }

    /**
     * Parameter order differs from field order: required points and icon resource come before the
     * icon URL, then the lock flag and the badge flag. Swapping two ints or the two booleans still
     * compiles.
     */
    public UserLevel(String levelName,
                     String levelDesc,
                     int requiredPoints,
                     int iconResId,
                     String iconUrl,
                     boolean isLocked,
                     boolean hasSpecialBadge) {

        this.name = levelName;
        this.description = levelDesc;
        this.requiredPoints = requiredPoints;
        this.iconResId = iconResId;
        this.iconUrl = iconUrl;
        this.locked = isLocked;
        this.hasSpecialBadge = hasSpecialBadge;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getRequiredPoints() {
        return requiredPoints;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean isLocked) {
        this.locked = isLocked;
    }

    public boolean hasSpecialBadge() {
        return hasSpecialBadge;
    }

}
