package unnamed;

/**
 * Defers a DecodePipeline.compute call. The arguments are stored unchanged and passed on in the
 * same order when execute runs.
 */
public final class ComputeTask implements Callables.Executable {
    public final DecodePipeline pipeline;
    public final BackendResponse response;
    public final Iterable items;
    public final DecodeOptions options;
    public final int value;

    public ComputeTask(DecodePipeline dp, BackendResponse br, Iterable ble, DecodeOptions doO, int idlParam) {
        this.pipeline = dp;
        this.response = br;
        this.items = ble;
        this.options = doO;
        this.value = idlParam;
    }

    /**
     * Factory equivalent to the constructor.
     */
    public static Callables.Executable create(DecodePipeline dp, BackendResponse br, Iterable ble, DecodeOptions doO, int idlParam) {
        return new ComputeTask(dp, br, ble, doO, idlParam);
    }

    @Override
    public Object execute() {
        return DecodePipeline.compute(this.pipeline, this.response, this.items, this.options, this.value);
    }
}
