/*
 * Exercises the /jaxws/ endpoints, their WSDL and JAXWSWebServiceProvider.getRootCause, with
 * application-server deployment properties set before each test. Synchronous services answer with
 * the posted records. A queued service answers 202 and adds one message to
 * MEAGatewayBean.INBOUND_QUEUE. Unknown, undeployed or badly authenticated calls come back as SOAP
 * faults.
 */
package psdi.iface.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.naming.NamingException;

import org.junit.Before;
import org.junit.Test;

import psdi.iface.WebAppTestCase;
import psdi.iface.gateway.MEAGatewayBean;
import psdi.util.MXApplicationException;

public class JAXWSWebServiceProviderTest extends WebAppTestCase
{
   @Before
   public void applicationServerContainerMode()
   {
      // Both are set before every test, and MXServer.getProperty lets these system properties
      // override server.properties.
      System.setProperty("mxe.int.containerdeploy", "1");
      System.setProperty("mxe.int.wsdlcurrentschema", "1");
   }

   @Test
   public void objectStructureAndEnterpriseServices() throws Exception
   {
      for (String name : new String[] { "MXASSET", "EXTSYS1_MXASSETInterface" })
      {
         call("/jaxws/" + name, soap(SYNC), "MAXAUTH", maxAuth("wilson", "wilson1"));
         assertEquals(200, status);
         assertTrue(body, body.contains("<SyncMXASSETResponse xmlns=\"urn:meaweb:integration\"><MXASSETSet><ASSET><ASSETNUM>A1"));
         assertTrue(body, body.contains("<ASSETNUM>A2</ASSETNUM>"));
      }
      System.setProperty("user.colon", "pa:ss");
      call("/jaxws/MXASSET", soap(SYNC), "MAXAUTH", maxAuth("colon", "pa:ss"));
      assertEquals(200, status);
      int queued = MEAGatewayBean.INBOUND_QUEUE.size();
      call("/jaxws/EXTSYS1_MXASSETQueue", soap(SYNC));
      // The queued call gets 202 and no reply, because processExternalData returns null when synch
      // is false.
      assertEquals(202, status);
      assertEquals(queued + 1, MEAGatewayBean.INBOUND_QUEUE.size());
   }

   @Test
   public void faultsOfTheRegistryAndTheLogin() throws Exception
   {
      call("/jaxws/NOPE", soap(SYNC));
      assertTrue(body, body.contains("<faultstring>Web service NOPE does not exist.</faultstring>"));
      // SERVERINFO has a WSDL through /wsdl/ but no JAX-WS deployment, so its fault differs from
      // the one for an unknown name.
      call("/jaxws/SERVERINFO", soap(SYNC));
      assertTrue(body, body.contains("<faultstring>The web service is not deployed.</faultstring>"));
      call("/jaxws/MXASSET", soap(SYNC), "MAXAUTH", maxAuth("wilson", "wrong"));
      assertEquals(500, status);
      assertTrue(body, body.contains("<faultstring>Invalid login for user wilson.</faultstring>"));
   }

   @Test
   public void rootCauseStopsAtTheApplicationError()
   {
      MXApplicationException mxe = new MXApplicationException("iface", "ejbload", new String[] { "x" }, new NamingException("n"));
      // The walk stops at the MXApplicationException even though it wraps a NamingException.
      assertSame(mxe, new JAXWSWebServiceProvider().getRootCause(new RuntimeException(mxe)));
      NamingException cause = new NamingException("n");
      // With no application error in the chain, both wrappers are peeled off down to the innermost
      // cause.
      assertSame(cause, new JAXWSWebServiceProvider().getRootCause(new RuntimeException(new RuntimeException(cause))));
   }

   @Test
   public void wsdlWithTheCurrentSchema() throws Exception
   {
      call("/wsdl/MXASSET", null);
      assertEquals(200, status);
      // With these properties set, the schema sits inline inside wsdl:types.
      assertTrue(body, body.contains("<wsdl:types><xsd:schema") && body.contains("name=\"SyncMXASSET\""));
      assertTrue(body, body.contains("<wsdl:service name=\"MXASSET\">"));
      call("/jaxws/MXASSET?wsdl", null);
      assertEquals(200, status);
      // The endpoint's own ?wsdl describes a generic service named jaxws with a processDocument
      // element, not the MXASSET operations.
      assertTrue(body, body.contains("<wsdl:service name=\"jaxws\">") && body.contains("<xsd:element name=\"processDocument\""));
   }
}
