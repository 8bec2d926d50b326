/*
 * Creates a new DataModel on every call, ignoring the context argument.
 */
package unnamed;

public final class ModelFactory implements Factory {

  @Override
  public final Object create(FactoryContext provider) {
    return new DataModel();
  }
}
