/*
 * Fetches generated XML schemas and WSDL documents from the /schema/ and /wsdl/ servlets, and from
 * a service URL that carries a wsdl query flag. Each check looks at the status and at key
 * fragments of the document. The name after the prefix picks an object structure, an EXTSYS1
 * enterprise service or a service such as SERVERINFO.
 */
package psdi.iface.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import psdi.iface.WebAppTestCase;

public class ResourceServletTest extends WebAppTestCase
{
   @Test
   public void wsdlAndSchemaOfEachSource() throws Exception
   {
      // Each pair is a service name and a fragment that both its schema and its WSDL must contain.
      String[][] cases = { { "MXASSET", "name=\"SyncMXASSETResponse\"" },
            { "EXTSYS1_MXASSETInterface", "name=\"SyncMXASSET\"" },
            { "EXTSYS1_EXTASSETInterface", "targetNamespace=\"urn:example:extasset\"" },
            { "SERVERINFO", "<xsd:element name=\"propertyName\"" } };
      for (String[] c : cases)
      {
         call("/schema/" + c[0], null);
         assertEquals(200, status);
         assertTrue(body, body.startsWith("<?xml") && body.contains("<xsd:schema") && body.contains(c[1]));
         call("/wsdl/" + c[0], null);
         assertEquals(200, status);
         assertTrue(body, body.contains(c[1]) && body.contains("<wsdl:service name=\"" + c[0] + "\">"));
         assertTrue(body, body.contains("location=\"http://localhost:8080/meaweb/services/" + c[0] + "\""));
      }
      // This runs after the loop, so it checks the SERVERINFO WSDL, where getProperty is an
      // input-only operation.
      assertTrue(body, body.contains("<wsdl:operation name=\"getProperty\"><wsdl:input message=\"tns:getProperty\" /></wsdl:operation>"));
   }

   @Test
   public void objectStructureWsdlPairsRequestAndResponse() throws Exception
   {
      call("/wsdl/MXASSET", null);
      assertTrue(body, body.contains("<wsdl:operation name=\"SyncMXASSET\"><wsdl:input message=\"tns:SyncMXASSET\" />"
            + "<wsdl:output message=\"tns:SyncMXASSETResponse\" /></wsdl:operation>"));
      assertTrue(body, body.contains("<soap:operation soapAction=\"urn:processDocument\" />"));
      assertTrue(body, !body.contains("<wsdl:operation name=\"SyncMXASSETResponse\""));
   }

   @Test
   public void pathRules() throws Exception
   {
      // An empty name, the prefix without a slash and an unknown name each give 404. The body left
      // after the loop comes from /wsdl/NOPE.
      for (String path : new String[] { "/wsdl/", "/schema", "/wsdl/NOPE" })
      {
         call(path, null);
         assertEquals(path, 404, status);
      }
      assertTrue(body, body.contains("Web service NOPE does not exist."));
      call("/wsdl/x", "<x/>");
      assertEquals(405, status);
   }

   @Test
   public void filterServesTheWsdlOfAService() throws Exception
   {
      // The flag must be found whether it comes first, follows another parameter or is upper case.
      for (String query : new String[] { "?wsdl", "?x=1&wsdl", "?WSDL&x=1" })
      {
         call("/services/MXASSET" + query, null);
         assertEquals(query, 200, status);
         assertTrue(body, body.contains("<wsdl:service name=\"MXASSET\">"));
      }
   }
}
