/*
 * Callback that passes a single boolean, decoded, to its listener.
 */
package com.zalneno.smw.listener;

public interface DecodeListener {
	public void onDecoded(boolean decoded);
}
