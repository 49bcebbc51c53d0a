/*
 * Declares a public class with no fields or methods.
 */
package com.lanlenia.pokermemory.utils;

public class HttpUtilBak {
}
