package com.dordaren.sdk.impl;

/**
 * Class used to contain the SVN revision of the file generating the binary
 */
public class SVNVersion {
    /**
     * SVN Revision
     */
    public static final int REVISION = 544;
}
