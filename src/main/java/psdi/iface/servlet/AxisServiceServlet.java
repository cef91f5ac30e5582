/*
 * Extends the Axis2 servlet so that, after its normal start-up, each deployed registry entry whose
 * source is an enterprise service or an object structure service becomes an Axis2 service.
 */
package psdi.iface.servlet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.xml.namespace.QName;

import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.receivers.RawXMLINOutMessageReceiver;
import org.apache.axis2.transport.http.AxisServlet;
import org.apache.axis2.util.Utils;

import psdi.iface.webservices.EnterpriseWebService;
import psdi.iface.webservices.MOSWebService;
import psdi.iface.webservices.WSRegistryCache;
import psdi.iface.webservices.WSRegistryInfo;

/**
 * The Axis2 servlet, which deploys each deployed object structure and enterprise web service of
 * the registry with the operation processDocument, reached by the action urn:processDocument.
 */
public class AxisServiceServlet extends AxisServlet
{
   public void init(ServletConfig config) throws ServletException
   {
      super.init(config);
      try
      {
         for (WSRegistryInfo info : WSRegistryCache.getInstance().getDeployedServices())
         {
            boolean enterprise = info.getSource().equals("Enterprise Service");
            // Standard services and any other source are skipped, so they get no Axis2 service
            // here.
            if (!enterprise && !info.getSource().equals("Object Structure Service"))
            {
               continue;
            }
            QName opName = new QName("processDocument");
            // RawXMLINOutMessageReceiver passes the raw XML body to the service class. Enterprise
            // entries use EnterpriseWebService and the others use MOSWebService.
            AxisService service = Utils.createSimpleService(new QName(info.getName()), new RawXMLINOutMessageReceiver(),
                  (enterprise ? EnterpriseWebService.class : MOSWebService.class).getName(), opName);
            // These parameters are stored on the Axis2 service under these names. ExternalSystem
            // and Queued are set only for enterprise entries.
            service.addParameter("MaximoService", info.getServiceName());
            service.addParameter("ServiceName", info.getName());
            if (enterprise)
            {
               service.addParameter("ExternalSystem", info.getExternalSystem());
               service.addParameter("Queued", Boolean.valueOf(info.isQueued()));
            }
            AxisOperation op = service.getOperation(opName);
            // Maps the SOAP action urn:processDocument to the operation. This matches the
            // soapAction that WebServicesUtil writes into every bound WSDL operation.
            service.mapActionToOperation("urn:processDocument", op);
            axisConfiguration.addService(service);
         }
      }
      catch (Exception e)
      {
         // Any failure, including a failure to read the registry, aborts servlet initialisation.
         throw new ServletException(e);
      }
   }
}
