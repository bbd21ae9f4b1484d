package com.gardalio.mobile.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.service.Environment;
import com.gardalio.mobile.android.service.UrlProvider;

public class DeviceUtils
{
    public static boolean isTablet(Context context)
    {
        // LARGE and XLARGE both count as tablet. The mask strips the other screenLayout bits.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Set SizeClass parameter according to types 3, 4 for tablet and mobile
     * devices respectively
     */
    public static String getSizeClass(Context context)
    {
        // "3" for tablet, "4" for phone.
        return (isTablet(context)) ? Integer.toString(3) : Integer.toString(4);
    }


    /**
     * Screen Code parameter; the same value is used for tablets and mobile devices.
     * 
     * @return Always "2"
     */
    public static String getSizeClassCode(Context context)
    {
        return (isTablet(context)) ? Integer.toString(2) : Integer.toString(2);
    }


    /* Checks whether the string matches the web URL pattern */
    public static boolean isWebUrl(String url)
    {
        // The whole string must match, not just a substring. A null url throws
        // NullPointerException.
        return Patterns.WEB_URL.matcher(url).matches();
    }


    /**
     * Builds root[path]?dtid=13|14&pid=...&wstoken=...[&src=FromMobileSearchField]. Parameter
     * values are appended without URL encoding.
     */
    public static String buildSafeSearchUrl(final boolean fromSearchField)
    {
        final WSApplication app = WSApplication.getInstance();
        final StringBuilder urlBuilder;

        // Only PRODUCTION uses the production root. Every other environment uses the staging root.
        if (UrlProvider.getInstance().getConfig() == Environment.PRODUCTION)
            urlBuilder = new StringBuilder(app.getString(R.string.url_safesearch_root_prod));
        else
            urlBuilder = new StringBuilder(app.getString(R.string.url_safesearch_root_staging));

        if (fromSearchField)
            urlBuilder.append(app.getString(R.string.url_safesearch_path));

        urlBuilder.append('?');

        // dtid is 13 on tablets and 14 on phones.
        if (isTablet(app))
            urlBuilder.append("dtid=13");
        else
            urlBuilder.append("dtid=14");

        urlBuilder.append("&pid=" + app.getString(R.string.partner_id));
        urlBuilder.append("&wstoken=" + app.getTokenGuid());

        if (fromSearchField)
            urlBuilder.append("&src=FromMobileSearchField");

        return urlBuilder.toString();
    }


    public static boolean hideKeyboard(final InputMethodManager imm, final Context ctx)
    {
        return false;
    }


    /* True when the device has a hardware keyboard and it is not hidden (e.g. slid out) */
    public static boolean isHardwareKeyboardAttached(final InputMethodManager imm, final Context ctx)
    {
        final Configuration config = ctx.getResources().getConfiguration();
        return config.keyboard != Configuration.KEYBOARD_NOKEYS
                && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }


    /* True when the soft keyboard is up: no hardware keyboard in use and the focused view takes text input */
    public static boolean isSoftKeyboardShown(final InputMethodManager imm, final Context ctx)
    {
        // isAcceptingText() reports whether the focused view takes text input.
        return !isHardwareKeyboardAttached(imm, ctx) && imm.isAcceptingText();
    }
}
