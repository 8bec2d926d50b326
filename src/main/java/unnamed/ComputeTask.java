/*
 * Wraps the arguments for DecodePipeline.compute so the call can be handed over as a
 * Callables.Executable and run later; execute passes the five stored fields through unchanged and
 * returns compute's result.
 */
package unnamed;

public final class ComputeTask implements Callables.Executable {
    public final DecodePipeline pipeline;
    public final BackendResponse response;
    public final Iterable items;
    public final DecodeOptions options;
    public final int value;

    public ComputeTask(DecodePipeline pipeline, BackendResponse response, Iterable items, DecodeOptions options, int value) {
        this.pipeline = pipeline;
        this.response = response;
        this.items = items;
        this.options = options;
        this.value = value;
    }

    /**
     * Factory that returns the new task typed only as the interface.
     */
    public static Callables.Executable create(DecodePipeline pipeline, BackendResponse response, Iterable items, DecodeOptions options, int value) {
        return new ComputeTask(pipeline, response, items, options, value);
    }

    @Override
    public Object execute() {
        return DecodePipeline.compute(this.pipeline, this.response, this.items, this.options, this.value);
    }
}
