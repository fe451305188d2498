/*
 * Single callback for reporting progress text during a connection.
 */
package unique.controls;

public interface IUniqueConnectionContainer {
  public void updateProgress(String message) throws Exception;
}
