/*
 * Drives the object structure (/os/) and workflow (/wf/) servlets through call, then checks the
 * status and body it records. ServiceStub.reply renames the request root to root plus Response and
 * moves the records under it, so the posted assets A1 and A2 come back. WorkFlowServiceBean also
 * sets a processname attribute on the reply. ServiceStub.login checks each password against the
 * user.<login> property, where a system property overrides server.properties.
 */
package psdi.iface.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import psdi.iface.WebAppTestCase;

public class HttpServletsTest extends WebAppTestCase
{
   @Test
   public void objectStructurePostAnswersTheRecords() throws Exception
   {
      // No credentials are sent, so ServiceStub.login runs as mxe.int.dfltuser instead of failing.
      call("/os/mxasset", SYNC);
      assertEquals(200, status);
      assertTrue(body, body.contains("<SyncMXASSETResponse xmlns=\"urn:meaweb:integration\"><MXASSETSet><ASSET><ASSETNUM>A1"));
      assertTrue(body, body.contains("<ASSETNUM>A2</ASSETNUM>"));
   }

   @Test
   public void maxAuthLogsInOrFails() throws Exception
   {
      call("/os/mxasset", SYNC, "MAXAUTH", maxAuth("wilson", "wilson1"));
      assertEquals(200, status);
      call("/os/mxasset", SYNC, "MAXAUTH", maxAuth("wilson", "wrong"));
      assertEquals(500, status);
      assertTrue(body, body.contains("Invalid login for user wilson."));
      // This is Base64 of the bare user name, with no colon and no password, and it must be
      // refused too.
      call("/os/mxasset", SYNC, "MAXAUTH", java.util.Base64.getEncoder().encodeToString("wilson".getBytes()));
      assertEquals(500, status);
      call("/wf/ASSETAPPR", SYNC, "MAXAUTH", maxAuth("mxintadm", "wrong"));
      assertEquals(500, status);
      assertTrue(body, body.contains("Invalid login for user mxintadm."));
      // User colon now has a password that itself holds a colon, so the 200s below need the whole
      // of pa:ss to reach the login check.
      System.setProperty("user.colon", "pa:ss");
      for (String path : new String[] { "/os/mxasset", "/wf/ASSETAPPR" })
      {
         call(path, SYNC, "MAXAUTH", maxAuth("colon", "pa:ss"));
         assertEquals(200, status);
      }
   }

   @Test
   public void workflowPostAnswersTheProcessAndRecords() throws Exception
   {
      call("/wf/ASSETAPPR", SYNC, "MAXAUTH", maxAuth("wilson", "wilson1"));
      assertEquals(200, status);
      assertTrue(body, body.contains("processname=\"ASSETAPPR\""));
      assertTrue(body, body.contains("<ASSETNUM>A2</ASSETNUM>"));
   }

   @Test
   public void multiTenantWorkflowNeedsADeployedService() throws Exception
   {
      // Any value but 0 turns multi-tenancy on in MXServer.isMTEnabled, and then the service name
      // must be known: MXASSET is, NOPE is not.
      System.setProperty("mxe.mt.enabled", "1");
      call("/wf/MXASSET", SYNC);
      assertEquals(200, status);
      assertTrue(body, body.contains("processname=\"MXASSET\""));
      call("/wf/NOPE", SYNC);
      assertEquals(500, status);
      assertTrue(body, body.contains("Web service NOPE does not exist."));
   }

   @Test
   public void getAnswersThatTheServletRuns() throws Exception
   {
      for (String path : new String[] { "/os/MXASSET", "/wf/ASSETAPPR" })
      {
         call(path, null);
         assertEquals(200, status);
         assertEquals("Servlet is running. Please use HTTP POST to post data", body.trim());
      }
   }
}
