/*
 * Declares three package-level long constants named as database versions.
 */
package pl.wm.coreguide.database;

public class DatabaseVersions
{
    final static long DATABASE_VERSION_2 = 1410340096;
    final static long DATABASE_VERSION_3 = 1411463717;
    final static long DATABASE_VERSION_4 = 1415124342;
}
