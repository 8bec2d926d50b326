package unnamed;

/**
 * Result of a request with its status.
 */
public abstract class RequestResult {

    /** Status values a request can end with. */
    public enum ResponseStatus {
        OK,
        TRANSIENT_ERROR,
        FATAL_ERROR,
    }

    /** Creates a result with status {@link ResponseStatus#FATAL_ERROR}. */
    public static RequestResult fatalError() {
        return new RequestResultValue(ResponseStatus.FATAL_ERROR, -1L);
    }

    /**
     * Creates a result with status {@link ResponseStatus#OK}.
     *
     * @param nextRequestWaitMillis the value returned by {@link #getWaitMillis()}.
     */
    public static RequestResult ok(long nextRequestWaitMillis) {
        return new RequestResultValue(ResponseStatus.OK, nextRequestWaitMillis);
    }

    /** Creates a result with status {@link ResponseStatus#TRANSIENT_ERROR}. */
    public static RequestResult transientError() {
        return new RequestResultValue(ResponseStatus.TRANSIENT_ERROR, -1L);
    }

    public abstract ResponseStatus getStatus();

    /**
     * The value passed to {@link #ok(long)}, or -1 for error results.
     */
    public abstract long getWaitMillis();
}
