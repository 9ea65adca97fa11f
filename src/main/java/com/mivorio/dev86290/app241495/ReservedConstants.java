/*
 * Declares an empty final class with no fields or methods.
 */
package com.mivorio.dev86290.app241495;

public final class ReservedConstants {
}
