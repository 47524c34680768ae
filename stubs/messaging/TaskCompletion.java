/*
 * Stand-in for Firebase's intent-service task bookkeeping: the start ids whose work is done.
 */
package messaging;

import java.util.ArrayList;
import java.util.List;

public final class TaskCompletion {
    public final List<Integer> completed = new ArrayList<>();

    public synchronized void complete(int startId) {
        completed.add(startId);
    }
}
