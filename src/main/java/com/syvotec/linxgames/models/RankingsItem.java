/*
 * A fixed rankings row with a name, country, picture URL and point total, ordered by points.
 */
package com.syvotec.linxgames.models;

public class RankingsItem implements Comparable<RankingsItem> {

    private String name;
    private String profilePicUrl;
    private String country;
    private int totalPoints;

    /**
     * Private, so every instance gets its values through the four-argument constructor.
     */
    private RankingsItem() {
        super();
    }

    public RankingsItem(String name, int totalPoints, String country, String profilePicUrl) {
        this.name = name;
        this.totalPoints = totalPoints;
        this.country = country;
        this.profilePicUrl = profilePicUrl;
    }

    public String getName() {
        return name;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public String getCountry() {
        return country;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    /**
     * Orders by totalPoints only, lowest first: 10 vs 20 gives -1, 20 vs 10 gives 1, and equal
     * totals give 0 whatever the names.
     */
    @Override
    public int compareTo(RankingsItem another) {

        int comparison = 0;

        if (this.totalPoints < another.totalPoints) {
            comparison = -1;
        } else if (this.totalPoints > another.totalPoints) {
            comparison = 1;
        }

        return comparison;
    }
}
