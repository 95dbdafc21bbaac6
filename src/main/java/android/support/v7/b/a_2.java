/*
 * Holds integer resource ids for card view dimensions, colors and styles, plus the attribute array
 * of a styleable card view and the positions of its entries.
 */
package android.support.v7.b;

public final class a_2 {
	public static final class b_2 {
	    public static final int cardview_compat_inset_shadow = 0x7f0800cb;
	    public static final int cardview_default_elevation = 0x7f0800cc;
	    public static final int cardview_default_radius = 0x7f0800cd;
	}
	
	public static final class a_3 {
	    public static final int cardview_dark_background = 0x7f0c0033;
	    public static final int cardview_light_background = 0x7f0c0034;
	    public static final int cardview_shadow_end_color = 0x7f0c0035;
	    public static final int cardview_shadow_start_color = 0x7f0c0036;
	}
	
	public static final class c {
	    public static final int Base_CardView = 0x7f0900b8;
	    public static final int CardView = 0x7f090093;
	    public static final int CardView_Dark = 0x7f0900e9;
	    public static final int CardView_Light = 0x7f0900ea;
	}

	public static final class d {
	    /**
	     * Each entry's position is what the index constants below refer to, so inserting an
	     * attribute here shifts every later index.
	     */
	    public static final int CardView[] = {
	        android.R.attr.minWidth, android.R.attr.minHeight, 0x7f0100ae, 
	        0x7f0100af, 0x7f0100b0, 0x7f0100b1, 
	        0x7f0100b2, 0x7f0100b3, 0x7f0100b4, 0x7f0100b5, 
	        0x7f0100b6, 0x7f0100b7, 0x7f0100b8
	    };
	    /**
	     * These constants index into the CardView array: 0 and 1 are the platform minWidth and
	     * minHeight, and 2 onward are the card's own attributes.
	     */
	    public static final int CardView_android_minHeight = 1;
	    public static final int CardView_android_minWidth = 0;
	    public static final int CardView_cardBackgroundColor = 2;
	    public static final int CardView_cardCornerRadius = 3;
	    public static final int CardView_cardElevation = 4;
	    public static final int CardView_cardMaxElevation = 5;
	    /**
	     * Index 7 comes after cardUseCompatPadding at 6, so sorting these constants by name does
	     * not give array order.
	     */
	    public static final int CardView_cardPreventCornerOverlap = 7;
	    public static final int CardView_cardUseCompatPadding = 6;
	    public static final int CardView_contentPadding = 8;
	    public static final int CardView_contentPaddingBottom = 12;
	    public static final int CardView_contentPaddingLeft = 9;
	    public static final int CardView_contentPaddingRight = 10;
	    public static final int CardView_contentPaddingTop = 11;
	}

}
