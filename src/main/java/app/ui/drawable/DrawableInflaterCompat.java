package app.ui.drawable;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper for inflating drawables.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class DrawableInflaterCompat {

    /**
     * Holds only the nested API 21 helper and is not instantiable.
     */
    private DrawableInflaterCompat() {}

    /**
     * Class for managing API 21 compatibility for inflating drawables.
     */
    @RequiresApi(21)
    public static class DrawableInflaterApi21 {

        /**
         * Static access only.
         */
        private DrawableInflaterApi21() {}

        /**
         * Create a drawable from an inflated XML file.
         *
         * @param r The resources used to load the drawable from.
         * @param parser The parser containing the drawable's data.
         * @param attrs The set of attributes containing static drawable data.
         * @param theme The theme to apply to the drawable, or null for no theme.
         * @return The new Drawable.
         * @throws IOException Throws IOException if the document fails to parse.
         * @throws XmlPullParserException Throws XmlPullParserException if the document fails to
         *                                parse.
         * @see Drawable#createFromXmlInner(Resources, XmlPullParser, AttributeSet, Resources.Theme)
         */
        @NonNull
        @DoNotInline
        public static Drawable createFromXml(@NonNull Resources r, @NonNull XmlPullParser parser,
                                             @NonNull AttributeSet attrs, @Nullable Resources.Theme theme)
                throws IOException, XmlPullParserException {
            // The four-argument createFromXmlInner with a Theme exists from API 21. @RequiresApi
            // keeps callers on older levels away, and @DoNotInline stops the call being inlined
            // into code that runs there. The parser must be on the drawable's start tag. With a
            // null theme, no theme attributes are resolved.
            return Drawable.createFromXmlInner(r, parser, attrs, theme);
        }

        /**
         * Returns the set of "changing configurations" for the styled attributes.
         *
         * @param styledAttributes The styled attributes set.
         * @return The changing configurations of the styled attributes.
         * @see TypedArray#getChangingConfigurations()
         */
        @DoNotInline
        public static int getChangingConfigurations(@NonNull TypedArray styledAttributes) {
            // TypedArray.getChangingConfigurations is API 21. It returns a bit mask of
            // configuration changes that affect these values; 0 means none.
            return styledAttributes.getChangingConfigurations();
        }

        /**
         * Inflates the data in a {@link Drawable} object, using the given attribute set.
         *
         * @param drawable The {@link Drawable} inflate.
         * @param r The resources used to inflate the {@link Drawable}.
         * @param parser The parser containing the {@link Drawable}'s data.
         * @param attrs The set of attributes containing static {@link Drawable} data.
         * @param theme The theme to apply to the {@link Drawable}, or {@code null} for no theme.
         * @throws IOException Throws IOException if the document fails to parse.
         * @throws XmlPullParserException Throws XmlPullParserException if the document fails to
         *                                parse.
         * @see Drawable#inflate(Resources, XmlPullParser, AttributeSet, Resources.Theme)
         */
        @DoNotInline
        public static void inflateDrawable(@NonNull Drawable drawable, @NonNull Resources r,
                                           @NonNull XmlPullParser parser, @NonNull AttributeSet attrs, @Nullable Resources.Theme theme)
                throws IOException, XmlPullParserException {
            // Inflates into the drawable passed in rather than creating one. The theme-taking
            // overload is API 21, hence the same annotations as createFromXml.
            drawable.inflate(r, parser, attrs, theme);
        }
    }
}
