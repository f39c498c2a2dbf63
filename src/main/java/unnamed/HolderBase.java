/*
 * Abstract generic base that gives each subclass a public, assignable ConfigHolder reference.
 */
package unnamed;

public abstract class HolderBase<T>
{
	 public ConfigHolder holder;
}
