/*
 * Declares a download engine contract: initialise it with a Context, add h_2 tasks, and control
 * each task by its string key (cancel, delete, pause, restart, resume). It also queries waiting,
 * running, grouped or single c_2 tasks and their files, and supports shutting down.
 */
package app.download.api;

import android.content.Context;

import com.huxq17.download.core.c_2;
import com.huxq17.download.core.h_2;

import java.io.File;
import java.util.List;

public interface DownloadEngine {
    void init(Context context);

    List<c_2> getWaitingTasks();

    List<c_2> getRunningTasks();

    void addTask(h_2 task);

    void cancelTask(String key);

    void deleteTask(String key);

    void pauseTask(String key);

    void restartTask(String key);

    void resumeTask(String key);
    Context getContext();
    boolean isShutdown();
    void shutdown();

    boolean isTaskExisted(String key);

    boolean isTaskRunning(String key);

    List<c_2> getAllTasks();

    File getFile(String key);

    c_2 getTask(String key);

    List<c_2> getTasksByGroup(String group);
}
