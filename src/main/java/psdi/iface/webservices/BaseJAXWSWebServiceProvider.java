/*
 * Declares an empty abstract base type that has no members or behavior of its own.
 */
package psdi.iface.webservices;

public abstract class BaseJAXWSWebServiceProvider {
}
