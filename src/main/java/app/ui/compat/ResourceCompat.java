package app.ui.compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * Helper for accessing resources.
 */
public final class ResourceCompat {

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private ResourceCompat() {
    }

    /**
     * Returns the color state list for the given resource id.
     *
     * @param context  Context to retrieve resources from.
     * @param id The desired color resource identifier.
     * @return The color state list for the resource.
     */
    public static ColorStateList getColorStateList(
            @NonNull Context context,
            @ColorRes int id) {
        // Passes straight through to ContextCompat with the given context, so that context's theme
        // applies to the lookup.
        return ContextCompat.getColorStateList(context, id);
    }
    /**
     * Returns the drawable for the given resource id.
     *
     * @param context  Context to retrieve resources from.
     * @param id The desired drawable resource identifier.
     * @return The drawable, or null if none could be loaded.
     */
    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int id) {
        // Drawables go through ResourceManagerInternal, not ContextCompat. The result may be null, so callers
        // must check it before use.
        return ResourceManagerInternal.get().getDrawable(context, id);
    }

}
