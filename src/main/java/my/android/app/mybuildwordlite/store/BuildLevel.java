package my.android.app.mybuildwordlite.store;

/**
 * The enum Build level.
 *
 */
public enum BuildLevel {

    //==========================================================================
    // Enums
    //==========================================================================

    /**
     * Build level 1.
     */
    kBuildI,
    /**
     * Build level 2.
     */
    kBuildII,
    /**
     * Build level 3.
     */
    kBuildIII,
    /**
     * Build level 4.
     */
    kBuildIV,
    /**
     * Build level 5.
     */
    kBuildV,


}
