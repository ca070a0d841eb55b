/*
 * Runs each key's Runnable only on its first call per guard instance. If the Runnable throws, the
 * key is not recorded and a later call runs it again.
 */
package com.nordano.android.util.miscellaneous;

import java.util.HashSet;
import java.util.Set;

public class RunOnceGuard {
    private final Set<String> executedKeys = new HashSet<>();

    public void runOnce(String runKey, Runnable runnable) {
        if (!executedKeys.contains(runKey)) {
            runnable.run();
            executedKeys.add(runKey);
        }
    }
}
