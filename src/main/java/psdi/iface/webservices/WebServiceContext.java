package psdi.iface.webservices;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.axiom.om.util.Base64;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.http.HTTPConstants;

/**
 * The HTTP Basic credentials of the Axis2 request being served.
 */
public class WebServiceContext {
	private final String userName;

	private final String password;

	private WebServiceContext(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Null outside an Axis2 HTTP request; user name and password are null when the request has
	 * no Basic credentials.
	 */
	public static WebServiceContext getCurrentContext() {
		MessageContext msgCtx = MessageContext.getCurrentMessageContext();
		HttpServletRequest request = msgCtx == null ? null : (HttpServletRequest) msgCtx.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
		if (request == null) {
			return null;
		}
		String auth = request.getHeader("Authorization");
		if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			return new WebServiceContext(null, null);
		}
		String token = new String(Base64.decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = token.indexOf(':');
		return new WebServiceContext(token.substring(0, colon), token.substring(colon + 1));
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
