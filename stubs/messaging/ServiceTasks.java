/*
 * Stand-in for Firebase's enhanced intent service: the tasks of the messaging service's starts.
 */
package messaging;

public final class ServiceTasks {
    private final TaskCompletion completion = new TaskCompletion();

    public static TaskCompletion completionOf(ServiceTasks serviceTasks) {
        return serviceTasks.completion;
    }
}
