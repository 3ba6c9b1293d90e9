/*
 * Turns a click into a call on MultipleLayout.showBrushMenuView, passing four image buttons fixed
 * at construction plus the clicked view.
 */
package com.solvodex.sz.nfcpaperanys.draw;

import android.view.View;
import android.widget.ImageButton;

public final class ShowBrushMenuClickListener implements View.OnClickListener {
	private final MultipleLayout layout;
	private final ImageButton	 firstButton;
	private final ImageButton	 secondButton;
	private final ImageButton	 thirdButton;
	private final ImageButton	 fourthButton;
	
	public ShowBrushMenuClickListener(MultipleLayout layout, ImageButton firstButton, ImageButton secondButton, ImageButton thirdButton, ImageButton fourthButton) {
		this.layout = layout;
		this.firstButton = firstButton;
		this.secondButton = secondButton;
		this.thirdButton = thirdButton;
		this.fourthButton = fourthButton;
	}
	
	/**
	 * Sends the four stored buttons in constructor order, followed by the view that was clicked.
	 */
	@Override
	public final void onClick(View source) {
		layout.showBrushMenuView(firstButton, secondButton, thirdButton, fourthButton,
				source);
	}
}
