/*
 * Declares an empty final class with no members of its own.
 */
package com.raltatia.sdk.framework;

public final class PlaceholderCompatM {}
