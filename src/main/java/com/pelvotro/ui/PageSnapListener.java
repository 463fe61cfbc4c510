/*
 * Receives each snap; the flag is true only when a slow release lands on the last page.
 */
package com.pelvotro.ui;

public interface PageSnapListener {
	
	public void onSnap(boolean showSearchView);

}
