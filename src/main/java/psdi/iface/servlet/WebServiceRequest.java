/*
 * Wraps a request so its SOAPAction header, matched in any case, always reads
 * "urn:processDocument"; other headers pass through.
 */
package psdi.iface.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class WebServiceRequest extends HttpServletRequestWrapper 
{

	public WebServiceRequest(HttpServletRequest request) {
		super(request);
	}

	public String getHeader(String name) {		
		if (name.equalsIgnoreCase("soapaction"))
			return "urn:processDocument";
		else 
			return super.getHeader(name);		
	}	
}
