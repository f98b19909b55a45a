/*
 * Declares an empty final class with no fields or methods.
 */
package com.game.framework;

public final class UnityCallNative$$ExternalSyntheticApiModelOutline0 {}
