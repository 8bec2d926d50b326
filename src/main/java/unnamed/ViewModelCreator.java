/*
 * Creates a view model through a factory, trying three factory entry points in turn.
 */
package unnamed;

public abstract class ViewModelCreator {

    public static final ViewModel createViewModel(androidx.lifecycle.x.c factory, KClass modelClass,
        CreationExtras extras) {
        Intrinsics.checkNotNullParameter(factory, "factory");
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        ViewModel viewModel;
        try {
            // First calls c with the Kotlin class and the extras. On AbstractMethodError it falls
            // back to b with the Java class and the extras, then to a with the Java class alone.
            // Any other error propagates.
            viewModel = factory.c(modelClass, extras);
        } catch (AbstractMethodError e) {
            // Older factories may not implement the newer creation methods
            try {
                viewModel = factory.b(JvmClassMapping.getJavaClass(modelClass), extras);
            } catch (AbstractMethodError ignored) {
                viewModel = factory.a(JvmClassMapping.getJavaClass(modelClass));
            }
        }
        return viewModel;
    }


}
