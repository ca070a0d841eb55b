/*
 * Contract for a registry initialised with a Context that adds or removes f_2 listeners, sets one
 * a_2 task listener and cancels by key.
 */
package app.download.api;

import android.content.Context;

import com.huxq17.download.core.a_2;
import com.huxq17.download.core.f_2;

public interface DownloadObserverRegistry {
    void init(Context context);
    void addListener(f_2 listener);
    void removeListener(f_2 listener);
    void setTaskListener(a_2 taskListener);
    void cancelByKey(String key);
}
