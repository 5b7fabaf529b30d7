/*
 * Holds the current theme and its colors in static fields and applies them to image buttons.
 * setTheme maps a two-letter code to a Theme and fills four foreground and background colors, each
 * as an ARGB int and a matching hex string. It must run before buttons are tinted, because the
 * color fields start at zero. As a touch listener, the class greys an icon while it is pressed,
 * then re-tints it with the primary foreground color on release or cancel. getThemeResid maps the
 * current theme to a style resource.
 */
package hr.norteren;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class ThemeHandler implements View.OnTouchListener {
	
	enum Theme{HoloLight, SolarizedLight, HoloDark, SolarizedDark};
	
	/**
	 * The vote colors are fixed and do not change with the theme; each int and string pair holds
	 * the same color.
	 */
	static int _COLOR_UPVOTE_INT = 0xFFFF8B60;
	static String _COLOR_UPVOTE_STRING = "#ff8b60";
	static int _COLOR_DOWNVOTE_INT = 0xFF9494FF;
	static String _COLOR_DOWNVOTE_STRING = "#9494ff";
	
	static int _BG_Primary_Int;
	static int _BG_Secondary_Int;
	static int _FG_Primary_Int;
	static int _FG_Secondary_Int;
	static String _BG_Primary_String;
	static String _BG_Secondary_String;
	static String _FG_Primary_String;
	static String _FG_Secondary_String;
	public static Theme theme = Theme.HoloLight;
	
	/**
	 * The code must not be null, since equals is called on it. An unknown code leaves the theme
	 * and every color unchanged.
	 */
	public static void setTheme(String code){
		if( code.equals("hl") ){
			theme = Theme.HoloLight;
			
			_FG_Primary_Int = 0xFF323232;
			_FG_Primary_String = "#323232";
			_FG_Secondary_Int = 0xFF727272;
			_FG_Secondary_String = "#727272";
			_BG_Primary_Int = 0xFFF5F5F5;
			_BG_Primary_String = "#f5f5f5";
			_BG_Secondary_Int = 0xFFE0E0E0;
			_BG_Secondary_String = "#e0e0e0";
			
		} else if( code.equals("sl") ){
			theme = Theme.SolarizedLight;
			
			_FG_Primary_Int = 0xFF415157;
			_FG_Primary_String = "#415157";
			_FG_Secondary_Int = 0xFF76868A;
			_FG_Secondary_String = "#76868a";
			_BG_Primary_Int = 0xFFFDF6E3;
			_BG_Primary_String = "#fdf6e3";
			_BG_Secondary_Int = 0xFFEEE8D5;
			_BG_Secondary_String = "#eee8d5";
			
		} else if( code.equals("hd") ){
			theme = Theme.HoloDark;
			
			_FG_Primary_Int = 0xFFBEBEBE;
			_FG_Primary_String = "#bebebe";
			_FG_Secondary_Int = 0xFF9B9B9B;
			_FG_Secondary_String = "#9b9b9b";
			_BG_Primary_Int = 0xFF0E0E0E;
			_BG_Primary_String = "#0e0e0e";
			_BG_Secondary_Int = 0xFF303030;
			_BG_Secondary_String = "#303030";
			
		} else if( code.equals("sd") ){
			theme = Theme.SolarizedDark;
			
			_FG_Primary_Int = 0xFF839496;
			_FG_Primary_String = "#839496";
			_FG_Secondary_Int = 0xFF657B83;
			_FG_Secondary_String = "#657b83";
			_BG_Primary_Int = 0xFF002B36;
			_BG_Primary_String = "#002b36";
			_BG_Secondary_Int = 0xFF073642;
			_BG_Secondary_String = "#073642";
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			ImageView view = (ImageView) v;
			// Mid-grey over the icon marks the pressed state.
			view.getDrawable().setColorFilter(0xFF808080,
					android.graphics.PorterDuff.Mode.SRC_ATOP);
			view.invalidate();
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The cast throws for any view that is not an ImageView, so this listener must be
			// attached only to ImageViews.
			ImageView view2 = (ImageView) v;
			view2.getDrawable().clearColorFilter();
			// Passing -1 is not above zero, so the re-tint installs no new long-click listener and
			// keeps any tooltip set earlier.
			applyThemeToButton(view2, -1);
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own click and long-click
		// handling still runs.
		return false;
	}
	
	public static void applyThemeToButton(ImageView view, final int tooltip_id){
		// Any exception, such as from a view with no drawable, is swallowed and leaves the button
		// untouched.
		try {
			view.getDrawable().setColorFilter(_FG_Primary_Int, android.graphics.PorterDuff.Mode.SRC_ATOP);
			// Only positive ids install a listener that shows that string resource as a short
			// toast. It returns false, so the long click is not consumed.
			if (tooltip_id > 0) {
				view.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						Toast.makeText(v.getContext(), v.getContext().getResources().getString(tooltip_id), Toast.LENGTH_SHORT).show();
						return false;
					}
				});
			}
			view.invalidate();
		}
		catch(Exception e){
		}
	}
	
	/**
	 * Unlike applyThemeToButton, this tints with the caller's color, and exceptions reach the
	 * caller.
	 */
	public static void applyColorToButton(ImageView view, int color){
		view.getDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
		view.invalidate();
	}

	/**
	 * holo_only swaps each Solarized theme for the Holo theme of the same lightness. For example,
	 * SolarizedDark gives ThemeHoloDark.
	 */
	public static int getThemeResid(boolean holo_only){
		switch( theme ){
		case HoloDark:
			return R.style.ThemeHoloDark;

		case HoloLight:
			return R.style.ThemeHoloLight;

		case SolarizedDark:
			if( holo_only )	return R.style.ThemeHoloDark;
			else			return R.style.ThemeSolarizedDark;

		case SolarizedLight:
			if( holo_only )	return R.style.ThemeHoloLight;
			else			return R.style.ThemeSolarizedLight;

		}
		return R.style.ThemeHoloLight;
	}
}
