/*
 * Abstract subtype of BaseSpec that adds no members of its own and cannot be instantiated
 * directly.
 */
package unnamed;

public abstract class AbstractSpec extends BaseSpec {
}
