package com.garnovo.getmeadriver;

/**
 * The app's preference holder. This screen only declares a field of this type.
 */
public class AppPreference {
}
