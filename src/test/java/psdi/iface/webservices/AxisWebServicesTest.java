/*
 * Posts SOAP envelopes made by soap to the /services/ endpoints, then checks the replies, the
 * faults and the static MEAGatewayBean.INBOUND_QUEUE. Object structure services and the EXTSYS1
 * Interface service answer with the records that ServiceStub.reply copies from the request. The
 * EXTSYS1 Queue service leaves a message in the queue and sends back an empty SOAP body.
 * Credentials come from the MAXAUTH header or from HTTP Basic authorization, and ServiceStub.login
 * checks them.
 */
package psdi.iface.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import psdi.iface.WebAppTestCase;
import psdi.iface.gateway.MEAGatewayBean;

public class AxisWebServicesTest extends WebAppTestCase
{
   /**
    * The string ends with the closing response tag, so a match proves that A1 and A2 are the whole
    * content of the reply.
    */
   private static final String RECORDS = "<MXASSETSet><ASSET><ASSETNUM>A1</ASSETNUM></ASSET><ASSET><ASSETNUM>A2</ASSETNUM></ASSET></MXASSETSet></SyncMXASSETResponse>";

   @Test
   public void objectStructureServiceAnswersWhateverTheAction() throws Exception
   {
      // An unrelated SOAPAction still gets the synchronous reply.
      call("/services/MXASSET", soap(SYNC), "SOAPAction", "\"urn:other\"");
      assertEquals(200, status);
      assertTrue(body, body.contains("<SyncMXASSETResponse xmlns=\"urn:meaweb:integration\">" + RECORDS));
   }

   @Test
   public void credentialsFromMaxAuthOrBasic() throws Exception
   {
      call("/services/MXASSET", soap(SYNC), "MAXAUTH", maxAuth("wilson", "wilson1"));
      assertEquals(200, status);
      call("/services/MXASSET", soap(SYNC), "Authorization", "Basic " + maxAuth("wilson", "wilson1"));
      assertEquals(200, status);
      assertTrue(body, body.contains(RECORDS));
      call("/services/MXASSET", soap(SYNC), "Authorization", "Basic " + maxAuth("wilson", "wrong"));
      assertEquals(500, status);
      assertTrue(body, body.contains("<faultstring>Invalid login for user wilson.</faultstring>"));
      System.setProperty("user.colon", "pa:ss");
      call("/services/MXASSET", soap(SYNC), "MAXAUTH", maxAuth("colon", "pa:ss"));
      assertTrue(body, body.contains(RECORDS));
      call("/services/EXTSYS1_MXASSETInterface", soap(SYNC), "MAXAUTH", maxAuth("colon", "pa:ss"));
      assertTrue(body, body.contains(RECORDS));
      // Both headers are sent here. The wrong MAXAUTH password still faults though the Basic one
      // is right, so MAXAUTH is the one checked.
      call("/services/EXTSYS1_MXASSETInterface", soap(SYNC), "MAXAUTH", maxAuth("wilson", "wrong"), "Authorization",
            "Basic " + maxAuth("wilson", "wilson1"));
      assertTrue(body, body.contains("<faultstring>Invalid login for user wilson.</faultstring>"));
   }

   @Test
   public void enterpriseServiceSynchronousOrQueued() throws Exception
   {
      call("/services/EXTSYS1_MXASSETInterface", soap(SYNC));
      assertEquals(200, status);
      assertTrue(body, body.contains(RECORDS));
      // INBOUND_QUEUE is static and outlives each test, so growth is measured from this count.
      int queued = MEAGatewayBean.INBOUND_QUEUE.size();
      call("/services/EXTSYS1_MXASSETQueue", soap(SYNC));
      assertEquals(200, status);
      assertTrue(body, body.contains("<soapenv:Body />") && !body.contains("ASSET"));
      assertEquals(queued + 1, MEAGatewayBean.INBOUND_QUEUE.size());
      // MEAGatewayBean joins the system, the enterprise service and the payload with spaces. The
      // payload is exactly SYNC, without the envelope.
      assertEquals("EXTSYS1 MXASSETInterface " + SYNC, MEAGatewayBean.INBOUND_QUEUE.get(queued));
   }

   @Test
   public void multiTenantCallPassesTheRegistryCheck() throws Exception
   {
      System.setProperty("mxe.mt.enabled", "1");
      call("/services/MXASSET", soap(SYNC));
      assertEquals(200, status);
      call("/services/EXTSYS1_MXASSETInterface", soap(SYNC));
      assertEquals(200, status);
      assertTrue(body, body.contains(RECORDS));
   }
}
