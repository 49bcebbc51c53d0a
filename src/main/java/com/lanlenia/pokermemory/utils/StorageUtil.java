/*
 * Declares an empty utility class with no fields or methods.
 */
package com.lanlenia.pokermemory.utils;

public class StorageUtil {
}
