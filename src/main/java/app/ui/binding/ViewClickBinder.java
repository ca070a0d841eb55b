package app.ui.binding;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Binds a click to a view together with the theme's touch ripple, drawn over the view's content
 * so its own background stays. The ripple is taken from the context's theme
 * (selectableItemBackground). The instance needs no keeping: the view holds the listener.
 */
public class ViewClickBinder {

    public interface OnClickCallback {
        void onClick(View view);
    }

    public ViewClickBinder(Context context, View view, OnClickCallback callback) {
        TypedValue ripple = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true)
                && ripple.resourceId != 0) {
            view.setForeground(ContextCompat.getDrawable(context, ripple.resourceId));
        }
        view.setClickable(true);
        view.setOnClickListener(callback::onClick);
    }
}
