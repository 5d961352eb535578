// Stand-in for a user record of the game's REST API server (accounts, sessions, game profile),
// kept in memory by RestStandIn.
package standin.rest;

public class User {
    public String userid, name, fbId, email, photo, accessKey, renewalKey;
    /** Access key expiry, in seconds since the epoch (the app's StringUtil.convertToMs reads seconds). */
    public long expiration;
    public int level, credits, streak, cannonballs, lives;
    /** When the next free life is due, in ms since the epoch; 0 when none is pending. */
    public long nextLifeAt;
}
