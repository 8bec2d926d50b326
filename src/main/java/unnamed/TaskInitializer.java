/*
 * Initializer whose constructor accepts an execution context and keeps nothing.
 */
package unnamed;

public final class TaskInitializer implements Initializer {
    public TaskInitializer(ExecutionContext context) {
    }
}
