/*
 * Turns a click into a call on MultipleLayout.brushOptionClick, handing it a fixed set of ten
 * image buttons along with the view that was clicked. One instance can serve all ten buttons, so
 * the layout sees the whole group and can work out which one fired from the source view.
 */
package com.solvodex.sz.nfcpaperanys.draw;

import android.view.View;
import android.widget.ImageButton;

/**
 * All references are fixed at construction, so a listener always reports the same layout and
 * buttons. Rebuild it if any of them are replaced.
 */
public final class BrushOptionClickListener implements View.OnClickListener {
	private final MultipleLayout layout;
	private final ImageButton	 firstButton;
	private final ImageButton	 secondButton;
	private final ImageButton	 thirdButton;
	private final ImageButton	 fourthButton;
	private final ImageButton	 fifthButton;
	private final ImageButton	 sixthButton;
	private final ImageButton	 seventhButton;
	private final ImageButton	 eighthButton;
	private final ImageButton	 ninthButton;
	private final ImageButton	 tenthButton;
	
	public BrushOptionClickListener(MultipleLayout layout, ImageButton firstButton, ImageButton secondButton,
									ImageButton thirdButton, ImageButton fourthButton, ImageButton fifthButton,
									ImageButton sixthButton, ImageButton seventhButton, ImageButton eighthButton,
									ImageButton ninthButton, ImageButton tenthButton) {
		
		this.layout = layout;
		this.firstButton = firstButton;
		this.secondButton = secondButton;
		this.thirdButton = thirdButton;
		this.fourthButton = fourthButton;
		this.fifthButton = fifthButton;
		this.sixthButton = sixthButton;
		this.seventhButton = seventhButton;
		this.eighthButton = eighthButton;
		this.ninthButton = ninthButton;
		this.tenthButton = tenthButton;
	}
	
	/**
	 * Passes the clicked view as the last argument after the ten stored buttons, in the same order
	 * they were given to the constructor.
	 */
	@Override
	public final void onClick(View source) {
		layout.brushOptionClick(firstButton, secondButton, thirdButton, fourthButton, fifthButton,
				sixthButton, seventhButton, eighthButton, ninthButton, tenthButton, source);
		
	}
}
