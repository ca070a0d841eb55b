/*
 * Store contract exposing e_2 tasks, a DownloadConfigHolder, a method that applies an a_2 config,
 * and timeout and thread-count values.
 */
package app.download.api;

import com.huxq17.download.core.e_2;
import com.huxq17.download.config.a_2;

import app.download.config.DownloadConfigHolder;

import java.util.List;

public interface DownloadStore {
    List<e_2> getTasks();
    DownloadConfigHolder getConfigHolder();
    void applyConfig(a_2 config);

    long getTimeout();

    int getThreadCount();
}
