/*
 * Callback contract that carries one untyped result object when an operation completes.
 */
package com.lanlenia.pokermemory.i;

public interface InterfaceObj {
	void onComplete(Object results);
}
