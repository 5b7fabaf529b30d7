/*
 * Applies the selected theme and caches its colours in static fields for the rest of the app.
 * applyTheme maps AppSettings.themeName to a style, then resolves the accent, self-text and
 * background attributes into ints and "#rrggbb" strings. tintDrawable and tintImageButton read
 * selfTextColor, so they tint with 0 until applyTheme has run. createDialogBuilder picks a dark or
 * light dialog style from the same theme name.
 */
package hr.norteren;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

/** Utility class for dealing with dynamic app theming. */
public final class ThemeUtils
{
    public static String backgroundHex;
    public static String selfTextHex;
    public static String accentHex;

    public static int backgroundColor;
    public static int selfTextColor;
    public static int accentColor;

    /** Applies tint to images using our common method of static theming by tintDrawable. */
    static void tintImageButton(final ImageView imageView, int hintStringRes)
    {
        // Any exception is reported to Crashlytics and swallowed, so a bad button never breaks row
        // rendering.
        try
        {
            tintDrawable(imageView.getDrawable());

            // show hint as a toast on long click
            if (hintStringRes > 0)
                imageView.setOnLongClickListener(new ToastLongClickListener(hintStringRes));

            // on PRE-LOLLIPOP, change color explicitly on touch
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                imageView.setOnTouchListener(new TintTouchListener());

            imageView.invalidate();
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    /** Mutates the drawable and tints it with the self text color of the current theme. */
    public static void tintDrawable(final Drawable drawable)
    {
        if (drawable != null)
        {
            // mutate() stops the colour filter from reaching other drawables that share this
            // drawable's constant state.
            drawable.mutate();
            drawable.setColorFilter(ThemeUtils.selfTextColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** Applies theme and stores prepared colors. */
    public static void applyTheme(Context context)
    {
        switch (AppSettings.getInstance().themeName)
        {
            case "premium_theme_coffee":
                context.setTheme(R.style.ThemeCoffee);
                break;
            case "premium_theme_xmas":
                context.setTheme(R.style.ThemeXmas);
                break;
            case "premium_theme_beer":
                context.setTheme(R.style.ThemeBeer);
                break;

            // Two names map to each Material style, so settings saved under either name resolve
            // the same way.
            case "hl":
            case "ml":
                context.setTheme(R.style.ThemeMaterialLight);
                break;

            case "hd":
            case "md":
                context.setTheme(R.style.ThemeMaterialDark);
                break;

            case "sl":
                context.setTheme(R.style.ThemeSolarizedLight);
                break;

            case "sd":
                context.setTheme(R.style.ThemeSolarizedDark);
                break;

            default:
                // Unknown names fall back to theme resource 0 rather than throwing.
                context.setTheme(0);
                break;
        }

        TypedValue colorTypedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        theme.resolveAttribute(R.attr.colorAccent, colorTypedValue, true);
        accentColor = colorTypedValue.data;
        // For an opaque colour such as 0xFF336699, toHexString gives "ff336699" and characters 2
        // to 7 give "#336699".
        accentHex = "#" + Integer.toHexString(colorTypedValue.data).substring(2, 8);
        colorTypedValue = new TypedValue();
        theme.resolveAttribute(R.attr.myColorOPSelfText, colorTypedValue, true);
        selfTextColor = colorTypedValue.data;
        selfTextHex = "#" + Integer.toHexString(colorTypedValue.data).substring(2, 8);
        colorTypedValue = new TypedValue();
        theme.resolveAttribute(R.attr.myColorOPBackground, colorTypedValue, true);
        backgroundColor = colorTypedValue.data;
        backgroundHex = "#" + Integer.toHexString(colorTypedValue.data).substring(2, 8);
    }

    public static AlertDialog.Builder createDialogBuilder(Context context)
    {
        // Unlike applyTheme, this uses getInstance(context), so it also works before the settings
        // instance exists.
        switch (AppSettings.getInstance(context).themeName)
        {
            // The premium themes fall through to the dark dialog style, together with hd, md and
            // sd.
            case "premium_theme_coffee":
            case "premium_theme_xmas":
            case "premium_theme_beer":

            case "hd":
            case "md":
            case "sd":
                return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppDialogThemeDark));

            default:
                return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppDialogThemeLight));
        }
    }
}
