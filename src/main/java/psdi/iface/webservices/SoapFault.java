package psdi.iface.webservices;

import org.apache.axis2.AxisFault;

public class SoapFault {
	/**
	 * A SOAP fault carrying the exception's message.
	 */
	public static AxisFault makeSoapFault(Exception e) {
		return new AxisFault(e.getMessage(), e);
	}
}
