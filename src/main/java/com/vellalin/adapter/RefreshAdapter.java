/*
 * Lets a caller make an adapter reload its rows through one call.
 */
package com.vellalin.adapter;

/**
 * An adapter that reloads its rows.
 */
public interface RefreshAdapter {
	public void refresh();
}
